/*
 * Builds the description of a service, its APIs and its web exposure, either by reflecting over an
 * interface annotated with GarraToService or by reading JSON. getServiceDefFromImpl climbs a class
 * hierarchy to find that interface and hands it to getServiceDefFromInterface. That method turns
 * each annotated method into an APIDef and checks its signature, then calls Validator.validate
 * before returning. The JSON loaders bind fields directly and skip that validation. Fields marked
 * JsonIgnore stay out of the JSON binding.
 */
package garrato.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jsonSchema.factories.SchemaFactoryWrapper;

import garrato.core.annotations.Description;
import garrato.core.annotations.GarraToService;
import garrato.core.annotations.GarraToServiceAPI_Broadcast;
import garrato.core.annotations.GarraToServiceAPI_Oneway;
import garrato.core.annotations.GarraToServiceAPI_RR;
import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.GarraToWebInfo;
import garrato.services.core.ServiceInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Marked JsonIgnore on the field, getter and setter, so the Class object never goes into JSON;
 * configType carries its canonical name instead.
 */
public final class ServiceDef extends ServiceInfo {
	@JsonIgnore
	private transient String ns;
	private String description="";
	@GarraToVal_NotNull
	private List<APIDef> apis=new ArrayList<APIDef>();
	private WebDef webDef;
	@JsonIgnore
	private transient Class configClass;
	private String configType;
	private String configJsonSchema;

