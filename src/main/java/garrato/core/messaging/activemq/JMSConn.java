/*
 * Adapts one JMS connection to the Conn interface, with one shared session and one producer used
 * for all sending. Queues and topics come back as JMSDestination objects that send through this
 * class, and each listener they register gets its own session from newSession. Outgoing Msg
 * headers become string properties of a BytesMessage, and toMsg reverses that for delivered
 * messages. Temporary queues are remembered by name so a later send can set the same queue object
 * as reply-to.
 */
package garrato.core.messaging.activemq;

import garrato.core.messaging.Conn;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgHeaders;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

/**
 * A JMS connection, shared by the JMS providers. The Msg headers travel as message properties,
 * the instance filter is a message selector, the sender's user is the JMSXUserID that the
 * broker sets.
 * 
 */
public final class JMSConn implements Conn {
	private final Connection connection;
	private final Session session;
	private final MessageProducer producer;
	/**
	 * Keyed by queue name, since a Msg names its reply queue only as a string; send looks the name
	 * up here first.
	 */
	private final Map<String, TemporaryQueue> tempQueues = new ConcurrentHashMap<>();

	public JMSConn(Connection connection) throws JMSException {
		this.connection = connection;
		try {
			// Every use of this session is inside synchronized (session), because a JMS session is
			// meant for one thread at a time.
			this.session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// No default destination, so each send passes its own.
			this.producer = session.createProducer(null);
			// Without start the connection delivers nothing to consumers.
			connection.start();
		} catch (JMSException e) {
			// If setup fails, the connection is closed before rethrowing, so none is left open.
			connection.close();
			throw e;
		}
	}

	@Override
	public Q createTempQ() throws MessagingException {
		try {
			TemporaryQueue q;
			synchronized (session) {
				q = session.createTemporaryQueue();
			}
			tempQueues.put(q.getQueueName(), q);
			return new JMSDestination(this, q.getQueueName(), q);
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public Q findQ(String name) throws MessagingException {
		try {
			synchronized (session) {
				return new JMSDestination(this, name, session.createQueue(name));
			}
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public Topic findTopic(String name) throws MessagingException {
		try {
			synchronized (session) {
				return new JMSDestination(this, name, session.createTopic(name));
			}
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	@Override
	public void close() throws MessagingException {
		try {
			connection.close();
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	/**
	 * Gives each listener a separate session, keeping listener delivery off the shared session
	 * used for sending.
	 */
	Session newSession() throws JMSException {
		return connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	void send(Destination d, Msg m) throws MessagingException {
		try {
			synchronized (session) {
				BytesMessage jm = session.createBytesMessage();
				if (m.getBody() != null) {
					jm.writeBytes(m.getBody());
				}
				for (Map.Entry<String, String> h : MsgHeaders.of(m).entrySet()) {
					jm.setStringProperty(h.getKey(), h.getValue());
				}
				// The correlation id is what a reply is matched on; replyTo in JMSDestination
				// copies it into the answer.
				jm.setJMSCorrelationID(m.getCorrelationId());
				if (m.getReplyTo() != null) {
					Queue replyTo = tempQueues.get(m.getReplyTo());
					// A name not made by createTempQ is taken as an ordinary queue of that name.
					jm.setJMSReplyTo(replyTo != null ? replyTo : session.createQueue(m.getReplyTo()));
				}
				// Expiry is the time to live in milliseconds; a negative value is raised to 0,
				// which JMS treats as never expiring.
				producer.send(d, jm, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, Math.max(m.getExpiry(), 0));
			}
		} catch (JMSException e) {
			throw new MessagingException(e);
		}
	}

	/**
	 * Builds a Msg from any JMS message; only BytesMessage bodies are read, other kinds yield a
	 * Msg without a body.
	 */
	static Msg toMsg(Message jm) throws JMSException {
		Msg m = new Msg();
		Map<String, String> headers = new HashMap<>();
		for (Enumeration<?> e = jm.getPropertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Properties starting with JMS are skipped here; the user id is read on its own below.
			if (!name.startsWith("JMS")) {
				headers.put(name, jm.getStringProperty(name));
			}
		}
		MsgHeaders.set(m, headers);
		m.setCorrelationId(jm.getJMSCorrelationID());
		if (jm.getJMSReplyTo() instanceof Queue) {
			m.setReplyTo(((Queue) jm.getJMSReplyTo()).getQueueName());
		}
		m.setUser(jm.getStringProperty("JMSXUserID"));
		// JMSExpiration is an absolute time, so the time to live is recovered from it: sent at
		// 1000, expiring at 6000, gives an expiry of 5000; 0 stays 0.
		m.setExpiry(jm.getJMSExpiration() == 0 ? 0 : jm.getJMSExpiration() - jm.getJMSTimestamp());
		if (jm instanceof BytesMessage) {
			byte[] body = new byte[(int) ((BytesMessage) jm).getBodyLength()];
			((BytesMessage) jm).readBytes(body);
			m.setBody(body);
		}
		// The JMS message is kept so JMSDestination.replyTo can read its reply-to destination.
		m.setNativeMsg(jm);
		return m;
	}
}
