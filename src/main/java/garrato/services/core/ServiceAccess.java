/*
 * Holds a service's access-control data: an owner identity, the service name and a list of per-API
 * entries. Each entry names a service and an API, marks itself as a white or black list, and
 * carries a list of caller identities. ServiceInfoDB reads and writes these entries through getACL
 * and upsertACL.
 */
package garrato.services.core;

public final class ServiceAccess {
	private String ownerIdentity;
	private String service;
	private APIAccess[] accessList;

	public static enum AccessType {
		WHITE_LIST, BLACK_LIST
	}

	public static final class APIAccess implements Comparable<APIAccess> {
		private String service;
		private String api;
		/**
		 * An entry is a black list unless it is set otherwise.
		 */
		private AccessType accessType = AccessType.BLACK_LIST;
		private String[] callerIdentity;

		public String getService() {
			return service;
		}

		public void setService(String service) {
			this.service = service;
		}

		public AccessType getAccessType() {
			return accessType;
		}

		public void setAccessType(AccessType accessType) {
			this.accessType = accessType;
		}

		public String getApi() {
			return api;
		}

		public void setApi(String api) {
			this.api = api;
		}

		public String[] getCallerIdentity() {
			return callerIdentity;
		}

		public void setCallerIdentity(String[] callerIdentity) {
			this.callerIdentity = callerIdentity;
		}

		/**
		 * Orders by service, then by api, so the entries for one service sort together by API
		 * name.
		 */
		@Override
		public int compareTo(APIAccess o) {
			int r = service.compareTo(o.service);
			return r == 0 ? api.compareTo(o.api) : r;
		}
	}

	public String getOwnerIdentity() {
		return ownerIdentity;
	}

	public void setOwnerIdentity(String ownerIdentity) {
		this.ownerIdentity = ownerIdentity;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public APIAccess[] getAccessList() {
		return accessList;
	}

	public void setAccessList(APIAccess[] accessList) {
		this.accessList = accessList;
	}

}
