/*
 * Restates the admin operations with every annotation attribute written out. Each method gets a
 * POST web path equal to its own name, a 200000 maximum content size, an empty Description and an
 * explicit timeout. The timeout is 0 wherever Admin sets none. AdminProxy and AdminService both
 * implement this interface, and the method names here are the keys AdminService registers its
 * handlers under.
 */
package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.HealthStatus;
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
 * configType String matches AdminService.getServiceConfiguration, which reads the configuration as
 * String.class.
 */
@GarraToService(version = 1, configType = String.class)
@GarraToWebInfo(path = "admin", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
@Description(value = "")	
public interface AdminDef {
	// This path has no leading slash, unlike the paths in ConfigurationDef, and it equals the name
	// under which AdminService registers this method.
	@GarraToWebInfo(path = "getValidationsInfo", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 0, responseType = String.class, instanceOnly = true)
	void getValidationsInfo(String request, TypedResponseHandler<String> asyncResultHandler);
	
	// This is the only broadcast method and the only one without a result handler; the 5000 ms
	// timeout is kept from Admin.
	@GarraToWebInfo(path = "refreshACL", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_Broadcast(timeoutMillis = 5000)
	void refreshACL(StringHolder request);
	
	// The handler's type argument, APIStats[], must agree with responseType.
	@GarraToWebInfo(path = "getStats", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 0, responseType = APIStats[].class, instanceOnly = false)
	void getStats(VoidHolder request, TypedResponseHandler<APIStats[]> asyncResultHandler);
	
	@GarraToWebInfo(path = "resetSampling", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 0, responseType = VoidHolder.class, instanceOnly = false)
	void resetSampling(StringHolder request, TypedResponseHandler<VoidHolder> asyncResultHandler);
	
	@GarraToWebInfo(path = "shutDown", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 0, responseType = VoidHolder.class, instanceOnly = false)
	void shutDown(VoidHolder request, TypedResponseHandler<VoidHolder> asyncResultHandler);
	
	@GarraToWebInfo(path = "shutDownGroup", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 0, responseType = VoidHolder.class, instanceOnly = false)
	void shutDownGroup(VoidHolder request, TypedResponseHandler<VoidHolder> asyncResultHandler);
	
	// getServiceDef is the only request/response method here whose timeout is not 0.
	@GarraToWebInfo(path = "getServiceDef", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 4000, responseType = ServiceDef.class, instanceOnly = true)
	void getServiceDef(VoidHolder request, TypedResponseHandler<ServiceDef> asyncResultHandler);
	
	
	// healthCheck answers with a HealthStatus through the handler.
	@GarraToWebInfo(path = "healthCheck", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 0, responseType = HealthStatus.class, instanceOnly = true)
	void healthCheck(VoidHolder request, TypedResponseHandler<HealthStatus> asyncResultHandler);
	
}
