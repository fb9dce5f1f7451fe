/*
 * Callback, the second parameter of RR APIs, receiving a result or an error.
 */
package garrato.core;

public interface TypedResponseHandler<E> {
	public void handleResponse(E msg);
	public void handleError(int errorCode, String errorMsg);
}
