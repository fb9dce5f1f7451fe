package garrato.services.core;

public class ServiceConfig extends ServiceInfo {
	private String serviceConfig;

	public java.lang.String getServiceConfig() {
		return serviceConfig;
	}

	public void setServiceConfig(java.lang.String serviceConfig) {
		this.serviceConfig = serviceConfig;
	}
}
