package garrato.core;

/**
 * Health of a service instance, as answered by its healthCheck API.
 * 
 */
public final class HealthStatus {
	private boolean healthy;
	private String description;
	public HealthStatus(boolean healthy) {
		this.healthy = healthy;
	}
	public HealthStatus() {
		
	}
	public boolean isHealthy() {
		return healthy;
	}
	public void setHealthy(boolean healthy) {
		this.healthy = healthy;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
