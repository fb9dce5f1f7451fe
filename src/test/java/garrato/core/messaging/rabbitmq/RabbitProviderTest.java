package garrato.core.messaging.rabbitmq;

import garrato.core.messaging.ProviderTest;

/**
 * Needs a RabbitMQ broker on localhost (.ci/run starts one).
 */
class RabbitProviderTest extends ProviderTest {

	@Override
	protected String realm() {
		// Points at the broker on localhost; the test fails if none is running.
		return "garrato://localhost/rabbit";
	}
}
