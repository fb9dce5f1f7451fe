/*
 * Pools AuditLogger instances per thread. Each thread gets its own ConcurrentLinkedQueue through a
 * ThreadLocal, created on first use. getLogger reuses a polled logger only if its params equal the
 * requested map, and otherwise constructs a new one. returnLogger puts a logger back on the
 * calling thread's queue.
 */
package garrato.services.core.logger;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AuditLoggerFactory {

	private ThreadLocal<Queue<AuditLogger>> queues = new ThreadLocal<Queue<AuditLogger>>();
	private Queue<AuditLogger> objects;

	public AuditLoggerFactory() {
		init();
	}

	/*
	 * Creates the pool queue for the calling thread
	 */
	private void init() {
		objects = new ConcurrentLinkedQueue<AuditLogger>(); // unbounded, lock free
		queues.set(objects);
	}

	public AuditLogger getLogger(Map<AuditLogger.LogParam, String> params) {
		if(queues.get() == null) {
			init();
		}

		AuditLogger logger;
		// A polled logger whose params do not match is dropped rather than put back.
		if((logger = queues.get().poll()) == null || !logger.params.equals(params)) {
			return new AuditLogger(params);
		}

		return logger;
	}

	public void returnLogger(AuditLogger logger) {
			if(queues.get() == null) {
				init();
			}
			queues.get().offer(logger);
	}
}
