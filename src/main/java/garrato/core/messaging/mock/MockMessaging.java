/*
 * Simulates a message broker inside the JVM. init fetches a Broker from a static map keyed by the
 * joined host list, so every factory initialised with the same hosts in the same order shares its
 * queues and topics. A MockConn opens MockDestination handles onto shared Destination objects.
 * Sending clones the message and publishes it, and publish hands it to matching Consumers, each of
 * which runs its listener on its own daemon thread with a further copy. Queue messages that no
 * consumer accepts wait in pending until a matching subscribe. Closing a connection unsubscribes
 * its handles and drops its temporary queues.
 */
package garrato.core.messaging.mock;

import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgHeaders;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * The in-JVM broker of the /mock realm. Every connection made to the same hosts shares its
 * queues and topics; a queue gives each message to one of its listeners (holding it until one
 * listens), a topic gives it to all. Each listener is called on a thread of its own.
 * 
 */
public final class MockMessaging implements ConnFactory {
	/**
	 * Static, so brokers outlive the factories that created them. The key joins the hosts with
	 * ";", so hosts "a","b" and "b","a" give two separate brokers.
	 */
	private static final Map<String, Broker> BROKERS = new ConcurrentHashMap<>();
	private Broker broker;
	private String user;

	@Override
	public void init(String user, String password, String... hosts) {
		this.user = user;
		this.broker = BROKERS.computeIfAbsent(String.join(";", hosts), h -> new Broker());
	}

	@Override
	public Conn createConnection() {
		return new MockConn();
	}

	private static final class Broker {
		private final Map<String, Destination> queues = new ConcurrentHashMap<>();
		private final Map<String, Destination> topics = new ConcurrentHashMap<>();
	}

	private static final class Destination {
		private final boolean topic;
		private final List<Consumer> consumers = new ArrayList<>();
		private final List<Msg> pending = new ArrayList<>();
		/**
		 * Round-robin counter for queues. It keeps counting across calls and is taken modulo the
		 * size of the matching list at that moment: for example, next=5 with 2 matching consumers
		 * delivers to index 1.
		 */
		private int next;

		private Destination(boolean topic) {
			this.topic = topic;
		}

		private synchronized void publish(Msg m) {
			// Filters are checked per message. A topic delivers to every consumer that accepts the
			// message, and a queue with no accepting consumer parks it in pending.
			List<Consumer> matching = consumers.stream().filter(c -> c.accepts(m)).collect(Collectors.toList());
			if (topic) {
				matching.forEach(c -> c.deliver(m));
			} else if (matching.isEmpty()) {
				pending.add(m);
			} else {
				matching.get(next++ % matching.size()).deliver(m);
			}
		}

		private synchronized void subscribe(Consumer c) {
			consumers.add(c);
			// Pending messages are drained only here, when a consumer subscribes. Each message
			// this consumer accepts is removed and delivered in arrival order, and the rest keep
			// waiting for a later subscriber.
			for (Iterator<Msg> i = pending.iterator(); i.hasNext();) {
				Msg m = i.next();
				if (c.accepts(m)) {
					i.remove();
					c.deliver(m);
				}
			}
		}

		private synchronized void unsubscribe(Consumer c) {
			consumers.remove(c);
			// shutdown lets deliveries already queued on the consumer's thread finish, but refuses
			// new ones.
			c.executor.shutdown();
		}
	}

