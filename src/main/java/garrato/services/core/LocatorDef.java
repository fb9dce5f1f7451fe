/*
 * Annotated definition of the locator APIs that LocatorProxy and LocatorService both implement.
 * Compared with Locator it declares web limits and methods on every web-exposed API and marks each
 * request-response API instanceOnly. Each declared responseType matches the handler's generic
 * type, and each method name is the string both the proxy and the service table use.
 */
package garrato.services.core;

import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.WebDef;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_Broadcast;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

/**
 * configType String.class agrees with LocatorService.getServiceConfiguration, which reads the
 * configuration as a String.
 */
@GarraToService(version = 1, configType = String.class)
@GarraToWebInfo(path = "locator", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
@Description("Core service that enables the discovery of services at runtime.")

public interface LocatorDef {

    // maxContentSize 200000 and POST-only are repeated on each web-exposed API here rather than
    // inherited from the interface-level annotation.
    @GarraToWebInfo(path = "register", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    void register(ServiceDef serviceDef, TypedResponseHandler<VoidHolder> handler);


    @GarraToWebInfo(path = "/find", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServiceLocation.class)
    void find(ServiceInfo sInfo, TypedResponseHandler<ServiceLocation> handler);


    @GarraToWebInfo(path = "getServiceConfig", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServiceConfig.class)
    void getServiceConfig(ServiceInfo sInfo, TypedResponseHandler<ServiceConfig> handler);


    @GarraToWebInfo(path = "findInstances", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("To lookup the actual instances of this service that are currently running on the platform")
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServicePing[].class)
    void findInstances(ServiceInfo service, TypedResponseHandler<ServicePing[]> handler);


    // ping has no GarraToWebInfo, so unlike the other five APIs it declares no web path; it is
    // only a broadcast with a 5000 millisecond timeout.
    @Description("All services send a ping purely for identifying if the instance is up/down.")
    @GarraToServiceAPI_Broadcast(timeoutMillis = 5000)
    void ping(ServicePing[] pings);


    // Takes the service name wrapped in a StringHolder rather than a ServiceInfo, unlike find and
    // findInstances.
    @GarraToWebInfo(path = "getAccessInfo", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServiceAccess.APIAccess[].class)
    void getAccessInfo(StringHolder serviceName, TypedResponseHandler<ServiceAccess.APIAccess[]> handler);


}
