/*
 * Starts an echo service and checks the admin APIs it answers: its definition, health check,
 * per-API call counts and their reset, the validations of its echo API, a call stopped by a
 * client-side processor, and the shutdown of its one instance. Calls to one instance go through
 * the proxy that instanceConnect returns for the id that awaitInstance reports.
 */
package garrato.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import garrato.core.validations.PathValidationSet;
import garrato.echo.Echo;
import garrato.echo.EchoProxy;
import garrato.echo.EchoServiceImpl;
import garrato.services.core.AdminProxy;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AdminApisTest {

	// a call's stats are counted just after its answer is sent
	private static void awaitEchoCount(GarraToServiceProxyBase instance, long count) throws Exception {
		// Polls up to 20 times, the first at once and then every 100 ms, until the echo API's
		// outgoing count matches, then asserts the last value read.
		long last = -1;
		for (int i = 0; i < 20 && last != count; i++) {
			Thread.sleep(last == -1 ? 0 : 100);
			Result<APIStats[]> stats = new Result<>();
			instance.getStats(null, stats);
			// Optional.get fails the test if the stats hold no echo entry.
			last = Arrays.stream(stats.get()).filter(s -> s.getApi().equals("echo")).findFirst().get().getOutgoingCount();
		}
		assertEquals(count, last);
	}

	@Test
	void adminApisOfAServiceAnswerThroughItsProxies() throws Exception {
		EchoServiceImpl svc = EchoServiceImpl.start("adminecho", GarraToConstants.CORE_SERVICE_LOCATION, false);
		EchoProxy proxy = new EchoProxy("adminecho");
		AdminProxy admin = new AdminProxy("adminecho");
		String instanceId = svc.awaitInstance();
		GarraToServiceProxyBase instance = admin.instanceConnect(instanceId);

		Result<ServiceDef> def = new Result<>();
		admin.getServiceDef(null, def);
		ServiceDef read = def.get();
		assertEquals("adminecho", read.getServiceName());
		assertNotNull(read.getAPIDef("echo"));
		assertNotNull(read.getAPIDef("healthCheck"));

		Result<HealthStatus> health = new Result<>();
		proxy.healthCheck(null, health);
		assertTrue(health.get().isHealthy());

		Echo.Payload p = new Echo.Payload();
		p.setText("count me");
		for (int i = 0; i < 2; i++) {
			Result<Echo.Payload> r = new Result<>();
			proxy.echo(p, r);
			r.get();
		}
		// Two echo calls were answered, so the count must reach 2 before the reset and 0 after it.
		awaitEchoCount(instance, 2);
		Result<VoidHolder> reset = new Result<>();
		instance.resetSampling(null, reset);
		reset.get();
		awaitEchoCount(instance, 0);

		PathValidationSet validations = proxy.getValidations("echo");
		ObjectMapper mapper = new ObjectMapper();
		// An empty object fails the echo API's validation with that message, while a short text
		// passes with null.
		assertEquals("text cannot be empty", validations.validate(mapper.readTree("{}")));
		assertNull(validations.validate(mapper.readTree("{\"text\":\"short\"}")));

		// A processor that returns false stops the call before it is sent; the status code it set
		// is what the caller gets.
		Processor refusing = m -> {
			m.setStatusCode(429);
			m.setBody("slow down".getBytes());
			return false;
		};
		Result<Echo.Payload> refused = new EchoProxy("adminecho", TypeSerializer.EncodingType.JSON, refusing)
				.instanceConnect(instanceId).invokeSync("echo", p, 5000, Echo.Payload.class, true);
		// The refused call surfaces 429 as the status of the exception that Result.get throws.
		assertEquals(429, assertThrows(Result.ResultException.class, refused::get).statusCode);

		Result<VoidHolder> down = new Result<>();
		// Shutdown goes to the instance proxy, so it targets that one instance.
		instance.shutDown(null, down);
		down.get();
		proxy.awaitStatus(-1);
	}
}
