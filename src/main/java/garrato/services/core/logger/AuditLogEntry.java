/*
 * Builds audit log entries on top of CoreLogEntry. Each setter stores one named field through the
 * inherited field method and returns this, so the calls can be chained. Some setters use a key
 * that differs from their method name.
 */
package garrato.services.core.logger;

import java.util.Queue;

import org.slf4j.Logger;

public class AuditLogEntry extends CoreLogEntry {
	/**
	 * toString returns the label rather than the constant name, so PANDISP is written as
	 * "PAN-DISP" and EMPTY as an empty string.
	 */
	public enum Activity {
	    EMPTY (""),
		PANDISP("PAN-DISP"),
		PANPRINT("PAN-PRINT"),
		PANEXPORT("PAN-EXPORT"),
		PIIDISP("PII-DISP"),
		PIIPRINT("PII-PRINT"),
		PIIEXPORT("PII-EXPORT"),
		ADMIN("ADMIN"),
		LOGIN("LOGIN"),
		LOGOUT("LOGOUT");

		private String activity;

		Activity(String text) {
			this.activity = text;
		}

		public String toString() {
			return this.activity;
		}

	}
	
    AuditLogEntry(Queue<CoreLogEntry> objects, char delimiter, Logger logger)
    {
        super(objects, delimiter, logger);
    }
    
    /**
     * Builds an entry with a comma delimiter and with no queue and no logger.
     */
    public static final AuditLogEntry createForDefaults() {
    	return new AuditLogEntry(null, ',', null);
    }
    
    private AuditLogEntry appShortName(String appShortName) {
		super.field("appShortName", appShortName);
    	return this;
    }

    private AuditLogEntry hostName(String hostName) {
		super.field("hostName", hostName);
    	return this;
    }

	public AuditLogEntry activity(Activity activity) {
		// The Activity value itself is stored, not its label text.
		super.field("activity", activity);
    	return this;
    }

	public AuditLogEntry facility(String facility) {
		super.field("facility", facility);
    	return this;
    }

	public AuditLogEntry severity(String severity) {
		super.field("severity", severity);
    	return this;
    }

    private AuditLogEntry UAID(String UAID) {
		super.field("UAID", UAID);
    	return this;
    }

	/**
	 * The stored key is src_ip. screenId, userRole and supportInfo below are likewise stored as
	 * screenID, user_role and supportinfo.
	 */
	public AuditLogEntry srcIp(String srcIp) {
		super.field("src_ip", srcIp);
    	return this;
    }

	public AuditLogEntry user(String user) {
		super.field("user", user);
    	return this;
    }

    private AuditLogEntry application(String application) {
		super.field("application", application);
    	return this;
    }

	public AuditLogEntry screenId(String screenId) {
		super.field("screenID", screenId);
    	return this;
    }

	/**
	 * count takes an int here, unlike AuditLogger.count, which takes a String.
	 */
	public AuditLogEntry count(int count) {
    	super.field("count", count);
    	return this;
    }

	public AuditLogEntry userRole(String userRole) {
    	super.field("user_role", userRole);
    	return this;
    }

	public AuditLogEntry supportInfo(String supportInfo) {
    	super.field("supportinfo", supportInfo);
    	return this;
    }			

	public AuditLogEntry message(String message) {
    	super.field("message", message);
    	return this;
    }
}
