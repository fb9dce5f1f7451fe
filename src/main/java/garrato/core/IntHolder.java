package garrato.core;

/**
 * Wrapper for a int. Great for API invocations, where you need a int value.
 * 
 */
public final class IntHolder {
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int value;
	public IntHolder(int value) {
		this.value = value;
	}
	public IntHolder() {
		
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}	
}
