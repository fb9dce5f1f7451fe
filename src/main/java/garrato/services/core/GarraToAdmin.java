/*
 * Defines the admin service contract through annotations: version 1, web path "admin", with DELETE
 * listed among the web methods. It groups request-response calls for realms, users, ACLs, registry
 * lookups, validation info, and maintenance of running services. Each call carries a 10000 ms
 * timeout and an empty @GarraToWebInfo. Each responseType repeats the type argument of its
 * response handler, so the two must be kept in step.
 */
package garrato.services.core;

import garrato.core.APIStats;
import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.WebDef;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

@GarraToService(version = 1)
@GarraToWebInfo(path = "admin", methods = {
    WebDef.WebMethod.DELETE
})
public interface GarraToAdmin {    
    /*-------------------------------------- Realm API --------------------------------------*/
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void addRealm(Realm realm, TypedResponseHandler<VoidHolder> holder);
    
    // A VoidHolder request carries no input; the reply is an array of Realm.
    @GarraToServiceAPI_RR(responseType = Realm[].class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getAllRealms(VoidHolder request, TypedResponseHandler<Realm[]> holder);
    
    /*-------------------------------------- User API --------------------------------------*/
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void addUser(StringHolder user, TypedResponseHandler<VoidHolder> holder);
    
    // Users travel as plain strings: a StringHolder to add or remove one, and a String[] back from
    // getAllUsers.
    @GarraToServiceAPI_RR(responseType = String[].class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getAllUsers(VoidHolder request, TypedResponseHandler<String[]> holder);
    
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void removeUser(StringHolder user, TypedResponseHandler<VoidHolder> holder);
    
    /*-------------------------------------- ACL API --------------------------------------*/
    @GarraToServiceAPI_RR(responseType = ServiceAccess.APIAccess.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getACL(ServiceAccess.APIAccess access, TypedResponseHandler<ServiceAccess.APIAccess> holder);
    
    // Takes the same ServiceAccess.APIAccess type that getACL returns, so an entry read with
    // getACL has the right type to send back here.
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void upsertACL(ServiceAccess.APIAccess access, TypedResponseHandler<VoidHolder> holder);
    
    /*-------------------------------------- Service Registry API --------------------------------------*/
    @GarraToServiceAPI_RR(responseType = ServiceRegistry[].class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void lookupService(StringHolder svcName, TypedResponseHandler<ServiceRegistry[]> holder);
    
    // Lookups take a service name in a StringHolder and answer with an array of ServiceRegistry,
    // while updates take a ServiceLocation.
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void updateServiceLocation(ServiceLocation loc, TypedResponseHandler<VoidHolder> holder);
    
    /*-------------------------------------- Validations API --------------------------------------*/    
    @GarraToServiceAPI_RR(responseType = String.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getServiceValidationsInfo(ServiceAPIRequest svcInfo, TypedResponseHandler<String> holder);
    
    /*-------------------------------------- Service Maintenance API --------------------------------------*/
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void refreshServiceACL(ServicePing svcPing, TypedResponseHandler<VoidHolder> holder);
    
    // refreshServiceACL through getDependencies all take a ServicePing as their request.
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void shutDownService(ServicePing svcPing, TypedResponseHandler<VoidHolder> holder);
    
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void shutDownServiceGroup(ServicePing svcPing, TypedResponseHandler<VoidHolder> holder);
    
    @GarraToServiceAPI_RR(responseType = APIStats[].class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getServiceStats(ServicePing svcPing, TypedResponseHandler<APIStats[]> holder);
    
    @GarraToServiceAPI_RR(responseType = CallStat[].class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getDependencies(ServicePing svcPing, TypedResponseHandler<CallStat[]> holder);
    
    // Writing and reading differ in request type: setServiceConfig takes a ServiceConfig, and
    // getServiceConfig takes a ServiceInfo and returns a ServiceConfig.
    @GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void setServiceConfig(ServiceConfig svcConfig, TypedResponseHandler<VoidHolder> holder);
    
    @GarraToServiceAPI_RR(responseType = ServiceConfig.class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getServiceConfig(ServiceInfo svcInfo, TypedResponseHandler<ServiceConfig> holder);
    
    // The only maintenance call with no input. It answers with ServicePing[], the type the calls
    // above take as their request.
    @GarraToServiceAPI_RR(responseType = ServicePing[].class, timeoutMillis = 10000)
    @GarraToWebInfo()
    void getAllActiveServices(VoidHolder request, TypedResponseHandler<ServicePing[]> holder);
}
