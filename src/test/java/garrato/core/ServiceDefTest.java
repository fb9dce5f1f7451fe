/*
 * Builds service definitions from annotated interfaces and checks what they hold, how they read
 * back from JSON, and which interfaces the validation refuses. Greeter carries one API of each
 * kind; the other three interfaces each break one rule and must make getServiceDefFromInterface
 * throw IllegalArgumentException.
 */
package garrato.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_Broadcast;
import garrato.core.annotations.GarraToServiceAPI_Oneway;
import garrato.core.annotations.GarraToServiceAPI_RR;

import org.junit.jupiter.api.Test;

class ServiceDefTest {

	/**
	 * Four annotated methods, so the definition holds four APIs; version 2 and the description are
	 * read back as they are.
	 */
	@GarraToService(version = 2)
	@Description("Greets")
	interface Greeter {
		@GarraToServiceAPI_RR(responseType = StringHolder.class, timeoutMillis = 3000)
		void greet(StringHolder name, TypedResponseHandler<StringHolder> handler);

		/**
		 * instanceOnly turns a request-reply API into RR_SESSION.
		 */
		@GarraToServiceAPI_RR(responseType = IntHolder.class, instanceOnly = true)
		void count(VoidHolder v, TypedResponseHandler<IntHolder> handler);

		@GarraToServiceAPI_Broadcast
		void reset(VoidHolder v);

		@GarraToServiceAPI_Oneway
		void note(StringHolder text);
	}

	/**
	 * A oneway API returning a value is refused.
	 */
	@GarraToService(version = 1)
	interface NotVoid {
		@GarraToServiceAPI_Oneway
		int note(StringHolder text);
	}

	/**
	 * The second parameter is not a TypedResponseHandler, so the API is refused.
	 */
	@GarraToService(version = 1)
	interface NoHandler {
		@GarraToServiceAPI_RR(responseType = StringHolder.class)
		void greet(StringHolder name, Object handler);
	}

	/**
	 * note and NOTE differ only in case and count as the same API, reported as a duplicate.
	 */
	@GarraToService(version = 1)
	interface SameInCase {
		@GarraToServiceAPI_Oneway
		void note(StringHolder text);

		@GarraToServiceAPI_Oneway
		void NOTE(StringHolder text);
	}

	@Test
	void definesFromInterfaceAndReadsBackFromJson() throws Exception {
		ServiceDef def = ServiceDef.getServiceDefFromInterface(Greeter.class);
		assertEquals("Greeter", def.getServiceName());
		assertEquals(2, def.getServiceVersion());
		assertEquals("Greets", def.getDescription());
		assertEquals(4, def.getApis().size());
		assertEquals(APIDef.APIType.RR, def.getAPIDef("greet").getApiType());
		// Looking up "GREET" finds greet, so API names are matched ignoring case.
		assertEquals(3000, def.getAPIDef("GREET").getTimeoutMillis());
		assertEquals(StringHolder.class.getCanonicalName(), def.getAPIDef("greet").getOutputType());
		assertEquals(APIDef.APIType.RR_SESSION, def.getAPIDef("count").getApiType());
		assertEquals(APIDef.APIType.BROADCAST, def.getAPIDef("reset").getApiType());
		assertEquals(APIDef.APIType.ONEWAY, def.getAPIDef("note").getApiType());

		// Spaces are put around the IntHolder class name inside the JSON, so the read-back must
		// trim the name before it resolves to the class.
		String padded = "\" " + IntHolder.class.getName() + " \"";
		ServiceDef read = ServiceDef.getServiceDefFromJsonString(
				JSONSerializer.toString(def).replace("\"" + IntHolder.class.getName() + "\"", padded));
		assertEquals("Greeter", read.getServiceName());
		assertEquals(APIDef.APIType.RR_SESSION, read.getAPIDef("count").getApiType());
		assertEquals(IntHolder.class, read.getAPIDef("count").getOutputTypeClass());
		// Validation of the definition read back must pass without throwing.
		Validator.validate(read);
	}

	@Test
	void validatorRefusesBadInterfaces() {
		assertThrows(IllegalArgumentException.class, () -> ServiceDef.getServiceDefFromInterface(NotVoid.class));
		assertThrows(IllegalArgumentException.class, () -> ServiceDef.getServiceDefFromInterface(NoHandler.class));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> ServiceDef.getServiceDefFromInterface(SameInCase.class));
		assertEquals(true, e.getMessage().contains("Duplicate"));
	}
}
