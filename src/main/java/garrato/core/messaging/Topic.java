package garrato.core.messaging;

/**
 * Interface represents a JMS Topic
 * 
 */
public interface Topic {
	/**
	 * Returns Topic Name
	 * @return Name of the Topic
	 */
	public String getName();

	/**
	 * Sends message to the topic
	 * @param msg - message which needs to be sent to the topic
	 * @throws MessagingException - in case of any errors
	 */
	public void send(Msg msg) throws MessagingException;

	/**
	 * Listen on to the topic
	 * @param l - MsgListener which is a callback listener for incoming messages
	 * @throws MessagingException - in case of any errors
	 */
	public void listen(MsgListener l) throws MessagingException;

	/**
	 * Stop the listener attached to the topic
	 * @throws MessagingException - in case of any errors
	 */
	public void stopListen() throws MessagingException;
}
