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
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

/**
 * Signs a user in with the PEPi sign-on token service.
 * <p>
 * Parameters: <code>username</code>, <code>password</code> and, optionally,
 * <code>target</code> (the URL to go to after signing in). On success the
 * session gets a new id, the sign-in session variables are set and the user is
 * sent to <code>target</code> (home when it is not a page of this site), or
 * <code>SUCCESS</code> is written; on failure the user stays signed out and
 * <code>failed~&lt;message&gt;</code> is written.
 */
public class LoginRequestHandler extends WbdRequestHandler {

	private static final Logger logger = LoggerFactory.getLogger(LoginRequestHandler.class);

	/**
	 * Sign the user in.
	 */
	@Override
	public boolean handler(UimHelper uh, String widgetId, String method)
			throws UiModuleException, ServletException, IOException {

		HttpServletRequest req = uh.getRequest();
		HttpServletResponse res = uh.getResponse();

		String username = WebUtil.getParam(req, "username", "");
		// A missing password becomes "". It is passed on exactly as sent.
		String password = req.getParameter("password") == null ? "" : req.getParameter("password");
		String target = WebUtil.getParam(req, "target", "");

		// Whatever happens, no earlier sign-in survives this request
		LogoutRequestHandler.logout(req);

		String message = "";
		try {
			// The internal account calls the token service. The user's name and password go only
			// as attributes of the request.
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
					TtConfig.getInternalLoginName(),
					TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getSignOnToken", "GetSignOnToken");
			xpc.attrib("username", username);
			xpc.attrib("password", password);
			XData token = xpc.run();

			// Any other root type is a refusal. Its Message text becomes the reply, or a general
			// message if it has none.
			if ("SignOnToken".equals(token.getRootType())) {
				// parseInt sends a non-numeric PersonID to the catch below. The round trip also
				// normalises the text, e.g. "0042" becomes "42".
				String parentId = String.valueOf(Integer.parseInt(token.getText("/SignOnToken/@PersonID")));
				// Only "true", in any case, makes a parent. A missing attribute gives false.
				boolean isParent = Boolean.parseBoolean(token.getText("/SignOnToken/@IsParent"));
				// signOnId is the person being viewed. A parent with no children views themself.
				String signOnId = parentId;
				if (isParent) {
					String childId = getFirstChildId(xpcSecurity, parentId);
					if (!"".equals(childId)) {
						signOnId = childId;
					}
				}

				FetchPerson person = new FetchPerson();
				// The stored person is always the signed-in account, not the child being viewed. A
				// failed fetch leaves it empty, but sign-in still goes ahead.
				person.fetchPerson(Integer.parseInt(parentId), "");

				// A session id known before the sign-in must not become a signed-in one
				if (req.getSession(false) != null) {
					req.changeSessionId();
				}
				WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_PARENT, parentId);
				WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, signOnId);
				WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.IS_PARENT, Boolean.valueOf(isParent));
				WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.PERSON, person);
				WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.FIRSTTIME_LOGGED, "true");
				WebUtil.setAttribute(req, DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "true");
				logger.info("Signed in person " + parentId + " (viewing " + signOnId + ")");
			} else {
				message = token.getText("//Message");
				if ("".equals(message)) {
					logger.error(" - handler() no sign-on token: " + token);
					message = "Sign-in is not available at the moment";
				}
			}
		} catch (Exception e) {
			logger.error(" - handler() " + e.fillInStackTrace());
			message = "Sign-in is not available at the moment";
		}

		// A redirect happens only on success with a target. /ttsvr/home is the fallback handed to
		// localUrl.
		if ("".equals(message) && !"".equals(target)) {
			res.sendRedirect(WebUtil.localUrl(target, "/ttsvr/home"));
			return true;
		}
		res.setContentType("text/html");
		PrintWriter writer = res.getWriter();
		// The reply is exactly "SUCCESS" or "failed~" followed by the message.
		writer.print("".equals(message) ? "SUCCESS" : "failed~" + message);
		writer.flush();
		writer.close();
		return true;
	}

	/**
	 * The ID of the parent's first child, "" if there is none.
	 */
	private String getFirstChildId(XpcSecurity xpcSecurity, String parentId) throws Exception {
		Xpc xpc = new Xpc(xpcSecurity);
		xpc.start("pepi.ws.getParentChildRelations", "getParentChildRelations");
		xpc.attrib("parentID", parentId);
		// Only the first Child in document order is used. The caller reads "" as "no child".
		return xpc.run().getText("//Child/@ID");
	}
}
