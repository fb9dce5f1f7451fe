/*
 * Records where a versioned service listens: its queue and topic names, and the Realm that gives
 * the broker kind and hosts.
 */
package garrato.services.core;

public final class ServiceLocation extends ServiceInfo {

	private String serviceQueue;
	private String serviceTopic;
	private Realm realm;

	public String getServiceQueue() {
		return serviceQueue;
	}

	public void setServiceQueue(String serviceQueue) {
		this.serviceQueue = serviceQueue;
	}

	public String getServiceTopic() {
		return serviceTopic;
	}

	public void setServiceTopic(String serviceTopic) {
		this.serviceTopic = serviceTopic;
	}

	public Realm getRealm() {
		return realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}
}
