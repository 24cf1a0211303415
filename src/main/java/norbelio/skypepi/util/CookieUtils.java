package norbelio.skypepi.util;

import com.dinaa.ui.UimData;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cookie helper class
 * 
 */
public class CookieUtils {

	private static final Logger logger = LoggerFactory.getLogger(CookieUtils.class);

	/**
	 * Gets the value of a cookie sent with the request.
	 * @param request the request
	 * @param name cookie name
	 * @return the value, or null when the request has no such cookie
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name)) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * Sets a cookie for the whole site; a null value removes it.
	 * @param ud page data whose response gets the cookie
	 * @param name cookie name
	 * @param value cookie value
	 */
	public static void setCookie(UimData ud, String name, String value) {
		try {
			HttpServletResponse response = ud.getResponse();
			Cookie cookie = new Cookie(name, value == null ? "" : value);
			cookie.setPath("/");
			if (value == null) {
				cookie.setMaxAge(0);
			}
			response.addCookie(cookie);
		} catch (Exception e) {
			logger.error(" - setCookie() " + e.fillInStackTrace());
		}
	}
}
