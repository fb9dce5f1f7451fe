package garrato.services.core;

public class ServiceInfo implements java.lang.Comparable<ServiceInfo> {
	@garrato.core.annotations.GarraToVal_NotNull
	private java.lang.String serviceName;
	@garrato.core.annotations.GarraToVal_NotNull
	@garrato.core.annotations.GarraToVal_NumberRange(min=0)
	private int serviceVersion;
	
	public final java.lang.String getServiceName() {
		return serviceName;
	}

	public final void setServiceName(java.lang.String serviceName) {
		this.serviceName = serviceName;
	}

	public final int getServiceVersion() {
		return serviceVersion;
	}

	public final void setServiceVersion(int serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	@Override
	public int compareTo(ServiceInfo serviceInfo) {
		int c1 = serviceName.compareTo(serviceInfo.serviceName);
		if (c1 == 0)
			return serviceVersion - serviceInfo.serviceVersion;
		else
			return c1;
	}

	public java.lang.String toString() {
		return "SvcInfo [" + serviceName + ", " + serviceVersion + "]";
	}
}
