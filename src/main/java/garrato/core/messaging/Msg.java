package garrato.core.messaging;

import garrato.core.TypeSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Msg provides common layer to wrap a message for all Messaging Providers
 * 
 */
public final class Msg {
	public static final class StatusCode {
		/**
		 * Negative, so it never collides with the HTTP-style codes that follow.
		 */
		public static final int TIMEOUT = -1;
		public static final int OK = 200;
		public static final int INVALID_INPUT = 400;
		public static final int FORBIDDEN = 403;
		public static final int NOT_FOUND = 404;
		public static final int GENERAL_ERROR = 500;
	}

	// Msg Headers
	public static final String HEADER_API = "api";
	public static final String HEADER_STATUS_CODE = "sc";
	public static final String HEADER_ENCODING = "enc";
	public static final String HEADER_PRINCIPAL = "pn";
	public static final String HEADER_TRACKER_ID = "ti";
	public static final String HEADER_INSTANCE_ID = "ii";

	private byte[] body;
	/**
	 * A message built with the no-argument constructor reports OK until this is changed.
	 */
	private int statusCode = StatusCode.OK;
	private String api;
	private String user;
	private String principal;
	private String replyTo;
	private String correlationId;
	private String trackerId;
	private String instanceId;
	private TypeSerializer.EncodingType encoding;
	private long expiry;
	private Object nativeMsg;
	/**
	 * Neither constructor takes headers, so every new Msg starts with an empty, mutable map.
	 */
	private Map<String, String> headers = new HashMap<>(5);

	public Msg() {
		// default
	}

	/**
	 * body is stored by reference, not copied; headers start empty and nativeMsg starts as null.
	 */
	public Msg(String correlationId, String replyTo, String api, String user,
			int statusCode, TypeSerializer.EncodingType enc, long expiry, String principal,
			String trackerId, String instanceId, byte[] body) {
		this.correlationId = correlationId;
		this.replyTo = replyTo;
		this.body = body;
		this.api = api;
		this.statusCode = statusCode;
		this.user = user;
		this.expiry = expiry;
		this.encoding = enc;
		this.principal = principal;
		this.trackerId = trackerId;
		this.instanceId = instanceId;
	}

	/**
	 * Deep-copies body and headers so edits to the copy do not reach this message; the other
	 * fields are immutable or primitive, except nativeMsg.
	 */
	@Override
	public Object clone() {
		Msg newM = new Msg();
		newM.api = this.api;
		newM.correlationId = this.correlationId;
		newM.encoding = this.encoding;
		newM.expiry = this.expiry;
		// The provider's native message object is shared, not copied.
		newM.nativeMsg = this.nativeMsg;
		newM.replyTo = this.replyTo;
		newM.statusCode = this.statusCode;
		newM.user = this.user;
		newM.principal = this.principal;
		newM.trackerId = this.trackerId;
		newM.instanceId = this.instanceId;
		newM.headers = new HashMap<>(this.headers);

		// A null body stays null in the copy.
		if (this.body != null) {
			newM.body = new byte[this.body.length];
			System.arraycopy(this.body, 0, newM.body, 0, this.body.length);
		}

		return newM;
	}

	/**
	 * @return the principal
	 */
	public String getPrincipal() {
		return principal;
	}

	/**
	 * @param principal
	 *            the principal to set
	 */
	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	/**
	 * @return the expiry
	 */
	public long getExpiry() {
		return expiry;
	}

	/**
	 * @param expiry
	 *            the expiry to set
	 */
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	/**
	 * @return the trackerId
	 */
	public String getTrackerId() {
		return trackerId;
	}

	/**
	 * @param trackerId
	 *            the trackerId to set
	 */
	public void setTrackerId(String trackerId) {
		this.trackerId = trackerId;
	}

	/**
	 * @return the instanceId
	 */
	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * @param instanceId
	 *            the instanceId to set
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * @return the nativeMsg
	 */
	public Object getNativeMsg() {
		return nativeMsg;
	}

	/**
	 * @param nativeMsg
	 *            the nativeMsg to set
	 */
	public void setNativeMsg(Object nativeMsg) {
		this.nativeMsg = nativeMsg;
	}

	/**
	 * @return the encoding
	 */
	public TypeSerializer.EncodingType getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding
	 *            the encoding to set
	 */
	public void setEncoding(TypeSerializer.EncodingType encoding) {
		this.encoding = encoding;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the api
	 */
	public String getApi() {
		return api;
	}

	/**
	 * @param api
	 *            the api to set
	 */
	public void setApi(String api) {
		this.api = api;
	}

	/**
	 * @return the body
	 */
	public byte[] getBody() {
		// Returns the internal array; writes to it change this message.
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * @return the replyTo
	 */
	public String getReplyTo() {
		return replyTo;
	}

	/**
	 * @param replyTo
	 *            the replyTo to set
	 */
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * @return the correlationId
	 */
	public String getCorrelationId() {
		return correlationId;
	}

	/**
	 * @param correlationId
	 *            the correlationId to set
	 */
	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	/**
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		// Returns the live map, so changes the caller makes alter this message's headers.
		return headers;
	}

	/**
	 * @param headers
	 *            the headers to set
	 */
	public void setHeaders(Map<String, String> headers) {
		// Stores the given map itself, so later changes to it show up here, and a null map is kept
		// as null.
		this.headers = headers;
	}
}
