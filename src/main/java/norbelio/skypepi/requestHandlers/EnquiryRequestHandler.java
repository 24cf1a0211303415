/*
 * Saves a web enquiry about a course and stream, first creating a person record when no one is
 * signed on. The handler reads the form fields; if the session gives no sign-on id, it creates the
 * person and then a home phone and an email that point to the new id. It then saves the enquiry
 * against that id. Each save logs in with the internal account, fetches a template record, sets
 * its values, sends its data to a persist service and treats a reply rooted in "failed" as an
 * error. The reply is plain text, or a redirect when the target page passes isLocalTarget.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.Person;
import norbelio.skypepi.bean.PhoneNumber;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

public class EnquiryRequestHandler extends WbdRequestHandler {

    private static final Logger logger = LoggerFactory
            .getLogger(EnquiryRequestHandler.class);

    @Override
    public boolean handler(UimHelper uh, String widgetId, String method)
            throws UiModuleException, ServletException, IOException {

        HttpServletRequest req = uh.getRequest();
        HttpServletResponse res = uh.getResponse();

        try {
            // The signed-on id from the session, with "0" as the default; "0" triggers creation of
            // a new person below.
            String PersonId = WebUtil.getAttributes(req,
                    DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, "0");
            String firstName = WebUtil.getParam(req, "firstname-enquiry", "");
            String lastName = WebUtil.getParam(req, "lastname-enquiry", "");
            String phoneNumber = WebUtil.getParam(req, "phoneNumber-enquiry", "");
            String emailAddress = WebUtil.getParam(req, "email-enquiry", "");
            String enquiryText = WebUtil.getParam(req, "enquiryText-enquiry", "");
            // Course and stream ids default to "0" when they are not posted, and they are stored
            // on the enquiry as given.
            String courseId = WebUtil.getParam(req, "courseId", "0");
            String streamId = WebUtil.getParam(req, "streamId", "0");

            try {
                String moc = WebUtil.getParam(req, "moc", "");
                moc = moc.substring(2);

            } catch (Exception e) {
            }

            // A signed-on person keeps their id and skips this block. Otherwise the person is
            // created first, because the phone and email both use the returned id as ParentID. A
            // failure in any helper throws, which jumps to the catch so the later steps do not
            // run.
            if ("0".equals(PersonId)) {
                PersonId = persistNewPeson(uh, PersonId, firstName, lastName);
                persistPhone(uh, PersonId, phoneNumber, PhoneNumber.PhoneType.HOME);
                persistEmail(uh, PersonId, emailAddress);
            }

            // Runs for both new and signed-on people; the enquiry's ParentID is whichever id
            // PersonId holds at this point.
            saveEnquiry(uh.getRequest(), uh.getResponse(), PersonId + "", enquiryText, courseId, streamId);

            String targetPage = WebUtil.getParam(req, "targetPage", "");

            // An empty target, or one that isLocalTarget rejects, gets a plain SUCCESS body; only
            // a local target is redirected to.
            if (!(targetPage instanceof String)
                    || "".equals(targetPage)
                    || !isLocalTarget(req, targetPage)) {
                res.setContentType("text/html");
                PrintWriter sw = res.getWriter();
                sw.print("SUCCESS");
                sw.flush();
                sw.close();
            } else {
                res.sendRedirect(targetPage);
            }

        } catch (Exception e) {
            // The helpers wrap their failures as DinaaException with their method name; those
            // failures end here, and the client receives the failed~ message text.
            logger.error(" - handler() " + e.fillInStackTrace());
            res.setContentType("text/html");
            PrintWriter sw = res.getWriter();
            sw.print("failed~Your enquiry could not be saved");
            sw.flush();
            sw.close();
        }

        return true;
    }

    /**
     * Accepts only targets that stay on this server, and refuses any target containing a
     * backslash. A target with no scheme passes only when it has no authority and does not begin
     * with two slashes, so "/courses" passes. A target with a scheme must be http or https, with a
     * host equal to the request's server name, ignoring case. Text that cannot be parsed as a URI
     * is refused.
     */
    private static boolean isLocalTarget(HttpServletRequest req, String target) {
        if (target.indexOf('\\') >= 0) {
            return false;
        }
        try {
            URI uri = new URI(target);
            if (uri.getScheme() == null) {
                return uri.getRawAuthority() == null && !target.startsWith("//");
            }
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(req.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Fetches the email template for id "0", sets the address, sets ParentID to the person and ID
     * to "0", then persists the record. A failed reply or any other exception is rethrown as a
     * DinaaException prefixed with " - persistEmail()".
     */
    private void persistEmail(UimHelper uh, String personId, String emailAddress) throws DinaaException {
        try {
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            Xpc xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.fetchPerson", "fetchPersonEmail");
            xpc.attrib("id", "0");
            xpc.attrib("alias", "");
            XData xdata = xpc.run();

            Person person = new Person();
            person.setEmailData(xdata);
            person.setAttribute("Address", emailAddress);
            person.setAttribute("ParentID", personId);
            person.setAttribute("ID", "0");

            XpcSecurity xpcSecurity1 = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());

            xpc = new Xpc(xpcSecurity1);
            xpc.start("pepi.ws.persist", "persistEmail");

            xpc.attrib("data", person.getData().toString());
            xdata = xpc.run();
            if ("failed".equals(xdata.getRootType())) {
                throw new DinaaException(xdata.getText("//ResponseDescription"));
            }

        } catch (Exception e) {
            logger.error(" - persistAddress() " + e.fillInStackTrace());
            throw new DinaaException(" - persistEmail() " + e.getMessage());
        }
    }

    /**
     * Follows the same steps as persistEmail, using the phone template and storing the number,
     * ParentID and the code returned by the phone type's getPhoneType.
     */
    private void persistPhone(UimHelper uh, String personId,
            String phoneNumber, PhoneNumber.PhoneType phoneType) throws DinaaException {
        try {
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            Xpc xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.fetchPerson", "fetchPersonPhone");
            xpc.attrib("id", "0");
            xpc.attrib("alias", "");
            XData xdata = xpc.run();

            Person person = new Person();
            person.setPhoneData(xdata);
            person.setAttribute("Number", phoneNumber);
            person.setAttribute("ParentID", personId);
            person.setAttribute("PhoneType", phoneType.getPhoneType());
            person.setAttribute("ID", "0");

            XpcSecurity xpcSecurity1 = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());

            xpc = new Xpc(xpcSecurity1);
            xpc.start("pepi.ws.persist", "persistPhone");

            xpc.attrib("data", person.getData().toString());
            xdata = xpc.run();
            if ("failed".equals(xdata.getRootType())) {
                throw new DinaaException(xdata.getText("//ResponseDescription"));
            }
        } catch (Exception e) {
            logger.error(" - persistAddress() " + e.fillInStackTrace());
            throw new DinaaException(" - persistPhone() " + e.getMessage());
        }
    }

    /**
     * Fetches the person template for the given id (handler passes "0"), sets FirstName and
     * Surname in its XML and persists it. The reply's //id text has its "ID:" prefix removed, so
     * "ID:1234" returns "1234".
     */
    private String persistNewPeson(UimHelper uh, String personId,
            String firstName, String lastName) throws DinaaException {
        String ID = "0";
        try {
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(), TtConfig
                    .getInternalLoginPassword());
            Xpc xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.fetchPerson", "FetchPerson");
            xpc.attrib("id", personId);
            xpc.attrib("alias", "");
            XData xdata = xpc.run();

            Person person = new Person();
            person.setPersonData(xdata);
            person.setPersonXml(xdata.getXml());

            person.setPersonXml(xdata.getXml());

            person.setXmlValue("FirstName", firstName);
            person.setXmlValue("Surname", lastName);

            XpcSecurity xpcSecurity1 = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());

            xpc = new Xpc(xpcSecurity1);
            xpc.start("pepi.ws.persist", "persistPerson");

            xpc.attrib("data", person.getPersonXml());
            xdata = xpc.run();
            if ("failed".equals(xdata.getRootType())) {
                throw new DinaaException(xdata.getText("//ResponseDescription"));
            }
            ID = xdata.getText("//id");

            ID = ID.replace("ID:", "");

        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
            throw new DinaaException(" - persistNewPeson() " + e.getMessage());
        }
        return ID;
    }

    /**
     * Fills the enquiry template with ParentID, CourseID and StreamID as attributes and puts the
     * enquiry text in the Note node. It then persists the record using the same login that was
     * used for the fetch.
     */
    private void saveEnquiry(HttpServletRequest req, HttpServletResponse res,
            String personId, String enquiryText, String courseId, String streamId) throws DinaaException {
        try {
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            Xpc xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.fetchPerson", "fetchEnquiry");
            xpc.attrib("id", "0");
            xpc.attrib("alias", "");
            XData xdata = xpc.run();

            Person person = new Person();
            person.setEnquiryData(xdata);
            person.setAttribute("ParentID", personId);
            person.setAttribute("CourseID", courseId);
            person.setAttribute("StreamID", streamId);
            person.setNodeValue("Note", enquiryText);

            xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.persist", "persistEnquiry");

            xpc.attrib("data", person.getData().toString());
            xdata = xpc.run();
            if ("failed".equals(xdata.getRootType())) {
                throw new DinaaException(xdata.getText("//ResponseDescription"));
            }

        } catch (Exception e) {
            logger.error(" - saveEnquiry() " + e.fillInStackTrace());
            throw new DinaaException(" - saveEnquiry() " + e.getMessage());
        }
    }
    
    /**
     * Static entry point that lets other code save an enquiry for a known person id without
     * calling handler; it creates a new handler instance just to call saveEnquiry.
     */
    public static void savePersonEnquiry(HttpServletRequest req, HttpServletResponse res,
            String personId, String enquiryText, String courseId, String streamId) throws DinaaException {
        EnquiryRequestHandler enquiryObject = new EnquiryRequestHandler();
        enquiryObject.saveEnquiry(req, res, personId, enquiryText, courseId, streamId);
    }
}
