package garrato.core;

import garrato.core.messaging.Msg;

/**
 * Callback to hook into stages where client can manipulate the message envelope. 
 * Encryption and other handling or message envelope/headers. 
 * 
 *
 */
public interface MessageFormatAware {
	/**
	 * Called on request/response calls just before sending.
	 */
	public void preProcess(Msg msg);
	public void postProcess(Msg msg);
}
