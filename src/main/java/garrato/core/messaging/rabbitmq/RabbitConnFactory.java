/*
 * Configures a RabbitMQ client factory. init sets the user and password only when they are given,
 * leaving the client defaults otherwise, and parses each host into an Address. createConnection
 * opens a connection over that address list, which the client tries in turn, and wraps it in a
 * RabbitConn with the factory's user name, which publish sets as the userId of each message.
 */
package garrato.core.messaging.rabbitmq;

import com.rabbitmq.client.Address;
import com.rabbitmq.client.ConnectionFactory;

import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

/**
 * Connections to RabbitMQ, through the hosts of the realm (host or host:port), tried in turn.
 * 
 */
public final class RabbitConnFactory implements ConnFactory {
	private final ConnectionFactory factory = new ConnectionFactory();
	private Address[] addresses;

	@Override
	public void init(String user, String password, String... hosts) {
		if (user != null) {
			factory.setUsername(user);
		}
		if (password != null) {
			factory.setPassword(password);
		}
		// Each "host" or "host:port" string is parsed into an Address. A host without a port uses
		// the client's default port.
		addresses = Arrays.stream(hosts).map(Address::parseAddress).toArray(Address[]::new);
	}

	@Override
	public Conn createConnection() throws MessagingException {
		try {
			return new RabbitConn(factory.newConnection(addresses), factory.getUsername());
		} catch (IOException | TimeoutException e) {
			throw new MessagingException(e);
		}
	}
}
