/*
 * Declares the admin service under the web path "admin". It has one broadcast method, which takes
 * only its request and gets no reply. The other methods are request/response calls that deliver
 * their result through a TypedResponseHandler, whose type argument matches the responseType in the
 * method's annotation.
 */
package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.HealthStatus;
import garrato.core.ServiceDef;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_Broadcast;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

@GarraToService(version = 1)
@GarraToWebInfo(path = "admin")
public interface Admin {

    /**
     * Takes no result handler, so nothing is returned to the caller; its timeout is 5000 ms.
     */
    @GarraToServiceAPI_Broadcast(timeoutMillis = 5000)
    @GarraToWebInfo
    void refreshACL(StringHolder req);

    /**
     * The handler's type argument must stay in step with responseType, here an array of APIStats.
     */
    @GarraToServiceAPI_RR(responseType = APIStats[].class, instanceOnly = true)
    @GarraToWebInfo
    void getStats(VoidHolder vh, TypedResponseHandler<APIStats[]> asyncResultHandler);
    
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, instanceOnly = true)
    @GarraToWebInfo
    void resetSampling(StringHolder req, TypedResponseHandler<VoidHolder> asyncResultHandler);

    @GarraToServiceAPI_RR(responseType = VoidHolder.class, instanceOnly = true)
    @GarraToWebInfo
    void shutDown(VoidHolder vh, TypedResponseHandler<VoidHolder> asyncResultHandler);

    @GarraToServiceAPI_RR(responseType = VoidHolder.class, instanceOnly = true)
    @GarraToWebInfo
    void shutDownGroup(VoidHolder vh, TypedResponseHandler<VoidHolder> asyncResultHandler);
    
    /**
     * This is the only request/response method here with an explicit timeout, 4000 ms.
     */
    @GarraToServiceAPI_RR(responseType = ServiceDef.class, timeoutMillis = 4000)
    @GarraToWebInfo
    void getServiceDef(VoidHolder request, TypedResponseHandler<ServiceDef> asyncResultHandler);

    /**
     * Takes a plain String instead of a holder type and answers with a String.
     */
    @GarraToServiceAPI_RR(responseType = String.class)
    @GarraToWebInfo
    void getValidationsInfo(String request, TypedResponseHandler<String> asyncResultHandler);

    @GarraToServiceAPI_RR(responseType = HealthStatus.class)
    @GarraToWebInfo
    void healthCheck(VoidHolder request, TypedResponseHandler<HealthStatus> asyncResultHandler);
}
