/*
 * Server-side counterpart of GarraToAdminProxy: it builds a table from API name to a small handler
 * object that knows the request class and, when called, casts the decoded request and the response
 * handler and invokes the matching abstract admin method on this instance. The table is filled in
 * the constructor and then passed to the base class through setProcessors, which is why every
 * entry must be put before that call. The eighteen admin methods themselves are left to a concrete
 * subclass, since this class is abstract and declares none of them. A helper also reads this
 * service's configuration as a plain String.
 */
package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.GarraToServiceBase;
import garrato.core.Processor;
import garrato.core.Result;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A subclass supplies the real behaviour of each GarraToAdminDef method; dispatch from the request
 * name to that method is fully set up here.
 */
public abstract class GarraToAdminService extends GarraToServiceBase implements GarraToAdminDef {

    /**
     * Keyed by the exact method-name strings the proxy sends; a missing or misspelled key leaves
     * that API without a registered handler.
     */
    private Map<String, ServiceApiHandler<?>> handlers = new HashMap<>();

    /**
     * Uses Processor.NULL_PROCESSOR when the caller gives no processor of its own.
     */
    public GarraToAdminService(String serviceName) {
        this(serviceName, Processor.NULL_PROCESSOR);
    }

    public GarraToAdminService(String serviceName, Processor processor) {

        // Java runs the handlers field initializer only after super returns, so the map is empty
        // and usable from this point on, not during the base constructor.
        super(serviceName, processor);


        // Each entry repeats the name twice, once as the map key and once inside the handler, and
        // gives the class the request is decoded into; both names must match the proxy's string.
        handlers.put("updateServiceLocation", new ServiceApiHandler<ServiceLocation>("updateServiceLocation", ServiceLocation.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                // The casts are unchecked: they hold only if the base class decoded the request as
                // ServiceLocation and paired it with a handler expecting VoidHolder, as declared
                // in the proxy.
                GarraToAdminService.this.updateServiceLocation((ServiceLocation) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("getServiceValidationsInfo", new ServiceApiHandler<ServiceAPIRequest>("getServiceValidationsInfo", ServiceAPIRequest.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getServiceValidationsInfo((ServiceAPIRequest) request, (TypedResponseHandler<String>) r);
            }
        });


        handlers.put("refreshServiceACL", new ServiceApiHandler<ServicePing>("refreshServiceACL", ServicePing.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.refreshServiceACL((ServicePing) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("shutDownServiceGroup", new ServiceApiHandler<ServicePing>("shutDownServiceGroup", ServicePing.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.shutDownServiceGroup((ServicePing) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        // APIs that need no input still receive a VoidHolder, so every handler has a request
        // object of the declared class.
        handlers.put("getAllActiveServices", new ServiceApiHandler<VoidHolder>("getAllActiveServices", VoidHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getAllActiveServices((VoidHolder) request, (TypedResponseHandler<ServicePing[]>) r);
            }
        });


        handlers.put("addRealm", new ServiceApiHandler<Realm>("addRealm", Realm.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.addRealm((Realm) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("getAllRealms", new ServiceApiHandler<VoidHolder>("getAllRealms", VoidHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getAllRealms((VoidHolder) request, (TypedResponseHandler<Realm[]>) r);
            }
        });


        handlers.put("addUser", new ServiceApiHandler<StringHolder>("addUser", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.addUser((StringHolder) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("getAllUsers", new ServiceApiHandler<VoidHolder>("getAllUsers", VoidHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getAllUsers((VoidHolder) request, (TypedResponseHandler<String[]>) r);
            }
        });


        handlers.put("removeUser", new ServiceApiHandler<StringHolder>("removeUser", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.removeUser((StringHolder) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        // Here the declared request class and the handler's result type are both
        // ServiceAccess.APIAccess, matching the proxy's getACL.
        handlers.put("getACL", new ServiceApiHandler<ServiceAccess.APIAccess>("getACL", ServiceAccess.APIAccess.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getACL((ServiceAccess.APIAccess) request, (TypedResponseHandler<ServiceAccess.APIAccess>) r);
            }
        });


        handlers.put("upsertACL", new ServiceApiHandler<ServiceAccess.APIAccess>("upsertACL", ServiceAccess.APIAccess.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.upsertACL((ServiceAccess.APIAccess) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("lookupService", new ServiceApiHandler<StringHolder>("lookupService", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.lookupService((StringHolder) request, (TypedResponseHandler<ServiceRegistry[]>) r);
            }
        });


        handlers.put("shutDownService", new ServiceApiHandler<ServicePing>("shutDownService", ServicePing.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.shutDownService((ServicePing) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("getServiceStats", new ServiceApiHandler<ServicePing>("getServiceStats", ServicePing.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getServiceStats((ServicePing) request, (TypedResponseHandler<APIStats[]>) r);
            }
        });


        handlers.put("getDependencies", new ServiceApiHandler<ServicePing>("getDependencies", ServicePing.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getDependencies((ServicePing) request, (TypedResponseHandler<CallStat[]>) r);
            }
        });


        // setServiceConfig and getServiceConfig use different request classes, ServiceConfig and
        // ServiceInfo, so each entry registers its own class.
        handlers.put("setServiceConfig", new ServiceApiHandler<ServiceConfig>("setServiceConfig", ServiceConfig.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.setServiceConfig((ServiceConfig) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });


        handlers.put("getServiceConfig", new ServiceApiHandler<ServiceInfo>("getServiceConfig", ServiceInfo.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                GarraToAdminService.this.getServiceConfig((ServiceInfo) request, (TypedResponseHandler<ServiceConfig>) r);
            }
        });


        // Called last so the base class receives the map with all eighteen entries in place.
        setProcessors(handlers);
    }

    /**
     * Fixes the configuration type to String by calling the base class's generic overload with
     * String.class; its ResultException and IOException pass straight to the caller.
     */
    protected final String getServiceConfiguration() throws Result.ResultException, IOException {
        return this.getServiceConfiguration(String.class);
    }

}
