package garrato.core;

/**
 * Wrapper for a String. Great for API invocations, where you need a String value.
 * 
 */
public final class StringHolder {
	private String value;
	public StringHolder(String value) {
		this.value = value;
	}
	public StringHolder() {
		
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}	
}
