/*
 * Defines the entitlement service contract through annotations. There are two request-response
 * calls, each taking a StringHolder and answering with an array, plus the Role and Resources data
 * types they return. A Role holds a set of Resources, and each Resources names a service and a set
 * of API name strings.
 */
package garrato.services.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import garrato.core.StringHolder;
import garrato.core.TypedResponseHandler;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.GarraToWebInfo;

import java.util.HashSet;
import java.util.Set;

@GarraToService(version = 1)
@GarraToWebInfo(path="entitlement")
@Description("Service that interfaces an entitlement back end, the implementation can vary depending upon usage")
public interface Entitlement {
    /**
     * The 10000 ms timeout and Resources[] type are repeated as literals in EntitlementProxy, so a
     * change must be made in both places.
     */
    @GarraToServiceAPI_RR(
            responseType = Resources[].class,
            timeoutMillis = 10000)
    @GarraToWebInfo(
            path="getAllServices")
    void getAllServices(StringHolder request, TypedResponseHandler<Resources[]> holder);
    
    @GarraToServiceAPI_RR(
            responseType = Role[].class,
            timeoutMillis = 10000)
    @GarraToWebInfo(
            path="getAllRoles")
    void getAllRoles(StringHolder request, TypedResponseHandler<Role[]> holder);
    
    public static class Role {
        private @GarraToVal_NotNull String name;
        /**
         * Resources does not override equals or hashCode, so this HashSet compares by identity.
         * Two separate Resources objects with the same svcName both stay in the set.
         */
        private Set<Resources> resources = new HashSet<Resources>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Set<Resources> getResources() {
            return resources;
        }

        /**
         * Adds to the set instead of replacing it. Calling it with two different objects leaves
         * two entries.
         */
        public void setResource(Resources resource) {
            this.resources.add(resource);
        }
    }
    
    public static class Resources {
        public static final String ALL_APIS = "*";
        private @GarraToVal_NotNull String svcName;
        /**
         * JSON binds this set through the field directly, because the single-string setApi below
         * is marked ignored.
         */
        @JsonProperty
        private Set<String> api = new HashSet<String>();

        public String getSvcName() {
            return svcName;
        }

        public void setSvcName(String svcName) {
            this.svcName = svcName;
        }

        public Set<String> getApi() {
            return api;
        }
        
        @JsonIgnore
        public void setApi(String api) {
            this.api.add(api);
        }
    }
}
