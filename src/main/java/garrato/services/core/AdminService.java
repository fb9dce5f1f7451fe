package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.GarraToServiceBase;
import garrato.core.HealthStatus;
import garrato.core.Processor;
import garrato.core.Result;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AdminService extends GarraToServiceBase implements AdminDef {
    /**
     * Each key must equal the API name that is also passed to its ServiceApiHandler. Each request
     * class passed there must be the same one the cast in processRequest expects, or the cast
     * fails with a ClassCastException.
     */
    private Map<String, ServiceApiHandler<?>> handlers = new HashMap<>();
    
    public AdminService(String serviceName) {
        // Delegates to the two-argument constructor with Processor.NULL_PROCESSOR.
        this(serviceName, Processor.NULL_PROCESSOR);
    }
    
    public AdminService(String serviceName, Processor processor) {
        super(serviceName, processor);
        
        // AdminService.this is the outer object, so the call reaches whatever override a subclass
        // provides.
        handlers.put("getValidationsInfo", new ServiceApiHandler<String>("getValidationsInfo", String.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                // The handler cast is unchecked because of generic erasure: only the raw
                // TypedResponseHandler type is checked here, not its type argument.
                AdminService.this.getValidationsInfo((String) request, (TypedResponseHandler<String>) asyncResultHandler);
            }
        });
        
        handlers.put("refreshACL", new ServiceApiHandler<StringHolder>("refreshACL", StringHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                // refreshACL takes no result handler, so the asyncResultHandler given here is
                // dropped.
                AdminService.this.refreshACL((StringHolder) request);
            }
        });
        
        
        handlers.put("getStats", new ServiceApiHandler<VoidHolder>("getStats", VoidHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                AdminService.this.getStats((VoidHolder) request, (TypedResponseHandler<APIStats[]>) asyncResultHandler);
            }
        });
        
        
        handlers.put("resetSampling", new ServiceApiHandler<StringHolder>("resetSampling", StringHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                AdminService.this.resetSampling((StringHolder) request, (TypedResponseHandler<VoidHolder>) asyncResultHandler);
            }
        });
        
        handlers.put("shutDown", new ServiceApiHandler<VoidHolder>("shutDown", VoidHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                AdminService.this.shutDown((VoidHolder) request, (TypedResponseHandler<VoidHolder>) asyncResultHandler);
            }
        });
        
        handlers.put("shutDownGroup", new ServiceApiHandler<VoidHolder>("shutDownGroup", VoidHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                AdminService.this.shutDownGroup((VoidHolder) request, (TypedResponseHandler<VoidHolder>) asyncResultHandler);
            }
        });
        
        handlers.put("getServiceDef", new ServiceApiHandler<VoidHolder>("getServiceDef", VoidHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                AdminService.this.getServiceDef((VoidHolder) request, (TypedResponseHandler<ServiceDef>) asyncResultHandler);
            }
        });
        
        handlers.put("healthCheck", new ServiceApiHandler<VoidHolder>("healthCheck", VoidHolder.class) {
            protected void processRequest(final Object request, TypedResponseHandler<?> asyncResultHandler) {
                AdminService.this.healthCheck((VoidHolder) request, (TypedResponseHandler<HealthStatus>) asyncResultHandler);
            }
        });
        
        // Called only after all eight entries are in the map, so the processors handed on cover
        // every AdminDef method.
        this.setProcessors(handlers);
    }
    
    /**
     * Reads the service configuration as a String to match configType on AdminDef; the exceptions
     * are passed on to the caller.
     */
    protected final String getServiceConfiguration() throws Result.ResultException, IOException {
        return getServiceConfiguration(String.class);
    }

}
