/*
 * Fully annotated form of the configuration API that ConfigurationProxy implements. It has the
 * same six request/response methods and the CoreProperties types from Configuration, each with a
 * 10000 ms timeout and instanceOnly set to true. Each method is mapped to a POST web path made of
 * "/" and the method name, with a 200000 maximum content size. At service level the configuration
 * type is String.
 */
package garrato.services.core;

import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.WebDef;
import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToWebInfo;

@GarraToService(version = 1, configType = String.class)
@GarraToWebInfo(path = "configuration", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
@Description(value = "Core service that allows for name value pair to be distributed to the ecosystem")	
public interface ConfigurationDef {
	// getProperties is the only method with a String request; every other method takes a
	// CoreProperties.
	@GarraToWebInfo(path = "/getProperties", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 10000, responseType = Configuration.CoreProperties.class, instanceOnly = true)
	void getProperties(String request, TypedResponseHandler<Configuration.CoreProperties> asyncResultHandler);
	
	// Answers with a Boolean, matching Configuration.containsKey.
	@GarraToWebInfo(path = "/containsKey", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 10000, responseType = Boolean.class, instanceOnly = true)
	void containsKey(Configuration.CoreProperties request, TypedResponseHandler<Boolean> asyncResultHandler);
	
	@GarraToWebInfo(path = "/updateProperties", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 10000, responseType = VoidHolder.class, instanceOnly = true)
	void updateProperties(Configuration.CoreProperties request, TypedResponseHandler<VoidHolder> asyncResultHandler);
	
	@GarraToWebInfo(path = "/getEncryptedPropertyValue", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 10000, responseType = String.class, instanceOnly = true)
	void getEncryptedPropertyValue(Configuration.CoreProperties request, TypedResponseHandler<String> asyncResultHandler);
	
	@GarraToWebInfo(path = "/updateEncryptedProperties", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 10000, responseType = VoidHolder.class, instanceOnly = true)
	void updateEncryptedProperties(Configuration.CoreProperties request, TypedResponseHandler<VoidHolder> asyncResultHandler);
	
	// Answers with a String, as getEncryptedPropertyValue does.
	@GarraToWebInfo(path = "/getPropertyValue", maxContentSize = 200000, methods = {WebDef.WebMethod.POST})
	@Description(value = "")
	@GarraToServiceAPI_RR(timeoutMillis = 10000, responseType = String.class, instanceOnly = true)
	void getPropertyValue(Configuration.CoreProperties request, TypedResponseHandler<String> asyncResultHandler);
	
}