	private static final class Consumer {
		private final MsgListener listener;
		private final MsgFilter[] filters;
		/**
		 * A single-thread executor per consumer delivers that listener's messages in publish order
		 * and off the sender's thread. Daemon threads do not keep the JVM alive.
		 */
		private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "GarraTo Mock Delivery");
			t.setDaemon(true);
			return t;
		});

		private Consumer(MsgListener listener, MsgFilter[] filters) {
			this.listener = listener;
			this.filters = filters;
		}

		/**
		 * Null filters (plain listen on a topic) accept everything. An empty array (plain listen
		 * on a queue) accepts only messages with no instance id, so messages aimed at one instance
		 * reach only filtered listeners. Otherwise every filter value must equal the header of
		 * that name as built by MsgHeaders.of; for example, a status-code filter compares against
		 * the decimal string.
		 */
		private boolean accepts(Msg m) {
			if (filters == null) {
				return true;
			}
			if (filters.length == 0) {
				return m.getInstanceId() == null;
			}
			Map<String, String> headers = MsgHeaders.of(m);
			for (MsgFilter f : filters) {
				if (!f.getValue().equals(headers.get(f.getField()))) {
					return false;
				}
			}
			return true;
		}

		private void deliver(Msg m) {
			// Each consumer gets its own clone, so listeners on one topic do not share a mutable
			// Msg.
			Msg copy = (Msg) m.clone();
			executor.execute(() -> listener.onMsg(copy));
		}
	}

	private final class MockConn implements Conn {
		private final List<MockDestination> opened = new ArrayList<>();
		private final List<String> tempQueues = new ArrayList<>();

		@Override
		public synchronized Q createTempQ() {
			// The random name is remembered so that close can remove this queue from the shared
			// broker.
			String name = "tmp." + UUID.randomUUID();
			tempQueues.add(name);
			return findQ(name);
		}

		@Override
		public synchronized Q findQ(String name) {
			// Queues are created on first lookup and shared by name with every connection on the
			// same broker.
			return open(name, broker.queues.computeIfAbsent(name, n -> new Destination(false)));
		}

		@Override
		public synchronized Topic findTopic(String name) {
			return open(name, broker.topics.computeIfAbsent(name, n -> new Destination(true)));
		}

		private MockDestination open(String name, Destination d) {
			MockDestination md = new MockDestination(name, d);
			opened.add(md);
			return md;
		}

		@Override
		public synchronized void close() {
			// Stops listening on every handle opened through this connection, temporary queues
			// included.
			opened.forEach(MockDestination::stopListen);
			opened.clear();
			tempQueues.forEach(broker.queues::remove);
			tempQueues.clear();
		}
	}

	private final class MockDestination implements Q, Topic {
		private final String name;
		private final Destination d;
		private final List<Consumer> mine = new ArrayList<>();

		private MockDestination(String name, Destination d) {
			this.name = name;
			this.d = d;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void send(Msg m) {
			Msg copy = (Msg) m.clone();
			// The copy carries this factory's user and no native message, as a message read from a
			// real broker would.
			copy.setUser(user);
			copy.setNativeMsg(null);
			d.publish(copy);
		}

		@Override
		public void replyTo(Msg incoming, byte[] reply) {
			replyTo(incoming, Msg.StatusCode.OK, reply);
		}

		@Override
		public void replyTo(Msg incoming, int statusCode, byte[] reply) {
			// The reply is built fresh from the incoming correlation id and api. It is published
			// straight to the queue named by incoming's replyTo, which is created if absent, so it
			// waits in pending until someone listens there.
			Msg r = new Msg(incoming.getCorrelationId(), null, incoming.getApi(), user, statusCode, null, 0, null, null, null, reply);
			broker.queues.computeIfAbsent(incoming.getReplyTo(), n -> new Destination(false)).publish(r);
		}

		@Override
		public void listen(MsgListener l) {
			// A plain listen on a topic receives everything (null filters); on a queue it receives
			// only messages with no instance id (empty filters).
			subscribe(new Consumer(l, d.topic ? null : new MsgFilter[0]));
		}

		@Override
		public void listenWithFilter(MsgListener l, MsgFilter... filters) {
			subscribe(new Consumer(l, filters));
		}

		private synchronized void subscribe(Consumer c) {
			mine.add(c);
			d.subscribe(c);
		}

		@Override
		public synchronized void stopListen() {
			// Unsubscribes only the consumers added through this handle, leaving other handles on
			// the same Destination listening.
			mine.forEach(d::unsubscribe);
			mine.clear();
		}
	}
}
