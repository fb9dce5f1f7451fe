/*
 * Writes comma-delimited audit lines to a java.util.logging FileHandler, one line per log() call,
 * laid out by AuditFormatter from the logger's public fields. The constructor copies its map into
 * params, applies each pair through the same-named setter by reflection, and checks that the four
 * required fields are set. init then opens the shared file handler once and layers on values from
 * a classpath properties file and then from garrato.* system properties. log() passes the object
 * itself to the formatter and then resets the fields that are not required. The JUL logger,
 * handler and formatter are static and shared by all instances.
 */
package garrato.services.core.logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class AuditLogger implements Cloneable {
	/**
	 * Each constant's name must equal both a public field and a one-argument String setter,
	 * because getField and getDeclaredMethod look them up by name; renaming either side breaks
	 * that lookup.
	 */
	public enum LogParam {
		appShortName,
		hostName,
		namespaceIdentifier,
		facility,
		severity,
		UAID,
		srcIp,
		user,
		application,
		screenId,
		count,
		userRole,
		supportInfo,
		message
	}
	/**
	 * Activity is not a LogParam, so it is set only through activity() and never from properties;
	 * nullFields resets it to EMPTY after each log.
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
	// Internal Log Parameters
	public String appShortName;
	public String hostName;
	public String namespaceIdentifier;
	public String facility;
	public String severity;
	public String UAID;
	public String srcIp;
	public String user;
	public String application;
	public String screenId;
	public String count;
	public String userRole;
	public String supportInfo;
	public String message;
	private Activity activity = Activity.EMPTY;
	private Properties properties = new Properties();
	/**
	 * The resource stream named by the securityFile property; loadViaPropertiesFile reads it once
	 * and closes it.
	 */
	private InputStream in;
	/**
	 * A copy of the constructor map. The factory compares it to decide whether a pooled logger can
	 * be reused, and nullFields uses it as the last fallback default.
	 */
	final Map<LogParam, String> params;



	private static final Logger LOG = LoggerFactory.getLogger(
			AuditLogger.class.getName());
	private static final String DELIMIT = ",";
	private static final String CIM = "CIM:"; //common information model
	private static final String COLON = ":";
	private static final String NAME =
			  AuditLogger.class.getName();

	private static final String SECURITY_FILE="securityFile";

	private static final String NEWLINE = System.getProperty("line.separator");

	private static final String UAI="UAID=";
	private static final String SRCIP="src_ip=";
	private static final String USER="user=";
	private static final String APPLICATION="application=";
	private static final String SCREENID="screenID=";
	private static final String COUNT="count=";
	private static final String USERROLE="user_role=";
	private static final String SUPPORTINFO="supportinfo=";
	private static final String MESSAGE="message=";

	/**
	 * One per instance, but format uses the instance of the AuditLogger that created the shared
	 * formatter.
	 */
	private final SynchronizedSimpleDateFormat sdf =
          new SynchronizedSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");



	/**
	 * Reassigned on every init, always to the same JUL logger, named after this class.
	 */
	static transient java.util.logging.Logger logger;
	private static AuditFormatter format;
	/**
	 * Static, so the file is opened only by the first construction that succeeds; later instances
	 * reuse it.
	 */
	private static FileHandler handler;

	/**
	 * The constructor rejects a map that leaves any of these null, and nullFields never resets
	 * them.
	 */
	protected static List<LogParam> required = Collections.synchronizedList(new ArrayList<LogParam>());

	static {
		required.add(LogParam.appShortName);
		required.add(LogParam.application);
		required.add(LogParam.UAID);
		required.add(LogParam.namespaceIdentifier);
	}

	class AuditFormatter extends Formatter {
		private StringBuilder buf = new StringBuilder();
	    // Format a LogRecord & returns audit file entry as String
		@Override
		public String format(LogRecord record) {
			// The buffer is reused, so it is emptied before each record is built.
			buf.setLength(0);
			// Requires the record's first parameter to be an AuditLogger, as log() sets it up.
			AuditLogger l = (AuditLogger) record.getParameters()[0];
			// For the map SHORT/APP/UAI/NAME with facility "facil", a line starts
			// "SHORT,host,timestamp,NAME:,facil,null,CIM:UAID=UAI". A null field prints as "null",
			// and the EMPTY activity leaves nothing after the colon. The timestamp is taken when
			// the line is formatted.
			buf.append(l.appShortName)
			   .append(DELIMIT)
			   .append(l.hostName)
			   .append(DELIMIT)
			   .append(sdf.format(new Date()))
			   .append(DELIMIT)
			   .append(l.namespaceIdentifier)
			   .append(COLON)
			   .append(l.activity.toString())
			   .append(DELIMIT)
			   .append(l.facility)
			   .append(DELIMIT)
			   .append(l.severity)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(UAI)
			   .append(l.UAID)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(SRCIP)
			   .append(l.srcIp)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(USER)
			   .append(l.user)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(APPLICATION)
			   .append(l.application)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(SCREENID)
			   .append(l.screenId)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(COUNT)
			   .append(l.count)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(USERROLE)
			   .append(l.userRole)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(SUPPORTINFO)
			   .append(l.supportInfo)
			   .append(DELIMIT)
			   .append(CIM)
			   .append(MESSAGE)
			   .append(l.message)
			   .append(NEWLINE);
			return buf.toString();
		} // End format method

	} // End inner class formatter

	/*
	 *  Purpose: Custom audit logger for application
	 *  Parameters: Map of construct params determining required params for audit entries
	 *  Returns: New FD audit logger to maintain entries for
	 */
	protected AuditLogger(Map<LogParam, String> construct) {
		// The map is copied, so later changes to the caller's map do not affect pool matching; a
		// null map fails here.
		params = new HashMap<LogParam, String>(construct);

		try
		{
			Class cls = Class.forName(NAME);

	    	for(Map.Entry<LogParam, String> entry : construct.entrySet()) {
	    		// getDeclaredMethod also finds the private setters, and invoking them is allowed
	    		// from inside this class. A key with no matching setter throws, which ends the
	    		// loop with a warning and leaves the remaining pairs unapplied.
	    		Method method = cls.getDeclaredMethod(entry.getKey().toString(), new Class[]{String.class});
	    		if(method != null) {
	    			method.invoke(this, new Object[]{entry.getValue()});
	    		}
	    	}
		} catch (Exception e) {
			LOG.warn("Could not set AuditLogger initial params", e);
		}

		try
		{
			Class cls = Class.forName(NAME);

	    	// The check reads the public fields directly. With UAID missing it throws "Required
	    	// field UAID not set, need to set all
	    	// appShortName,application,UAID,namespaceIdentifier".
	    	for (LogParam param : required) {
	    		Field f = cls.getField(param.toString());
	    		if (f.get(this) == null) {
	    			StringBuilder s = new StringBuilder();
	    			for (LogParam p : required) {
	    				s.append(p.toString()).append(",");
	    			}
	    			throw new IllegalArgumentException("Required field "+param.toString()+" not set,"
	    					+ " need to set all "+s.toString().substring(0, s.toString().length()-1));
	    		}
	    	}
		} catch (IllegalArgumentException e) {
			// The exception is rethrown so the caller sees it, instead of it being swallowed by
			// the generic catch below.
			throw e;
		} catch (Exception e) {
			LOG.error("Could not find field name ", e);
		}

		// init runs only after the check, so properties can overwrite required fields but cannot
		// supply them.
		init();

	} // End AuditLogger Constructor


	/*
	 * Sets up the shared file handler, then loads params from the security
	 * properties file and system properties, falling back to the local IP for hostName
	 */

	private void init()
	{

		logger = java.util.logging.Logger.getLogger(NAME);
	    try {
	    	// The handler is built only while it is still null; if opening the file fails it stays
	    	// null, and the next construction tries again.
	    	if (handler == null) {
		    	format = new AuditFormatter();
		    	if (System.getProperty("eamLogger") != null)
		    	{
		    		// eamLogger gives the file path, and true appends to any existing file.
		    		handler = new FileHandler(System.getProperty("eamLogger"), true);
		    	}
		    	else{
		    		String tmp = new File(System.getProperty("java.io.tmpdir"), "app.log").getPath();
		    		LOG.debug("eamLogger property not set, defaulting to " + tmp);
		    		handler = new FileHandler(tmp, true); // default to tmp location
		    	}
		    	// Turning off parent handlers keeps audit lines out of the root logger's output;
		    	// they go only to this file.
		    	logger.setUseParentHandlers(false);
		    	handler.setFormatter(format);
		    	logger.addHandler(handler);
	    	}
	    } catch (Exception e){
	    	FormattingTuple ft = MessageFormatter.format("Could not create custom log", e);
	    	logger.log(Level.SEVERE, ft.getMessage(),ft.getThrowable() );
	    }

	    if (System.getProperty(SECURITY_FILE) != null) {
		    in = AuditLogger.class.getClassLoader().getResourceAsStream(System.getProperty(SECURITY_FILE));
	    } else {
	    	LOG.debug("System param securityFile unset, please set this if reading from properties file");
	    }

	    // The file is loaded first and system properties second, so a system property wins when
	    // both set the same parameter.
	    loadViaPropertiesFile();
	    loadViaSystemProperties();

	    if (hostName == null || hostName.equals("")) //set by constructor or properties
	    {
	    	// Get IP of workstation
	    	try {
				// The fallback is the local IP address string, not a host name;
				// UnknownHostException is an IOException, so a failure only logs a warning.
				String hostname = InetAddress.getLocalHost().getHostAddress();
		    	hostName(hostname);
			} catch (IOException e) {
				LOG.warn("Could not set hostname: ", e);
			}
	    }

	} // End init method

	/*
	 * Maps the system properties to log parameters
	 * Utilizes enum of log params compared to properties
	 */
	private void loadViaSystemProperties()
	{
		LogParam[] p = LogParam.values();
		try {
			Class cls = Class.forName(NAME);
	    	for (LogParam param : p) {
	    		// The property names are the LogParam names with a garrato. prefix, e.g.
	    		// garrato.facility. The first failed setter call ends the loop.
	    		String value = System.getProperty("garrato."+param.toString() );
	    		if (value != null) {
		    		Method method = cls.getDeclaredMethod(param.toString(), new Class[]{String.class});
		    		if(method != null) {
		    			method.invoke(this, new Object[]{value});
		    		}
	    	}
	    }
	    }
	    catch (Exception e) {
	    	LOG.warn("Could not set params via sys properties: {}", e.getMessage());
	    }

	}

	/*
	 * Maps the contents of the properties file to the appropriate log parameter
	 */
	@SuppressWarnings("unchecked")
	private void loadViaPropertiesFile() {
	    if(in != null)
	    {
		    try {
		    	// Keys are the bare parameter names, e.g. facility=ops. The loaded properties stay
		    	// in the instance, so nullFields can reuse them after the stream is closed.
		    	properties.load(in);
		    	in.close();
				Class cls = Class.forName(NAME);
		    	LogParam[] p = LogParam.values();
		    	for (LogParam param : p) {
		    		if (properties.containsKey(param.toString())){

			    		Method method = cls.getDeclaredMethod(param.toString(), new Class[]{String.class});
			    		if(method != null) {
			    			method.invoke(this, new Object[]{properties.getProperty(param.toString())});
			    		}
		    		}
		    	}
		    } catch (Exception e) {
		    	LOG.warn("Could not load properties from file: ", e);
		    }
	    }
	    else
	    {
	    	LOG.warn("Unable to read security properties file, " + System.getProperty(SECURITY_FILE));
	    }
	}


	/**
	 * The private setters cover the four required fields and hostName; they can be set only
	 * through the constructor map, the properties file or system properties.
	 */
	private AuditLogger appShortName(String appShortName) {
		this.appShortName = appShortName;
    	return this;
    }

    private AuditLogger hostName(String hostName) {
		this.hostName = hostName;
    	return this;
    }

    private AuditLogger namespaceIdentifier(String namespaceIdentifier) {
		this.namespaceIdentifier = namespaceIdentifier;
    	return this;
    }

	public AuditLogger activity(Activity activity) {
		this.activity = activity;
    	return this;
    }

	public AuditLogger facility(String facility) {
		this.facility = facility;
    	return this;
    }

	public AuditLogger severity(String severity) {
		this.severity = severity;
    	return this;
    }

    private AuditLogger UAID(String UAID) {
		this.UAID = UAID;
    	return this;
    }

	public AuditLogger srcIp(String srcIp) {
		this.srcIp = srcIp;
    	return this;
    }

	public AuditLogger user(String user) {
		this.user = user;
    	return this;
    }

    private AuditLogger application(String application) {
		this.application = application;
    	return this;
    }

	public AuditLogger screenId(String screenId) {
		this.screenId = screenId;
    	return this;
    }

	public AuditLogger count(String count) {
    	this.count = count;
    	return this;
    }

	public AuditLogger userRole(String userRole) {
    	this.userRole = userRole;
    	return this;
    }

	public AuditLogger supportInfo(String supportInfo) {
    	this.supportInfo = supportInfo;
    	return this;
    }

	public AuditLogger message(String message) {
    	this.message = message;
    	return this;
    }

	/*
	 * Logs all entries created so far
	 */
    public void log()
    {
		// The formatter ignores the record's message text and builds the line from this object's
		// fields.
		LogRecord record = new LogRecord(Level.INFO, this.message);
		record.setParameters(new Object[]{this});
		logger.log(record);
		// Resetting right after writing stops per-entry values such as message or screenId from
		// carrying into the next line.
		nullFields(this); // reset changed fields
    }

    /*
     * resets all params except the required ones and hostName to their configured defaults
     */
	@SuppressWarnings("unchecked")
	private static void nullFields(AuditLogger e) {
    	try {
			Class cls = Class.forName(NAME);

			// reset all fields except the required ones to their configured defaults
			e.activity = Activity.EMPTY;
			for (LogParam param : LogParam.values()) {
				if (!required.contains(param)
						&& !param.equals(LogParam.hostName)) {
					Method method = cls.getDeclaredMethod(param.toString(),
							new Class[] { String.class });
					if (method != null) {
						// Each default comes from the garrato.X system property, then the
						// properties file, then the constructor map, and is null if none of them
						// sets it. For example, facility=ops in the file and no system property
						// gives "ops".
						method.invoke(e, new Object[] { System.getProperty("garrato." + param,
								e.properties.getProperty(param.toString(), e.params.get(param))) });
					}
				}
			}

		} catch (Exception ex) {
			LOG.warn("Could not reset logged object to original state", ex);
		}
	}

    /*
     * Writes a few sample audit entries from two threads
     */

    public static void main(String[] argv)
    {
    	// All three loggers request the same map, so each pool can hand back a logger it already
    	// holds.
    	Map<LogParam, String> map = Collections.synchronizedMap(new HashMap<LogParam, String>());

    	map.put(LogParam.appShortName, "SHORT");
    	map.put(LogParam.application, "APP");
    	map.put(LogParam.UAID, "UAI");
    	map.put(LogParam.namespaceIdentifier, "NAME");
    	try {
			AuditLoggerFactory audit = new AuditLoggerFactory();

			final AuditLogger a = audit.getLogger(map).message("This Message").facility("facil");
			a.log();
			audit.returnLogger(a);

			Thread thread = new Thread(){
				public void run(){
					a.screenId("SCREENID");
					// The new thread starts with its own empty queue, so b is newly constructed; c
					// is b polled back from that thread's queue, because its params match.
					AuditLogger b = audit.getLogger(map).message("Next Message").facility("nextfacility");
					b.log();
					audit.returnLogger(b);
					AuditLogger c = audit.getLogger(map).message("Another Message");
					c.log();
					audit.returnLogger(c);
				}
			};
			thread.start();
		} catch (Exception e) {
			LOG.error("Error", e);
		}

    }

    /*
     * Inner class
     */
    public class SynchronizedSimpleDateFormat {
        /**
         * Every parse and format call goes through synchronized methods, because SimpleDateFormat
         * keeps mutable state while it works.
         */
        private SimpleDateFormat simpleDateFormat;

        public SynchronizedSimpleDateFormat(String format) {
            this.simpleDateFormat = new SimpleDateFormat(format);
        }

        public synchronized Date parse(String dateString) throws ParseException {
            return simpleDateFormat.parse(dateString);
        }

        public synchronized String format(Date date) {
            return simpleDateFormat.format(date);
        }
    }
}
