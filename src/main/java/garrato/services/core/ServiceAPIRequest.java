/*
 * Adds the name of one API of the service to the ServiceInfo fields.
 */
package garrato.services.core;

public final class ServiceAPIRequest extends ServiceInfo {
	private String api;

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}
}
