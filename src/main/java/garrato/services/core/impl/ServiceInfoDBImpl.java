/*
 * Keeps the whole registry in one Store: users, realms, ACLs per service and api, and per-service,
 * per-version entries holding the definition, location, config, callers and instances. Every
 * public method is synchronized on the instance, and each mutating one rewrites the whole file
 * once setDbFile has named it. setDbFile replaces the store with the file's contents when the file
 * exists, so changes made before it are lost in that case. destroy saves a last time and detaches
 * the file, so later changes stay only in memory.
 */
package garrato.services.core.impl;

import garrato.core.JSONSerializer;
import garrato.core.ServiceDef;
import garrato.services.core.CallStat;
import garrato.services.core.Realm;
import garrato.services.core.ServiceAccess;
import garrato.services.core.ServiceConfig;
import garrato.services.core.ServiceInfoDB;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;
import garrato.services.core.ServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The registry store of the core services, kept in memory and written as JSON to the file
 * named by setDbFile on every change. Service names are kept lower-cased.
 */
public final class ServiceInfoDBImpl implements ServiceInfoDB {
	private static final Logger LOG = LoggerFactory.getLogger(ServiceInfoDBImpl.class);

	/**
	 * One version of one service. def, location and config stay null until their upsert runs.
	 */
	private static final class Entry {
		private ServiceDef def;
		private ServiceLocation location;
		private ServiceConfig config;
		/**
		 * TreeMaps return callers and instances sorted by key.
		 */
		private Map<String, CallStat> dependencies = new TreeMap<>();
		private Map<String, ServicePing> instances = new TreeMap<>();
	}

	private static final class Store {
		private TreeSet<String> users = new TreeSet<>();
		private Map<String, Realm> realms = new TreeMap<>();
		/**
		 * Maps the lower-cased service name to version to Entry. TreeMaps keep the JSON file in
		 * key order.
		 */
		private Map<String, Map<Integer, Entry>> services = new TreeMap<>();
		private Map<String, Map<String, ServiceAccess.APIAccess>> acls = new TreeMap<>();
	}

	private Store store = new Store();
	private File dbFile;

	@Override
	public synchronized void setDbFile(String dbFile) {
		this.dbFile = new File(dbFile);
		if (this.dbFile.exists()) {
			try (InputStream in = new FileInputStream(this.dbFile)) {
				// Replaces the whole store built so far with the file's contents.
				store = JSONSerializer.parseJson(in, Store.class);
				LOG.info("Registry read from " + this.dbFile);
			} catch (IOException e) {
				throw new IllegalArgumentException("Unable to read registry " + dbFile, e);
			}
		}
	}

	@Override
	public synchronized void destroy() {
		// Saving before dropping the file makes this the last write to it.
		save();
		dbFile = null;
	}

	private void save() {
		if (dbFile == null) {
			return;
		}
		// Each save truncates and rewrites the whole file. A write error is only logged, so the
		// in-memory change stands while the file lags behind.
		try (OutputStream out = new FileOutputStream(dbFile)) {
			JSONSerializer.toJson(out, store);
		} catch (IOException e) {
			LOG.error("Unable to write registry " + dbFile, e);
		}
	}

	private Map<Integer, Entry> versions(String service) {
		// Unknown services get a fresh map that is not attached to the store, so reads create
		// nothing. removeService on an unknown name changes nothing but still saves.
		return store.services.getOrDefault(service.toLowerCase(), new TreeMap<>());
	}

	private Entry entry(String service, int version) {
		// Creates the service and version maps on demand, so writers always get an attached Entry.
		return store.services.computeIfAbsent(service.toLowerCase(), s -> new TreeMap<>())
				.computeIfAbsent(version, v -> new Entry());
	}

	private Entry find(String service, int version) {
		// Unknown versions get a detached empty Entry, so reads return a null location or config
		// and empty collections. delServiceInstance on an unknown version removes nothing.
		return versions(service).getOrDefault(version, new Entry());
	}

	private Map<String, ServiceAccess.APIAccess> acls(String service) {
		// Creates the service's ACL map even on reads, so getACL for an unknown service adds an
		// empty map, which the next save writes out.
		return store.acls.computeIfAbsent(service.toLowerCase(), s -> new TreeMap<>());
	}

	@Override
	public synchronized void addUser(String user) {
		store.users.add(user);
		save();
	}

