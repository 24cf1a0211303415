/*
 * Readies a login page. It first logs out any earlier login through LogoutRequestHandler, then
 * records the AltLang, then stores the request's Origin header in the session as ORIGIN_URL.
 * preFetch returns null.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.requestHandlers.LogoutRequestHandler;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class LoginProductionHelper extends WbdProductionHelper {
	
	static Logger logger = LoggerFactory.getLogger(LoginProductionHelper.class);
	private AltLang altLang = null;
	
	public LoginProductionHelper(Properties prop) {
		super(prop);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		
		// Log out any previous logins
		LogoutRequestHandler.logout(request);
		altLang = WebUtil.getAltLang(ud);
		
		//Set the origin URL
		String origin = request.getHeader("origin");
		// The servlet API returns null for an absent header, so the stored origin URL can be null.
		WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.ORIGIN_URL, origin);
		
		return null;
	}

	public AltLang getAltLang() {
		return altLang;
	}

}
