// Stand-in for the page framework (norbelio.misc): the internal system user's login.
package norbelio.misc;

/**
 * Framework configuration: the internal login the project's XPC calls use.
 */
public class TtConfig {

	private static final String INTERNAL_LOGIN_NAME = "skypepi.internal";
	private static final String INTERNAL_LOGIN_PASSWORD = "skypepi.internal.pw";

	private TtConfig() {
	}

	/**
	 * @return the internal system user's name
	 */
	public static String getInternalLoginName() {
		return INTERNAL_LOGIN_NAME;
	}

	/**
	 * @return the internal system user's password
	 */
	public static String getInternalLoginPassword() {
		return INTERNAL_LOGIN_PASSWORD;
	}
}
