/*
 * Runs one end-to-end check of a broker-backed realm, and each subclass names its broker by
 * returning the realm URL. The test starts an Echo service on that realm and sends it a
 * request-response call, which must echo the text back. It then sends a broadcast, which must
 * reach the service's queue. Finally it makes two admin calls: one addressed to the live instance
 * must return the service definition, and one addressed to an unknown instance must fail.
 */
package garrato.core.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrato.core.Result;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.echo.Echo;
import garrato.echo.EchoProxy;
import garrato.echo.EchoServiceImpl;
import garrato.services.core.AdminProxy;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Job 10 for one broker: a service placed on the broker's realm, its calls crossing the broker.
 */
public abstract class ProviderTest {

	/**
	 * Realm URL the Echo service is placed on; it is read once, when the test starts the service.
	 */
	protected abstract String realm();

	@Test
	void serviceOnTheBrokerAnswersAndGetsBroadcastsAndInstanceCalls() throws Exception {
		// The lowercased subclass name gives each broker its own service, e.g.
		// activemqprovidertest.
		String name = getClass().getSimpleName().toLowerCase();
		EchoServiceImpl svc = EchoServiceImpl.start(name, realm(), false);
		EchoProxy proxy = new EchoProxy(name);

		Echo.Payload p = new Echo.Payload();
		p.setText("over");
		Result<Echo.Payload> answer = new Result<>();
		proxy.echo(p, answer);
		assertEquals("over", answer.get().getText());

		proxy.shout(new StringHolder("everyone"));
		// A broadcast returns nothing, so the test waits up to five seconds on the service's queue
		// for the handler's line.
		assertEquals("shout everyone", svc.received.poll(5, TimeUnit.SECONDS));

		AdminProxy admin = new AdminProxy(name);
		Result<ServiceDef> def = new Result<>();
		admin.instanceConnect(svc.awaitInstance()).getServiceDef(null, def);
		assertEquals(name, def.get().getServiceName());
		Result<ServiceDef> elsewhere = new Result<>();
		// No instance has this id, so nothing answers and the result is expected to fail with
		// status -1.
		admin.instanceConnect("no-such-instance").getServiceDef(null, elsewhere);
		try {
			elsewhere.get();
			throw new AssertionError("A call for another instance was answered");
		} catch (Result.ResultException e) {
			assertEquals(-1, e.statusCode);
		}
	}
}
