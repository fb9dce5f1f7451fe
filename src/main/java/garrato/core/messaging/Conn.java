package garrato.core.messaging;

/**
 * Interface represents a connection to the Messaging System
 * 
 */
public interface Conn {
	/**
	 * Create Temporary Queue
	 * @return Q
	 * @throws MessagingException - in case of any technical errors
	 */
	public Q createTempQ() throws MessagingException;

	/**
	 * Find a queue which is configured with the name provided
	 * @param name - Name of the Queue 
	 * @return Q
	 * @throws MessagingException - in case of any technical errors
	 */
	public Q findQ(String name) throws MessagingException;

	/**
	 * Find a topic which is configured with the name provided
	 * @param name - Name of the Topic
	 * @return Topic
	 * @throws MessagingException - in case of any technical errors
	 */
	public Topic findTopic(String name) throws MessagingException;

	/**
	 * Close the connection
	 * @throws MessagingException - in case of any technical errors
	 */
	public void close() throws MessagingException;
}
