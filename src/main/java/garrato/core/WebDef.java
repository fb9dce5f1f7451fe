/*
 * Holds the web settings for a service or API: path, allowed HTTP methods, maximum content size
 * and accepted encodings. ServiceDef fills it from GarraToWebInfo, and Validator checks the path
 * characters and each encoding.
 */
package garrato.core;

public final class WebDef {
	/**
	 * Defaults to both JSON and XML. ServiceDef never calls setEncoding, so definitions built from
	 * annotations keep both.
	 */
	private TypeSerializer.EncodingType[] encoding = new TypeSerializer.EncodingType[]{TypeSerializer.EncodingType.JSON,TypeSerializer.EncodingType.XML};
	private WebMethod[] methods;
	private String path;
	private int maxContentSize;

	public TypeSerializer.EncodingType[] getEncoding() {
		return encoding;
	}
	public int getMaxContentSize() {
		return maxContentSize;
	}

	public void setMaxContentSize(int maxContentSize) {
		this.maxContentSize = maxContentSize;
	}
	public void setEncoding(TypeSerializer.EncodingType[] encoding) {
		this.encoding = encoding;
	}
	public WebMethod[] getMethods() {
		return methods;
	}
	public void setMethods(WebMethod[] methods) {
		this.methods = methods;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public enum WebMethod {
		GET,POST,PUT,HEAD,DELETE
	}
}
