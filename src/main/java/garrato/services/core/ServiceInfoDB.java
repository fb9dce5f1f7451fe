/*
 * Storage contract behind the admin service. It covers users, service definitions, and locations
 * and configs keyed by service name and version. It also covers live instance pings, per-API ACL
 * entries, caller dependencies and realms. Every data method may throw, and the admin service
 * turns such exceptions into error replies.
 */
package garrato.services.core;

import garrato.core.ServiceDef;

import java.util.Map;

public interface ServiceInfoDB {
	void destroy();

	void addUser(String user) throws Exception;

	String[] getAllUsers() throws Exception;

	void removeUser(String user) throws Exception;

	void upsertService(ServiceDef def) throws Exception;

	void removeService(String service, int version) throws Exception;

	void updateServiceLocation(ServiceLocation location) throws Exception;

	ServiceRegistry[] lookupService(String service) throws Exception;

	ServiceLocation getServiceLocation(String service, int version) throws Exception;

	Map<String, ServicePing> getServiceInstances(String service, int version) throws Exception;

	void newServiceInstance(ServicePing ping) throws Exception;

	void delServiceInstance(ServicePing ping) throws Exception;

	ServicePing[] getAllServiceInstances() throws Exception;

	/**
	 * Two lookups: one entry for a single service and API, or every entry for a service.
	 */
	ServiceAccess.APIAccess getACL(String service, String api) throws Exception;

	ServiceAccess.APIAccess[] getACL(String service) throws Exception;

	void upsertACL(ServiceAccess.APIAccess access) throws Exception;

	void upsertDependency(String service, int version, String caller) throws Exception;

	CallStat[] getDependencies(String service, int version) throws Exception;

	void addRealm(Realm realm) throws Exception;

	Realm[] getAllRealms() throws Exception;
	
	ServiceConfig getServiceConfig(String service, int version) throws Exception;

	void upsertServiceConfig(ServiceConfig cfg) throws Exception;
	
	void setDbFile(String dbFile);
}
