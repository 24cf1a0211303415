package norbelio.skypepi.bean;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.misc.TtConfig;

/**
 * A student as PEPi holds it (pepi.ws.fetchPerson / fetchStudent). Getters return ""
 * when the value is missing, never null.
 */
public class FetchStudent {

	private static final Logger logger = LoggerFactory.getLogger(FetchStudent.class);

	private String ID = "";
	private String nationalID = "";
	private String studentNumber = "";

	public FetchStudent() {
	}

	/**
	 * Loads the student from PEPi (pepi.ws.fetchPerson / fetchStudent). Failures are
	 * logged and leave the student empty.
	 *
	 * @param id Student ID (the same as the Person ID)
	 * @param alias alias passed to PEPi, usually ""
	 */
	public void fetchStudent(int id, String alias) {
		ID = "";
		nationalID = "";
		studentNumber = "";
		try {
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.fetchPerson", "fetchStudent");
			xpc.attrib("id", id);
			xpc.attrib("alias", alias);
			XData xdata = xpc.run();

			if (!"Student".equals(xdata.getRootType())) {
				logger.error(" - fetchStudent(" + id + ") no student: " + xdata);
				return;
			}

			XNodes nodes = xdata.getNodes("/*");
			nodes.first();
			if (nodes.next()) {
				Element student = (Element) nodes.getCurrentNode();
				ID = student.getAttribute("ID");
				nationalID = student.getAttribute("NationalID");
				studentNumber = student.getAttribute("StudentNumber");
			}
		} catch (Exception e) {
			logger.error(" - fetchStudent(" + id + ") " + e.fillInStackTrace());
		}
	}

	public String getID() {
		return ID;
	}

	public String getNationalID() {
		return nationalID;
	}

	public String getStudentNumber() {
		return studentNumber;
	}

	@Override
	public String toString() {
		return "FetchStudent[ID=" + ID + ", NationalID=" + nationalID + ", StudentNumber=" + studentNumber + "]";
	}
}
