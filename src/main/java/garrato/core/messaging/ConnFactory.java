package garrato.core.messaging;

/**
 * Interface for creating connections to the Messaging System
 * 
 */
public interface ConnFactory {
	/**
	 * Initialize the Factory
	 * @param loc - Provider Location
	 * @param user - Required user credentials
	 * @param oo - Connection Factory specific configurations
	 */
	public void init(String loc, String user, String... oo);
	
	/**
	 * Create a connection to the Messaging System
	 * @return Conn
	 * @throws MessagingException - in case of any technical errors
	 */
	public Conn createConnection() throws MessagingException;
}
