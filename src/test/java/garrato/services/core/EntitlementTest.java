/*
 * Places an entitlement service at its default location, starts a back end defined here, and
 * checks both of its answers through EntitlementProxy. The back end answers for whatever service
 * name it is asked about. It returns one Resources entry covering all APIs of that service, and
 * one role named reader holding that entry.
 */
package garrato.services.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrato.core.GarraToConstants;
import garrato.core.GarraToServiceGroup;
import garrato.core.Result;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.echo.EchoServiceImpl;

import org.junit.jupiter.api.Test;

class EntitlementTest {

	/**
	 * A caller's own entitlement back end: one role, reaching every API of the service asked about.
	 */
	static final class RolesService extends EntitlementService {
		RolesService() {
			// Registered as "entitlement", the name whose location the test stores before starting
			// it.
			super("entitlement");
		}

		private Resources resources(String service) {
			Resources r = new Resources();
			r.setSvcName(service);
			// The test expects ALL_APIS to read back as "*" as the first element of getApi().
			r.setApi(Resources.ALL_APIS);
			return r;
		}

		@Override
		public void getAllServices(StringHolder request, TypedResponseHandler<Resources[]> holder) {
			holder.handleResponse(new Resources[] {resources(request.getValue())});
		}

		@Override
		public void getAllRoles(StringHolder request, TypedResponseHandler<Role[]> holder) {
			Role role = new Role();
			role.setName("reader");
			role.setResource(resources(request.getValue()));
			holder.handleResponse(new Role[] {role});
		}
	}

	@Test
	void entitlementBackEndAnswersThroughItsProxy() throws Exception {
		EchoServiceImpl.startCore();
		ServiceLocation l = GarraToConstants.getDefaultServiceLocation("entitlement", 1);
		Result<VoidHolder> placed = new Result<>();
		new GarraToAdminProxy().updateServiceLocation(l, placed);
		placed.get();
		// The location is stored first, so the service starts with a known location.
		GarraToServiceGroup.initServices(new RolesService());

		EntitlementProxy proxy = new EntitlementProxy();
		Result<Entitlement.Resources[]> services = new Result<>();
		proxy.getAllServices(new StringHolder("locator"), services);
		assertEquals("*", services.get()[0].getApi().iterator().next());
		Result<Entitlement.Role[]> roles = new Result<>();
		proxy.getAllRoles(new StringHolder("locator"), roles);
		Entitlement.Role role = roles.get()[0];
		assertEquals("reader", role.getName());
		// The resource given with setResource is read back as the first element of getResources.
		assertEquals("locator", role.getResources().iterator().next().getSvcName());
	}
}
