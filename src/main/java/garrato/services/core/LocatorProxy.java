/*
 * Client-side access to the locator: five of its methods forward a request-response call by name
 * through invokeRR, and ping instead goes out through invokeBroadcast with no reply. Constructors
 * choose service name, encoding and version.
 */
package garrato.services.core;

import garrato.core.GarraToException;
import garrato.core.GarraToServiceProxyBase;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypeSerializer;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

public final class LocatorProxy extends GarraToServiceProxyBase implements LocatorDef {

    /**
     * Defaults to the service name "locator", the same path the LocatorDef annotation gives, with
     * JSON encoding and version 1.
     */
    public LocatorProxy() throws GarraToException {
        this("locator", TypeSerializer.EncodingType.JSON, 1);
    }

    public LocatorProxy(String serviceName) throws GarraToException {
        this(serviceName, TypeSerializer.EncodingType.JSON, 1);
    }

    public LocatorProxy(String serviceName, TypeSerializer.EncodingType enc, int version) throws GarraToException {
        super(serviceName, enc, version);
    }

    @Override
    public final void register(ServiceDef request, TypedResponseHandler<VoidHolder> handler) {

        // The name string must equal the key LocatorService registers; the reply is decoded as
        // VoidHolder for the handler.
        invokeRR("register", request, 10000, handler, VoidHolder.class, false);

    }

    @Override
    public final void find(ServiceInfo request, TypedResponseHandler<ServiceLocation> handler) {

        invokeRR("find", request, 10000, handler, ServiceLocation.class, false);

    }

    @Override
    public final void getServiceConfig(ServiceInfo request, TypedResponseHandler<ServiceConfig> handler) {

        invokeRR("getServiceConfig", request, 10000, handler, ServiceConfig.class, false);

    }

    @Override
    public final void findInstances(ServiceInfo request, TypedResponseHandler<ServicePing[]> handler) {

        invokeRR("findInstances", request, 10000, handler, ServicePing[].class, false);

    }

    @Override
    public final void ping(ServicePing[] request) {

        // Broadcast takes neither timeout nor result class, since LocatorDef declares no response
        // for ping.
        invokeBroadcast("ping", request);

    }

    @Override
    public final void getAccessInfo(StringHolder request, TypedResponseHandler<ServiceAccess.APIAccess[]> handler) {

        // Decodes the reply as an array of ServiceAccess.APIAccess, matching the declared
        // responseType.
        invokeRR("getAccessInfo", request, 10000, handler, ServiceAccess.APIAccess[].class, false);

    }

}
