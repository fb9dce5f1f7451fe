package garrato.core.messaging.rabbitmq;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Topic;

import java.util.ArrayList;
import java.util.List;

final class RabbitTopic implements Topic {
	private final RabbitConn conn;
	private final String name;
	private final List<String> consumers = new ArrayList<>();

	RabbitTopic(RabbitConn conn, String name) {
		this.conn = conn;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void send(Msg msg) throws MessagingException {
		conn.publish(name, "", msg);
	}

	@Override
	public synchronized void listen(MsgListener l) throws MessagingException {
		consumers.add(conn.consume(conn.bindOwnQueue(name, null), l));
	}

	@Override
	public synchronized void stopListen() throws MessagingException {
		for (String tag : consumers) {
			conn.cancel(tag);
		}
		consumers.clear();
	}
}
