/*
 * Server-side dispatch for LocatorDef: the constructor fills a name-to-handler table, where each
 * handler casts the decoded request and calls the matching abstract method, and then hands the
 * table to the base class. A concrete subclass supplies the six locator methods.
 */
package garrato.services.core;

import garrato.core.GarraToServiceBase;
import garrato.core.Processor;
import garrato.core.Result;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class LocatorService extends GarraToServiceBase implements LocatorDef {

    /**
     * Keys are the method names LocatorProxy sends; filled only in the constructor.
     */
    private Map<String, ServiceApiHandler<?>> handlers = new HashMap<>();

    public LocatorService(String serviceName) {
        this(serviceName, Processor.NULL_PROCESSOR);
    }

    public LocatorService(String serviceName, Processor processor) {

        // Puts must follow this call, since the handlers map is created only after the base
        // constructor returns.
        super(serviceName, processor);


        handlers.put("register", new ServiceApiHandler<ServiceDef>("register", ServiceDef.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                LocatorService.this.register((ServiceDef) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("find", new ServiceApiHandler<ServiceInfo>("find", ServiceInfo.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                LocatorService.this.find((ServiceInfo) request, (TypedResponseHandler<ServiceLocation>) r);
            }
        });


        handlers.put("getServiceConfig", new ServiceApiHandler<ServiceInfo>("getServiceConfig", ServiceInfo.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                LocatorService.this.getServiceConfig((ServiceInfo) request, (TypedResponseHandler<ServiceConfig>) r);
            }
        });


        handlers.put("findInstances", new ServiceApiHandler<ServiceInfo>("findInstances", ServiceInfo.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                LocatorService.this.findInstances((ServiceInfo) request, (TypedResponseHandler<ServicePing[]>) r);
            }
        });


        handlers.put("ping", new ServiceApiHandler<ServicePing[]>("ping", ServicePing[].class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                // The response handler r is not used, because ping is a broadcast with no reply;
                // only the ServicePing array is passed on.
                LocatorService.this.ping((ServicePing[]) request);
            }
        });


        handlers.put("getAccessInfo", new ServiceApiHandler<StringHolder>("getAccessInfo", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                LocatorService.this.getAccessInfo((StringHolder) request, (TypedResponseHandler<ServiceAccess.APIAccess[]>) r);
            }
        });


        // Called after all six entries are in the map.
        setProcessors(handlers);
    }

    /**
     * Reads this service's configuration as a String by passing String.class to the base class's
     * generic overload.
     */
    protected final String getServiceConfiguration() throws Result.ResultException, IOException {
        return this.getServiceConfiguration(String.class);
    }

}
