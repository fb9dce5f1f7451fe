/*
 * Keeps an in-memory table of live service instances, grouped by service and then by instance id.
 * Pings add or refresh entries, and a sweep every 10 seconds drops any instance whose last ping is
 * more than 20 seconds old. Registration, config, location and ACL lookups go to the ServiceInfoDB
 * passed to setDb. Every database write caused by a ping, an expiry or a successful find is queued
 * on one background thread, so callers are answered without waiting for it. The db must be set
 * before initAfter runs, before any request arrives and before the first sweep that expires an
 * instance.
 */
package garrato.services.core.impl;

import garrato.core.GarraToConstants;
import garrato.core.GarraToServiceBase;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.Validator;
import garrato.core.VoidHolder;
import garrato.core.messaging.Msg;
import garrato.services.core.LocatorService;
import garrato.services.core.ServiceAccess;
import garrato.services.core.ServiceConfig;
import garrato.services.core.ServiceInfo;
import garrato.services.core.ServiceInfoDB;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;
import garrato.services.core.logger.CoreLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocatorServiceImpl extends LocatorService {
    private static final Logger LOG = LoggerFactory.getLogger(LocatorServiceImpl.class.getName());
    /**
     * Receives svcName/svcVer/svcCount entries when an instance appears or expires, and a count
     * for every service on each dump sweep.
     */
    private static final CoreLogger STATS_LOG = new CoreLogger("services.monitor");

    /**
     * dumpCount starts at 10 and drops by one per sweep. It hits zero on every tenth sweep, about
     * every 100 seconds at the 10-second period; that sweep logs all counts and then resets it.
     */
    private static final int MAX_DUMP_COUNT = 10;
    private ScheduledFuture<?> expiry;

    /**
     * One thread runs every database write in the order it was queued, so an instance's insert
     * runs before its later delete.
     */
    private final ExecutorService activityExecutor = Executors.newSingleThreadExecutor();

    /**
     * The outer skip-list map orders its ServiceInfo keys by their own comparison, so all pings
     * that compare equal to one service share one inner map. The inner map is keyed by instance id
     * and holds the most recent ping for that id.
     */
    private final Map<ServiceInfo, Map<String, ServicePing>> instances = new ConcurrentSkipListMap<ServiceInfo, Map<String, ServicePing>>();

    private ServiceInfoDB db;

    private int dumpCount = MAX_DUMP_COUNT;
    /**
     * The sweep is scheduled at a fixed rate with no initial delay, so the first run happens while
     * the map is still empty.
     */
    public LocatorServiceImpl() throws Exception {
        super(GarraToConstants.LOCATOR_SERVICE);
        // clear out old instances

        this.expiry =  GarraToConstants.DEFAULT_TIMER.scheduleAtFixedRate(new Runnable() {

            public void run()
            {
                dumpCount--;
                long now = System.currentTimeMillis();
                Iterator<Map.Entry<ServiceInfo, Map<String, ServicePing>>> i = instances.entrySet().iterator();
                while(i.hasNext())
                {
                    final Map.Entry<ServiceInfo, Map<String, ServicePing>> val = i.next();
                    Iterator<Map.Entry<String, ServicePing>> values = val.getValue().entrySet().iterator();
                    while(values.hasNext())
                    {
                        final Map.Entry<String, ServicePing> entry = values.next();
                        // An instance last pinged at t=0 is still kept by the sweep at t=20s
                        // (difference not over 20000) and is removed at t=30s. Removal therefore
                        // comes 20 to 30 seconds after the last ping.
                        if(now - entry.getValue().getPingTime() > 20000L)
                        {
                            LOG.info("Service Instance down " + entry.getValue());
                            // Removal goes through the iterator, which a ConcurrentHashMap allows
                            // while pings keep writing to the same map.
                            values.remove();
                            // The stats entry is written after the removal, so svcCount is the
                            // number of instances still left.
                            STATS_LOG.newEntry()
                                .field("svcName", val.getKey().getServiceName())
                                .field("svcVer", val.getKey().getServiceVersion())
                                .field("svcCount", val.getValue().size())
                                .log();
                            // The database delete runs on the activity thread, using the ping
                            // captured in entry.
                            activityExecutor.execute(new Runnable() {

                                public void run()
                                {
                                    try
                                    {
                                        db.delServiceInstance(entry.getValue());
                                    }
                                    catch(Exception ex)
                                    {
                                        LOG.error("", ex);
                                    }
                                }

                            });


                        }
                    }

                    // A service with no instances left is removed from the table, so findInstances
                    // then takes its empty-array path.
                    if(val.getValue().size() == 0)
                    {
                        i.remove();
                    }
                    // On a dump sweep each visited service is logged. A service emptied in this
                    // same sweep is still logged, with a count of 0.
                    if(dumpCount == 0)
                    {
                        STATS_LOG.newEntry()
                        .field("svcName", val.getKey().getServiceName())
                        .field("svcVer", val.getKey().getServiceVersion())
                        .field("svcCount", val.getValue().size())
                        .log();
                    }
                }
                // The reset happens only after every service has been visited, so one dump covers
                // the whole table.
                if(dumpCount == 0)
                    dumpCount = MAX_DUMP_COUNT;
            }
        }, 0L, 10000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the activity thread and feeds every stored instance through ping. Ping stamps each
     * one with the current time, so each restored instance gets a fresh 20-second window. Because
     * each is new to the table, ping also queues newServiceInstance for it.
     */
    @Override
    public void initAfter()
    {
        activityExecutor.execute(new Runnable() {

            public void run()
            {
                try
                {
                    ServicePing[] pings = db.getAllServiceInstances();
                    LocatorServiceImpl.this.ping(pings);
                }
                catch(Exception e)
                {
                    LOG.error("", e);
                }
            }

        });
    }

    /**
     * @return the db
     */
    public ServiceInfoDB getDb()
    {
        return db;
    }

    /**
     * @param db the db to set
     */
    public void setDb(ServiceInfoDB db)
    {
        this.db = db;
    }

    /**
     * cancel(false) lets a sweep that is already running finish. shutdown() stops the executor
     * from taking new tasks but still runs the queued ones. db.destroy() is called straight after,
     * without waiting for them.
     */
    @Override
    public void shutDownAfter()
    {
        this.expiry.cancel(false);
        this.activityExecutor.shutdown();
        this.db.destroy();
        this.instances.clear();
    }

    /**
     * Validation runs before the upsert. Any exception, from validation or from the database,
     * reaches the caller as GENERAL_ERROR with its message.
     */
    @Override
    public void register(ServiceDef def, TypedResponseHandler<VoidHolder> handler) {
        try
        {
            Validator.validate(def);
            db.upsertService(def);

            handler.handleResponse(null);
        }
        catch(Exception e)
        {
            handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
        }
    }

    /**
     * Whatever the db returns, including null, is passed to the handler unchanged.
     */
    @Override
    public void getServiceConfig(ServiceInfo request, TypedResponseHandler<ServiceConfig> handler)
    {
        try
        {
            ServiceConfig fromDb = db.getServiceConfig(request.getServiceName(), request.getServiceVersion());
            handler.handleResponse(fromDb);
        }
        catch(Exception e)
        {
            LOG.error("", e);
            handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
        }
    }

    /**
     * Each ping's time is overwritten with this process's clock, so expiry never depends on the
     * sender's clock. An empty array does nothing.
     */
    @Override
    public void ping(final ServicePing[] pings)
    {

        for(final ServicePing request : pings)
        {
            request.setPingTime(System.currentTimeMillis());

            // computeIfAbsent creates the inner map for a new service at most once, even when
            // pings for it arrive concurrently.
            Map<String, ServicePing> locations = instances.computeIfAbsent(request, k -> new ConcurrentHashMap<String, ServicePing>());

            // put always stores the newest ping object, which refreshes its time. Only an id that
            // was absent gets the log entries and the database insert, so repeated pings from one
            // instance just update its time.
            if ((locations.put(request.getId(), request) == null)) {
                LOG.info("New Service Instance " + request);
                STATS_LOG.newEntry()
                    .field("svcName", request.getServiceName())
                    .field("svcVer", request.getServiceVersion())
                    .field("svcCount", locations.size())
                    .log();
                activityExecutor.execute(new Runnable() {

                    public void run()
                    {
                        try
                        {
                            db.newServiceInstance(request);
                        }
                        catch(Exception e)
                        {
                            LOG.error("", e);
                        }
                    }

                });

            }
        }
    }

    @Override
    public void findInstances(ServiceInfo request, TypedResponseHandler<ServicePing[]> handler)
    {
        // A null request or a null name is rejected before the lookup.
        if(request == null || request.getServiceName() == null) {
            handler.handleError(Msg.StatusCode.INVALID_INPUT, "Invalid Service Name");
            return;
        }
        // The name is lowercased on the caller's request object itself, and the version is used as
        // given. The lookup therefore matches only keys whose name is stored in lower case.
        request.setServiceName(request.getServiceName().toLowerCase());
        Map<String, ServicePing> locations = instances.get(request);
        if(locations == null)
        {
            handler.handleResponse(new ServicePing[]{});
        }
        else
        {
            // Returns a snapshot array, so later pings or expiries do not change what the caller
            // received.
            handler.handleResponse(locations.values().toArray(new ServicePing[locations.size()]));
        }
    }

	@Override
	public void getAccessInfo(StringHolder request, TypedResponseHandler<ServiceAccess.APIAccess[]> handler) {
		try {
			// The request string is passed unchanged to getACL, and its result goes straight to
			// the handler.
			handler.handleResponse(db.getACL(request.getValue()));

		} catch (Exception e) {
			LOG.error("Unable to get ACL for "+request.getValue(), e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

    /**
     * Looks up the stored location, fills in any missing queue or topic, answers the caller and
     * then records the dependency in the background.
     */
    @Override
    public void find(final ServiceInfo request, TypedResponseHandler<ServiceLocation> handler)
    {
        if(request == null || request.getServiceName() == null) {
            handler.handleError(Msg.StatusCode.INVALID_INPUT, "Invalid Service Name");
            return;
        }
        try
        {
            ServiceLocation l = db.getServiceLocation(request.getServiceName(), request.getServiceVersion());
            if(null != l)
            {
            	// A null or whitespace-only queue is treated as unset and replaced with the
            	// default built from the service name and version; the topic below follows the
            	// same rule.
            	if (l.getServiceQueue() == null || l.getServiceQueue().trim().equals(""))
            	{
            		l.setServiceQueue(GarraToConstants.getDefaultServiceQueue(request.getServiceName(), request.getServiceVersion()));
            	}
            	if (l.getServiceTopic() == null || l.getServiceTopic().trim().equals(""))
            	{
            		l.setServiceTopic(GarraToConstants.getDefaultServiceTopic(request.getServiceName(), request.getServiceVersion()));
            	}

                handler.handleResponse(l);

                // The dependency write is queued only after the response has been sent. It takes
                // the caller's user from the handler cast to CallContext; if that cast fails, the
                // exception is caught inside the task and only logged.
                activityExecutor.execute(new Runnable() {

                    public void run()
                    {
                        try
                        {
                            db.upsertDependency(request.getServiceName(), request.getServiceVersion(), ((GarraToServiceBase.CallContext)handler).getMsg().getUser());
                        }
                        catch(Exception e)
                        {
                            LOG.error("", e);
                        }
                    }

                });

            }
            else
            {
                // A null location from the db means the service was never registered, and this is
                // reported as NOT_FOUND.
                handler.handleError(Msg.StatusCode.NOT_FOUND, "No Service Information in the Registry, Don't forget to register " + request.getServiceName());
            }
        }
        catch(Exception e)
        {
            LOG.error("", e);
            // Database failures are logged with full detail, but the caller gets only a fixed
            // message.
            handler.handleError(Msg.StatusCode.GENERAL_ERROR, "Unable to get URI info");
        }
    }

}
