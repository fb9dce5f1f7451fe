/*
 * Drives the admin API of the core services. It covers realms and users, and then, for an Echo
 * instance, ACLs, configuration, active instances, statistics, dependencies, validation info and
 * shutdown. It ends by shutting down a whole service group. Tests run in method-name order, so
 * servicesAreManagedThroughTheAdmin comes last, after realmsAndUsers. The call helper turns each
 * callback-style admin call into a blocking one that returns its result or throws.
 */
package garrato.services.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import garrato.core.APIStats;
import garrato.core.GarraToConstants;
import garrato.core.Result;
import garrato.core.StringHolder;
import garrato.core.VoidHolder;
import garrato.core.validations.PathValidationSet;
import garrato.echo.EchoProxy;
import garrato.echo.EchoServiceImpl;

import java.util.Arrays;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// the last test shuts the whole group down, the core services with it
@TestMethodOrder(MethodOrderer.MethodName.class)
class GarraToAdminApisTest {
	/**
	 * Each test instance makes its own proxy; startCore runs the core only once per JVM.
	 */
	private final GarraToAdminProxy admin;

	GarraToAdminApisTest() throws Exception {
		EchoServiceImpl.startCore();
		admin = new GarraToAdminProxy();
	}

	/**
	 * Lets a lambda that takes the Result be handed to call.
	 */
	private interface Call<E> {
		void invoke(Result<E> r);
	}

	/**
	 * Blocks on get, so a failed admin call throws Result.ResultException and fails the test.
	 */
	private static <E> E call(Call<E> c) throws Exception {
		Result<E> r = new Result<>();
		c.invoke(r);
		return r.get();
	}

	/**
	 * Writes an echo ACL naming the running user, checks that it reads back with the same type,
	 * and refreshes the instance. It then polls echo until the status shows the rule applies: 403
	 * under BLACK_LIST, 200 under WHITE_LIST.
	 */
	private void refreshUntil(ServicePing svc, EchoProxy proxy, int status, ServiceAccess.AccessType type) throws Exception {
		ServiceAccess.APIAccess acl = new ServiceAccess.APIAccess();
		acl.setService(svc.getServiceName());
		acl.setApi("echo");
		acl.setAccessType(type);
		// garrato.user is the identity this JVM's calls are judged by, as the 403 under BLACK_LIST
		// shows.
		acl.setCallerIdentity(new String[] {System.getProperty("garrato.user")});
		call((Result<VoidHolder> r) -> admin.upsertACL(acl, r));
		assertEquals(type, call((Result<ServiceAccess.APIAccess> r) -> admin.getACL(acl, r)).getAccessType());
		call((Result<VoidHolder> r) -> admin.refreshServiceACL(svc, r));
		proxy.awaitStatus(status);
	}

	private static ServicePing ping(String name, String id) {
		ServicePing p = new ServicePing();
		p.setServiceName(name);
		p.setServiceVersion(1);
		p.setId(id);
		return p;
	}

	@Test
	void realmsAndUsers() throws Exception {
		Realm realm = Realm.parse("garrato://localhost:5672/rabbit");
		realm.setName("main");
		call((Result<VoidHolder> r) -> admin.addRealm(realm, r));
		Realm[] realms = call((Result<Realm[]> r) -> admin.getAllRealms(null, r));
		// Takes realms[0], so main is expected to be the first realm stored; the parsed URL must
		// print back unchanged.
		assertEquals("garrato://localhost:5672/rabbit", realms[0].toURL());

		call((Result<VoidHolder> r) -> admin.addUser(new StringHolder("ann"), r));
		call((Result<VoidHolder> r) -> admin.addUser(new StringHolder("bob"), r));
		call((Result<VoidHolder> r) -> admin.removeUser(new StringHolder("ann"), r));
		// After ann is removed, bob is expected to be the only user, so the store must hold no
		// other users.
		assertArrayEquals(new String[] {"bob"}, call((Result<String[]> r) -> admin.getAllUsers(null, r)));
	}

	@Test
	void servicesAreManagedThroughTheAdmin() throws Exception {
		EchoServiceImpl svc = EchoServiceImpl.start("managedecho", GarraToConstants.CORE_SERVICE_LOCATION, false);
		// groupecho is only used at the end, to shut down its group.
		EchoServiceImpl group = EchoServiceImpl.start("groupecho", GarraToConstants.CORE_SERVICE_LOCATION, false);
		EchoProxy proxy = new EchoProxy("managedecho");
		ServicePing instance = ping("managedecho", svc.awaitInstance());

		refreshUntil(instance, proxy, 403, ServiceAccess.AccessType.BLACK_LIST);
		refreshUntil(instance, proxy, 200, ServiceAccess.AccessType.WHITE_LIST);

		ServiceConfig config = new ServiceConfig();
		config.setServiceName("managedecho");
		config.setServiceVersion(1);
		// The configuration is JSON text, and readConfig decodes it as a String, so
		// "\"configured\"" reads back as configured.
		config.setServiceConfig("\"configured\"");
		call((Result<VoidHolder> r) -> admin.setServiceConfig(config, r));
		assertEquals("\"configured\"", call((Result<ServiceConfig> r) -> admin.getServiceConfig(instance, r)).getServiceConfig());
		assertEquals("configured", svc.readConfig());

		ServicePing[] active = call((Result<ServicePing[]> r) -> admin.getAllActiveServices(null, r));
		assertTrue(Arrays.stream(active).anyMatch(p -> p.getId().equals(instance.getId())));

		APIStats[] stats = call((Result<APIStats[]> r) -> admin.getServiceStats(instance, r));
		// The echo calls made by refreshUntil are what make the outgoing count positive.
		assertTrue(Arrays.stream(stats).anyMatch(s -> s.getApi().equals("echo") && s.getOutgoingCount() > 0));

		CallStat[] deps = call((Result<CallStat[]> r) -> admin.getDependencies(instance, r));
		assertEquals(System.getProperty("garrato.user"), deps[0].getUser());

		ServiceAPIRequest api = new ServiceAPIRequest();
		api.setServiceName("managedecho");
		api.setServiceVersion(1);
		api.setApi("echo");
		PathValidationSet validations = PathValidationSet.deserialize(
				call((Result<String> r) -> admin.getServiceValidationsInfo(api, r)));
		assertEquals("text length must be <= 10",
				validations.validate(new ObjectMapper().readTree("{\"text\":\"far too long\"}")));

		call((Result<VoidHolder> r) -> admin.shutDownService(instance, r));
		// After shutdown, echo is expected to fail with -1, the status ProviderTest gets for an
		// unknown instance.
		proxy.awaitStatus(-1);

		ServicePing groupInstance = ping("groupecho", group.awaitInstance());
		// The result is never awaited, because the group stops along with the core. Success is
		// judged instead by the shared timer shutting down within 50 × 100 ms, about five seconds.
		admin.shutDownServiceGroup(groupInstance, new Result<>());
		for (int i = 0; i < 50 && !GarraToConstants.DEFAULT_TIMER.isShutdown(); i++) {
			Thread.sleep(100);
		}
		assertTrue(GarraToConstants.DEFAULT_TIMER.isShutdown());
	}
}
