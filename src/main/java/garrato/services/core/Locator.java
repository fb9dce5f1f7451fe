/*
 * Annotated interface describing the locator service's APIs, its web path and its version: lookup
 * of one location or of running instances, a broadcast ping, access info, registration and service
 * configuration.
 */
package garrato.services.core;

import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_Broadcast;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

@GarraToService(version = 1)
@GarraToWebInfo(path = "locator")
@Description("Core service that enables the discovery of services at runtime.")
public interface Locator {

    /**
     * Request-response API: the answer is delivered to the handler as ServiceLocation, with a
     * 10000 millisecond timeout declared.
     */
    @GarraToServiceAPI_RR(responseType = ServiceLocation.class, timeoutMillis = 10000)
    @GarraToWebInfo(path = "/find")
    void find(ServiceInfo service, TypedResponseHandler<ServiceLocation> handler);

    @GarraToServiceAPI_RR(responseType = ServicePing[].class, timeoutMillis = 10000)
    @GarraToWebInfo
    @Description("To lookup the actual instances of this service that are currently running on the platform")
    void findInstances(ServiceInfo service, TypedResponseHandler<ServicePing[]> handler);

    /**
     * Broadcast with a 5000 millisecond timeout and no response handler, so a sender gets no
     * reply; it takes an array so several pings travel in one call.
     */
    @GarraToServiceAPI_Broadcast(timeoutMillis = 5000)
    @Description("All services send a ping purely for identifying if the instance is up/down.")
    void ping(ServicePing[] pings);

    /**
     * The service is named through a StringHolder, and the reply is an array of
     * ServiceAccess.APIAccess entries.
     */
    @GarraToServiceAPI_RR(responseType = ServiceAccess.APIAccess[].class, timeoutMillis = 10000)
    @GarraToWebInfo
    void getAccessInfo(StringHolder serviceName, TypedResponseHandler<ServiceAccess.APIAccess[]> handler);

    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo
    void register(ServiceDef serviceDef, TypedResponseHandler<VoidHolder> handler);

    @GarraToServiceAPI_RR(responseType = ServiceConfig.class, timeoutMillis = 10000)
    @GarraToWebInfo
    void getServiceConfig(ServiceInfo sInfo, TypedResponseHandler<ServiceConfig> handler);

}
