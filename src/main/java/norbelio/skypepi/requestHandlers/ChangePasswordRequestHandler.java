/*
 * Changes the signed-in person's user name and password. It checks the session and the form, asks
 * the pepi.ws.generalMethod service through Xpc to update that person's account, and replies in
 * plain text with SUCCESS or with failed~ plus the first problem found.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.data.XData;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

/**
 * Changes the user name and password of the signed-in account.
 * <p>
 * Parameters: <code>userName</code>, <code>password</code>,
 * <code>confirmPassword</code>. Writes <code>SUCCESS</code> or
 * <code>failed~&lt;message&gt;</code>.
 */
public class ChangePasswordRequestHandler extends WbdRequestHandler {

	private static final Logger logger = LoggerFactory.getLogger(ChangePasswordRequestHandler.class);

	/**
	 * Update the signed-in account through pepi.ws.generalMethod/updateAccount.
	 */
	@Override
	public boolean handler(UimHelper uh, String widgetId, String method)
			throws UiModuleException, ServletException, IOException {

		HttpServletRequest req = uh.getRequest();
		HttpServletResponse res = uh.getResponse();

		String userName = WebUtil.getParam(req, "userName", "");
		String password = req.getParameter("password") == null ? "" : req.getParameter("password");
		String confirmPassword = req.getParameter("confirmPassword") == null ? "" : req.getParameter("confirmPassword");
		// The defaults make a request that has no session values fail the sign-in check below:
		// "false" for IS_LOGGED and "0" for the person.
		String isLogged = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "false");
		String personId = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_PARENT, "0");

		String message = "";
		if (!"true".equals(isLogged) || "0".equals(personId)) {
			message = "Please sign in first";
		} else if ("".equals(userName) || "".equals(password)) {
			message = "Please enter a user name and a password";
		} else if (!password.equals(confirmPassword)) {
			message = "The passwords do not match";
		} else {
			try {
				// The update runs under the internal login from TtConfig, not under the user, so
				// only the session's personId decides which account changes.
				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
						TtConfig.getInternalLoginName(),
						TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.generalMethod", "updateAccount");
				xpc.attrib("personId", personId);
				xpc.attrib("userName", userName);
				xpc.attrib("password", password);
				XData output = xpc.run();

				// Any root other than response counts as a failure: the whole output is logged and
				// the reply carries a generic message.
				if (!"response".equals(output.getRootType())) {
					logger.error(" - handler() updateAccount failed: " + output);
					message = "The password could not be changed";
				} else {
					// The service's message decides the result: an empty text gives SUCCESS, and
					// any other text is passed on after failed~.
					message = output.getText("//message");
				}
			} catch (Exception e) {
				logger.error(" - handler() " + e.fillInStackTrace());
				message = "The password could not be changed";
			}
		}

		res.setContentType("text/html");
		PrintWriter writer = res.getWriter();
		writer.print("".equals(message) ? "SUCCESS" : "failed~" + message);
		writer.flush();
		writer.close();
		return true;
	}
}
