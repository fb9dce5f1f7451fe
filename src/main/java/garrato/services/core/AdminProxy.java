/*
 * Client-side stub for AdminDef. The two shorter constructors default to JSON encoding and request
 * version 1, which matches version = 1 on AdminDef; the no-argument constructor also uses the name
 * "admin".
 */
package garrato.services.core;

import garrato.core.GarraToException;
import garrato.core.GarraToServiceProxyBase;
import garrato.core.TypeSerializer;

public final class AdminProxy extends GarraToServiceProxyBase implements AdminDef{
    public AdminProxy() throws GarraToException {
        this("admin", TypeSerializer.EncodingType.JSON, 1);
    }
    
    public AdminProxy(final String serviceName) throws GarraToException {
        this(serviceName, TypeSerializer.EncodingType.JSON, 1);
    }
    
    public AdminProxy(final String serviceName, final TypeSerializer.EncodingType enc, final int reqVersion) throws GarraToException {
        super(serviceName, enc, reqVersion);     
    }
}
