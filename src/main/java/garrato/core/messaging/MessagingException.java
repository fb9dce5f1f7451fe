package garrato.core.messaging;

/**
 * Thrown by the messaging classes
 * 
 */
public class MessagingException extends Exception {

	public MessagingException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the original exception as the cause, along with its stack trace.
	 */
	public MessagingException(Exception e) {
		super(e);
	}
}
