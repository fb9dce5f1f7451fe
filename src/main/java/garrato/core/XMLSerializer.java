/*
 * Serializes to and from XML using Jackson's XmlMapper. Each instance owns one mapper, set in the
 * constructor to ignore unknown properties on read. Failures surface as a RuntimeException
 * wrapping the cause, and only serialize logs the error first.
 */
package garrato.core;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLSerializer implements TypeSerializer {
	static final Logger LOG = LoggerFactory.getLogger("XMLSerializer");
	XmlMapper mapper = new XmlMapper();
	public XMLSerializer() {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public byte[] serialize(Object o) {
			try {
				return mapper.writeValueAsBytes(o);
			} catch (JsonProcessingException e) {
				LOG.error("Error during serialize",e);
				throw new RuntimeException(e);
			}
	}

	@Override
	public <E> E deserialize(byte[] b, Class<E> type) {
		try {
			return mapper.readValue(b, type);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
