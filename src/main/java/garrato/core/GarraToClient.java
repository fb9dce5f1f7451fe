/*
 * Keeps one shared client per realm URL, with the queue part stripped, that sends requests and
 * matches their replies. The constructor logs in with the garrato.user and garrato.password system
 * properties, opens a temporary queue and a LocalQ of the same name, and feeds both into one
 * listener. prepareInvoke registers a Waiter under a fresh correlation id; whichever of the reply
 * or the timeout removes it from invocations first notifies the handler, so a handler gets a
 * response or a timeout, not both. serviceConnect finds a service's location and returns a cached
 * handle from the client for that location's realm.
 */
package garrato.core;

import garrato.core.messaging.Conn;
import garrato.core.messaging.ConnFactory;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;
import garrato.services.core.LocatorProxy;
import garrato.services.core.Realm;
import garrato.services.core.ServiceInfo;
import garrato.services.core.ServiceLocation;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GarraToClient {

    private static final Logger LOG = LoggerFactory.getLogger(GarraToClient.class);
    /**
     * Keyed by realm URL without queue; filled only inside the synchronized getInstance.
     */
    private final static Map<String, GarraToClient> INSTANCES = new HashMap<>();

    private Q clientQ;
    private LocalQ localClientQ;
    private final Conn clientConnection;
    private final AtomicLong aId = new AtomicLong();
    /**
     * A ConcurrentHashMap because callers, worker threads and timer threads all add and remove
     * entries.
     */
    private Map<String, Waiter> invocations = new ConcurrentHashMap<>();
    /**
     * A TreeMap, so ServiceInfo keys must be comparable; guarded by the synchronized
     * getServiceHandle.
     */
    private Map<ServiceInfo, GarraToServiceHandle> serviceHandles = new TreeMap<>();
    private LocatorProxy locator;

    private GarraToClient(String realmString)
        throws MessagingException, IllegalAccessException, InstantiationException,
        ClassNotFoundException, URISyntaxException, GarraToException {
        LOG.info("Creating new GarraToClient : " + realmString);
        Realm realm = Realm.parse(realmString);
        ConnFactory factory = realm.getConnFactory();
        String userID = System.getProperty("garrato.user");
        String password = System.getProperty("garrato.password");
        LOG.info("Using garrato.user " + userID);
        factory.init(userID, password, realm.getHosts());
        clientConnection = factory.createConnection();
        // If the queues cannot be set up, the connection is closed before rethrowing so a failed
        // constructor does not leave it open.
        try {
            clientQ = clientConnection.createTempQ();
            localClientQ = new LocalQ(clientQ.getName());
            MsgListener listener = m ->
                GarraToConstants.WORKER_POOL.execute(() -> {
                    // remove rather than get claims the waiter in one step, racing the timeout
                    // task for it.
                    Waiter waiter = invocations.remove(m.getCorrelationId());
                    if (waiter != null) {
                        waiter.handleResponse(m);
                    } else {
                        // No waiter means the timeout already fired or the id was never
                        // registered.
                        LOG.warn("Response arrived late. " + m.getApi() + " " + m.getCorrelationId());
                    }
                });
            clientQ.listen(listener);
            // Both queues share one listener, so a reply resolves the same way whichever queue it
            // arrives on.
            localClientQ.listen(listener);
        } catch (MessagingException | RuntimeException e) {
            clientConnection.close();
            throw e;
        }
    }

    public final synchronized static GarraToClient getInstance(String connectString) throws URISyntaxException, MessagingException, ClassNotFoundException, InstantiationException, IllegalAccessException, GarraToException {
        String urlWithoutQueue = Realm.stripQueue(connectString);
        GarraToClient c = INSTANCES.get(urlWithoutQueue);
        if (c == null) {
              // The locator is set while the class lock is still held, so any caller of
              // getInstance sees it set.
              INSTANCES.put(urlWithoutQueue, c = new GarraToClient(urlWithoutQueue));
              c.locator = new LocatorProxy();
        }
        return c;
    }

    final static void shutDownAll() {
        INSTANCES.values().forEach(GarraToClient::shutDown);
    }

    final static void localize() {
        for (GarraToClient c : INSTANCES.values()) {
            c.serviceHandles.values().forEach(GarraToServiceHandle::localize);
        }
    }

    public final LocatorProxy getLocator() {
        return locator;
    }

    final Conn getClientConnection() {
        return clientConnection;
    }

    public final String getId() {
        return clientQ.getName();
    }

    /* 	Returns Correlation ID */
    String prepareInvoke(ResponseHandler h, long timeoutMillis) {
        // Creating the Waiter is the registration; the returned id must go out with the request so
        // the reply can be matched. The first call on a client returns "1", the next "2". A
        // timeout of zero or less means the entry waits until a reply comes.
        return new Waiter(h, timeoutMillis).correlationId;
    }

    private void shutDown() {
        LOG.info("Shutting down");
        // Each step is tried on its own so a failure stopping the queue still lets the connection
        // close.
        localClientQ.stopListen();
        try {
            clientQ.stopListen();
        } catch (MessagingException e) {
            LOG.warn("", e);
        }
        try {
            clientConnection.close();
        } catch (MessagingException e) {
            LOG.warn("", e);
        }
    }

    public final synchronized GarraToServiceHandle serviceConnect(String serviceName, int version)
        throws URISyntaxException, MessagingException, InstantiationException, IllegalAccessException,
        ClassNotFoundException, GarraToException, Result.ResultException {
        // Lower-cased so the same service asked for in any case maps to one cached handle.
        serviceName = serviceName.toLowerCase();
        ServiceInfo req = new ServiceInfo();
        req.setServiceName(serviceName);
        req.setServiceVersion(version);
        ServiceLocation location;
        // if core service, hard code
        if (GarraToConstants.isCoreService(serviceName)) {
            location = GarraToConstants.getDefaultServiceLocation(serviceName, version);
        }
        // else find location
        else {
            Result<ServiceLocation> r = new Result<>();
            locator.find(req, r);
            // Blocks on the locator's result; a failed lookup surfaces as ResultException.
            location = r.get();
            if (location == null) {
                throw new MessagingException("Unable to connect to " + serviceName + ", no service location available");
            }
        }
        // The handle comes from the client for the service's own realm, which getInstance creates
        // if needed and may differ from this one.
        return getInstance(location.getRealm().toURL()).getServiceHandle(req, location);
    }

    private synchronized GarraToServiceHandle getServiceHandle(ServiceInfo req, ServiceLocation location) throws MessagingException {
        // Cached by name and version; location is used only when the handle is first made.
        GarraToServiceHandle h = serviceHandles.get(req);
        if (h == null) {
            LOG.info("Creating new service handle for " + req.getServiceName() + " " + req.getServiceVersion());
            h = new GarraToServiceHandle(this, location);
            serviceHandles.put(req, h);
        }
        return h;
    }

    private final class Waiter {

        /**
         * Ids come from an AtomicLong, so they are unique within this client even across threads.
         */
        private final String correlationId = "" + aId.incrementAndGet();
        private final ResponseHandler handler;
        private ScheduledFuture<?> expiry;

        private Waiter(ResponseHandler h, long timeoutMillis) {
            invocations.put(correlationId, this);
            this.handler = h;
            if (timeoutMillis > 0) {
                this.expiry = GarraToConstants.DEFAULT_TIMER.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Fires the timeout only if the entry is still there; a reply that removed
                        // it first turns this into a no-op.
                        if (invocations.remove(correlationId) != null) {
                            handler.handleTimeout();
                        }
                    }
                }, timeoutMillis, TimeUnit.MILLISECONDS);
            }
        }

        private void handleResponse(Msg m) {
            if (expiry != null) {
                // cancel(false) does not interrupt a timeout task already running, and that task's
                // remove finds nothing once the reply has claimed the entry.
                expiry.cancel(false);
            }
            handler.handleResponse(m);
        }
    }
}
