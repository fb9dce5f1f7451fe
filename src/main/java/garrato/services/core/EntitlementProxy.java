/*
 * Client-side stub for Entitlement. Each call forwards the API name, request, timeout, response
 * class and handler to invokeRR in the base class.
 */
package garrato.services.core;

import garrato.core.GarraToServiceProxyBase;
import garrato.core.StringHolder;
import garrato.core.TypeSerializer;
import garrato.core.TypedResponseHandler;

final public class EntitlementProxy extends GarraToServiceProxyBase implements Entitlement {
    public EntitlementProxy() throws Exception {
        // Defaults to the name "entitlement", JSON encoding and version 1, matching the
        // interface's version = 1.
        this("entitlement", TypeSerializer.EncodingType.JSON, 1);
    }

    public EntitlementProxy(String name) throws Exception {
        this(name, TypeSerializer.EncodingType.JSON, 1);
    }

    public EntitlementProxy(String name, TypeSerializer.EncodingType contentType, int version) throws Exception {
        super(name, contentType, version);
    }

    final public void getAllServices(StringHolder request, TypedResponseHandler<Resources[]> holder) {
        // The 10000 ms timeout must match the interface annotation.
        invokeRR("getAllServices", request, 10000, holder, Resources[].class, false);
    }

    final public void getAllRoles(StringHolder request, TypedResponseHandler<Role[]> holder) {
        invokeRR("getAllRoles", request, 10000, holder, Role[].class, false);
    }
}
