/*
 * Serves the configuration API on the server side. The constructor builds a table from API name to
 * handler object and passes it to the base class through setProcessors. Each handler casts the
 * incoming request to the type it was registered with. It then calls the like-named configuration
 * method on this instance and passes the response handler through unchanged. The table is complete
 * once the constructor returns.
 */
package garrato.services.core;

import garrato.core.GarraToServiceBase;
import garrato.core.Processor;
import garrato.core.Result;
import garrato.core.TypedResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ConfigurationService extends GarraToServiceBase implements ConfigurationDef {
    /**
     * Keyed by exact API name, and each key repeats the name given to its handler, so the two
     * strings must change together. A second put with an existing key would replace the earlier
     * handler.
     */
    private Map<String, ServiceApiHandler<?>> handlers = new HashMap<>();

    public ConfigurationService(String name) {
        // Delegates with Processor.NULL_PROCESSOR as the processor.
        this(name, Processor.NULL_PROCESSOR);
    }

    public ConfigurationService(String name, Processor processor) {
        super(name, processor);
        // The request arrives as Object. The cast to the registered type throws ClassCastException
        // if another type reaches it, and the raw TypedResponseHandler cast skips the generic
        // check.
        handlers.put("getProperties", new ServiceApiHandler<String>("getProperties", String.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                getProperties((String)request, (TypedResponseHandler)holder);
            }
        });
        // containsKey and the four handlers after it all take Configuration.CoreProperties. Only
        // getProperties takes a plain String.
        handlers.put("containsKey", new ServiceApiHandler<Configuration.CoreProperties>("containsKey", Configuration.CoreProperties.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                containsKey((Configuration.CoreProperties)request, (TypedResponseHandler)holder);
            }
        });
        handlers.put("updateProperties", new ServiceApiHandler<Configuration.CoreProperties>("updateProperties", Configuration.CoreProperties.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                updateProperties((Configuration.CoreProperties)request, (TypedResponseHandler)holder);
            }
        });
        handlers.put("getEncryptedPropertyValue", new ServiceApiHandler<Configuration.CoreProperties>("getEncryptedPropertyValue", Configuration.CoreProperties.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                getEncryptedPropertyValue((Configuration.CoreProperties)request, (TypedResponseHandler)holder);
            }
        });
        handlers.put("updateEncryptedProperties", new ServiceApiHandler<Configuration.CoreProperties>("updateEncryptedProperties", Configuration.CoreProperties.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                updateEncryptedProperties((Configuration.CoreProperties)request, (TypedResponseHandler)holder);
            }
        });
        handlers.put("getPropertyValue", new ServiceApiHandler<Configuration.CoreProperties>("getPropertyValue", Configuration.CoreProperties.class) {
            protected void processRequest(Object request, TypedResponseHandler<?> holder) {
                getPropertyValue((Configuration.CoreProperties)request, (TypedResponseHandler)holder);
            }
        });
        // Called after all six puts, so the base class receives the full table.
        setProcessors(handlers);
    }

    /**
     * Fixes the configuration type to String by calling the base class's typed overload. It is
     * final, so subclasses cannot change that type.
     */
    final protected String getServiceConfiguration() throws Result.ResultException, IOException {
        return getServiceConfiguration(String.class);
    }
}
