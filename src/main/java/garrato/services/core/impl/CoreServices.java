package garrato.services.core.impl;

import garrato.core.GarraToServiceGroup;
import garrato.services.core.ServiceInfoDB;

/**
 * Starts the core services, the Locator and GarraToAdmin, on the realm of -Dgarrato.coreUrl,
 * with their registry store in the file of -Dgarrato.dbFile.
 */
public final class CoreServices {
	private CoreServices() {
	}

	public static void main(String[] args) throws Exception {
		ServiceInfoDB db = new ServiceInfoDBImpl();
		db.setDbFile(System.getProperty("garrato.dbFile", "garrato-registry.json"));
		LocatorServiceImpl locator = new LocatorServiceImpl();
		locator.setDb(db);
		GarraToAdminServiceImpl admin = new GarraToAdminServiceImpl();
		admin.setDb(db);
		GarraToServiceGroup.initServices(locator, admin);
	}
}
