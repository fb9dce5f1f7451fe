/*
 * Loads garrato.properties from the class path once, eagerly when the class is set up, into one
 * shared Properties object. A missing or unreadable file is logged and leaves the properties
 * empty, so getProperty then returns null for every key.
 */
package garrato.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarraToPropertiesLoader {

    final static Logger LOG = LoggerFactory.getLogger("GarraToPropertiesLoader");

    private String filename = "garrato.properties";
    /**
     * Built at class setup, so the file is read before the first getInstance call returns.
     */
    private static GarraToPropertiesLoader instance = new GarraToPropertiesLoader();
    private Properties prop = new Properties();

    public static GarraToPropertiesLoader getInstance() {
        return instance;
    }

    private GarraToPropertiesLoader() {
        InputStream input = null;
        try {
            input = GarraToPropertiesLoader.class.getClassLoader().getResourceAsStream(filename);
            if (input == null) {
                LOG.warn("Unable to load " + filename);
                // Returning here still runs the finally block, which skips closing because input
                // is null.
                return;
            }
            // load the properties file from the class path
            prop.load(input);
        } catch (IOException ex) {
            LOG.warn("Unable to load " + filename, ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.warn("Could not close " + filename, e);
                } finally {
                    IOUtils.closeQuietly(input);
                }
            }
        }
    }

    public String getProperty(String key) {
        return prop.getProperty(key);
    }

    /**
     * Returns the live object, so a change made by one caller is seen by all.
     */
    public Properties getProperties() {
        return prop;
    }
}
