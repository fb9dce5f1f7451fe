package garrato.services.core.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CoreLogger creates log entries from a thread safe pool. It is constructed from a logger name, a field
 * delimiter and a default set of name/value fields to be part of every entry it hands out.
 * 
 * Entries are created lazily: newEntry reuses a pooled entry if one is free, otherwise a new
 * entry is created.
 */
public class CoreLogger {
	private final Queue<CoreLogEntry> objects = new ConcurrentLinkedQueue<CoreLogEntry>(); 
	private final char delimiter;
	private final Map<String, Object> defaults = new HashMap<String, Object>();
	private final Logger nativeLogger;
	
	public CoreLogger(String name) {
		this(name, new HashMap<String, Object>(), ',');
	}
	
	public CoreLogger(String name, char delimiter) {
		this(name, new HashMap<String, Object>(), delimiter);
	}
	
	public CoreLogger(String name, Map<String, Object> defaults) {
		this(name, defaults, ',');
	}
	
	// delimiter is to separate <field>=<value> pairs
	public CoreLogger(String name, Map<String, Object> defaults, char delimiter) {
		this.delimiter = delimiter;
		// Copied, so later changes to the caller's map do not reach new entries.
		this.defaults.putAll(defaults);
		this.nativeLogger = LoggerFactory.getLogger(name);
	}
	
	/**
	 * Returns a pooled entry, or a new one if none is free, filled with the default fields.
	 * 
	 * @return the entry to be written in
	 */
	public CoreLogEntry newEntry() {
		CoreLogEntry entry;
		// poll is atomic, so two threads never get the same pooled entry.
		if ( (entry = objects.poll()) == null ) 
			entry = newEntryOverride( objects, delimiter, nativeLogger );
		// Pooled entries come back cleared, so defaults are applied every time; fields set
		// afterwards override a default of the same name.
		entry.fields( defaults );
		return entry;
	}
	
	/**
	 * Subclasses return their own entry type here; the entry must keep the given queue so log()
	 * returns it to this pool.
	 */
	protected CoreLogEntry newEntryOverride(Queue<CoreLogEntry> objects, char delimiter, Logger nativeLogger) {
		return new CoreLogEntry(objects, delimiter, nativeLogger);
	}
}
