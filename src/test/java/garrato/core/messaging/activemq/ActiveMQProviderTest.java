/*
 * Runs the shared provider test against an in-process ActiveMQ broker that lives for the whole
 * test class, with no persistence or JMX, listening on a free local TCP port.
 */
package garrato.core.messaging.activemq;

import garrato.core.messaging.ProviderTest;

import java.net.ServerSocket;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * The JMS code of the ActiveMQ and WebSphere MQ providers, against a broker embedded in the test.
 */
class ActiveMQProviderTest extends ProviderTest {
	private static BrokerService broker;
	private static int port;

	@BeforeAll
	static void startBroker() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed again before the broker binds
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setPopulateJMSXUserID(true);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		broker.stop();
	}

	@Override
	protected String realm() {
		// Host and port match the connector added in startBroker.
		return "garrato://localhost:" + port + "/activemq";
	}
}
