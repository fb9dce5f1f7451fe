/*
 * One named RabbitMQ destination, acting as a queue or a topic depending on its flag. send chooses
 * between the exchange of that name and the default exchange. Each listen binds a consumer on the
 * shared RabbitConn channel, and its tag is kept so that stopListen can cancel every consumer made
 * here.
 */
package garrato.core.messaging.rabbitmq;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RabbitMQ queue, or a topic: the fanout exchange of that name.
 * 
 */
final class RabbitDestination implements Q, Topic {
	private final RabbitConn conn;
	private final String name;
	private final boolean topic;
	private final List<String> consumers = new ArrayList<>();

	RabbitDestination(RabbitConn conn, String name, boolean topic) {
		this.conn = conn;
		this.name = name;
		this.topic = topic;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void send(Msg msg) throws MessagingException {
		// Topic messages, and messages carrying an instance id, go to the exchange named like the
		// destination (fanout or headers). Every other message goes through the default exchange
		// with the name as routing key, straight into the queue of that name.
		if (topic || msg.getInstanceId() != null) {
			conn.publish(name, "", msg);
		} else {
			conn.publish("", name, msg);
		}
	}

	@Override
	public void replyTo(Msg msg, byte[] reply) throws MessagingException {
		replyTo(msg, Msg.StatusCode.OK, reply);
	}

	@Override
	public void replyTo(Msg msg, int statusCode, byte[] reply) throws MessagingException {
		// The reply goes through the default exchange to the queue named by the request's replyTo,
		// with the request's correlation id and api.
		Msg r = new Msg(msg.getCorrelationId(), null, msg.getApi(), null, statusCode, null, 0, null, null, null, reply);
		conn.publish("", msg.getReplyTo(), r);
	}

	@Override
	public synchronized void listen(MsgListener l) throws MessagingException {
		// On a topic, each listener binds its own server-named queue to the fanout exchange, so
		// every listener gets each message. On a queue, listeners share the named queue and the
		// broker spreads messages among them.
		consumers.add(conn.consume(topic ? conn.bindOwnQueue(name, null) : name, l));
	}

	@Override
	public synchronized void listenWithFilter(MsgListener l, MsgFilter... filters) throws MessagingException {
		Map<String, Object> match = new HashMap<>();
		// With "all", a bound queue receives only messages whose headers equal every filter value.
		// With no filters, the binding matches every message on the exchange.
		match.put("x-match", "all");
		for (MsgFilter f : filters) {
			match.put(f.getField(), f.getValue());
		}
		consumers.add(conn.consume(conn.bindOwnQueue(name, match), l));
	}

	@Override
	public synchronized void stopListen() throws MessagingException {
		for (String tag : consumers) {
			conn.cancel(tag);
		}
		consumers.clear();
	}
}
