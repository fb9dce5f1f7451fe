/*
 * Pairs a service definition with its location, as returned by ServiceInfoDB.lookupService.
 * toString shows the definition's service name, or an empty string when no definition is set.
 */
package garrato.services.core;

import garrato.core.ServiceDef;

public final class ServiceRegistry {
	private ServiceDef def;
	private ServiceLocation location;

	public ServiceDef getDef() {
		return def;
	}

	public void setDef(ServiceDef def) {
		this.def = def;
	}

	public ServiceLocation getLocation() {
		return location;
	}

	public void setLocation(ServiceLocation location) {
		this.location = location;
	}
	
	public String toString(){
		if(def!=null)
			return def.getServiceName();
		return "";
	}
}
