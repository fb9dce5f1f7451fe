/*
 * Carries a service's configuration as one string, alongside the inherited name and version.
 */
package garrato.services.core;

public class ServiceConfig extends ServiceInfo {
	private String serviceConfig;

	public String getServiceConfig() {
		return serviceConfig;
	}

	public void setServiceConfig(String serviceConfig) {
		this.serviceConfig = serviceConfig;
	}
}
