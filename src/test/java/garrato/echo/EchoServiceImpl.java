/*
 * Test implementation of Echo, plus the helpers that tests use to bring it up. startCore runs the
 * core services once per JVM, after deleting their store file. start stores the service's location
 * through the admin proxy and then starts an instance. awaitInstance polls the Locator until that
 * instance is listed. Broadcast and one-way calls add text lines to a queue that tests poll; echo
 * replies with the request, stamped with the tracker id.
 */
package garrato.echo;

import garrato.core.GarraToServiceGroup;
import garrato.core.Result;
import garrato.core.StringHolder;
import garrato.core.TrackerID;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.services.core.GarraToAdminProxy;
import garrato.services.core.LocatorProxy;
import garrato.services.core.Realm;
import garrato.services.core.ServiceInfo;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;
import garrato.services.core.impl.CoreServices;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Echo service of the tests, placed on a realm and started as a service's own program would.
 */
public final class EchoServiceImpl extends EchoService {
    /**
     * Guarded by the class lock of startCore. It is set only after CoreServices.main returns, so a
     * start that throws is tried again by the next call.
     */
    private static boolean coreStarted;

    /**
     * Holds lines such as "shout everyone" for tests to poll with a timeout.
     */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private EchoServiceImpl(String serviceName, boolean localize) {
        super(serviceName, localize);
    }

    /**
     * Starts the core services once, through the start program.
     */
    public static synchronized void startCore() throws Exception {
        if (!coreStarted) {
            // The garrato.dbFile system property must be set. Deleting its file gives each JVM a
            // fresh store; delete just returns false when the file is absent.
            new File(System.getProperty("garrato.dbFile")).delete();
            CoreServices.main(new String[0]);
            coreStarted = true;
        }
    }

    /**
     * Places an Echo service on a realm through GarraToAdmin and starts it.
     */
    public static EchoServiceImpl start(String serviceName, String realm, boolean localize) throws Exception {
        startCore();
        ServiceLocation l = new ServiceLocation();
        l.setServiceName(serviceName);
        l.setServiceVersion(1);
        l.setRealm(Realm.parse(realm));
        Result<VoidHolder> placed = new Result<>();
        new GarraToAdminProxy().updateServiceLocation(l, placed);
        // Blocks until the location is stored, so it exists before the instance starts.
        placed.get();
        EchoServiceImpl svc = new EchoServiceImpl(serviceName, localize);
        GarraToServiceGroup.initServices(svc);
        return svc;
    }

    /**
     * Waits until the Locator lists this service's instance (services ping every 10 s).
     */
    public String awaitInstance() throws Exception {
        ServiceInfo info = new ServiceInfo();
        info.setServiceName(getServiceName());
        info.setServiceVersion(1);
        // Up to 30 tries one second apart, spanning the 10 s ping interval several times; the
        // first listed id is returned.
        for (int i = 0; i < 30; i++) {
            Result<ServicePing[]> instances = new Result<>();
            new LocatorProxy().findInstances(info, instances);
            ServicePing[] pings = instances.get();
            if (pings.length > 0) {
                return pings[0].getId();
            }
            Thread.sleep(1000);
        }
        throw new AssertionError("No instance of " + getServiceName());
    }

    public String readConfig() throws Exception {
        return getServiceConfiguration(String.class);
    }

    @Override
    public void echo(Payload request, TypedResponseHandler<Payload> handler) {
        // Writes the current call's tracker id into the reply.
        request.setTracker(TrackerID.getID());
        handler.handleResponse(request);
    }

    @Override
    public void fail(StringHolder request, TypedResponseHandler<VoidHolder> handler) {
        // Throws with the request text as its message instead of answering.
        throw new IllegalStateException(request.getValue());
    }

    /**
     * Answers nothing, leaving the caller to its 500 ms timeout.
     */
    @Override
    public void ignore(StringHolder request, TypedResponseHandler<VoidHolder> handler) {
    }

    @Override
    public void shout(StringHolder request) {
        received.add("shout " + request.getValue());
    }

    @Override
    public void note(StringHolder request) {
        received.add("note " + request.getValue());
    }
}
