/*
 * Identifies a service by name and version; subclasses add location or configuration data, and
 * ordering sorts by name, then by version.
 */
package garrato.services.core;

import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.GarraToVal_NumberRange;

public class ServiceInfo implements Comparable<ServiceInfo> {
	@GarraToVal_NotNull
	private String serviceName;
	@GarraToVal_NotNull
	@GarraToVal_NumberRange(min=0)
	private int serviceVersion;
	
	public final String getServiceName() {
		return serviceName;
	}

	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public final int getServiceVersion() {
		return serviceVersion;
	}

	public final void setServiceVersion(int serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	/**
	 * Versions compare by subtraction: ("a",3) against ("a",1) gives 2, a positive result, so
	 * later versions sort after earlier ones.
	 */
	@Override
	public int compareTo(ServiceInfo serviceInfo) {
		int c1 = serviceName.compareTo(serviceInfo.serviceName);
		if (c1 == 0)
			return serviceVersion - serviceInfo.serviceVersion;
		else
			return c1;
	}

	public String toString() {
		return "SvcInfo [" + serviceName + ", " + serviceVersion + "]";
	}
}
