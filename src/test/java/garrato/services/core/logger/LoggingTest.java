/*
 * Checks three loggers by logging lines tagged with a random marker and finding them in the files
 * named by system properties. AuditLogger comes from a pooling factory, EAuditLogger uses default
 * entry fields and a separator, and CoreLogger uses a map of default fields. The checks also cover
 * which fields a logger keeps after it logs and after it goes back to the pool.
 */
package garrato.services.core.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LoggingTest {

	/**
	 * Reads every line of the file named by that system property and returns the first line
	 * containing text, failing if there is none.
	 */
	private static String lineWith(String file, String text) throws Exception {
		return Files.readAllLines(Paths.get(System.getProperty(file))).stream()
				.filter(l -> l.contains(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not logged"));
	}

	@Test
	void auditLoggerWritesItsLineAndKeepsOnlyTheRequiredFields() throws Exception {
		Map<AuditLogger.LogParam, String> params = new HashMap<>();
		params.put(AuditLogger.LogParam.appShortName, "SHORT");
		params.put(AuditLogger.LogParam.application, "APP");
		params.put(AuditLogger.LogParam.UAID, "UAI");
		params.put(AuditLogger.LogParam.namespaceIdentifier, "NS");
		AuditLoggerFactory factory = new AuditLoggerFactory();
		String message = UUID.randomUUID().toString();

		AuditLogger audit = factory.getLogger(params).activity(AuditLogger.Activity.LOGIN)
				.facility("auth").user("ann").message(message);
		audit.log();
		String line = lineWith("eamLogger", message);
		// Line layout: short name first, then namespace:activity, then facility, then CIM
		// key=value fields, with the message last.
		assertTrue(line.startsWith("SHORT,"));
		assertTrue(line.contains(",NS:LOGIN,auth,"));
		assertTrue(line.contains("CIM:user=ann,CIM:application=APP,"));
		assertTrue(line.endsWith("CIM:message=" + message));

		// After log, the message is cleared, the user falls back to garrato.user, and the short
		// name from params remains.
		assertNull(audit.message);
		assertEquals(System.getProperty("garrato.user"), audit.user);
		assertEquals("SHORT", audit.appShortName);
		factory.returnLogger(audit);
		// A returned logger is handed out again, as the same instance, for the same params.
		assertTrue(audit == factory.getLogger(params));
		audit.message(message + "-2").log();
		// The activity was cleared by the first log, so the namespace field reads NS: with nothing
		// after the colon.
		assertTrue(lineWith("eamLogger", message + "-2").contains(",NS:,"));
		factory.returnLogger(audit);
		params.put(AuditLogger.LogParam.appShortName, "OTHER");
		// Changed params give a logger carrying the new short name.
		assertEquals("OTHER", factory.getLogger(params).appShortName);
	}

	@Test
	void entriesCarryTheirLoggerDefaultsAndAreClearedWhenPooled() throws Exception {
		String marker = UUID.randomUUID().toString();
		EAuditLogger audit = new EAuditLogger("test.audit", AuditLogEntry.createForDefaults().facility("auth"), '|');
		// Each newEntry starts from the logger's defaults: the second entry keeps facility=auth
		// but not the first entry's user.
		audit.newEntry().user("ann").message(marker + "-1").log();
		audit.newEntry().message(marker + "-2").log();
		String first = lineWith("org.slf4j.simpleLogger.logFile", marker + "-1");
		assertTrue(first.contains("facility=auth|") && first.contains("user=ann|"));
		String second = lineWith("org.slf4j.simpleLogger.logFile", marker + "-2");
		assertTrue(second.contains("facility=auth|"));
		assertFalse(second.contains("user="));

		Map<String, Object> defaults = new HashMap<>();
		defaults.put("svc", "echo");
		// A field with a null value is left out of the line, and the number 200 is printed as
		// sc=200; fields are separated by commas.
		new CoreLogger("test.core", defaults).newEntry().field("mark", marker).field("none", null).field("sc", 200).log();
		String core = lineWith("org.slf4j.simpleLogger.logFile", "mark=" + marker);
		assertTrue(core.contains("svc=echo,") && core.contains("sc=200,"));
		assertFalse(core.contains("none="));
	}
}
