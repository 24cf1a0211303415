/*
 * Builds the data for an assessment details page. preFetch reads the signed-on person's id from
 * the session, loads that person's name and student number, and calls the getMarkAndGrades service
 * for the enrolmentID request parameter. The results are kept in fields that the page reads
 * through getters. Study mode, qualification and enrolment status are set to empty strings.
 * preFetch returns null, so the page depends on these getters rather than on a returned XData.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class AssessmentAttendanceDetailsProductionHelper extends WbdProductionHelper
{
	Logger logger = LoggerFactory.getLogger(AssessmentAttendanceDetailsProductionHelper.class);
	
	private AltLang altLang;
	private XData assData;
	private String fullName;
	private String studentNumber;
	// TODO need to get these actual values
	private String studyMode;
	private String qualification;
	private String enrolmentStatus;
	
	public AssessmentAttendanceDetailsProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		setAltLang(WebUtil.getAltLang(ud));
		try {
			HttpServletRequest request = ((JspHelper) ud).getRequest();
			int id = 0;
			// A missing or unreadable session id becomes 0, and 0 is still passed to fetchPerson.
			try {
				id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				id = 0;
			}
			
			FetchPerson person = new FetchPerson();
			person.fetchPerson(id, "");
			
			setFullName(person.getFullName());
			setStudentNumber(person.getStudentNumber());
			setStudyMode("");
			setQualification("");
			setEnrolmentStatus("");
			
			// Get enrolmentID passed
			String enrolmentID = WebUtil.getParam(request, "enrolmentID", "");
			
			Xpc xpc = ud.getXpc();
			xpc.start("pepi.ws.getMarkAndGrades", "getMarkAndGrades");
			xpc.attrib("enrolmentID", enrolmentID);
			setAssData(xpc.run());
			
		} catch (Exception e) {
			logger.error(" - preFetch() " + e, e);
			throw e;
		}
		return null;
	}


	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	public XData getAssData() {
		// Returns a new empty XData when preFetch has stored no result, so callers need not check
		// for null.
		return assData == null ? new XData() : assData;
	}

	public void setAssData(XData assData) {
		this.assData = assData;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getStudentNumber() {
		return studentNumber;
	}

	public void setStudentNumber(String studentNumber) {
		this.studentNumber = studentNumber;
	}
	
	public String getStudyMode() {
		return studyMode;
	}

	public void setStudyMode(String studyMode) {
		this.studyMode = studyMode;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getEnrolmentStatus() {
		return enrolmentStatus;
	}

	public void setEnrolmentStatus(String enrolmentStatus) {
		this.enrolmentStatus = enrolmentStatus;
	}

}
