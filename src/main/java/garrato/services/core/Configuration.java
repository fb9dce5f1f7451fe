/*
 * Declares a service that hands out name/value configuration, together with the types it
 * exchanges. All six request/response calls have a 10000 ms timeout. Every call except
 * getProperties, which takes a file name string, takes a CoreProperties as its request.
 * CoreProperties holds a list of CoreProperty name/value entries under a context string, plus an
 * encryption key field. It also offers map and array views of those entries.
 */
package garrato.services.core;

import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@GarraToService(version = 1)
@GarraToWebInfo(path = "configuration")
@Description("Core service that allows for name value pair to be distributed to the ecosystem")
public interface Configuration {
	/**
	 * The only method whose request is a plain String, named as a property file name; it answers
	 * with a whole CoreProperties.
	 */
	@GarraToServiceAPI_RR(responseType = CoreProperties.class, timeoutMillis = 10000)
	@GarraToWebInfo(path = "/getProperties")
    void getProperties(String propertyFileName, TypedResponseHandler<CoreProperties> asyncResultHandler);
	
	@GarraToServiceAPI_RR(responseType = String.class, timeoutMillis = 10000)
	@GarraToWebInfo(path = "/getPropertyValue")
    void getPropertyValue(CoreProperties properties, TypedResponseHandler<String> asyncResultHandler);
	
	@GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
	@GarraToWebInfo(path = "/updateProperties")
    void updateProperties(CoreProperties properties, TypedResponseHandler<VoidHolder> asyncResultHandler);
	
	/**
	 * Answers with a Boolean rather than a value.
	 */
	@GarraToServiceAPI_RR(responseType = Boolean.class, timeoutMillis = 10000)
	@GarraToWebInfo(path = "/containsKey")
    void containsKey(CoreProperties properties, TypedResponseHandler<Boolean> asyncResultHandler);
	
	/**
	 * The encrypted variants use the same CoreProperties request type as the plain ones.
	 */
	@GarraToServiceAPI_RR(responseType = String.class, timeoutMillis = 10000)
	@GarraToWebInfo(path = "/getEncryptedPropertyValue")
    void getEncryptedPropertyValue(CoreProperties properties, TypedResponseHandler<String> asyncResultHandler);
	
	@GarraToServiceAPI_RR(responseType = VoidHolder.class, timeoutMillis = 10000)
	@GarraToWebInfo(path = "/updateEncryptedProperties")
    void updateEncryptedProperties(CoreProperties properties, TypedResponseHandler<VoidHolder> asyncResultHandler);
			
	/**
	 * Plain bean; either field may be null.
	 */
	public static class CoreProperty{
		private String propName;
		private String propValue;
		
		public String getPropName() {
			return propName;
		}
		public void setPropName(String name) {
			this.propName = name;
		}
		public String getPropValue() {
			return propValue;
		}
		public void setPropValue(String value) {
			this.propValue = value;
		}
	}
	
	public static class CoreProperties{
		/**
		 * The synchronized wrapper covers single calls such as add. setProperties replaces it with
		 * whatever list the caller passes, and that list need not be synchronized.
		 */
		private List<CoreProperty> properties = Collections.synchronizedList(new ArrayList<CoreProperty>());
		private String context;
		private String encryptionKey;

		public CoreProperties(final String context){
			this.context = context;
		}
		
		/**
		 * Leaves the context and encryption key null and the list empty.
		 */
		private CoreProperties(){

		}
		
		public String getContext() {
			return this.context;
		}

		/**
		 * Returns the live list, so changes made through it show up in this object.
		 */
		public List<CoreProperty> getProperties() {
			return properties;
		}
		public void setProperties(List<CoreProperty> properties) {
			this.properties = properties;
		}

		public String getEncryptionKey() {
			return encryptionKey;
		}

		public void setEncryptionKey(String encryptionKey) {
			this.encryptionKey = encryptionKey;
		}
		
		public void addProperty(CoreProperty property){
			properties.add(property);
		}
		
		/**
		 * When names repeat, the later entry wins: [a=1, a=2] gives {a=2}. The map is new on each
		 * call, so editing it does not change the list.
		 */
		public Map<String, String> getPropertiesAsMap(){
			Map<String, String> props = new HashMap<String, String>();
			props = Collections.synchronizedMap(props);
			for(CoreProperty cp : properties){
				props.put(cp.getPropName(), cp.getPropValue());
			}
			
			return props;
		}
		
        /**
         * The array is a snapshot sized to the list at the time of the call.
         */
        public CoreProperty[] getPropertiesAsArray(){
            return properties.toArray(new CoreProperty[properties.size()]);
        }
		
	}
}
