/*
 * Converts objects to bytes and back, in either JSON or XML encoding.
 */
package garrato.core;

public interface TypeSerializer {
	public enum EncodingType {JSON,XML};	
	public byte[] serialize(Object o);
	public <E> E deserialize(byte[] b, Class<E> type);
}
