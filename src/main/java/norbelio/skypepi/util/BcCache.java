package norbelio.skypepi.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of the portal settings, loaded once from the classpath resource
 * <code>/skypepi.properties</code>.
 * <p>
 * Secret values (user names and passwords of the web services and the
 * report server) are stored Base64 encoded and read with
 * {@link #getDecryptedProperty(String)}.
 */
public class BcCache {

	private static final Logger logger = LoggerFactory.getLogger(BcCache.class);

	private static final String RESOURCE = "/skypepi.properties";

	private static Properties properties = null;

	/**
	 * Loads the settings, unless they have been loaded already.
	 */
	public static synchronized void initialiseIfNecessary() {
		if (properties != null) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = BcCache.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				logger.error(" - initialiseIfNecessary() " + RESOURCE + " not found on the classpath");
			} else {
				props.load(in);
			}
		} catch (Exception e) {
			logger.error(" - initialiseIfNecessary() " + e.fillInStackTrace());
		}
		properties = props;
	}

	/**
	 * Gets a setting.
	 * @param name setting name
	 * @return the value, or null when not set
	 */
	public static String getProperty(String name) {
		initialiseIfNecessary();
		String value = properties.getProperty(name);
		return value == null ? null : value.trim();
	}

	/**
	 * Gets a setting stored Base64 encoded, decoded.
	 * @param name setting name
	 * @return the decoded value, or null when not set
	 */
	public static String getDecryptedProperty(String name) {
		String value = getProperty(name);
		return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
