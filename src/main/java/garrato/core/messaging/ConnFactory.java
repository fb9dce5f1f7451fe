package garrato.core.messaging;

/**
 * Interface for creating connections to the Messaging System
 * 
 */
public interface ConnFactory {
	/**
	 * Initialize the Factory
	 * @param user - user credentials, may be null
	 * @param password - password of the user, may be null
	 * @param hosts - hosts of the realm, host or host:port
	 */
	public void init(String user, String password, String... hosts);
	
	/**
	 * Create a connection to the Messaging System
	 * @return Conn
	 * @throws MessagingException - in case of any technical errors
	 */
	public Conn createConnection() throws MessagingException;
}
