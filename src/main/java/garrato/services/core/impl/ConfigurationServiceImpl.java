/*
 * Serves the Configuration APIs from per-context Properties that are loaded from disk on first use
 * and cached in memory. Writes update the cached Properties and then store the whole context file
 * again. Encrypted values are AES-GCM ciphertexts, keyed from a passphrase that comes with each
 * request, and stored as Base64 text beside plain ones. Every API checks its input with invalid
 * first, then answers once through the handler, with INVALID_INPUT or GENERAL_ERROR on failure.
 */
package garrato.services.core.impl;

import garrato.core.GarraToConstants;
import garrato.core.TypedResponseHandler;
import garrato.core.VoidHolder;
import garrato.core.messaging.Msg;
import garrato.services.core.Configuration;
import garrato.services.core.ConfigurationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Configuration core service: name value pairs per context, each context kept in its own
 * .properties file in the folder of -Dgarrato.configDir.
 */
public final class ConfigurationServiceImpl extends ConfigurationService {
	private static final Logger LOG = LoggerFactory.getLogger(ConfigurationServiceImpl.class);
	/**
	 * Length of the random GCM nonce placed at the start of every stored encrypted value.
	 */
	private static final int IV_LENGTH = 12;
	private final File folder = new File(System.getProperty("garrato.configDir", "garrato-config"));
	/**
	 * Cache of loaded contexts; once loaded, a context is not reread from disk, so outside edits
	 * to its file are not seen.
	 */
	private final Map<String, Properties> contexts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public ConfigurationServiceImpl() {
		super(GarraToConstants.CONFIG_SERVICE);
	}

	private File file(String context) throws IOException {
		File f = new File(folder, context + ".properties");
		// Comparing canonical paths keeps the file inside the folder: a context such as "../other"
		// resolves outside it and is refused.
		if (!f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			throw new IOException("Context " + context + " is outside " + folder);
		}
		return f;
	}

	/**
	 * A context with no file yet is cached empty, and the first update creates its file.
	 */
	private synchronized Properties context(String context) throws IOException {
		Properties p = contexts.get(context);
		if (p == null) {
			p = new Properties();
			if (file(context).exists()) {
				try (InputStream in = new FileInputStream(file(context))) {
					p.load(in);
				}
			}
			contexts.put(context, p);
		}
		return p;
	}

	/**
	 * The whole context is rewritten, not only the changed names; mkdirs runs first so the folder
	 * exists on the first write.
	 */
	private synchronized void update(Configuration.CoreProperties props, boolean encrypted) throws Exception {
		Properties p = context(props.getContext());
		for (Configuration.CoreProperty cp : props.getProperties()) {
			p.setProperty(cp.getPropName(), encrypted ? encrypt(props.getEncryptionKey(), cp.getPropValue()) : cp.getPropValue());
		}
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(file(props.getContext()))) {
			p.store(out, props.getContext());
		}
	}

	/**
	 * The single-name APIs use only the first property of the request; any others are ignored.
	 */
	private String firstName(Configuration.CoreProperties props) {
		return props.getProperties().isEmpty() ? null : props.getProperties().get(0).getPropName();
	}

	private boolean invalid(Configuration.CoreProperties props, boolean named, boolean keyed, TypedResponseHandler<?> handler) {
		// Checks run in order context, name, key, and only the first missing item is reported; on
		// true the handler has already been given the error, so the caller only returns.
		String missing = props == null || props.getContext() == null ? "context"
				: named && firstName(props) == null ? "property name"
				: keyed && props.getEncryptionKey() == null ? "encryption key" : null;
		if (missing != null) {
			handler.handleError(Msg.StatusCode.INVALID_INPUT, "Missing " + missing);
		}
		return missing != null;
	}

	private static SecretKeySpec key(String key) throws GeneralSecurityException {
		// Hashing the passphrase with SHA-256 gives 32 bytes, so the AES key is always 256 bits
		// whatever the passphrase length.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}

	private String encrypt(String key, String value) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, key(key), new GCMParameterSpec(128, iv));
		// GCM appends a 16-byte tag, so a 3-byte value gives 19 bytes, plus the 12-byte nonce
		// makes 31, which Base64 writes as 44 characters.
		byte[] encrypted = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
	}

	private static String decrypt(String key, String stored) throws GeneralSecurityException {
		byte[] all = Base64.getDecoder().decode(stored);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		// The first 12 decoded bytes are the nonce and the rest is ciphertext with tag; a wrong
		// key fails the tag check with a GeneralSecurityException.
		c.init(Cipher.DECRYPT_MODE, key(key), new GCMParameterSpec(128, all, 0, IV_LENGTH));
		return new String(c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	@Override
	public void getProperties(String request, TypedResponseHandler<Configuration.CoreProperties> handler) {
		// The request is the context name itself.
		if (request == null) {
			handler.handleError(Msg.StatusCode.INVALID_INPUT, "Missing context");
			return;
		}
		try {
			Configuration.CoreProperties result = new Configuration.CoreProperties(request);
			for (Map.Entry<Object, Object> e : context(request).entrySet()) {
				Configuration.CoreProperty cp = new Configuration.CoreProperty();
				cp.setPropName((String) e.getKey());
				// Values are returned as stored, so encrypted ones come back as their Base64 text.
				cp.setPropValue((String) e.getValue());
				result.addProperty(cp);
			}
			handler.handleResponse(result);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void containsKey(Configuration.CoreProperties request, TypedResponseHandler<Boolean> handler) {
		if (invalid(request, true, false, handler)) {
			return;
		}
		try {
			handler.handleResponse(context(request.getContext()).containsKey(firstName(request)));
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void updateProperties(Configuration.CoreProperties request, TypedResponseHandler<VoidHolder> handler) {
		if (invalid(request, false, false, handler)) {
			return;
		}
		try {
			update(request, false);
			// The void APIs answer with null once the file is written.
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void getEncryptedPropertyValue(Configuration.CoreProperties request, TypedResponseHandler<String> handler) {
		if (invalid(request, true, true, handler)) {
			return;
		}
		try {
			String stored = context(request.getContext()).getProperty(firstName(request));
			// A missing property is answered with null, not an error.
			handler.handleResponse(stored == null ? null : decrypt(request.getEncryptionKey(), stored));
		} catch (GeneralSecurityException e) {
			// Decryption failures are reported as bad input rather than logged; a value that is
			// not valid Base64 instead reaches the general handler below.
			handler.handleError(Msg.StatusCode.INVALID_INPUT, "Unable to decrypt " + firstName(request) + " with that key");
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void updateEncryptedProperties(Configuration.CoreProperties request, TypedResponseHandler<VoidHolder> handler) {
		if (invalid(request, false, true, handler)) {
			return;
		}
		try {
			update(request, true);
			handler.handleResponse(null);
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}

	@Override
	public void getPropertyValue(Configuration.CoreProperties request, TypedResponseHandler<String> handler) {
		if (invalid(request, true, false, handler)) {
			return;
		}
		try {
			// Returns the stored text without decrypting it.
			handler.handleResponse(context(request.getContext()).getProperty(firstName(request)));
		} catch (Exception e) {
			LOG.error("", e);
			handler.handleError(Msg.StatusCode.GENERAL_ERROR, e.getMessage());
		}
	}
}
