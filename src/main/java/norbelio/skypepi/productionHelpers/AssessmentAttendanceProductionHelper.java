/*
 * Prepares an assessment and attendance page by loading the signed-on student's enrolments.
 * preFetch reads the sign-on id and language from the session and hands them to a new
 * ProcessEnrolledStreamUnits, which the page reads through getEnrolments. preFetch also stores the
 * alt-lang and returns null.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.ProcessEnrolledStreamUnits;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class AssessmentAttendanceProductionHelper extends WbdProductionHelper
{
	private AltLang altLang;
	private ProcessEnrolledStreamUnits enrolments;
	
	public AssessmentAttendanceProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData uh) throws Exception {
		HttpServletRequest req = ((JspHelper) uh).getRequest();
		setAltLang(WebUtil.getAltLang(uh));
			
		int id = 0;
		// An id that cannot be read becomes 0. The language defaults to an empty string.
		try {
			id = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		} catch (Exception e) {
			id = 0;
		}
		String lang = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
		
		setEnrolments(new ProcessEnrolledStreamUnits());
		getEnrolments().processStudentEnrollments(id, lang);
		return null;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	public ProcessEnrolledStreamUnits getEnrolments() {
		return enrolments;
	}

	public void setEnrolments(ProcessEnrolledStreamUnits enrolments) {
		this.enrolments = enrolments;
	}

}
