package norbelio.skypepi.util;

import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;

/**
 * Web request and session helper class
 * 
 */
public class WebUtil {
	public static final Logger logger = LoggerFactory.getLogger(WebUtil.class);

	/*** A common helper functions are there to get a Servlet param values. */
	public static String getParam(HttpServletRequest req, String param,
			String defaultValue) throws UnsupportedEncodingException {

		String value = req.getParameter(param);
		if (value != null)
			value = value.trim();
		// A missing or whitespace-only parameter gives defaultValue. Otherwise the trimmed value
		// is returned.
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}
	
	
	public static void setAttribute(HttpServletRequest req,
			DataBlockUtil.SESSION_VARIABLE var, Object paramValue) {
		try{
			String paramName = var.getName();
			req.getSession().setAttribute(paramName, paramValue);
		}catch (Exception ex) {
			logger.error(ex.getMessage());
		}
	}

	public static void removeAttribute(HttpServletRequest req, DataBlockUtil.SESSION_VARIABLE var) {
		try{
			String param = var.getName();		
			req.getSession().removeAttribute(param);	
		}catch (Exception ex) {
			logger.error(ex.getMessage());
		}
	}
	/**
	 * When defaultValue is an Integer, the stored value is converted through its text, so a stored
	 * "5" gives 5. Other types are cast unchecked. Any failure here returns defaultValue.
	 */
	public static <T>T getAttributes(HttpServletRequest req,
			DataBlockUtil.SESSION_VARIABLE var, T defaultValue) {
		try{			
			            
			String param = var.getName();
			Object obj = req.getSession().getAttribute(param);
			if(obj == null) {
				return defaultValue;
			}
			if(defaultValue instanceof Integer) {
				return (T) Integer.valueOf(obj.toString());
			}else {
				return (T) obj;
			
			}		
		}catch (Exception ex) {
			ex.printStackTrace();
			return defaultValue;
		}
	}
	/**
	 * ud is either a UimData that is also a JspHelper, or a UimHelper. When the first casts fail,
	 * the UimHelper path is used.
	 */
	public static AltLang getAltLang(Object ud) {
		HttpServletRequest request = null;
		XpcSecurity security = null;
		try {
			security = ((UimData) ud).getCredentials();
			request = ((JspHelper) ud).getRequest();
		} catch (Exception e) {
			security = ((UimHelper) ud).getCredentials();
			request = ((UimHelper) ud).getRequest();
		}
		// The session language, or "" when none is stored, is set before getLang so the result
		// follows the session.
		security.setUserPreference("language", getAttributes(request,DataBlockUtil.SESSION_VARIABLE.LANGUAGE,""));
		AltLang altLang = security.getLang();
		return altLang;
	}

	/**
	 * A redirect target of this site: a path, absolute or relative, with no scheme and no host.
	 * 
	 * @param url the requested target
	 * @param fallback what to go to instead of any other target
	 * @return url when it stays on this site, else fallback
	 */
	public static String localUrl(String url, String fallback) {
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null && uri.getRawAuthority() == null && !url.startsWith("//")) {
				return url;
			}
		} catch (Exception e) {
			logger.debug("localUrl() " + e.getMessage());
		}
		return fallback;
	}
}
