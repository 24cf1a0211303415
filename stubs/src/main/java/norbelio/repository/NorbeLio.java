// Stand-in for the page framework (norbelio.repository): where the published web applications live on disk.
package norbelio.repository;

import java.io.File;

/**
 * Locations of the published web applications. Files under
 * {@code getWebappsDir() + "/ttsvr/skypepi/documents/"} are served at {@code /ttsvr/skypepi/documents/}.
 */
public class NorbeLio {

	/** System property naming the webapps directory. */
	private static final String WEBAPPS_DIR_PROPERTY = "skypepi.webapps";

	private NorbeLio() {
	}

	/**
	 * @return system property {@code skypepi.webapps}, default {@code <java.io.tmpdir>/skypepi-webapps}
	 */
	public static String getWebappsDir() {
		String dir = System.getProperty(WEBAPPS_DIR_PROPERTY);
		if (dir == null || dir.trim().isEmpty()) {
			dir = new File(System.getProperty("java.io.tmpdir"), "skypepi-webapps").getPath();
		}
		return dir;
	}

	/**
	 * @return the web application's path, {@code "/ttsvr"}
	 */
	public static String getWebapp() {
		return "/ttsvr";
	}
}
