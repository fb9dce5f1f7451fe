/*
 * Client stub for ConfigurationDef. Each method sends its call through invokeRR with the API name,
 * the request, a 10000 ms timeout, the caller's handler and the expected response class. The
 * result reaches the caller through that handler rather than as a return value. The two shorter
 * constructors use JSON encoding and request version 1, and the no-argument one also uses the
 * service name "configuration".
 */
package garrato.services.core;

import garrato.core.GarraToException;
import garrato.core.GarraToServiceProxyBase;
import garrato.core.TypeSerializer;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

public final class ConfigurationProxy extends GarraToServiceProxyBase implements ConfigurationDef{
    public ConfigurationProxy() throws GarraToException {
        this("configuration", TypeSerializer.EncodingType.JSON, 1);
    }
    
    public ConfigurationProxy(final String serviceName) throws GarraToException {
        this(serviceName, TypeSerializer.EncodingType.JSON, 1);
    }
    
    /**
     * Every constructor ends here; the other two only fill in defaults.
     */
    public ConfigurationProxy(final String serviceName, final TypeSerializer.EncodingType enc, final int reqVersion) throws GarraToException {
        super(serviceName, enc, reqVersion);     
    }

    /**
     * {@inheritDoc}
     */
	public final void getProperties(final String request,
			final TypedResponseHandler<Configuration.CoreProperties> asyncResultHandler) {
		// The name string must match the ConfigurationDef method name, and the class argument must
		// match the handler's type argument, here CoreProperties.
		invokeRR("getProperties", request, 10000, asyncResultHandler, Configuration.CoreProperties.class, false);
	}

    /**
     * {@inheritDoc}
     */
	public final void containsKey(final Configuration.CoreProperties request,
			final TypedResponseHandler<Boolean> asyncResultHandler) {
		// Boolean.class matches the responseType on ConfigurationDef.containsKey.
		invokeRR("containsKey", request, 10000, asyncResultHandler, Boolean.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void updateProperties(final Configuration.CoreProperties request,
			final TypedResponseHandler<VoidHolder> asyncResultHandler) {
		// The update calls expect a VoidHolder reply instead of data.
		invokeRR("updateProperties", request, 10000, asyncResultHandler, VoidHolder.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void getEncryptedPropertyValue(final Configuration.CoreProperties request,
			final TypedResponseHandler<String> asyncResultHandler) {
		invokeRR("getEncryptedPropertyValue", request, 10000, asyncResultHandler, String.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void updateEncryptedProperties(final Configuration.CoreProperties request,
			final TypedResponseHandler<VoidHolder> asyncResultHandler) {
		// Same pattern as updateProperties, with the API name changed.
		invokeRR("updateEncryptedProperties", request, 10000, asyncResultHandler, VoidHolder.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void getPropertyValue(final Configuration.CoreProperties request,
			final TypedResponseHandler<String> asyncResultHandler) { 
		// The 10000 ms timeout passed here repeats timeoutMillis on ConfigurationDef, so both
		// places must change together.
		invokeRR("getPropertyValue", request, 10000, asyncResultHandler, String.class, false);		
	}
}
