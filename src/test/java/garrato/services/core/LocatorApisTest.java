/*
 * Starts a localized Echo service at the core location and walks through the Locator API. An
 * unknown service gives 404, and a known one is found under a name in different case. Its instance
 * is listed, and a definition registered through the Locator reads back through the admin lookup.
 * An ACL written through the admin is returned by getAccessInfo. Last, the instance is shut down
 * through its own admin connection, and the test waits until no instance is listed.
 */
package garrato.services.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrato.core.GarraToConstants;
import garrato.core.Result;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.VoidHolder;
import garrato.echo.Echo;
import garrato.echo.EchoServiceImpl;

import org.junit.jupiter.api.Test;

class LocatorApisTest {

	@Test
	void locatorFindsRegistersAndListsInstances() throws Exception {
		// true is the localize flag passed on to EchoService.
		EchoServiceImpl svc = EchoServiceImpl.start("locatedecho", GarraToConstants.CORE_SERVICE_LOCATION, true);
		LocatorProxy locator = new LocatorProxy();
		GarraToAdminProxy admin = new GarraToAdminProxy();

		ServiceInfo unknown = new ServiceInfo();
		unknown.setServiceName("nosuchservice");
		unknown.setServiceVersion(1);
		Result<ServiceLocation> notFound = new Result<>();
		locator.find(unknown, notFound);
		try {
			notFound.get();
			throw new AssertionError("An unknown service was found");
		} catch (Result.ResultException e) {
			assertEquals(404, e.statusCode);
		}

		ServiceInfo known = new ServiceInfo();
		// Asked for as LocatedEcho but expected as queue locatedecho.1, so lookups must ignore
		// case; the queue is name dot version.
		known.setServiceName("LocatedEcho");
		known.setServiceVersion(1);
		Result<ServiceLocation> found = new Result<>();
		locator.find(known, found);
		assertEquals("locatedecho.1", found.get().getServiceQueue());

		// Waits until the instance is listed before comparing ids.
		String id = svc.awaitInstance();
		assertEquals(id, instances(locator, known)[0].getId());

		ServiceDef def = ServiceDef.getServiceDefFromInterface(Echo.class);
		def.setServiceName("registeredecho");
		Result<VoidHolder> registered = new Result<>();
		locator.register(def, registered);
		registered.get();
		Result<ServiceRegistry[]> registry = new Result<>();
		admin.lookupService(new StringHolder("RegisteredEcho"), registry);
		// The definitions are compared by their number of APIs only.
		assertEquals(def.getApis().size(), registry.get()[0].getDef().getApis().size());

		ServiceAccess.APIAccess acl = new ServiceAccess.APIAccess();
		acl.setService("locatedecho");
		acl.setApi("echo");
		acl.setCallerIdentity(new String[] {"someone"});
		Result<VoidHolder> upserted = new Result<>();
		admin.upsertACL(acl, upserted);
		upserted.get();
		Result<ServiceAccess.APIAccess[]> access = new Result<>();
		locator.getAccessInfo(new StringHolder("locatedecho"), access);
		assertEquals("someone", access.get()[0].getCallerIdentity()[0]);

		Result<VoidHolder> down = new Result<>();
		// Addressed by instance id, so only that instance is asked to shut down.
		new AdminProxy("locatedecho").instanceConnect(id).shutDown(null, down);
		down.get();
		// Polls for up to 40 seconds, one try a second, until the stopped instance leaves the
		// list.
		for (int i = 0; i < 40 && instances(locator, known).length > 0; i++) {
			Thread.sleep(1000);
		}
		assertEquals(0, instances(locator, known).length);
	}

	private static ServicePing[] instances(LocatorProxy locator, ServiceInfo service) throws Exception {
		Result<ServicePing[]> instances = new Result<>();
		locator.findInstances(service, instances);
		return instances.get();
	}
}
