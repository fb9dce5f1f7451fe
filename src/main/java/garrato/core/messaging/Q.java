package garrato.core.messaging;

/**
 * Interface represents a JMS Queue
 *
 */
public interface Q {
	/**
	 * Returns Q Name
	 * @return String 
	 */
	public String getName();

	/**
	 * Send a message to a Queue
	 * @param msg - message which needs to be sent to the queue
	 * @throws MessagingException - in case of any errors
	 */
	public void send(Msg msg) throws MessagingException;

	/**
	 * Send a response of a message.
	 *
	 * @param msg - message which needs to be responded to
	 * @param reply - response payload
	 * @throws MessagingException - in case of any errors
	 */
	public void replyTo(Msg msg, byte[] reply) throws MessagingException;

	/**
	 * Send a response of a message.
	 *
	 * @param msg - message which needs to be responded to
	 * @param error - error code
	 * @param reply - response payload
	 * @throws MessagingException - in case of any errors
	 */
	public void replyTo(Msg msg, int error, byte[] reply)
			throws MessagingException;

	/**
	 * Listen on the queue
	 * @param l - MsgListener, callback listener for incoming messages
	 * @throws MessagingException - in case of any errors
	 */
	public void listen(MsgListener l) throws MessagingException;

	/**
	 * Listen on the queue with filter
	 *
	 * @param l - MsgListener, callback listener for incoming messages
	 * @param filters - filters applied to incoming messages
	 * @throws MessagingException - in case of any errors
	 */
	public void listenWithFilter(MsgListener l, MsgFilter... filters)
			throws MessagingException;

	/**
	 * Stop the listener attached to the queue
	 * @throws MessagingException - in case of any errors
	 */
	public void stopListen() throws MessagingException;
}
