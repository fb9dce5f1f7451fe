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
    
    public ConfigurationProxy(final String serviceName, final TypeSerializer.EncodingType enc, final int reqVersion) throws GarraToException {
        super(serviceName, enc, reqVersion);     
    }

    /**
     * {@inheritDoc}
     */
	public final void getProperties(final java.lang.String request,
			final TypedResponseHandler<garrato.services.core.Configuration.CoreProperties> asyncResultHandler) {
		invokeRR("getProperties", request, 10000, asyncResultHandler, garrato.services.core.Configuration.CoreProperties.class, false);
	}

    /**
     * {@inheritDoc}
     */
	public final void containsKey(final garrato.services.core.Configuration.CoreProperties request,
			final TypedResponseHandler<java.lang.Boolean> asyncResultHandler) {
		invokeRR("containsKey", request, 10000, asyncResultHandler, java.lang.Boolean.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void updateProperties(final garrato.services.core.Configuration.CoreProperties request,
			final TypedResponseHandler<VoidHolder> asyncResultHandler) {
		invokeRR("updateProperties", request, 10000, asyncResultHandler, VoidHolder.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void getEncryptedPropertyValue(final garrato.services.core.Configuration.CoreProperties request,
			final TypedResponseHandler<java.lang.String> asyncResultHandler) {
		invokeRR("getEncryptedPropertyValue", request, 10000, asyncResultHandler, java.lang.String.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void updateEncryptedProperties(final garrato.services.core.Configuration.CoreProperties request,
			final TypedResponseHandler<VoidHolder> asyncResultHandler) {
		invokeRR("updateEncryptedProperties", request, 10000, asyncResultHandler, VoidHolder.class, false);		
	}

    /**
     * {@inheritDoc}
     */
	public final void getPropertyValue(final garrato.services.core.Configuration.CoreProperties request,
			final TypedResponseHandler<java.lang.String> asyncResultHandler) { 
		invokeRR("getPropertyValue", request, 10000, asyncResultHandler, java.lang.String.class, false);		
	}
}
