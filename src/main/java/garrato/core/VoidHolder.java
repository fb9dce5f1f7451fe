/*
 * Public class with no state, only a no-argument constructor.
 */
package garrato.core;

public final class VoidHolder {
	public VoidHolder(){}
}
