/*
 * Service-side dispatch for Echo. The constructor builds the service definition, then maps each
 * API name to a handler, and then passes the map to the base class. Each handler casts the decoded
 * request and calls the matching Echo method. Subclasses supply the bodies of those methods.
 */
package garrato.echo;

import garrato.core.GarraToServiceBase;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

import java.util.HashMap;
import java.util.Map;

public abstract class EchoService extends GarraToServiceBase implements Echo {

    /**
     * Keys must equal the API names the proxy sends, e.g. "echo".
     */
    private Map<String, ServiceApiHandler<?>> handlers = new HashMap<>();

    public EchoService(String serviceName, boolean localize) {

        // The name is lowercased first, so LocatedEcho and locatedecho give the same definition.
        super(getServiceDef(serviceName.toLowerCase(), EchoService.class), localize);

        handlers.put("echo", new ServiceApiHandler<Payload>("echo", Payload.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                // The cast relies on the class given to this handler, Payload.class, matching the
                // request type.
                EchoService.this.echo((Payload) request, (TypedResponseHandler<Payload>) r);
            }
        });

        handlers.put("fail", new ServiceApiHandler<StringHolder>("fail", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                EchoService.this.fail((StringHolder) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });

        handlers.put("ignore", new ServiceApiHandler<StringHolder>("ignore", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                EchoService.this.ignore((StringHolder) request, (TypedResponseHandler<VoidHolder>) r);
            }
        });

        handlers.put("shout", new ServiceApiHandler<StringHolder>("shout", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                // The broadcast and one-way handlers never touch r, so nothing is sent back.
                EchoService.this.shout((StringHolder) request);
            }
        });

        handlers.put("note", new ServiceApiHandler<StringHolder>("note", StringHolder.class) {
            @Override
            protected void processRequest(Object request, TypedResponseHandler<?> r) {
                EchoService.this.note((StringHolder) request);
            }
        });

        // Runs after all five entries are in the map.
        setProcessors(handlers);
    }
}
