/*
 * Client-side proxy that turns an API name and request object into a Msg, serializes the request
 * with the chosen encoding, passes it through a Processor hook and sends it through a
 * GarraToServiceHandle obtained from the core-services client. Replies come back on a
 * ResponseHandler that deserializes the body into the expected class and forwards the value or the
 * error to a TypedResponseHandler. A proxy built without an instance id addresses the service as a
 * whole; instanceConnect yields one bound to a single instance, which the instance-only admin APIs
 * require.
 */
package garrato.core;

import garrato.core.messaging.MessagingException;
import garrato.core.messaging.Msg;
import garrato.core.validations.PathValidationSet;
import garrato.services.core.Admin;

import java.io.IOException;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class with convenience methods for service Proxies. This contains convenience
 * methods for invoking an API the service(s). This will also handle connectivity with
 * the Core Services for initial lookup of the service location. 
 * It will also initialize the connection to the GarraTo, so that messages can be ferried across. 
 * 
 *
 */
public class GarraToServiceProxyBase implements Admin {
	static final Logger LOG = LoggerFactory.getLogger("GarraToServiceProxyBase");
	private final TypeSerializer serializer;
	private final TypeSerializer.EncodingType enc;
	public final GarraToServiceHandle handle;
	private final String instanceId;
	private final String serviceName;
	private final int version;
	/**
	 * Defaults to the pass-through processor, which accepts every message.
	 */
	private Processor processor = Processor.NULL_PROCESSOR;

	/**
	 * Create a proxy object for the service, this constructor is for client use
	 * 
	 * @param serviceName
	 * @param enc
	 * @throws GarraToException 
	 */
	public GarraToServiceProxyBase(String serviceName, TypeSerializer.EncodingType enc, int version) throws GarraToException {
		this(serviceName, enc, version, null, Processor.NULL_PROCESSOR);
	}	
	
	/**
	 * Create a proxy object for the service, this constructor is for client use
	 * 
	 * @param serviceName
	 * @param enc
	 * @throws GarraToException 
	 */
	public GarraToServiceProxyBase(String serviceName, TypeSerializer.EncodingType enc, int version, Processor processor) throws GarraToException {
		this(serviceName, enc, version, null, processor);
	}	

	/**
	 * Create an instance pointer
	 * @param serviceName 
	 * @param version 
	 * @param enc
	 * @param instanceId
	 * @throws GarraToException 
	 */
	public GarraToServiceProxyBase(String serviceName, TypeSerializer.EncodingType enc, int version, String instanceId) throws GarraToException {
		this(serviceName, enc, version, instanceId, Processor.NULL_PROCESSOR);
	}
		
	/**
	 * Every public constructor ends here; the service lookup is done first, and any checked
	 * failure from it is rethrown as a GarraToException, so a constructed proxy always holds a
	 * handle.
	 */
	private GarraToServiceProxyBase(String serviceName, TypeSerializer.EncodingType enc, int version, String instanceId, Processor processor) throws GarraToException {
		this.serviceName = serviceName;
		this.version = version;
		this.processor = processor;
		try {
			this.handle = GarraToClient.getInstance(GarraToConstants.CORE_SERVICE_LOCATION).serviceConnect(serviceName, version);
		} catch (URISyntaxException e) {
			throw new GarraToException(e);
		} catch (MessagingException e) {
			throw new GarraToException(e);
		} catch (InstantiationException e) {
			throw new GarraToException(e);
		} catch (IllegalAccessException e) {
			throw new GarraToException(e);
		} catch (ClassNotFoundException e) {
			throw new GarraToException(e);
		} catch (Result.ResultException e) {
			throw new GarraToException(e);
		}
		this.serializer = GarraToConstants.getSerializer(enc);
		this.enc = enc;
		this.instanceId = instanceId;
	}	
	
	public Processor getProcessor() {
		return processor;
	}
	
	public GarraToServiceProxyBase instanceConnect(String instanceID) throws GarraToException {
		// Keeps the name, encoding, version and processor, so the new proxy performs its own
		// lookup for the same service.
		return new GarraToServiceProxyBase(serviceName, enc, version, instanceID, processor);
	}
	
	
	public final PathValidationSet getValidations(String api) throws Result.ResultException, IOException, ClassNotFoundException  {
		Result<String> result = new Result<>();
		getValidationsInfo(api, result);
		// Blocks until the validations reply arrives, then rebuilds the set from the returned
		// string; an error reply surfaces as a ResultException.
		return PathValidationSet.deserialize(result.get());
	}
	
	
	@Override
	public final void shutDown(VoidHolder request, TypedResponseHandler<VoidHolder> handler) {
		invokeRR("shutDown", request, 0, handler, VoidHolder.class, true);
	}
	
	@Override
	public final void shutDownGroup(VoidHolder request, TypedResponseHandler<VoidHolder> handler) {
		invokeRR("shutDownGroup", request, 0, handler, VoidHolder.class, true);
	}
	
