package garrato.core;

import garrato.core.messaging.MessagingException;
import garrato.services.core.ServiceInfo;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grouping mechanism for services. All services of the group share a common
 * connection to the Core Services.
 * <br/>
 * Also takes care of heartbeating on behalf of the services housed in the group.
 * 
 */
public final class GarraToServiceGroup {
	/**
	 * Every service id in this process starts with GROUP_ID.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(GarraToServiceGroup.class);
	static final String GROUP_ID = UUID.randomUUID().toString();
	static GarraToClient coreServicesClient;

	private static final AtomicInteger SEED = new AtomicInteger(1);
	private static final List<GarraToServiceBase> ALL_SERVICES = new ArrayList<GarraToServiceBase>();
	/**
	 * Ids are GROUP_ID plus a counter. SEED starts at 1 and is incremented before use, so the
	 * first id ends in ".2", then ".3", and so on.
	 */
	static final String getServiceId() {
		return GROUP_ID+"."+SEED.incrementAndGet();
	}

	/**
	 * Services are shut down before the shared clients, timer and worker pool they use.
	 */
	static void shutDown() {
		LOG.info("Shutting down everything");
		ALL_SERVICES.forEach(GarraToServiceBase :: shutDown);
		GarraToClient.shutDownAll();
		GarraToConstants.DEFAULT_TIMER.shutdown();
		GarraToConstants.WORKER_POOL.shutdown();
	}

	/**
	 * This does nothing until initServices sets coreServicesClient, so runs before then send no
	 * pings.
	 */
	private static final Runnable pingTask = new Runnable() {

		@Override
		public void run() {
			if(coreServicesClient != null) {
				long time = System.currentTimeMillis();
				ServicePing [] pingsArr = null;
				// Copy and stamp the pings under the lock, then send outside it, so addPing and
				// removePing are not blocked by the network call.
				synchronized(PINGS) {
					pingsArr =  PINGS.toArray(new ServicePing[PINGS.size()]);
					for (ServicePing p : pingsArr) {
						// Host and time are stamped on every ping at every interval, so all pings
						// in one batch share one timestamp.
						p.setHostLocation(GarraToConstants.HOST);
						p.setPingTime(time);
					}
				}				
				// An empty set sends nothing.
				if(pingsArr.length > 0) {
					coreServicesClient.getLocator().ping(pingsArr);
				}
			}
		}
	};


	static {
		//schedule ping at 10s interval
		GarraToConstants.DEFAULT_TIMER.scheduleAtFixedRate(pingTask, 0, GarraToConstants.PING_INTERVAL, TimeUnit.MILLISECONDS);		
	}
	/**
	 * Ordered by id only: two pings with the same id count as one, so a second add with an
	 * existing id is ignored and remove matches by id.
	 */
	private static final Set<ServicePing> PINGS = new TreeSet<ServicePing>((p1, p2) -> p1.getId().compareTo(p2.getId()));
	private GarraToServiceGroup() {
	}

	/**
	 * Initialize a set of services and connect to core services. This is the 
	 * starting point of the service application. This API will activate the services
	 * i.e. they will start processing requests.
	 * 
	 * @param svcs Services that needs be initialized.
	 * 
	 * @throws GarraToException
	 * @throws MessagingException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws URISyntaxException 
	 */
	public static void initServices(GarraToServiceBase...svcs) throws GarraToException, MessagingException, ClassNotFoundException, InstantiationException, IllegalAccessException, URISyntaxException {
		// Calling with no services is rejected.
		if(svcs.length == 0) {
			throw new IllegalArgumentException("No services specified");
		}
		// PINGS also guards the one-time creation of the shared core services client.
		synchronized (PINGS) {
			if(GarraToServiceGroup.coreServicesClient == null) {
				if(GarraToConstants.CORE_SERVICE_LOCATION == null) {
					throw new IllegalArgumentException("Invalid Core Services URL, require -Dgarrato.coreUrl=<CORE SERVICES URL> as JVM Option");
				}
				GarraToServiceGroup.coreServicesClient = GarraToClient.getInstance(GarraToConstants.CORE_SERVICE_LOCATION);
			}
		}
		// Every location is resolved before any service is initialized, so one failed lookup
		// leaves none of them initialized or registered.
		for(GarraToServiceBase svc : svcs) {
			try {
				
				ServiceLocation l = getServiceLocation(svc);
				svc.setLocation(l);
			} catch (URISyntaxException e) {
				throw new GarraToException(e);
			} catch (Result.ResultException e) {
				throw new GarraToException(e);
			}
		}	
		for(GarraToServiceBase svc: svcs) {
			svc.init();
			ALL_SERVICES.add(svc);
		}
		// Runs after all services are registered, so their local queues can be found.
		GarraToClient.localize();
	}	

	/**
	 * Core services get the default location with index 1 and skip the locator. Every other
	 * service blocks until the locator answers, and an error reply throws ResultException.
	 */
	private static final ServiceLocation getServiceLocation(GarraToServiceBase service) throws URISyntaxException, Result.ResultException {
		if(GarraToConstants.isCoreService(service.getServiceName())) {
			return GarraToConstants.getDefaultServiceLocation(service.getServiceName(), 1);
		}
		final ServiceInfo req = new ServiceInfo();
		req.setServiceName(service.getServiceName());
		req.setServiceVersion(service.getServiceVersion());
		
		final Result<ServiceLocation> h = new Result<>();
		coreServicesClient.getLocator().find(req, h);
		return h.get();
	}

	static final void addPing(ServicePing ping) {
		synchronized (PINGS) {
			PINGS.add(ping);
		}
	}
	
	static final void removePing(ServicePing ping) {
		synchronized (PINGS) {
			PINGS.remove(ping);
		}
	}

	/**
	 * Linear scan over the registered services. Returns null if no service of this group matches.
	 */
	static final LocalQ getLocalQ(ServiceInfo l) {
		for(GarraToServiceBase s : ALL_SERVICES)
			if(s.getLocation().compareTo(l) == 0)
				return s.getLocalRequestQ();		
		return null;
	}
}
