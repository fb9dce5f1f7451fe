package garrato.services.core.impl;

import garrato.core.GarraToConstants;
import garrato.core.GarraToServiceGroup;
import garrato.services.core.ServiceInfoDB;

/**
 * Starts the core services, the Locator and GarraToAdmin, on the realm of -Dgarrato.coreUrl,
 * with their registry store in the file of -Dgarrato.dbFile, then the Configuration service,
 * found through the Locator like any other service.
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
		if (db.getServiceLocation(GarraToConstants.CONFIG_SERVICE, 1) == null) {
			db.updateServiceLocation(GarraToConstants.getDefaultServiceLocation(GarraToConstants.CONFIG_SERVICE, 1));
		}
		GarraToServiceGroup.initServices(new ConfigurationServiceImpl());
	}
}