	@JsonIgnore
	public Class getConfigClass() {
		return configClass;
	}
	@JsonIgnore
	public void setConfigClass(Class configClass) {
		this.configClass = configClass;
	}
	public String getConfigType() {
		return configType;
	}
	public void setConfigType(String configType) {
		this.configType = configType;
	}
	public String getConfigJsonSchema() {
		return configJsonSchema;
	}
	public void setConfigJsonSchema(String configJsonSchema) {
		this.configJsonSchema = configJsonSchema;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	@XmlTransient
	public String getNs() {
		return ns;
	}
	public void setNs(String ns) {
		this.ns = ns;
	}
	public WebDef getWebDef() {
		return webDef;
	}
	public void setWebDef(WebDef webDef) {
		this.webDef = webDef;
	}
	public List<APIDef> getApis() {
		return apis;
	}
	public void setApis(List<APIDef> apis) {
		this.apis = apis;
	}
	/**
	 * Linear, case-insensitive search that returns null when no API matches. Validator rejects
	 * names that differ only in case, so a validated definition has at most one match.
	 */
	public APIDef getAPIDef(String api) {
		for (APIDef d : apis) {
			if (d.getName().equalsIgnoreCase(api)) {
				return d;
			}
		}
		return null;
	}
	/**
	 * getInterfaces lists only the interfaces a class declares itself, so an annotated interface
	 * reached only through another interface is not found. Superclasses are checked in turn until
	 * Object, and the first annotated interface wins. Returns null when none is found.
	 */
	public static ServiceDef getServiceDefFromImpl(Class<?> c) {
		Class<?> clazz = c;
		while (clazz.equals(Object.class) == false) {
			Class<?>[] interfaces = clazz.getInterfaces();
			for (Class<?> i : interfaces) {
				if (i.isAnnotationPresent(GarraToService.class)) {
					return getServiceDefFromInterface(i);
				}
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}
	public static ServiceDef getServiceDefFromInterfaceName(String n) throws ClassNotFoundException {
		return getServiceDefFromInterface(Class.forName(n));
	}
	/**
	 * Unknown JSON properties are ignored rather than failing the read. The result is not passed
	 * through Validator.
	 */
	public static ServiceDef getServiceDefFromJsonFile(File src) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper.readValue(src, ServiceDef.class);		
	}
	public static ServiceDef getServiceDefFromJsonString(String src) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper.readValue(src, ServiceDef.class);		
	}
	public static ServiceDef getServiceDefFromInterface(Class<?> i) {
		if (!i.isInterface()) {
			throw new IllegalArgumentException("Expecting Interface with GarraToService Annotation, not "+i);
		}
		if (!i.isAnnotationPresent(GarraToService.class)) {
			throw new IllegalArgumentException("No GarraToService Annotation in "+i);
		}
		// configType is read from the annotation, and a JSON schema is generated from it. If
		// schema generation throws, configJsonSchema stays null.
		GarraToService sInfo = i.getAnnotation(GarraToService.class);
		ServiceDef def = new ServiceDef();
		def.setConfigClass(sInfo.configType());
		def.setConfigType(sInfo.configType().getCanonicalName());
		try {
			ObjectMapper m = new ObjectMapper();
			SchemaFactoryWrapper visitor = new SchemaFactoryWrapper();				
			m.acceptJsonFormatVisitor(m.constructType(sInfo.configType()),visitor);
			def.setConfigJsonSchema(m.writeValueAsString(visitor.finalSchema()));
		} catch (Exception e) {
			// schema generation is optional; ignore failures
		}
		if (i.isAnnotationPresent(Description.class)) {
			def.setDescription(i.getAnnotation(Description.class).value());
		}
		// The namespace is the interface's package and the service name its simple name, so
		// com.x.Orders gives namespace com.x and name Orders.
		def.setNs(i.getPackage().getName());
		def.setServiceName(i.getSimpleName());
		def.setServiceVersion(sInfo.version());
		// getMethods also returns public methods inherited from superinterfaces, in an order the
		// JDK does not fix, so the order of the apis list can vary.
		Method[] methods = i.getMethods();
		List<APIDef> apis = new ArrayList<APIDef>(); 
		for (Method m : methods) {
			APIDef aDef = new APIDef();
			// Annotations are tested in the order RR, Broadcast, Oneway only to pick a type.
			// Methods with none of them are skipped, and checkOnlyOneType then rejects methods
			// that carry more than one.
			if (m.isAnnotationPresent(GarraToServiceAPI_RR.class)) {
				aDef.setApiType(APIDef.APIType.RR);
			} else if (m.isAnnotationPresent(GarraToServiceAPI_Broadcast.class)) {
				aDef.setApiType(APIDef.APIType.BROADCAST);
			} else if (m.isAnnotationPresent(GarraToServiceAPI_Oneway.class)) {
				aDef.setApiType(APIDef.APIType.ONEWAY);
			} else {
				continue;
			}
			if (checkOnlyOneType(m) == false) {
				throw new IllegalArgumentException(m+" can only have one of RR, BORADCAST or ONEWAY");
			}
			if (!m.getReturnType().equals(void.class)) {
				throw new IllegalArgumentException("Must return void "+m);
			}
			aDef.setName(m.getName());
			if (m.isAnnotationPresent(Description.class)) {
				aDef.setDescription(m.getAnnotation(Description.class).value());
			}
			Class<?>[] params = m.getParameterTypes();
			if (params.length == 0) {
				throw new IllegalArgumentException("API must take in a input type "+m);
			}
			// The first parameter is always the input type, whatever the API type.
			aDef.setInputType(params[0].getCanonicalName());
			switch (aDef.getApiType()) {
				case BROADCAST:
					aDef.setTimeoutMillis(m.getAnnotation(GarraToServiceAPI_Broadcast.class).timeoutMillis());
					if (params.length != 1) {
						throw new IllegalArgumentException("Invalid "+aDef.getApiType()+ " API, One param (input) only "+m);
					}
					break;
				case ONEWAY:
					aDef.setTimeoutMillis(m.getAnnotation(GarraToServiceAPI_Oneway.class).timeoutMillis());
					if (params.length != 1) {
						throw new IllegalArgumentException("Invalid "+aDef.getApiType()+ " API, One param (input) only "+m);
					}
					break;
				case RR:
					GarraToServiceAPI_RR rrInfo = m.getAnnotation(GarraToServiceAPI_RR.class);
					if (params.length != 2) {
						throw new IllegalArgumentException("Invalid "+aDef.getApiType()+ " API, Two param (input, TypedResponseHandler<output>) only "+m);
					}
					// An exact class match is required, so a subtype of TypedResponseHandler fails
					// here, and its generic argument is never checked; the output type comes from
					// responseType instead.
					if (params[1].equals(TypedResponseHandler.class)==false) {
						throw new IllegalArgumentException("Invalid "+aDef.getApiType()+ " API, Two param (input, TypedResponseHandler<output>) only "+m);
					}
					aDef.setTimeoutMillis(rrInfo.timeoutMillis());
					aDef.setOutputType(rrInfo.responseType().getCanonicalName());
					// An RR API marked instanceOnly becomes RR_SESSION. Validator still requires
					// an output type for it.
					if (rrInfo.instanceOnly()) {
						aDef.setApiType(APIDef.APIType.RR_SESSION);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown API Type " + aDef.getApiType());
			}
			if (m.isAnnotationPresent(Description.class)) {
				aDef.setDescription(m.getAnnotation(Description.class).value());
			}
			// Without GarraToWebInfo the API gets a null WebDef. With it, an empty path falls back
			// to the method name; for the service it falls back to the service name.
			aDef.setWebDef(getWebDef(m.getAnnotation(GarraToWebInfo.class),m.getName()));
			apis.add(aDef);
		}
		def.setApis(apis);
		def.setWebDef(getWebDef(i.getAnnotation(GarraToWebInfo.class),def.getServiceName()));
		// Throws IllegalArgumentException if, for example, every method was skipped and the apis
		// list is empty.
		Validator.validate(def);
		return def;
	}
	
	/**
	 * True when exactly one of the three annotations is present: RR alone gives true, RR with
	 * Oneway gives false.
	 */
	private static boolean checkOnlyOneType(Method m) {
		boolean rr = m.isAnnotationPresent(GarraToServiceAPI_RR.class);
		boolean broadcast = m.isAnnotationPresent(GarraToServiceAPI_Broadcast.class);
		boolean oneway = m.isAnnotationPresent(GarraToServiceAPI_Oneway.class);
		return ( rr && !broadcast && !oneway ) || ( broadcast && !rr && !oneway ) || ( oneway && !rr && !broadcast );
	}

	/**
	 * Copies path, size limit and methods from the annotation. Encoding keeps WebDef's default of
	 * JSON and XML. A null annotation gives null, which Validator skips.
	 */
	private static WebDef getWebDef(GarraToWebInfo wInfo,String defaultPath) {
		if (wInfo != null) {
			WebDef webDef = new WebDef();
			webDef.setPath(wInfo.path());
			webDef.setMaxContentSize(wInfo.maxContentSize());
			if (webDef.getPath()==null || webDef.getPath().equals("")) {
				webDef.setPath(defaultPath);
			}
			webDef.setMethods(wInfo.methods());
			return webDef;
		} else {
			return null;
		}
	}
}
