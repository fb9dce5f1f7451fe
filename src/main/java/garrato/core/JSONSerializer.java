/*
 * Converts objects to and from JSON bytes, strings and streams through one static Jackson
 * ObjectMapper configured once at class load, so every instance and every static helper shares the
 * same settings.
 */
package garrato.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON Serializer. It is built on the awesome Jackson Mapper.
 * 
 *
 */
public class JSONSerializer implements TypeSerializer {
	private static final Logger LOG = LoggerFactory.getLogger(JSONSerializer.class);
	protected static final ObjectMapper mapper = new ObjectMapper();
	static {
		// Fields of any visibility are read and written, so types need no getters or setters.
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		// Unknown JSON properties are ignored, and objects with no properties serialize as an
		// empty object instead of failing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		// JAXB annotations are consulted first, with Jackson's own annotations as the fallback.
		mapper.setAnnotationIntrospector(AnnotationIntrospector.pair(
				new JaxbAnnotationIntrospector(TypeFactory.defaultInstance()), new JacksonAnnotationIntrospector()));
	}
	
	@Override
	public byte[] serialize(Object o) {
		try {
			return mapper.writeValueAsBytes(o);
		} catch (JsonProcessingException e) {
			LOG.error("Failed to write bytes value...", e);
			// Write failures are logged and rethrown unchecked because serialize declares no
			// checked exceptions.
			throw new RuntimeException("Unexpected system error.", e);
		}
	}

	@Override
	public <E> E deserialize(byte[] b, Class<E> type) {
		try {
			// Any parse or mapping failure is wrapped in a RuntimeException; the proxy's response
			// handler turns that into a GENERAL_ERROR.
			return mapper.readValue(b, type);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void toJson(OutputStream out, Object target) throws IOException {
		mapper.writeValue(out, target);
	}

	public static String toString(Object target) throws JsonProcessingException {
		return mapper.writeValueAsString(target);
	}
	
	public static <T> T parseJson(InputStream in, Class<T> t)  throws IOException  {
		return mapper.readValue(in, t);
	}

	
	public static <T> T fromString(String str, Class<T> t) throws IOException {
		return mapper.readValue(str, t);
	}


	public <T> T readFirst(OutputStream out, Class<T> t) {
		throw new UnsupportedOperationException();
	}

}
