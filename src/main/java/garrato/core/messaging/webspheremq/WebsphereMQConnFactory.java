package garrato.core.messaging.webspheremq;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;

import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.activemq.JMSConn;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.jms.JMSException;

/**
 * Connections to IBM WebSphere MQ, as a client of the queue manager of -Dgarrato.mqQueueManager
 * through the channel of -Dgarrato.mqChannel, at the hosts of the realm (host or host:port,
 * several for fail-over). The messaging itself is the JMS one of JMSConn.
 * 
 */
public final class WebsphereMQConnFactory implements ConnFactory {
	private final MQConnectionFactory factory = new MQConnectionFactory();
	private String user;
	private String password;

	@Override
	public void init(String user, String password, String... hosts) {
		this.user = user;
		this.password = password;
		try {
			factory.setTransportType(WMQConstants.WMQ_CM_CLIENT);
			factory.setConnectionNameList(Arrays.stream(hosts)
					.map(h -> h.contains(":") ? h.replace(":", "(") + ")" : h)
					.collect(Collectors.joining(",")));
			factory.setQueueManager(System.getProperty("garrato.mqQueueManager", ""));
			factory.setChannel(System.getProperty("garrato.mqChannel", "SYSTEM.DEF.SVRCONN"));
		} catch (JMSException e) {
			throw new IllegalArgumentException("Invalid WebSphere MQ settings", e);
		}
	}

	@Override
	public Conn createConnection() throws MessagingException {
		try {
			return new JMSConn(user == null ? factory.createConnection() : factory.createConnection(user, password));
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}
}
