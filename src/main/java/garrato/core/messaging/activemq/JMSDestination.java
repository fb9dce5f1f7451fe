/*
 * Wraps a JMS queue or topic, sending through the owning JMSConn and attaching listeners with JMS
 * message selectors. Each listen call opens a new session on the connection, and stopListen closes
 * every session opened so far. Replies are built as new Msgs and sent to the reply-to destination
 * of the incoming JMS message.
 */
package garrato.core.messaging.activemq;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JMS queue or topic. A queue's plain listeners take the messages without an instance id.
 * 
 */
final class JMSDestination implements Q, Topic {
	private static final Logger LOG = LoggerFactory.getLogger(JMSDestination.class);
	private final JMSConn conn;
	private final String name;
	private final Destination destination;
	/**
	 * One session per registered listener; guarded by this object's lock in consume and
	 * stopListen.
	 */
	private final List<Session> sessions = new ArrayList<>();

	JMSDestination(JMSConn conn, String name, Destination destination) {
		this.conn = conn;
		this.name = name;
		this.destination = destination;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void send(Msg msg) throws MessagingException {
		conn.send(destination, msg);
	}

	@Override
	public void replyTo(Msg msg, byte[] reply) throws MessagingException {
		replyTo(msg, Msg.StatusCode.OK, reply);
	}

	@Override
	public void replyTo(Msg msg, int statusCode, byte[] reply) throws MessagingException {
		// The reply keeps the request's correlation id and api and carries only the status code
		// and body; the request must come from JMSConn.toMsg, whose native message is the JMS
		// message read here.
		Msg r = new Msg(msg.getCorrelationId(), null, msg.getApi(), null, statusCode, null, 0, null, null, null, reply);
		try {
			conn.send(((Message) msg.getNativeMsg()).getJMSReplyTo(), r);
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public void listen(MsgListener l) throws MessagingException {
		// Topic listeners get every message; queue listeners only those with no instance-id
		// property, leaving the rest to filtered listeners.
		consume(l, destination instanceof javax.jms.Topic ? null : Msg.HEADER_INSTANCE_ID + " IS NULL");
	}

	@Override
	public void listenWithFilter(MsgListener l, MsgFilter... filters) throws MessagingException {
		// Each filter becomes header = 'value' and they are joined with AND; a quote is doubled
		// for the selector syntax, so O'Neil becomes 'O''Neil'. No filters give an empty selector,
		// which JMS reads as none.
		consume(l, Stream.of(filters).map(f -> f.getField() + " = '" + f.getValue().replace("'", "''") + "'")
				.collect(Collectors.joining(" AND ")));
	}

	private synchronized void consume(MsgListener l, String selector) throws MessagingException {
		try {
			Session s = conn.newSession();
			sessions.add(s);
			MessageConsumer c = s.createConsumer(destination, selector);
			c.setMessageListener(jm -> {
				try {
					// A message that cannot be read is logged and dropped; the listener is not
					// called for it.
					l.onMsg(JMSConn.toMsg(jm));
				} catch (JMSException e) {
					LOG.error("Unable to read message on " + name, e);
				}
			});
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public synchronized void stopListen() throws MessagingException {
		try {
			for (Session s : sessions) {
				s.close();
			}
			// The list is cleared only when every close succeeded; after a failure the remaining
			// sessions stay listed.
			sessions.clear();
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}
}
