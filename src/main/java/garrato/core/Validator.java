/*
 * Checks a ServiceDef in a fixed order: name, version, web settings, then APIs. It throws
 * IllegalArgumentException at the first failure, so later checks never run on an invalid
 * definition.
 */
package garrato.core;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class Validator {
	public static final void validate(ServiceDef def) {
		validateName(def);
		validateVersion(def);
		validateWebDef(def);
		validateAPIs(def);
	}
	
	private static void validateWebDef(ServiceDef def) {
		if (def.getWebDef() != null) {
			if (def.getWebDef().getPath() == null) {
				throw new IllegalArgumentException("Invalid WebDef path "+def.getServiceName());
			}
			// The path may contain only letters, digits, spaces and slashes: "orders/v1" passes,
			// while "orders-v1" fails on the hyphen.
			if (!isAlphaNumeric(def.getWebDef().getPath())) {
				throw new IllegalArgumentException("Invalid WebDef path "+def.getWebDef().getPath());
			}
			if (def.getWebDef() != null) {
				for (TypeSerializer.EncodingType t : def.getWebDef().getEncoding()) {
					validateEncoding(t);
				}
			}
		}
	}
	/**
	 * The pattern matches any string holding at least one disallowed character. Negating find
	 * therefore returns true only when every character is allowed.
	 */
	private static boolean isAlphaNumeric(String s) {
		Pattern p = Pattern.compile("^.*[^a-zA-Z0-9 /].*$");
		if (s==null) {
			return false;
		}
		return !p.matcher(s).find();
	}
	
	private static void validateName(ServiceDef def) {
		if (def.getServiceName()==null || def.getServiceName().trim().equals("")) {
			throw new IllegalArgumentException("Invalid Service Name");
		}
	}
	private static void validateVersion(ServiceDef def) {
		// The version must be 1 or more, so 0 and negative values are rejected.
		if (def.getServiceVersion()<1) {
			throw new IllegalArgumentException("Invalid Version number "+def.getServiceVersion());
		}
	}
	private static void validateEncoding(TypeSerializer.EncodingType t) {
		switch (t) {
			case JSON: break;
			case XML: break;
			default: throw new IllegalArgumentException("Invalid Serializer "+t);
		}
	}
	/**
	 * Public, so it can run on its own as well as through validate. At least one API is required.
	 */
	public static void validateAPIs(ServiceDef sDef) {
		if (sDef.getApis().size() == 0) {
			throw new IllegalArgumentException("No APIs defined "+sDef.getServiceName());
		}
		Set<String> unique = new HashSet<String>();
		for (APIDef def : sDef.getApis()) {
			if (def.getName()==null) {
				throw new IllegalArgumentException("Service: "+sDef.getServiceName()+" api is missing a name");
			}
			// Names are lowercased before going into the set, so "Get" and "get" count as
			// duplicates.
			if (unique.contains(def.getName().toLowerCase())) {
				throw new IllegalArgumentException("Service: "+sDef.getServiceName()+" Duplicate (case insensitive) API "+def.getName());
			}
			unique.add(def.getName().toLowerCase());
			if (def.getName()==null || def.getName().trim().equals("")) {
				throw new IllegalArgumentException("Service: "+sDef.getServiceName()+" Invalid API Name");
			}
			if (def.getInputType() == null) {
				throw new IllegalArgumentException("Service: "+sDef.getServiceName()+" Invalid input type for API "+def.getName());
			}
			// BROADCAST and ONEWAY must have no output type. Every other type, RR and RR_SESSION
			// among them, must have one.
			if (def.getApiType() == APIDef.APIType.BROADCAST || def.getApiType() == APIDef.APIType.ONEWAY) {
				if (def.getOutputType()!=null) {
					throw new IllegalArgumentException("Service: "+sDef.getServiceName()+" Invalid output type for broadcast Service API "+def.getName());
				}
			}  else {
				if (def.getOutputType() == null) {
					throw new IllegalArgumentException("Service: "+sDef.getServiceName()+" Invalid output type for Service API "+def.getName());
				}
			}
		}
	}
	/**
	 * Built in the static initializer: String, Integer, int and both void types.
	 */
	private static Set<Class<?>> primitives = new HashSet<Class<?>>();
	static {
		primitives.add(String.class);
		primitives.add(Integer.class);
		primitives.add(Integer.TYPE);
		primitives.add(Void.class);
		primitives.add(void.class);
	}
}
