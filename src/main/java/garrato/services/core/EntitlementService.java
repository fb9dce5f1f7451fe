/*
 * Server-side counterpart of EntitlementProxy. It builds a table that maps the two Entitlement API
 * names to handlers, then hands the table to the base class. Each handler casts the request to
 * StringHolder and calls the like-named method on this service.
 */
package garrato.services.core;

import garrato.core.GarraToServiceBase;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class EntitlementService extends GarraToServiceBase implements Entitlement {
    private Map<String, ServiceApiHandler<?>> handlers = new HashMap<>();

    public EntitlementService(String name) {
        // Unlike ConfigurationService, no Processor is passed here; only the name reaches the base
        // class.
        super(name);
        handlers.put("getAllServices", new ServiceApiHandler<StringHolder>("getAllServices", StringHolder.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                // The cast of holder to a typed handler is unchecked, because generic types are
                // erased at runtime.
                getAllServices((StringHolder)request, (TypedResponseHandler<Resources[]>)holder);
            }
        });
        handlers.put("getAllRoles", new ServiceApiHandler<StringHolder>("getAllRoles", StringHolder.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                getAllRoles((StringHolder)request, (TypedResponseHandler<Role[]>)holder);
            }
        });
        setProcessors(handlers);
    }

    /**
     * Reads the service configuration as a String through the base class's typed overload.
     */
    final protected String getServiceConfiguration() throws Exception {
        return getServiceConfiguration(String.class);
    }
}
