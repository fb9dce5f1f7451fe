package garrato.core;

import garrato.core.messaging.Msg;

/**
 * Handler implemented by services or service clients, to handle incoming
 * response for a message and timeout/error. Once response is received or
 * timeout has occurred. Either {@link #handleResponse(Msg)} or {@link #handleTimeout()}
 * is called and will not be called again.
 * 
 * 
 *
 */
public interface ResponseHandler {
	/**
	 * Incoming Msg, can be a full response or a error response,
	 * the status code indicates which.
	 * @param msg
	 */
	void handleResponse(Msg msg);
	/**
	 * Router Timeout has occurred
	 */
	void handleTimeout();	
}
