/*
 * Makes the pooled logger create and reuse AuditLogEntry instances, seeded with the fields of a
 * given defaults entry.
 */
package garrato.services.core.logger;

import java.util.Queue;

import org.slf4j.Logger;

public class EAuditLogger extends CoreLogger {
	public EAuditLogger(String name, AuditLogEntry defaultsEntry, char delimiter) {
		super(name, defaultsEntry.fields(), delimiter);
	}

	@Override
	public final AuditLogEntry newEntry() {
		// The cast holds because this logger's pool only receives entries built by
		// newEntryOverride below.
		return (AuditLogEntry)super.newEntry();
	}

	@Override
	protected AuditLogEntry newEntryOverride(Queue<CoreLogEntry> objects, char delimiter, Logger nativeLogger) {
		return new AuditLogEntry(objects, delimiter, nativeLogger);
	}
	
}