	@Override
	public synchronized String[] getAllUsers() {
		// The TreeSet returns users sorted and without duplicates. addUser of an existing name
		// leaves the set unchanged but still saves.
		return store.users.toArray(new String[store.users.size()]);
	}

	@Override
	public synchronized void removeUser(String user) {
		store.users.remove(user);
		save();
	}

	@Override
	public synchronized void upsertService(ServiceDef def) {
		entry(def.getServiceName(), def.getServiceVersion()).def = def;
		save();
	}

	@Override
	public synchronized void removeService(String service, int version) {
		versions(service).remove(version);
		save();
	}

	@Override
	public synchronized void updateServiceLocation(ServiceLocation location) {
		entry(location.getServiceName(), location.getServiceVersion()).location = location;
		save();
	}

	@Override
	public synchronized ServiceRegistry[] lookupService(String service) {
		List<ServiceRegistry> result = new ArrayList<>();
		for (Entry e : versions(service).values()) {
			// Versions that have neither a definition nor a location are skipped, even if they
			// have instances, config or callers.
			if (e.def != null || e.location != null) {
				ServiceRegistry r = new ServiceRegistry();
				r.setDef(e.def);
				r.setLocation(e.location);
				result.add(r);
			}
		}
		return result.toArray(new ServiceRegistry[result.size()]);
	}

	@Override
	public synchronized ServiceLocation getServiceLocation(String service, int version) {
		return find(service, version).location;
	}

	@Override
	public synchronized Map<String, ServicePing> getServiceInstances(String service, int version) {
		// Returns a copy of the map, so callers cannot change the store's map, though the
		// ServicePing objects are shared.
		return new HashMap<>(find(service, version).instances);
	}

	@Override
	public synchronized void newServiceInstance(ServicePing ping) {
		entry(ping.getServiceName(), ping.getServiceVersion()).instances.put(ping.getId(), ping);
		save();
	}

	@Override
	public synchronized void delServiceInstance(ServicePing ping) {
		find(ping.getServiceName(), ping.getServiceVersion()).instances.remove(ping.getId());
		save();
	}

	@Override
	public synchronized ServicePing[] getAllServiceInstances() {
		List<ServicePing> pings = new ArrayList<>();
		// Collects every instance of every version of every service, in service, version and id
		// order.
		store.services.values().forEach(v -> v.values().forEach(e -> pings.addAll(e.instances.values())));
		return pings.toArray(new ServicePing[pings.size()]);
	}

	@Override
	public synchronized ServiceAccess.APIAccess getACL(String service, String api) {
		// The api is lower-cased to match the key that upsertACL stores.
		return acls(service).get(api.toLowerCase());
	}

	@Override
	public synchronized ServiceAccess.APIAccess[] getACL(String service) {
		Map<String, ServiceAccess.APIAccess> acls = acls(service);
		return acls.values().toArray(new ServiceAccess.APIAccess[acls.size()]);
	}

	@Override
	public synchronized void upsertACL(ServiceAccess.APIAccess access) {
		acls(access.getService()).put(access.getApi().toLowerCase(), access);
		save();
	}

	@Override
	public synchronized void upsertDependency(String service, int version, String caller) {
		// String.valueOf turns a null caller into the key "null" instead of failing in the
		// TreeMap. Each caller has one CallStat, whose last-call time is updated on every call.
		CallStat stat = entry(service, version).dependencies.computeIfAbsent(String.valueOf(caller), c -> new CallStat());
		stat.setUser(caller);
		stat.setLastCall(System.currentTimeMillis());
		save();
	}

	@Override
	public synchronized CallStat[] getDependencies(String service, int version) {
		Map<String, CallStat> deps = find(service, version).dependencies;
		return deps.values().toArray(new CallStat[deps.size()]);
	}

	@Override
	public synchronized void addRealm(Realm realm) {
		// A null realm name becomes the key "null", and a realm with the same name replaces the
		// earlier one.
		store.realms.put(String.valueOf(realm.getName()), realm);
		save();
	}

	@Override
	public synchronized Realm[] getAllRealms() {
		return store.realms.values().toArray(new Realm[store.realms.size()]);
	}

	@Override
	public synchronized ServiceConfig getServiceConfig(String service, int version) {
		return find(service, version).config;
	}

	@Override
	public synchronized void upsertServiceConfig(ServiceConfig cfg) {
		entry(cfg.getServiceName(), cfg.getServiceVersion()).config = cfg;
		save();
	}
}
