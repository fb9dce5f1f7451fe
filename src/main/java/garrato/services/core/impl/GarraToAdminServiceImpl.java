/*
 * Implements the admin service's calls in two ways. Registry calls (users, ACLs, configs,
 * locations, realms, dependencies, active instances) go straight to the ServiceInfoDB set through
 * setDb and reply once through the handler. Control calls (validation info, ACL refresh, shutdown,
 * stats) build a GarraToServiceProxyBase to the named service version with JSON encoding. Some of
 * these bind the proxy to one instance id, and each relays the reply to the caller's handler. Each
 * admin call catches its exceptions, logs them and answers with an error status and the exception
 * message instead of throwing.
 */
package garrato.services.core.impl;

import garrato.core.APIStats;
import garrato.core.GarraToConstants;
import garrato.core.GarraToServiceProxyBase;
import garrato.core.StringHolder;
import garrato.core.TypeSerializer;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.messaging.Msg;
import garrato.services.core.CallStat;
import garrato.services.core.GarraToAdminService;
import garrato.services.core.Realm;
import garrato.services.core.ServiceAPIRequest;
import garrato.services.core.ServiceAccess;
import garrato.services.core.ServiceConfig;
import garrato.services.core.ServiceInfo;
import garrato.services.core.ServiceInfoDB;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;
import garrato.services.core.ServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GarraToAdminServiceImpl extends GarraToAdminService {

    private static final Logger LOG = LoggerFactory.getLogger(GarraToAdminServiceImpl.class);
	/**
	 * Must be set through setDb before any call. Until then, each registry call fails with a
	 * NullPointerException, which the catch block reports as an error.
	 */
	private ServiceInfoDB db;

	/**
	 * Passes the ACL service name constant to the base class; db is not set here.
	 */
	public GarraToAdminServiceImpl() throws Exception {
        super(GarraToConstants.ACL_SERVICE);
    }

    public ServiceInfoDB getDb() {
		return db;
	}

	public void setDb(ServiceInfoDB db) {
		this.db = db;
	}

	/**
	 * Void replies pass null as the result. Failures here are reported as INVALID_INPUT, unlike
	 * the GENERAL_ERROR used by the ACL and lookup calls.
	 */
	@Override
	public void addUser(StringHolder request, TypedResponseHandler<VoidHolder> handler) {
		try {
			db.addUser(request.getValue());
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.INVALID_INPUT, e.getMessage());
		}
	}
	
	@Override
	public void removeUser(StringHolder request, TypedResponseHandler<VoidHolder> handler){
		try {
			db.removeUser(request.getValue());
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.INVALID_INPUT, e.getMessage());
		}
	}

	/**
	 * Only the request's service and api fields are used as the lookup key, and the store's answer
	 * is passed on unchanged.
	 */
	@Override
	public void getACL(ServiceAccess.APIAccess request, TypedResponseHandler<ServiceAccess.APIAccess> handler) {
		try {
			handler.handleResponse(db.getACL(request.getService(), request.getApi()));
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void upsertACL(ServiceAccess.APIAccess request, TypedResponseHandler<VoidHolder> handler) {
		try {
			db.upsertACL(request);
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void getAllUsers(VoidHolder request, TypedResponseHandler<String[]> handler) {
		try {
			handler.handleResponse(db.getAllUsers());
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	/**
	 * Takes the name and version from a ServicePing and returns the recorded CallStat entries for
	 * that version.
	 */
	@Override
	public void getDependencies(ServicePing request, TypedResponseHandler<CallStat[]> handler) {
		try {
			handler.handleResponse(db.getDependencies(request.getServiceName(), request.getServiceVersion()));
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Refuses to store a config for a name and version that has no registered location: it replies
	 * INVALID_INPUT and returns before the upsert. For example, a config for ("orders", 2) is
	 * rejected until a location for ("orders", 2) exists.
	 */
	@Override
	public void setServiceConfig(ServiceConfig request,TypedResponseHandler<VoidHolder> handler){
		try {
			ServiceLocation loc = db.getServiceLocation(request.getServiceName(), request.getServiceVersion());
			if(loc==null){
				handler.handleError(Msg.StatusCode.INVALID_INPUT, "No service information in registry for "+
						request.getServiceName()+" "+request.getServiceVersion());
				return;
			}

			db.upsertServiceConfig(request);
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}
	
	/**
	 * There is no location check here, unlike setServiceConfig; the stored config is passed
	 * through unchanged.
	 */
	@Override
	public void getServiceConfig(ServiceInfo request, TypedResponseHandler<ServiceConfig> handler){
		try {
			ServiceConfig fromDb = db.getServiceConfig(request.getServiceName(),request.getServiceVersion());
			handler.handleResponse(fromDb);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void getAllActiveServices(VoidHolder request, TypedResponseHandler<ServicePing[]> handler) {
		try {
			handler.handleResponse(db.getAllServiceInstances());
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void lookupService(StringHolder request, TypedResponseHandler<ServiceRegistry[]> handler) {
		try {
			ServiceRegistry[] result = db.lookupService(request.getValue());
			handler.handleResponse(result);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	/**
	 * These checks run before the try block: a missing request or service name, then a missing
	 * realm, each gets an INVALID_INPUT reply without touching the store.
	 */
	@Override
	public void updateServiceLocation(ServiceLocation request, TypedResponseHandler<VoidHolder> handler) {
		if (request == null || request.getServiceName() == null) {
			handler.handleError(Msg.StatusCode.INVALID_INPUT, "Invalid Service Name");
			return;
		}
		if (request.getRealm() == null) {
			handler.handleError(Msg.StatusCode.INVALID_INPUT, "Invalid Realm");
			return;
		}
		try {
			db.updateServiceLocation(request);
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	/**
	 * A new proxy is built for each call. Its reply arrives through the adapter handler, which
	 * forwards the result, or the status code and text, unchanged. Only failures while building or
	 * sending land in the catch block.
	 */
	@Override
	public void getServiceValidationsInfo(ServiceAPIRequest request, TypedResponseHandler<String> handler) {
		try {
			GarraToServiceProxyBase proxy = new GarraToServiceProxyBase(request.getServiceName(),
					TypeSerializer.EncodingType.JSON, request.getServiceVersion());

			proxy.getValidationsInfo(request.getApi(), new TypedResponseHandler<String>() {
				@Override
				public void handleResponse(String result) {
					handler.handleResponse(result);
				}

				@Override
				public void handleError(int statusCode, String text) {
					handler.handleError(statusCode, text);
				}
			});
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void refreshServiceACL(ServicePing request, TypedResponseHandler<VoidHolder> handler) {
		try {
			GarraToServiceProxyBase proxy = new GarraToServiceProxyBase(request.getServiceName(),
					TypeSerializer.EncodingType.JSON, request.getServiceVersion());
			proxy.refreshACL(null);

			// Success is sent right after refreshACL returns, without any reply from the target
			// service being passed on.
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	/**
	 * The proxy is narrowed with instanceConnect, using the ping's id, before the shutdown request
	 * is sent. The target's reply, success or error, is relayed unchanged.
	 */
	@Override
	public void shutDownService(ServicePing request, TypedResponseHandler<VoidHolder> handler) {
		try {
			GarraToServiceProxyBase proxy = new GarraToServiceProxyBase(request.getServiceName(),
					TypeSerializer.EncodingType.JSON, request.getServiceVersion()).instanceConnect(request.getId());
			proxy.shutDown(null, new TypedResponseHandler<VoidHolder>() {
				@Override
				public void handleResponse(VoidHolder result) {
					handler.handleResponse(result);
				}

				@Override
				public void handleError(int statusCode, String text) {
					handler.handleError(statusCode, text);
				}
			});
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	/**
	 * Same flow as shutDownService, including instanceConnect with the ping's id, but it sends
	 * shutDownGroup.
	 */
	@Override
	public void shutDownServiceGroup(ServicePing request, TypedResponseHandler<VoidHolder> handler){
		try {
			GarraToServiceProxyBase proxy = new GarraToServiceProxyBase(request.getServiceName(),
					TypeSerializer.EncodingType.JSON, request.getServiceVersion()).instanceConnect(request.getId());
			proxy.shutDownGroup(null, new TypedResponseHandler<VoidHolder>() {
				@Override
				public void handleResponse(VoidHolder result) {
					handler.handleResponse(result);
				}

				@Override
				public void handleError(int statusCode, String text) {
					handler.handleError(statusCode, text);
				}
			});
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Asks the instance picked by the ping's id for its APIStats array and relays that reply.
	 */
	@Override
	public void getServiceStats(ServicePing request, TypedResponseHandler<APIStats[]> handler) {
		try {
			GarraToServiceProxyBase proxy = new GarraToServiceProxyBase(request.getServiceName(),
					TypeSerializer.EncodingType.JSON, request.getServiceVersion()).instanceConnect(request.getId());
			proxy.getStats(null, new TypedResponseHandler<APIStats[]>() {
				@Override
				public void handleResponse(APIStats[] result) {
					handler.handleResponse(result);
				}

				@Override
				public void handleError(int statusCode, String text) {
					handler.handleError(statusCode, text);
				}
			});
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	/**
	 * The realm is stored as received; no URL parsing or broker check happens here.
	 */
	@Override
	public void addRealm(Realm request, TypedResponseHandler<VoidHolder> handler) {
		try {
			db.addRealm(request);
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void getAllRealms(VoidHolder request, TypedResponseHandler<Realm[]> handler) {
		try {
			Realm[] result = db.getAllRealms();
			handler.handleResponse(result);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}
}
