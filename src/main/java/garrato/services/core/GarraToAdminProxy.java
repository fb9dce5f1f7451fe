/*
 * Client-side access to the admin API: each method forwards its typed request to the remote
 * service by name through the inherited invokeRR, and the answer arrives later through the
 * supplied TypedResponseHandler rather than as a return value. The constructors only pick the
 * service name, wire encoding and version that the base class is built with. Each method passes
 * its own name as a string, and that string equals the key GarraToAdminService uses in its handler
 * map, so the two must be renamed together.
 */
package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.GarraToConstants;
import garrato.core.GarraToException;
import garrato.core.GarraToServiceProxyBase;
import garrato.core.StringHolder;
import garrato.core.TypeSerializer;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

/**
 * Final, and each of its eighteen methods is final, so the mapping from interface method to remote
 * name and result type cannot be changed by subclassing.
 */
public final class GarraToAdminProxy extends GarraToServiceProxyBase implements GarraToAdminDef {

    /**
     * Targets the service named by GarraToConstants.ACL_SERVICE, with JSON encoding and version 1;
     * any GarraToException comes from the base constructor.
     */
    public GarraToAdminProxy() throws GarraToException {
        this(GarraToConstants.ACL_SERVICE, TypeSerializer.EncodingType.JSON, 1);
    }

    /**
     * Same JSON encoding and version 1 as the no-argument form, but for a caller-chosen service
     * name.
     */
    public GarraToAdminProxy(String serviceName) throws GarraToException {
        this(serviceName, TypeSerializer.EncodingType.JSON, 1);
    }

    /**
     * All constructors end here; the three values are handed to the base class unchanged.
     */
    public GarraToAdminProxy(String serviceName, TypeSerializer.EncodingType enc, int version) throws GarraToException {
        super(serviceName, enc, version);
    }

    @Override
    public final void updateServiceLocation(ServiceLocation request, TypedResponseHandler<VoidHolder> handler) {

        // 10000 is the same figure LocatorDef declares as timeoutMillis for its request-response
        // APIs; the class argument tells the base how to decode the reply for the handler.
        invokeRR("updateServiceLocation", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getServiceValidationsInfo(ServiceAPIRequest request, TypedResponseHandler<String> handler) {

        invokeRR("getServiceValidationsInfo", request, 10000, handler, String.class, false);

    }

    @Override
    public final void refreshServiceACL(ServicePing request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("refreshServiceACL", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void shutDownServiceGroup(ServicePing request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("shutDownServiceGroup", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getAllActiveServices(VoidHolder request, TypedResponseHandler<ServicePing[]> handler) {

        // Array result types such as ServicePing[].class are passed as array classes, so a
        // multi-item reply is decoded in one step into the handler's array.
        invokeRR("getAllActiveServices", request, 10000, handler, ServicePing[].class, false);

    }

    @Override
    public final void addRealm(Realm request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("addRealm", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getAllRealms(VoidHolder request, TypedResponseHandler<Realm[]> handler) {

        invokeRR("getAllRealms", request, 10000, handler, Realm[].class, false);

    }

    @Override
    public final void addUser(StringHolder request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("addUser", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getAllUsers(VoidHolder request, TypedResponseHandler<String[]> handler) {

        invokeRR("getAllUsers", request, 10000, handler, String[].class, false);

    }

    @Override
    public final void removeUser(StringHolder request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("removeUser", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getACL(ServiceAccess.APIAccess request, TypedResponseHandler<ServiceAccess.APIAccess> handler) {

        // The request and result share the type ServiceAccess.APIAccess, unlike upsertACL below,
        // which takes the same type but answers with VoidHolder.
        invokeRR("getACL", request, 10000, handler, ServiceAccess.APIAccess.class, false);

    }

    @Override
    public final void upsertACL(ServiceAccess.APIAccess request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("upsertACL", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void lookupService(StringHolder request, TypedResponseHandler<ServiceRegistry[]> handler) {

        invokeRR("lookupService", request, 10000, handler, ServiceRegistry[].class, false);

    }

    @Override
    public final void shutDownService(ServicePing request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("shutDownService", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getServiceStats(ServicePing request, TypedResponseHandler<APIStats[]> handler) {

        // Any reply to getServiceStats is decoded as APIStats[], a type from garrato.core rather
        // than this package.
        invokeRR("getServiceStats", request, 10000, handler, APIStats[].class, false);

    }

    @Override
    public final void getDependencies(ServicePing request, TypedResponseHandler<CallStat[]> handler) {

        invokeRR("getDependencies", request, 10000, handler, CallStat[].class, false);

    }

    @Override
    public final void setServiceConfig(ServiceConfig request, TypedResponseHandler<VoidHolder> handler) {

        invokeRR("setServiceConfig", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void getServiceConfig(ServiceInfo request, TypedResponseHandler<ServiceConfig> handler) {

        invokeRR("getServiceConfig", request, 10000, handler, ServiceConfig.class, false);

    }

}
