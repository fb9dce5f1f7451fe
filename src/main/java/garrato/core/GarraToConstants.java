/*
 * Shared settings, naming rules and thread pools for the client and services. Pool sizes come from
 * the TIMER_POOL_SIZE and WORKER_POOL_SIZE system properties, defaulting to 3 and 5; a non-numeric
 * value throws NumberFormatException and class setup fails. Static blocks and fields run in
 * textual order, so the sizes exist before the executors near the end are built. Also holds core
 * service and API names, default queue and topic names, serializer lookup and the local host name.
 */
package garrato.core;

import garrato.services.core.Realm;
import garrato.services.core.ServiceLocation;

import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class GarraToConstants {

    public final static int TIMER_POOL_SIZE;
    public final static int WORKER_POOL_SIZE;

    static {
        int pool = 3;
        String prop = System.getProperty("TIMER_POOL_SIZE");
        if (prop != null) {
            pool = Integer.parseInt(prop);
        }
        TIMER_POOL_SIZE = pool;

        pool = 5;
        prop = System.getProperty("WORKER_POOL_SIZE");
        if (prop != null) {
            pool = Integer.parseInt(prop);
        }
        WORKER_POOL_SIZE = pool;
    }

    public static final long PING_INTERVAL = 10000;
    public static final String LOCATOR_SERVICE = "Locator";
    public static final String ACL_SERVICE = "GarraToAdmin";
    public static final String CONFIG_SERVICE = "Configuration";
    public static final String INTERNAL_CONTEXT = "InternalContext";
    public static final String SERVICE_ONEWAY_SUFFIX = ".broadcast";
    /**
     * Read once at class setup; changing the property later has no effect.
     */
    public static final String CORE_SERVICE_LOCATION = System.getProperty("garrato.coreUrl");
    private final static TypeSerializer JSON_SERIALIZER = new JSONSerializer();
    private final static TypeSerializer XML_SERIALIZER = new XMLSerializer();

    /**
     * Returns the same instance on every call for a given encoding.
     */
    public final static TypeSerializer getSerializer(TypeSerializer.EncodingType enc) {
        switch (enc) {
            case JSON:
                return JSON_SERIALIZER;
            case XML:
                return XML_SERIALIZER;
            default:
                throw new IllegalArgumentException("Unknown encoding " + enc);
        }
    }

    public static final String HOST;

    /**
     * Only Locator and GarraToAdmin count, compared ignoring case; Configuration does not.
     */
    public final static boolean isCoreService(String service) {
        return service.equalsIgnoreCase(LOCATOR_SERVICE)
            || service.equalsIgnoreCase(ACL_SERVICE);
    }

    /**
     * "Locator" with version 2 gives "Locator.2"; the topic form adds the suffix to give
     * "Locator.2.broadcast".
     */
    public final static String getDefaultServiceQueue(String service, int version) {
        return service + "." + version;
    }

    public final static String getDefaultServiceTopic(String service, int version) {
        return service + "." + version + SERVICE_ONEWAY_SUFFIX;
    }

    public final static ServiceLocation getDefaultServiceLocation(String service, int version) throws URISyntaxException {
        ServiceLocation location = new ServiceLocation();
        location.setServiceName(service);
        location.setServiceVersion(version);
        // All core services are placed in the realm from garrato.coreUrl.
        location.setRealm(Realm.parse(CORE_SERVICE_LOCATION));
        location.setServiceQueue(getDefaultServiceQueue(service, version));
        location.setServiceTopic(getDefaultServiceTopic(service, version));
        return location;
    }

    static {
        // Falls back to the IP address when the name cannot be found, then to "unknown" if that
        // fails too.
        String host = "unknown";
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            try {
                host = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e1) {
            }
        }
        HOST = host;
    }
    /**
     * Lower-cased names of the core APIs.
     */
    public final static Set<String> CORE_APIS;

    static {
        Set<String> s = new HashSet<>();
        // Stored lower-cased, so lookups must lower-case the name first.
        s.add("refreshACL".toLowerCase());
        s.add("getStats".toLowerCase());
        s.add("resetSampling".toLowerCase());
        s.add("shutDown".toLowerCase());
        s.add("getServiceDef".toLowerCase());
        s.add("getValidationsInfo".toLowerCase());
        s.add("healthCheck".toLowerCase());
        s.add("ping".toLowerCase());
        CORE_APIS = Collections.unmodifiableSet(s);
    }

    public final static ScheduledExecutorService DEFAULT_TIMER
        = Executors.newScheduledThreadPool(TIMER_POOL_SIZE, new ThreadFactory() {
            private int count;

            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                // Numbered names tell the timer threads apart; daemon threads do not keep the JVM
                // running.
                t.setName("GarraTo Timer " + ++count);
                t.setDaemon(true);
                return t;
            }
        });

    /**
     * Fixed size, so at most WORKER_POOL_SIZE reply handlers run at once and the rest wait in the
     * pool's queue.
     */
    final static ExecutorService WORKER_POOL = Executors.newFixedThreadPool(WORKER_POOL_SIZE, new ThreadFactory() {
        private int count;

        @Override
        public Thread newThread(Runnable r) {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setName("GarraTo Worker " + ++count);
            t.setDaemon(true);
            return t;
        }
    });
}
