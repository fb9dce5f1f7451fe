package garrato.core.messaging;

/**
 * Filter for listening on a queue: the header named by field (one of the
 * Msg.HEADER_* names) must equal the value.
 * 
 */
public final class MsgFilter {
	private String field;
	private String value;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
