/*
 * Hosts one named, versioned service on a messaging connection. Each request is routed by its
 * case-insensitive API name to a registered handler, checked against per-API access rules and an
 * optional processor, deserialized to the handler's request type, and answered. The constructor
 * builds the definition and stats logger, and setProcessors fills the API table. init() must run
 * after setLocation; it binds listeners, then asynchronously loads ACLs, registers with the
 * locator and starts a 30-second health monitor. Built-in admin APIs report stats, validations,
 * definition and health, refresh ACLs, and shut down this service or the whole group. shutDown()
 * stops the listeners and the monitor.
 */
package garrato.core;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import garrato.core.messaging.Conn;
import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.messaging.MsgFilter;
import garrato.core.messaging.MsgListener;
import garrato.core.messaging.Q;
import garrato.core.messaging.Topic;
import garrato.core.validations.PathValidationSet;
import garrato.services.core.Admin;
import garrato.services.core.AdminService;
import garrato.services.core.ServiceAccess;
import garrato.services.core.ServiceConfig;
import garrato.services.core.ServiceLocation;
import garrato.services.core.ServicePing;
import garrato.services.core.logger.CoreLogEntry;
import garrato.services.core.logger.CoreLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarraToServiceBase implements Admin{
	private static final Logger              LOG        = LoggerFactory.getLogger(GarraToServiceBase.class);
	private static final ServiceDef          ADMIN_DEF  = ServiceDef.getServiceDefFromImpl(AdminService.class);
	private final String                     instanceId = GarraToServiceGroup.getServiceId();
	private       ServiceLocation            location;
	/**
	 * Keyed by lower-cased API name, so lookups must lower-case first, as the listener and
	 * getValidationsInfo do.
	 */
	private final Map<String, ServiceApiHandler<?>> apiProcessors = new HashMap<>();
	private final ServiceDef                 def;
	private       Q                          serviceRequestQ;
	private       LocalQ                     localRequestQ;
	private       Topic                      serviceTopic;
	private final ServicePing                ping = new ServicePing();
	private       CoreLogger                 logger;
	private       boolean                    localize   = true;
	private       Processor                  processor  = Processor.NULL_PROCESSOR;
	private       ScheduledFuture<?>         monitor;
	
	/**
	 * One entry per API: the request type to deserialize into, call statistics, and an access
	 * check. The access check passes every user until updateApiAccess replaces it.
	 */
	protected abstract class ServiceApiHandler<E>{
		private final Class<E>      requestClazz;
		private final APIStats      stats = new APIStats();
		private       Accessor      accessor = AccessorUtil.ALWAYS_YES;
		private       PathValidationSet val;
		
		protected ServiceApiHandler(String name,Class<E> requestClazz){
			this.requestClazz = requestClazz;
			stats.setApi(name);
			// A handler declared with Object as its request type gets no validation set, so
			// getValidationsInfo replies null for it.
			if(requestClazz != Object.class){
				val = PathValidationSet.getValidations(requestClazz);
			}
		}
		
		protected abstract void processRequest(Object request,TypedResponseHandler<?> handlerInterface);
	}
	
	protected interface CallContext{
		Msg getMsg();
	}
	
	protected GarraToServiceBase(String serviceName){
		this(serviceName,Processor.NULL_PROCESSOR);
	}
	
	protected GarraToServiceBase(String serviceName,Processor processor){
		// The name is lower-cased before it is set on the definition, so "Orders" and "orders"
		// produce the same service name. localize already holds its initializer value of true
		// here, so these constructors always create a local queue.
		def = getServiceDef(serviceName.toLowerCase(),getClass());
		this.processor = processor;
		init(localize);
	}
	
	protected GarraToServiceBase(ServiceDef _def,boolean localize){
		this(_def,localize,Processor.NULL_PROCESSOR);
	}
	
	protected GarraToServiceBase(ServiceDef _def,boolean _localize,Processor _processor){
		def = _def;
		this.processor = _processor;
		init(_localize);
	}

	private void init(boolean _localize){
		localize = _localize;
		// Admin APIs are appended to this definition's API list, so init() can find an APIDef for
		// each built-in handler that setProcessors adds.
		def.getApis().addAll(ADMIN_DEF.getApis());
		Map<String,Object> defaults = new HashMap<>();
		defaults.put("sName",def.getServiceName());
		defaults.put("sVer",def.getServiceVersion());
		// Every entry from this logger carries the service name and version as default fields.
		// Per-request, health and status records all go through it.
		logger = new CoreLogger("garrato.api.stats." + def.getServiceName(),defaults);
	}
	
	final LocalQ getLocalRequestQ(){
		return localRequestQ;
	}
	
	final void setLocation(ServiceLocation sl){
		this.location = sl;
	}
	
	final ServiceLocation getLocation(){
		return location;
	}
	
	public final String getServiceName(){
		return def.getServiceName();
	}
	
	public final int getServiceVersion(){
		return def.getServiceVersion();
	}
	
	protected static ServiceDef getServiceDef(String name,Class<?> cl){
		ServiceDef d = ServiceDef.getServiceDefFromImpl(cl);
		
		if(d == null){
			// getServiceDefFromImpl returned null for this class, so there is no definition to
			// bind the APIs to.
			throw new RuntimeException("Failed to crete service definition for " + name + ":" + cl.getName());
		}
		
		d.setServiceName(name);
		return d;
	}
	
	protected final void setProcessors(Map<String,ServiceApiHandler<?>> processors){
		HashMap<String,ServiceApiHandler<?>> handlers = new HashMap<>();
		
		// The built-in admin APIs are wrapped as handlers here. Each one casts the deserialized
		// request and the response handler to the types of the Admin method it forwards to.
		handlers.put("getValidationsInfo",new ServiceApiHandler<String>("getValidationsInfo",String.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				getValidationsInfo((String)request,(TypedResponseHandler<String>)handlerInterface);
			}
		});
		handlers.put("refreshACL",new ServiceApiHandler<StringHolder>("refreshACL",StringHolder.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				// refreshACL never calls the response handler. When the caller expects a reply, it
				// gets none from this API.
				refreshACL((StringHolder)request);
			}
		});
		handlers.put("getStats",new ServiceApiHandler<VoidHolder> ("getStats",VoidHolder.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				getStats((VoidHolder)request,(TypedResponseHandler<APIStats[]>)handlerInterface);
			}
		});
		handlers.put("resetSampling",new ServiceApiHandler<StringHolder> ("resetSampling",StringHolder.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				resetSampling((StringHolder)request,(TypedResponseHandler<VoidHolder>)handlerInterface);
			}
		});
		handlers.put("shutDown",new ServiceApiHandler<VoidHolder> ("shutDown",VoidHolder.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				shutDown((VoidHolder)request,(TypedResponseHandler<VoidHolder>)handlerInterface);
			}
		});
		handlers.put("shutDownGroup",new ServiceApiHandler<VoidHolder> ("shutDownGroup",VoidHolder.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				shutDownGroup((VoidHolder)request,(TypedResponseHandler<VoidHolder>)handlerInterface);
			}
		});
		
		handlers.put("getServiceDef",new ServiceApiHandler<VoidHolder> ("getServiceDef",VoidHolder.class) {
			@Override
			protected void processRequest(Object request,TypedResponseHandler<?> handlerInterface) {
				getServiceDef((VoidHolder)request,(TypedResponseHandler<ServiceDef>)handlerInterface);
			}
		});
		
		handlers.put("healthCheck",new ServiceApiHandler<VoidHolder>("healthCheck",VoidHolder.class) {
			@Override
			protected void processRequest(Object request, TypedResponseHandler<?> handlerInterface) {
				healthCheck((VoidHolder)request, (TypedResponseHandler<HealthStatus>)handlerInterface);
			}
		});
		
		// Built-ins go in first, so a caller key that matches one case-insensitively throws. For
		// example, "GetStats" becomes "getstats", which already exists. The put happens before the
		// throw, so the table is left partly filled. A second call to setProcessors throws as
		// well, because the built-ins are already present.
		for(Map.Entry<String,ServiceApiHandler<?>> e : handlers.entrySet()){
			if(apiProcessors.put(e.getKey().toLowerCase(),e.getValue()) != null){
				throw new IllegalArgumentException("Duplicate API " + e.getKey());
			}
		}
		
		for(Map.Entry<String,ServiceApiHandler<?>> e : processors.entrySet()){
			if(apiProcessors.put(e.getKey().toLowerCase(),e.getValue()) != null){
				throw new IllegalArgumentException("Duplicate API " + e.getKey());
			}
		}
	}
	
	/**
	 * Requires setLocation and setProcessors to have run. Every registered API must have a
	 * matching APIDef in the definition, or an Error stops startup.
	 */
	final void init() throws MessagingException, ClassNotFoundException, InstantiationException, IllegalAccessException, URISyntaxException, GarraToException{
		LOG.info("Init called on " + def.getServiceName() + " " + location.getRealm().toURL());
		
		for(Map.Entry<String,ServiceApiHandler<?>> e : apiProcessors.entrySet()){
			APIDef d = def.getAPIDef(e.getKey());
			if(d != null){
				e.getValue().stats.def = d;
			}else{
				throw new Error("Unable to get Definition for " + e.getKey());
			}
		}
		
		GarraToClient serviceContextClient = GarraToClient.getInstance(location.getRealm().toURL());
		Conn conn = serviceContextClient.getClientConnection();
		// The listeners are bound before ACLs and registration are requested. Requests that arrive
		// in between run with the default accessor that allows everyone.
		init(conn);
		// Both tasks start after one second and retry on their own. Neither blocks init().
		updateApiAccess(new AtomicLong(1000L));
		registerService(new AtomicLong(1000L));
		selfMonitor(30000L);
	}
	
	/**
	 * The same AtomicLong is passed through every retry, so the delay it holds grows from one call
	 * to the next. The first attempt runs at 1000 ms, then 2000, 3000 and so on. Once it reaches
	 * 20000, the check stops adding, so later retries wait 20000 ms each.
	 */
	private void registerService(AtomicLong l) {
		GarraToConstants.DEFAULT_TIMER.schedule(() -> {
			LOG.info("Registering Service " + def.getServiceName());
			GarraToServiceGroup.coreServicesClient.getLocator().register(def,new TypedResponseHandler<VoidHolder>() {
				@Override
				public void handleResponse(VoidHolder e) {}
				@Override
				public void handleError(int statusCode,String text){
					LOG.error("Unable to regsiter " + def.getServiceName() + " " + statusCode + " " + text);
					// retry with a delay growing by one second per failure, up to about 20 seconds
					if(l.get() < 20000){
						l.set(l.get() + 1000L);
					}
					registerService(l);
				}
			});
		},l.get(),TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Runs on the shared timer and repeats after each failed lookup, using the same growing delay
	 * as registerService.
	 */
	private void updateApiAccess(AtomicLong l){
		GarraToConstants.DEFAULT_TIMER.schedule(() -> {
			LOG.info("Updating ACL Info for " + def.getServiceName());
			GarraToServiceGroup.coreServicesClient.getLocator().getAccessInfo(new StringHolder(def.getServiceName()),new TypedResponseHandler<ServiceAccess.APIAccess[]>() {
				@Override
				public void handleResponse(ServiceAccess.APIAccess[] e) {
					// The API names here are the lower-cased keys, and the accessor map returned
					// for them supplies each handler's new access check.
					Set<String> apis = apiProcessors.keySet();
					Map<String,Accessor> apiAccessors = AccessorUtil.getAccessor(e,apis);
					
					for(String api : apis){
						ServiceApiHandler<?> h = apiProcessors.get(api);
						h.accessor = apiAccessors.get(api);
						if(h.accessor != AccessorUtil.ALWAYS_YES){
							LOG.info("ACL for " + def.getServiceName() + " " + api + " " + h.accessor);
						}
					}
				}
				@Override
				public void handleError(int statusCode,String text){
					LOG.error("Unable to update ACL for " + def.getServiceName() + " " + statusCode + " " + text);
					if(l.get() < 20000){
						l.set(l.get() + 1000L);
					}
					updateApiAccess(l);
				}
			});
		},l.get(),TimeUnit.MILLISECONDS);
	}
	
	private void selfMonitor(long delay){
		// The first check runs after one delay, then repeats every delay; init() uses 30 s. Only
		// unhealthy results are written to the stats logger. Healthy ones go to debug logging
		// alone.
		monitor = GarraToConstants.DEFAULT_TIMER.scheduleAtFixedRate(() -> {
			healthCheck(new VoidHolder(), new TypedResponseHandler<HealthStatus>() {
				@Override
				public void handleResponse(HealthStatus healthStatus) {
					LOG.debug("HealthStatus: " + healthStatus.isHealthy() +
							", for service " + def.getServiceName() +
							", description: " + healthStatus.getDescription());
					if(!healthStatus.isHealthy()){
						logger.newEntry()
							.field("sHealth", healthStatus.isHealthy())
							.field("sDesc",healthStatus.getDescription())
							.log();
					}
				}

				@Override
				public void handleError(int statusCode, String text) {
					LOG.warn("Got Error from health check call " + statusCode + " " + text);
				}
			});
		},delay,delay,TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Reply-capable handler for requests that carry both a correlation id and a reply-to
	 * destination. It sends at most one reply, records timing in the API's stats, and forwards
	 * pre- and post-processing to the API handler when that handler is MessageFormatAware.
	 */
	private final class DefaultHandler implements TypedResponseHandler<Object>, CallContext, MessageFormatAware {
		private final Msg                      incoming;
		private final long                     start;
		private final ServiceApiHandler<?>        p;
		private       boolean                  handled;
		/**
		 * Starts as OK and is overwritten by the first reply. The listener reads it right after
		 * processRequest returns to fill the "sc" log field, so a reply sent later from another
		 * thread is logged as OK.
		 */
		private       int                      statusCode = Msg.StatusCode.OK;
		private       Q                        sQ;
		
		private DefaultHandler(ServiceApiHandler<?> p,Msg incoming,long start, Q sQ){
			this.incoming = incoming;
			this.start = start;
			this.p = p;
			this.sQ = sQ;
		}
		
		@Override
		public void handleResponse(Object e){
			replyWith(GarraToConstants.getSerializer(incoming.getEncoding()).serialize(e),Msg.StatusCode.OK);
			// p is null when the API was not found, so a 404 reply updates no stats.
			if(p != null){
				p.stats.processGoodResponse(System.currentTimeMillis() - start);
			}
		}
		
		@Override
		public void handleError(int statusCode,String text){
			LOG.error("SC: " + statusCode + ", " + text);
			// The error text is sent as raw bytes in the platform default charset. It is not
			// passed through the message's serializer.
			replyWith(text == null ? new byte[0] : text.getBytes(),statusCode);
			if(p != null){
				p.stats.processBadResponse(System.currentTimeMillis() - start);
			}
		}
		
		@Override
		public void preProcess(Msg incoming){
			if(p instanceof MessageFormatAware){
				((MessageFormatAware)p).preProcess(incoming);
			}
		}
		
		@Override
		public void postProcess(Msg outgoing){
			if(p instanceof MessageFormatAware){
				((MessageFormatAware)p).postProcess(outgoing);
			}
		}
		
		public void replyWith(byte[] response,int statusCode){
			postProcess(incoming);
			// A second reply is logged with a stack trace and dropped. The GENERAL_ERROR path in
			// the listener depends on this when a handler both replies and then throws.
			if(handled){
				LOG.error("Response is already written",new Exception());
				return;
			}
			
			handled = true;
			this.statusCode = statusCode;
			
			try{
				// The reply goes out on the queue that received the request: the remote queue or
				// the local queue.
				sQ.replyTo(incoming,statusCode,response);
			}catch(Exception e){
				LOG.error("",e);
			}
		}
		
		@Override
		public Msg getMsg(){
			return incoming;
		}
	}
	
	/**
	 * Used when the sender gave no reply address. Results are discarded and errors are only
	 * logged.
	 */
	private final class NullHandler implements TypedResponseHandler<Object>, CallContext{
		private final Msg                      incoming;
		
		private NullHandler(Msg incoming){
			this.incoming = incoming;
		}

		@Override
		public void handleResponse(Object e){}

		@Override
		public void handleError(int statusCode,String text){
			LOG.error("SC: " + statusCode + ", " + text);
		}

		@Override
		public Msg getMsg(){
			return incoming;
		}
	}
	
	private TypedResponseHandler<Object> getResponseHandler(ServiceApiHandler<?> p,Msg incoming, long start, Q sQ){
		// Both fields are needed to address a reply. If either is null, the caller gets no
		// response, including for errors such as 404.
		if(incoming.getCorrelationId() != null && incoming.getReplyTo() != null){
			return new DefaultHandler(p,incoming,start, sQ);
		}else{
			return new NullHandler(incoming);
		}
	}
	
	private void init(Conn conn) throws MessagingException {
		initBefore();
		serviceRequestQ = conn.findQ(location.getServiceQueue());
		serviceTopic    = conn.findTopic(location.getServiceTopic());
		
		MsgFilter f = new MsgFilter();
		f.setField(Msg.HEADER_INSTANCE_ID);
		f.setValue(instanceId);
		
		MsgListener remoteListener = getMsgListener(serviceRequestQ);
		// The same listener is attached twice: once filtered on the instance-id header equal to
		// this instance's id, and once unfiltered. Messages aimed at this instance and ordinary
		// queue messages therefore both reach it.
		serviceRequestQ.listenWithFilter(remoteListener,f);
		serviceRequestQ.listen(remoteListener);
		serviceTopic.listen(remoteListener);
		
		// A local queue named like the remote one gets its own listener, so replies to local
		// requests go back through that local queue.
		if(localize){
			localRequestQ = new LocalQ(serviceRequestQ.getName());
			MsgListener localListener = getMsgListener(localRequestQ);
			localRequestQ.listen(localListener);
		}

		ping.setId(instanceId);
		ping.setServiceName(def.getServiceName());
		ping.setServiceVersion(def.getServiceVersion());
		// The ping is added only after all listeners are attached, and initAfter runs after that.
		GarraToServiceGroup.addPing(ping);
		initAfter();
		LOG.info(def.getServiceName() + "/" + def.getServiceVersion() + "/" + instanceId + " online @ " + location.getServiceQueue() +" & " +location.getServiceTopic());
	}
	
	private MsgListener getMsgListener(Q sQ){
		// Each message is handled on the worker pool rather than on the messaging thread. The
		// tracker id is set per task so the log entry carries the caller's id.
		return m -> GarraToConstants.WORKER_POOL.execute(() -> {
			String api = m.getApi();
			if(api == null){
				// Messages with no API name are dropped without any reply or log entry.
				return;
			}
			
			TrackerID.overrideID(m.getTrackerId());
			String   lcApi = api.toLowerCase();
			ServiceApiHandler<?>  p = apiProcessors.get(lcApi);
			final long start = System.currentTimeMillis();
			TypedResponseHandler<Object> response = getResponseHandler(p,m,start, sQ);
			
			CoreLogEntry le = logger.newEntry()
				.field("api",api)
				.field("user",m.getUser())
				.field("principal",m.getPrincipal())
				.field("tracker",TrackerID.getID());
				
			if(p == null){
				LOG.warn("404 API " + api + " not found");
				le.field("sc",Msg.StatusCode.NOT_FOUND).field("time",System.currentTimeMillis()-start).log();
				response.handleError(Msg.StatusCode.NOT_FOUND,"API " + api + " not found");
				return;
			}
			
			// An invocation is counted before the access and processor checks, so rejected calls
			// still increase it.
			p.stats.addNewInvocation();
			
			if(!p.accessor.hasAccess(m.getUser())){
				le.field("sc",Msg.StatusCode.FORBIDDEN).field("time",System.currentTimeMillis()-start).log();
				response.handleError(Msg.StatusCode.FORBIDDEN,"No access to " + api);
				return;
			}

			// The core APIs skip the processor. For others, a false result means the processor has
			// set the message's status code and body, and those are returned as the error.
			if(!GarraToConstants.CORE_APIS.contains(lcApi) && !processor.process(m)){
				le.field("sc",m.getStatusCode()).field("time",System.currentTimeMillis()-start).log();
				response.handleError(m.getStatusCode(),new String(m.getBody()));
				return;
			}
			
			// Pre-processing runs before deserialization, so a MessageFormatAware handler can act
			// on the message before its body is read.
			if(response instanceof MessageFormatAware){
				((MessageFormatAware)response).preProcess(m);
			}
			
			Object o;
			try{
				// The serializer is chosen by the message's encoding, and the same encoding is
				// used to serialize the reply.
				o = GarraToConstants.getSerializer(m.getEncoding()).deserialize(m.getBody(),p.requestClazz);
			}catch (Exception ex){
				LOG.error("Invalid Input",ex);
				le.field("sc",Msg.StatusCode.INVALID_INPUT).field("time",System.currentTimeMillis()-start).log();
				response.handleError(Msg.StatusCode.INVALID_INPUT,"Invalid Input " + ex.getMessage());
				return;
			}
			
			try{
				p.processRequest(o,response);
				le.field("sc",response instanceof DefaultHandler ? ((DefaultHandler)response).statusCode : Msg.StatusCode.OK).field("time",System.currentTimeMillis()-start).log();
			}catch (Throwable t){
				le.field("sc",Msg.StatusCode.GENERAL_ERROR).field("time",System.currentTimeMillis()-start).log();
				response.handleError(Msg.StatusCode.GENERAL_ERROR,t.getMessage());
			}
		});
	}
	
	protected void initBefore(){}
	protected void initAfter(){}
	
	/**
	 * Blocks on the locator's reply for this service's location. Unknown JSON properties are
	 * ignored, so a config with extra fields still maps. It returns null when no config is stored.
	 */
	protected <T> T getServiceConfiguration(Class<T> typeOfConfig) throws Result.ResultException,IOException{
		Result<ServiceConfig> result = new Result<>();
		GarraToServiceGroup.coreServicesClient.getLocator().getServiceConfig(location,result);
		ServiceConfig config = result.get();
		if(config != null && config.getServiceConfig() != null){
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
			return mapper.readValue(config.getServiceConfig(),typeOfConfig);
		}
		
		return null;
	}
	
	final void shutDown(){
		LOG.info("PreShut down " + def.getServiceName());
		shutDownBefore();
		LOG.info("Shut down " + def.getServiceName());
		// A single try covers all three stopListen calls, so an exception from the topic skips the
		// queue and local queue. Ping removal and monitor cancellation still run after it.
		try{
			serviceTopic.stopListen();
			serviceRequestQ.stopListen();
			if(localRequestQ != null){
				localRequestQ.stopListen();
			}
		}catch(Exception e){
			LOG.error("Error while attempting shutdown",e);
		}
		GarraToServiceGroup.removePing(ping);
		// Cancelling with false lets a health check already in progress finish.
		monitor.cancel(false);
		LOG.info("PostShut down " + def.getServiceName());
		shutDownAfter();
	}
	
	protected void shutDownBefore(){}
	protected void shutDownAfter(){}

	@Override
	public final void refreshACL(StringHolder request){
		// A fresh delay starts at one second, so this refresh does not inherit the backoff from
		// earlier failures.
		updateApiAccess(new AtomicLong(1000L));
	}

	@Override
	public final void getStats(VoidHolder request, TypedResponseHandler<APIStats[]> handler){
		// The result has one entry per registered API, built-ins included, in the HashMap's
		// iteration order.
		List<APIStats> stats = apiProcessors.values().stream().map(h -> h.stats).collect(Collectors.toList());
		handler.handleResponse(stats.toArray(new APIStats[stats.size()]));
	}

	@Override
	public final void resetSampling(StringHolder request, TypedResponseHandler<VoidHolder> handler){
		for(ServiceApiHandler<?> h : apiProcessors.values()){
			h.stats.reset();
		}
		handler.handleResponse(null);
	}

	@Override
	public final void shutDown(VoidHolder request,TypedResponseHandler<VoidHolder> handler){
		// The shutdown is handed to the timer and the reply is sent right away, so the caller is
		// answered without waiting for the listeners to stop.
		GarraToConstants.DEFAULT_TIMER.execute(() -> {
			shutDown();
		});
		handler.handleResponse(null);
	}

	@Override
	public final void shutDownGroup(VoidHolder request, TypedResponseHandler<VoidHolder> handler){
		GarraToConstants.DEFAULT_TIMER.execute(() -> {
			GarraToServiceGroup.shutDown();
		});
		handler.handleResponse(null);
	}
	
	@Override
	public void healthCheck(VoidHolder request, TypedResponseHandler<HealthStatus> handler){
		LOG.debug("Checking the health of " + def.getServiceName());
		HealthStatus health = new HealthStatus(true);
		health.setDescription("Default implementation");
		handler.handleResponse(health);
	}

	@Override
	public final void getServiceDef(VoidHolder request, TypedResponseHandler<ServiceDef> handler){
		handler.handleResponse(def);
	}
	
	@Override
	public final void getValidationsInfo(String request, TypedResponseHandler<String> handler){
		// Lookup is case-insensitive. A missing name gets INVALID_INPUT, and an unknown one gets
		// NOT_FOUND.
		if(request == null){
			handler.handleError(Msg.StatusCode.INVALID_INPUT,"API name is missing");
			return;
		}
		
		ServiceApiHandler<?> h = apiProcessors.get(request.toLowerCase());
		
		if(h != null){
			if(h.val != null){
				try{
					handler.handleResponse(h.val.serialize());
				}catch (Exception e){
					LOG.error("",e);
					handler.handleError(Msg.StatusCode.GENERAL_ERROR,"Unable to get validations");
				}
			}else{
				handler.handleResponse(null);
			}
		}else{
			handler.handleError(Msg.StatusCode.NOT_FOUND,"API " + request + " not found");
		}
	}
}
