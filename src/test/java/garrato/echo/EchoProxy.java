/*
 * Client side of Echo. Each method forwards to a base-class invoke helper with the API name and
 * the request. Request-response calls also pass the timeout and the response type, repeating the
 * values in Echo's annotations. awaitStatus polls echo until calls give an expected status.
 */
package garrato.echo;

import garrato.core.GarraToException;
import garrato.core.GarraToServiceProxyBase;
import garrato.core.Processor;
import garrato.core.Result;
import garrato.core.StringHolder;
import garrato.core.TypeSerializer;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;

public final class EchoProxy extends GarraToServiceProxyBase implements Echo {

    public EchoProxy(String serviceName) throws GarraToException {
        // Defaults to JSON encoding and Processor.NULL_PROCESSOR.
        this(serviceName, TypeSerializer.EncodingType.JSON, Processor.NULL_PROCESSOR);
    }

    public EchoProxy(String serviceName, TypeSerializer.EncodingType enc, Processor processor) throws GarraToException {
        // 1 is the service version and matches @GarraToService(version = 1) on Echo.
        super(serviceName, enc, 1, processor);
    }

    @Override
    public final void echo(Payload request, TypedResponseHandler<Payload> handler) {
        // 5000 repeats the annotation's timeoutMillis; keep the two in step.
        invokeRR("echo", request, 5000, handler, Payload.class, false);
    }

    @Override
    public final void fail(StringHolder request, TypedResponseHandler<VoidHolder> handler) {
        invokeRR("fail", request, 5000, handler, VoidHolder.class, false);
    }

    @Override
    public final void ignore(StringHolder request, TypedResponseHandler<VoidHolder> handler) {
        invokeRR("ignore", request, 500, handler, VoidHolder.class, false);
    }

    @Override
    public final void shout(StringHolder request) {
        invokeBroadcast("shout", request);
    }

    @Override
    public final void note(StringHolder request) {
        invokeOneway("note", request);
    }

    /**
     * Calls echo until it answers with the status code (200 for an answer), for about ten seconds.
     */
    public void awaitStatus(int status) throws InterruptedException {
        // 0 means no call has been made yet, so the first try runs without sleeping and later
        // tries sleep 200 ms. At 50 tries that is about ten seconds.
        int last = 0;
        for (int i = 0; i < 50 && last != status; i++) {
            Thread.sleep(last == 0 ? 0 : 200);
            Payload p = new Payload();
            p.setText("hi");
            Result<Payload> r = new Result<>();
            echo(p, r);
            try {
                r.get();
                // 200 stands for a successful answer. A failed call records its own status code
                // instead, e.g. 403 under a black-list ACL or -1 after shutdown in the admin test.
                last = 200;
            } catch (Result.ResultException e) {
                last = e.statusCode;
            }
        }
        // The loop also ends when the tries run out; the last status seen goes into the error.
        if (last != status) {
            throw new AssertionError("Status " + last + " instead of " + status);
        }
    }
}
