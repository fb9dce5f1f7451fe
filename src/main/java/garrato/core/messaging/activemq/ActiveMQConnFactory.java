/*
 * Builds a single ActiveMQ connection factory from the realm's credentials and hosts, then wraps
 * each JMS connection it opens in a JMSConn. init must run before createConnection, which
 * otherwise finds no factory.
 */
package garrato.core.messaging.activemq;

import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Connections to ActiveMQ, through the hosts of the realm (host or host:port); several hosts
 * are joined for fail-over.
 * 
 */
public final class ActiveMQConnFactory implements ConnFactory {
	private ActiveMQConnectionFactory factory;

	@Override
	public void init(String user, String password, String... hosts) {
		String urls = Arrays.stream(hosts).map(h -> "tcp://" + h + (h.contains(":") ? "" : ":61616"))
				.collect(Collectors.joining(","));
		factory = new ActiveMQConnectionFactory(user, password, hosts.length > 1 ? "failover:(" + urls + ")" : urls);
	}

	@Override
	public Conn createConnection() throws MessagingException {
		try {
			return new JMSConn(factory.createConnection());
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}
}
