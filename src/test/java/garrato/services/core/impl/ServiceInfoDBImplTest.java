/*
 * Writes one record of each kind into a file-backed service store, closes it, then opens a new
 * store on the same file and checks the records. Names are written and read in mixed case, so
 * lookups must ignore case. The location stored for Locator joins the definition stored for
 * locator. Dependencies written for LOCATOR and for locator by the same caller collapse into one
 * entry.
 */
package garrato.services.core.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import garrato.core.ServiceDef;
import garrato.services.core.Locator;
import garrato.services.core.Realm;
import garrato.services.core.ServiceAccess;
import garrato.services.core.ServiceConfig;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;
import garrato.services.core.ServiceRegistry;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceInfoDBImplTest {

	@Test
	void storeReopenedFromItsFileHoldsWhatWasWritten(@TempDir Path dir) throws Exception {
		// The file lives in JUnit's temporary directory, so each run starts without one.
		String file = new File(dir.toFile(), "registry.json").getPath();
		ServiceInfoDBImpl db = new ServiceInfoDBImpl();
		db.setDbFile(file);

		ServiceDef def = ServiceDef.getServiceDefFromInterface(Locator.class);
		def.setServiceName("locator");
		db.upsertService(def);
		ServiceLocation location = new ServiceLocation();
		location.setServiceName("Locator");
		location.setServiceVersion(1);
		// Two hosts separated by ";", read back later as the hosts a and b.
		location.setRealm(Realm.parse("garrato://a;b/rabbit"));
		db.updateServiceLocation(location);
		ServiceConfig config = new ServiceConfig();
		config.setServiceName("locator");
		config.setServiceVersion(1);
		config.setServiceConfig("{\"x\":1}");
		db.upsertServiceConfig(config);
		db.upsertDependency("LOCATOR", 1, "caller");
		// Same caller and version as the line above, differing only in case; the store must keep a
		// single entry.
		db.upsertDependency("locator", 1, "caller");
		ServicePing ping = new ServicePing();
		ping.setServiceName("locator");
		ping.setServiceVersion(1);
		ping.setId("i1");
		db.newServiceInstance(ping);
		ServiceAccess.APIAccess acl = new ServiceAccess.APIAccess();
		acl.setService("locator");
		acl.setApi("find");
		acl.setCallerIdentity(new String[] {"bad"});
		db.upsertACL(acl);
		db.addUser("guest");
		Realm realm = Realm.parse("garrato://a/activemq");
		realm.setName("r1");
		db.addRealm(realm);
		// Must come before reopening; the reads below expect the file to hold every write made
		// above.
		db.destroy();

		ServiceInfoDBImpl reopened = new ServiceInfoDBImpl();
		reopened.setDbFile(file);
		ServiceRegistry[] registry = reopened.lookupService("LOCATOR");
		assertEquals(1, registry.length);
		assertEquals(def.getApis().size(), registry[0].getDef().getApis().size());
		assertArrayEquals(new String[] {"a", "b"}, registry[0].getLocation().getRealm().getHosts());
		assertEquals("{\"x\":1}", reopened.getServiceConfig("Locator", 1).getServiceConfig());
		assertEquals(1, reopened.getDependencies("locator", 1).length);
		assertEquals("caller", reopened.getDependencies("locator", 1)[0].getUser());
		assertEquals("i1", reopened.getAllServiceInstances()[0].getId());
		// Service and API names are both matched ignoring case.
		assertEquals("bad", reopened.getACL("Locator", "FIND").getCallerIdentity()[0]);
		// Asking with only a service name returns an array, which is empty for a service with no
		// ACLs.
		assertEquals(0, reopened.getACL("other").length);
		assertArrayEquals(new String[] {"guest"}, reopened.getAllUsers());
		assertEquals("/activemq", reopened.getAllRealms()[0].getBroker());
		// Version 2 was never stored, so null is expected rather than an exception.
		assertNull(reopened.getServiceLocation("locator", 2));
	}
}
