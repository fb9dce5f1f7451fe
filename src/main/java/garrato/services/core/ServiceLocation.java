package garrato.services.core;

public final class ServiceLocation extends ServiceInfo {

	private java.lang.String serviceQueue;
	private java.lang.String serviceTopic;
	private Realm realm;

	public java.lang.String getServiceQueue() {
		return serviceQueue;
	}

	public void setServiceQueue(java.lang.String serviceQueue) {
		this.serviceQueue = serviceQueue;
	}

	public java.lang.String getServiceTopic() {
		return serviceTopic;
	}

	public void setServiceTopic(java.lang.String serviceTopic) {
		this.serviceTopic = serviceTopic;
	}

	public Realm getRealm() {
		return realm;
	}

	public void setRealm(Realm realm) {
		this.realm = realm;
	}
}
