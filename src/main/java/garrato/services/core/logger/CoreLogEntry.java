package garrato.services.core.logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;

/**
 * CoreLogEntry contains fields and their values for a certain event.
 * Instances are pooled by their logger: once logged, an entry is cleared and handed back
 * to the pool to be reused.
 */
public class CoreLogEntry {
	private final StringBuilder buf = new StringBuilder();
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
	private final char delimiter;
	private final Queue<CoreLogEntry> objects;
	private final Logger logger;
	
	CoreLogEntry(Queue<CoreLogEntry> objects, char delimiter, Logger logger) {
		this.delimiter = delimiter;
		this.objects = objects;
		this.logger = logger;
	}
	
	/**
	 * A null value is skipped, so it never erases an earlier value for the same name; a repeated
	 * name replaces the old value.
	 */
	public final <T> CoreLogEntry field(String name, T value) {
		// if no value provided do not put the field at all
		if (value != null) values.put(name, value);
		return this;
	}
	
	public final CoreLogEntry fields(Map<String, Object> fields) {
		values.putAll(fields);
		return this;
	}
	
	final Map<String, Object> fields() { return values; }
	
	private void write() {
		// Every pair ends with the delimiter, so a=1 and b=2 with ',' give "a=1,b=2," in HashMap
		// order, not insertion order.
		buf.setLength(0);
		for (Map.Entry<String, Object> e : values.entrySet())
			buf.append(e.getKey()).append('=').append(e.getValue()).append(delimiter);
		logger.info(buf.toString());
	}
	
	public final void log() {
		write();		
		// provide this instance to the thread safe pool to be reused
		values.clear();
		objects.offer(this);
	}
}
