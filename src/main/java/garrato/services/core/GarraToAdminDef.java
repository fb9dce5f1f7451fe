/*
 * Defines the admin service a second time, with the same eighteen operations and the same request
 * and response types as GarraToAdmin but with every attribute spelled out. At type level it adds
 * configType = String.class and a maxContentSize of 200000 to version 1, path "admin" and the
 * DELETE method. Each API repeats that size, sets instanceOnly = true, names its own web path and
 * lists POST. Every @Description is empty, and parameters are named request and handler.
 */
package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.WebDef;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

@GarraToService(version = 1, configType = String.class)
@GarraToWebInfo(path = "admin", maxContentSize = 200000, methods = {
    WebDef.WebMethod.DELETE
})
@Description("")
public interface GarraToAdminDef {
    // Each path string equals its method name, but they are independent literals, so renaming a
    // method does not move its web path.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "updateServiceLocation", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void updateServiceLocation(ServiceLocation request, TypedResponseHandler<VoidHolder> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = String.class)
    @GarraToWebInfo(path = "getServiceValidationsInfo", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getServiceValidationsInfo(ServiceAPIRequest request, TypedResponseHandler<String> handler);
    
    // The 10000 ms timeout is also written separately in GarraToAdmin, so changing it in one file
    // leaves the other unchanged.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "refreshServiceACL", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void refreshServiceACL(ServicePing request, TypedResponseHandler<VoidHolder> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "shutDownServiceGroup", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void shutDownServiceGroup(ServicePing request, TypedResponseHandler<VoidHolder> handler);
    
    // Nothing is sent in the VoidHolder request; the reply is an array of ServicePing.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServicePing[].class)
    @GarraToWebInfo(path = "getAllActiveServices", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getAllActiveServices(VoidHolder request, TypedResponseHandler<ServicePing[]> handler);
    
    // addRealm replies with VoidHolder and getAllRealms with Realm[]. Each responseType must name
    // the same class as its handler's type argument.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "addRealm", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void addRealm(Realm request, TypedResponseHandler<VoidHolder> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = Realm[].class)
    @GarraToWebInfo(path = "getAllRealms", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getAllRealms(VoidHolder request, TypedResponseHandler<Realm[]> handler);
    
    // A user is passed as a StringHolder both to add and to remove, while the listing below
    // returns String[].
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "addUser", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void addUser(StringHolder request, TypedResponseHandler<VoidHolder> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = String[].class)
    @GarraToWebInfo(path = "getAllUsers", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getAllUsers(VoidHolder request, TypedResponseHandler<String[]> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "removeUser", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void removeUser(StringHolder request, TypedResponseHandler<VoidHolder> handler);
    
    // Takes and returns the same ServiceAccess.APIAccess type; upsertACL below takes it as input
    // too.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServiceAccess.APIAccess.class)
    @GarraToWebInfo(path = "getACL", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getACL(ServiceAccess.APIAccess request, TypedResponseHandler<ServiceAccess.APIAccess> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "upsertACL", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void upsertACL(ServiceAccess.APIAccess request, TypedResponseHandler<VoidHolder> handler);
    
    // ServiceRegistry[].class is an array class literal that matches
    // TypedResponseHandler<ServiceRegistry[]>.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServiceRegistry[].class)
    @GarraToWebInfo(path = "lookupService", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void lookupService(StringHolder request, TypedResponseHandler<ServiceRegistry[]> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "shutDownService", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void shutDownService(ServicePing request, TypedResponseHandler<VoidHolder> handler);
    
    // APIStats is imported from garrato.core, while CallStat, used by getDependencies, has no
    // import and so resolves from this package.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = APIStats[].class)
    @GarraToWebInfo(path = "getServiceStats", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getServiceStats(ServicePing request, TypedResponseHandler<APIStats[]> handler);
    
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = CallStat[].class)
    @GarraToWebInfo(path = "getDependencies", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getDependencies(ServicePing request, TypedResponseHandler<CallStat[]> handler);
    
    // Uses ServiceConfig to write, while getServiceConfig below reads with a ServiceInfo and
    // returns a ServiceConfig.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = VoidHolder.class)
    @GarraToWebInfo(path = "setServiceConfig", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void setServiceConfig(ServiceConfig request, TypedResponseHandler<VoidHolder> handler);
    
    // The maxContentSize of 200000 here repeats the type-level value; the two are separate
    // literals.
    @GarraToServiceAPI_RR(timeoutMillis = 10000, instanceOnly = true, responseType = ServiceConfig.class)
    @GarraToWebInfo(path = "getServiceConfig", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
    @Description("")
    void getServiceConfig(ServiceInfo request, TypedResponseHandler<ServiceConfig> handler);
}
