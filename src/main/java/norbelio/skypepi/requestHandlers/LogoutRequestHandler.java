package norbelio.skypepi.requestHandlers;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

/**
 * Signs the user out: clears the session variables of the signed-in user
 * (the language stays) and goes to the home page.
 */
public class LogoutRequestHandler extends WbdRequestHandler {

	private static final Logger logger = LoggerFactory.getLogger(LogoutRequestHandler.class);

	/** Where the user goes after signing out. */
	private static final String HOME_URL = "/ttsvr/home";

	/** The session variables that belong to the signed-in user. */
	private static final DataBlockUtil.SESSION_VARIABLE[] SIGN_IN_VARIABLES = {
			DataBlockUtil.SESSION_VARIABLE.IS_LOGGED,
			DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID,
			DataBlockUtil.SESSION_VARIABLE.SIGN_ON_PARENT,
			DataBlockUtil.SESSION_VARIABLE.IS_PARENT,
			DataBlockUtil.SESSION_VARIABLE.FIRSTTIME_LOGGED,
			DataBlockUtil.SESSION_VARIABLE.PERSON,
			DataBlockUtil.SESSION_VARIABLE.FORUM_LINK,
			DataBlockUtil.SESSION_VARIABLE.COC_ACCEPTED,
			DataBlockUtil.SESSION_VARIABLE.ENROLMENTS,
			DataBlockUtil.SESSION_VARIABLE.ENROLMENT_AMOUNT,
			DataBlockUtil.SESSION_VARIABLE.STREAM_ID
	};

	/**
	 * Sign the user out: remove the sign-in session variables (not LANGUAGE).
	 * 
	 * @param request the current request
	 */
	public static void logout(HttpServletRequest request) {
		if (request.getSession(false) == null) {
			return;
		}
		for (DataBlockUtil.SESSION_VARIABLE var : SIGN_IN_VARIABLES) {
			WebUtil.removeAttribute(request, var);
		}
		logger.debug("logout() done");
	}

	/**
	 * Sign out and go to the home page.
	 */
	@Override
	public boolean handler(UimHelper uh, String widgetId, String method)
			throws UiModuleException, ServletException, IOException {
		logout(uh.getRequest());
		uh.getResponse().sendRedirect(HOME_URL);
		return true;
	}
}
