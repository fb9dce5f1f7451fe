package garrato.core.messaging.rabbitmq;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RabbitQ implements Q {
	private final RabbitConn conn;
	private final String name;
	private final List<String> consumers = new ArrayList<>();

	RabbitQ(RabbitConn conn, String name) {
		this.conn = conn;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void send(Msg msg) throws MessagingException {
		if (msg.getInstanceId() == null) {
			conn.publish("", name, msg);
		} else {
			conn.publish(name, "", msg);
		}
	}

	@Override
	public void replyTo(Msg msg, byte[] reply) throws MessagingException {
		replyTo(msg, Msg.StatusCode.OK, reply);
	}

	@Override
	public void replyTo(Msg msg, int statusCode, byte[] reply) throws MessagingException {
		Msg r = new Msg();
		r.setCorrelationId(msg.getCorrelationId());
		r.setApi(msg.getApi());
		r.setStatusCode(statusCode);
		r.setBody(reply);
		conn.publish("", msg.getReplyTo(), r);
	}

	@Override
	public synchronized void listen(MsgListener l) throws MessagingException {
		consumers.add(conn.consume(name, l));
	}

	@Override
	public synchronized void listenWithFilter(MsgListener l, MsgFilter... filters) throws MessagingException {
		Map<String, Object> match = new HashMap<>();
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
