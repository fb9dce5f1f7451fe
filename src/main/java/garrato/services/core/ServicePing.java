/*
 * A ServiceInfo bean for one running instance, holding its id, host location and ping time.
 * ServiceInfoDBImpl keys a version's instances by this id, so a ping with the same id replaces the
 * earlier one.
 */
package garrato.services.core;

public final class ServicePing extends ServiceInfo {
	private String id;
	private String hostLocation;
	private long pingTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostLocation() {
		return hostLocation;
	}

	public void setHostLocation(String hostLocation) {
		this.hostLocation = hostLocation;
	}

	public long getPingTime() {
		return pingTime;
	}

	public void setPingTime(long pingTime) {
		this.pingTime = pingTime;
	}
}
