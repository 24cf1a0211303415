/*
 * Asks the remote credentials-email service to act on a posted email address. It replies with
 * plain text: "success~" plus the address passed through XData.htmlString, or "failed~" plus a
 * message. The posted address is also stored in the session.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.data.XData;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import norbelio.misc.TtConfig;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

public class ForgotPasswordRequestHandler extends WbdRequestHandler {

    @Override
    public boolean handler(UimHelper uh, String widgetId, String method)
            throws UiModuleException, ServletException, IOException {

        String data = "";
        HttpServletRequest req = uh.getRequest();
        HttpServletResponse res = uh.getResponse();

        String navPointId = WebUtil.getParam(req, "navpointId", "");
        String emailAddress = WebUtil.getParam(req,
                "emailAddress-forgotPassword", "");

        String message = "";
        try {
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            Xpc xpc = new Xpc(xpcSecurity);

            xpc.start("pepi.ws.emailLoginCredentials",
                    "EmailLoginCredentialsEmailAddress");
            xpc.attrib("emailAddress", XData.htmlString(emailAddress));

            XData xod = xpc.run();
            data = xod.getText("//data");

            // A non-blank //data element in the reply marks failure, and the reply's //Message
            // text is sent back; a blank one is treated as success.
            if (!"".equals(data.trim())) {
                message = xod.getText("//Message");
                data = "failed~" + message;
            } else {
                data = "success~" + XData.htmlString(emailAddress);
            }

        } catch (Exception e) {
            e.printStackTrace();
            data = "failed~Your request could not be sent";
        }

        // Runs after the try/catch, so the address is kept in the session whether or not the
        // request succeeded.
        req.getSession().setAttribute("emailAddress", emailAddress);

        res.setContentType("text/html");
        res.getWriter().print(data);
        res.getWriter().flush();
        res.getWriter().close();

        return true;
    }

}