	@Override
	public final void getServiceDef(VoidHolder request, TypedResponseHandler<ServiceDef> handler) {
		// Unlike the other admin calls, this one sets a 4000 ms expiry on the message.
		invokeRR("getServiceDef", request, 4000, handler, ServiceDef.class, false);		
	}	
	
	@Override
	public final void healthCheck(VoidHolder request, TypedResponseHandler<HealthStatus> handler) {
		invokeRR("healthCheck", request, 0, handler, HealthStatus.class, false);
	}
	
	@Override
	public final void resetSampling(StringHolder request, TypedResponseHandler<VoidHolder> handler) {
		invokeRR("resetSampling", request, 0, handler, VoidHolder.class, true);
	}	
	
	@Override
	public final void getStats(VoidHolder request, TypedResponseHandler<APIStats[]> handler) {
		invokeRR("getStats", request, 0, handler, APIStats[].class, true);
	}	
	
	@Override
	public final void refreshACL(StringHolder request) {
		invokeBroadcast("refreshACL", request);
	}

	@Override
	public final void getValidationsInfo(String request, TypedResponseHandler<String> handler) {		
		invokeRR("getValidationsInfo", request, 0, handler, String.class, false);		
	}	

	protected final <E> Result<E> invokeSync(String api, Object request, int timeoutMillis, Class<E> clazz, boolean instanceOnly) {
		// The call is only started here; the caller blocks later on Result.get, which may be
		// called once.
		Result<E> result = new Result<>();
		invokeRR(api, request, timeoutMillis, result, clazz, instanceOnly);
		return result;
	}
	
	protected final <E> void invokeRR(final String api, final Object request,final int timeoutMillis, final TypedResponseHandler<E> handler, final Class<E> clazz, boolean instanceOnly) {
		// Instance-only APIs are rejected before any message is built when this proxy was created
		// without an instance id.
		if(instanceOnly && instanceId == null) {
			throw new IllegalArgumentException("API "+api+" can only be executed against a instance of this service");
		}
		Msg msg = new Msg();
		msg.setApi(api);
		msg.setBody(serializer.serialize(request));
		msg.setEncoding(enc);
		msg.setExpiry(timeoutMillis);
		msg.setInstanceId(instanceId);
		try {
			// Names found in CORE_APIS, matched lower-cased, skip the processor; any other API is
			// sent only if the processor returns true.
			if(GarraToConstants.CORE_APIS.contains(api.toLowerCase()) || processor.process(msg)) {
				if(this instanceof MessageFormatAware)
					((MessageFormatAware)this).preProcess(msg);
				handle.invokeRR(msg, new ResponseHandler() {
	
					@Override
					public void handleResponse(Msg m) {
						// With a null handler the reply or timeout is simply ignored.
						if(handler != null) {
							if(m.getStatusCode() == Msg.StatusCode.OK) {
								try {
									// A body that fails to deserialize into clazz is reported to
									// the handler as GENERAL_ERROR with the exception message,
									// instead of escaping handleResponse.
									handler.handleResponse(serializer.deserialize(m.getBody(), clazz));
								}catch(Throwable t) {
									LOG.warn("Error : ", t);
									handler.handleError(Msg.StatusCode.GENERAL_ERROR, t.getMessage());
								}
							}else {
								// For non-OK replies the body is taken as error text, decoded with
								// the platform default charset.
								handler.handleError(m.getStatusCode(), new String(m.getBody()));
							}
						}							
					}
	
					@Override
					public void handleTimeout() {
						if(handler != null) {
							handler.handleError(Msg.StatusCode.TIMEOUT, serviceName+"."+api+" Timeout "+timeoutMillis+" ms");
						}							
					}
					
				});	
				// postProcess runs once the send call returns, not when the reply arrives.
				if(this instanceof MessageFormatAware) {
					((MessageFormatAware)this).postProcess(msg);
				}					
			}else {
				// When the processor rejects the message, the handler receives whatever status
				// code and body the message carries after processing.
				if(handler != null)
					handler.handleError(msg.getStatusCode(), new String(msg.getBody()));
			}
		} catch (Exception e) {
			// Checked failures from sending or from the hooks are rethrown unchecked, since this
			// method declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	protected final <E> void invokeBroadcast(final String api, final Object request) {
		Msg msg = new Msg();
		msg.setApi(api);
		msg.setBody(serializer.serialize(request));
		msg.setEncoding(enc);
		try {
			// Broadcast and one-way calls carry no instance id or expiry and always go through the
			// processor, with no core-API bypass.
			if(processor.process(msg)) {
				handle.invokeBroadcast(msg);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	protected final <E> void invokeOneway(final String api, final Object request) {
		Msg msg = new Msg();
		msg.setApi(api);
		msg.setBody(serializer.serialize(request));
		msg.setEncoding(enc);
		try {
			if(processor.process(msg)) {
				handle.invokeOneway(msg);	
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}	
	

}
