/*
 * Wraps one RabbitMQ connection and a single channel that every destination of this connection
 * shares for declaring, publishing, consuming and cancelling. findQ declares a queue and a headers
 * exchange under the same name, and findTopic declares a fanout exchange. publish turns a Msg into
 * AMQP properties plus a body, and consume rebuilds a Msg from each delivery before calling the
 * listener. Client IOExceptions are rethrown as MessagingException.
 */
package garrato.core.messaging.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import garrato.core.messaging.Conn;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgHeaders;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A connection to RabbitMQ. A queue is a queue of that name; a message for one instance goes
 * through the headers exchange of the queue's name, to the queues that instance's filters bound.
 * A topic is a fanout exchange, each listener with a queue of its own.
 * 
 */
final class RabbitConn implements Conn {
	private final Connection connection;
	private final Channel channel;
	private final String user;

	RabbitConn(Connection connection, String user) throws IOException {
		this.connection = connection;
		// The channel lives as long as the connection. Publishes are synchronized on it so that
		// concurrent senders do not interleave frames on one channel.
		this.channel = connection.createChannel();
		this.user = user;
	}

	@Override
	public Q createTempQ() throws MessagingException {
		try {
			// The no-argument declare creates a server-named, exclusive, auto-delete queue, which
			// goes away with this connection.
			return new RabbitDestination(this, channel.queueDeclare().getQueue(), false);
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public Q findQ(String name) throws MessagingException {
		try {
			// The queue is non-durable, non-exclusive and not auto-deleted. Redeclaring it with
			// the same arguments succeeds, so any connection can call findQ for the same name.
			channel.queueDeclare(name, false, false, false, null);
			// The headers exchange with the queue's name carries messages for one instance, routed
			// by the bindings made in listenWithFilter.
			channel.exchangeDeclare(name, BuiltinExchangeType.HEADERS);
			return new RabbitDestination(this, name, false);
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public Topic findTopic(String name) throws MessagingException {
		try {
			channel.exchangeDeclare(name, BuiltinExchangeType.FANOUT);
			return new RabbitDestination(this, name, true);
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public void close() throws MessagingException {
		try {
			// Closing the connection also closes its channel, ending its consumers and its
			// exclusive queues.
			connection.close();
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	void publish(String exchange, String routingKey, Msg m) throws MessagingException {
		// Headers come from MsgHeaders.of. The expiry is sent as the per-message expiration only
		// when it is positive, for example 30000 gives "30000", and is omitted for 0.
		AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
				.headers(new HashMap<String, Object>(MsgHeaders.of(m)))
				.correlationId(m.getCorrelationId())
				.replyTo(m.getReplyTo())
				.expiration(m.getExpiry() > 0 ? String.valueOf(m.getExpiry()) : null)
				.userId(user)
				.build();
		try {
			synchronized (channel) {
				channel.basicPublish(exchange, routingKey, props, m.getBody());
			}
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	/**
	 * Binds a queue of this connection alone to the exchange, with the binding arguments
	 * @return the queue's name
	 */
	String bindOwnQueue(String exchange, Map<String, Object> arguments) throws MessagingException {
		try {
			String q = channel.queueDeclare().getQueue();
			// The routing key is empty because fanout and headers exchanges ignore it. On a
			// headers exchange, the binding arguments decide which messages reach the queue.
			channel.queueBind(q, exchange, "", arguments);
			return q;
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	/**
	 * @return the consumer tag
	 */
	String consume(String queue, MsgListener l) throws MessagingException {
		try {
			// With auto-ack on, a delivery is acknowledged as soon as it is sent, so a message the
			// listener fails on is not redelivered. The callback runs on the client's consumer
			// thread.
			return channel.basicConsume(queue, true, (tag, delivery) -> {
				AMQP.BasicProperties p = delivery.getProperties();
				Msg m = new Msg();
				if (p.getHeaders() != null) {
					MsgHeaders.set(m, p.getHeaders());
				}
				m.setCorrelationId(p.getCorrelationId());
				m.setReplyTo(p.getReplyTo());
				m.setUser(p.getUserId());
				// A missing expiration becomes 0, the same value publish leaves unset.
				m.setExpiry(p.getExpiration() == null ? 0 : Long.parseLong(p.getExpiration()));
				m.setBody(delivery.getBody());
				// The raw delivery is kept as the native message.
				m.setNativeMsg(delivery);
				l.onMsg(m);
			}, tag -> { });
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}

	void cancel(String consumerTag) throws MessagingException {
		try {
			channel.basicCancel(consumerTag);
		} catch (IOException e) {
			throw new MessagingException(e);
		}
	}
}
