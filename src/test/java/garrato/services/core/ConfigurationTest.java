/*
 * Exercises the Configuration service through its proxy against the running core. Plain properties
 * are stored and read per context, looked up by name and tested by key. Encrypted values are
 * stored in another form and read back with the same key. Two updates must be rejected: one whose
 * context starts with "../" and one with no context. A random context name keeps each run apart
 * from data left by earlier runs.
 */
package garrato.services.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrato.core.Result;
import garrato.core.VoidHolder;
import garrato.echo.EchoServiceImpl;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ConfigurationTest {

	/**
	 * Builds a request holding one property. Reads pass a null value and so carry only the context
	 * and the name.
	 */
	private static Configuration.CoreProperties props(String context, String name, String value) {
		Configuration.CoreProperties props = new Configuration.CoreProperties(context);
		Configuration.CoreProperty p = new Configuration.CoreProperty();
		p.setPropName(name);
		p.setPropValue(value);
		props.addProperty(p);
		return props;
	}

	@Test
	void propertiesAreKeptPerContext() throws Exception {
		EchoServiceImpl.startCore();
		ConfigurationProxy config = new ConfigurationProxy();
		String context = "app-" + UUID.randomUUID();

		Result<VoidHolder> updated = new Result<>();
		config.updateProperties(props(context, "colour", "blue"), updated);
		updated.get();
		Result<Configuration.CoreProperties> all = new Result<>();
		config.getProperties(context, all);
		assertEquals("blue", all.get().getPropertiesAsMap().get("colour"));
		Result<Configuration.CoreProperties> none = new Result<>();
		config.getProperties("unknown-" + context, none);
		// An unknown context gives an empty property list, not an error.
		assertTrue(none.get().getProperties().isEmpty());

		Result<String> value = new Result<>();
		config.getPropertyValue(props(context, "colour", null), value);
		assertEquals("blue", value.get());
		Result<String> unknownName = new Result<>();
		config.getPropertyValue(props(context, "size", null), unknownName);
		// An unknown name in a known context gives null.
		assertNull(unknownName.get());
		Result<Boolean> has = new Result<>();
		config.containsKey(props(context, "colour", null), has);
		assertTrue(has.get());
		Result<Boolean> hasNot = new Result<>();
		config.containsKey(props(context, "size", null), hasNot);
		assertEquals(false, hasNot.get());

		Configuration.CoreProperties secret = props(context, "password", "s3cret");
		secret.setEncryptionKey("key one");
		Result<VoidHolder> encrypted = new Result<>();
		config.updateEncryptedProperties(secret, encrypted);
		encrypted.get();
		Result<String> stored = new Result<>();
		config.getPropertyValue(props(context, "password", null), stored);
		// A plain read of an encrypted property returns the stored form, which must differ from
		// the text that was written.
		assertNotEquals("s3cret", stored.get());
		Configuration.CoreProperties read = props(context, "password", null);
		read.setEncryptionKey("key one");
		Result<String> decrypted = new Result<>();
		config.getEncryptedPropertyValue(read, decrypted);
		assertEquals("s3cret", decrypted.get());

		Result<VoidHolder> outside = new Result<>();
		config.updateProperties(props("../" + context, "colour", "red"), outside);
		// A context reaching upward with "../" is expected to fail with status 500.
		assertEquals(500, assertThrows(Result.ResultException.class, outside::get).statusCode);

		Result<VoidHolder> noContext = new Result<>();
		config.updateProperties(props(null, "colour", "red"), noContext);
		try {
			noContext.get();
			throw new AssertionError("A request without a context was taken");
		} catch (Result.ResultException e) {
			// A null context is expected to fail with status 400.
			assertEquals(400, e.statusCode);
		}
	}
}
