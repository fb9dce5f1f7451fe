package garrato.core.messaging;

import garrato.core.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers a Msg travels with: its own headers and its Msg.HEADER_* fields.
 * Shared by the messaging providers, to write them on the wire and read them back.
 * 
 */
public final class MsgHeaders {
	private MsgHeaders() {
	}

	/**
	 * @param m - message
	 * @return the headers of m, with the HEADER_* fields that are set
	 */
	public static Map<String, String> of(Msg m) {
		Map<String, String> h = new HashMap<>(m.getHeaders());
		h.put(Msg.HEADER_STATUS_CODE, String.valueOf(m.getStatusCode()));
		put(h, Msg.HEADER_API, m.getApi());
		put(h, Msg.HEADER_ENCODING, m.getEncoding() == null ? null : m.getEncoding().name());
		put(h, Msg.HEADER_PRINCIPAL, m.getPrincipal());
		put(h, Msg.HEADER_TRACKER_ID, m.getTrackerId());
		put(h, Msg.HEADER_INSTANCE_ID, m.getInstanceId());
		return h;
	}

	/**
	 * Sets the HEADER_* fields of m, and its other headers, from h
	 * @param m - message
	 * @param h - headers read from the wire
	 */
	public static void set(Msg m, Map<String, ?> h) {
		for (Map.Entry<String, ?> e : h.entrySet()) {
			String value = e.getValue() == null ? null : e.getValue().toString();
			switch (e.getKey()) {
				case Msg.HEADER_STATUS_CODE: m.setStatusCode(Integer.parseInt(value)); break;
				case Msg.HEADER_API: m.setApi(value); break;
				case Msg.HEADER_ENCODING: m.setEncoding(TypeSerializer.EncodingType.valueOf(value)); break;
				case Msg.HEADER_PRINCIPAL: m.setPrincipal(value); break;
				case Msg.HEADER_TRACKER_ID: m.setTrackerId(value); break;
				case Msg.HEADER_INSTANCE_ID: m.setInstanceId(value); break;
				default: m.getHeaders().put(e.getKey(), value);
			}
		}
	}

	private static void put(Map<String, String> h, String name, String value) {
		if (value != null) {
			h.put(name, value);
		}
	}
}
