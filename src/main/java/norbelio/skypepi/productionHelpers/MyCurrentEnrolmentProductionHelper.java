/*
 * Prepares the current-enrolment page for the signed-in user. preFetch reads the sign-on ID and
 * language from the session and runs ProcessEnrolledStreamUnits for that student. It then stores
 * the alternate-language object and the person's full name in fields. preFetch returns null, so
 * the page gets all of its results through the getters.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.ProcessEnrolledStreamUnits;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class MyCurrentEnrolmentProductionHelper extends WbdProductionHelper {

	private AltLang altLang;
	private ProcessEnrolledStreamUnits processEnrolledStreamUnits;
	private String fullName;

	public MyCurrentEnrolmentProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		
		// An exception while reading the sign-on ID leaves id at 0, and the page still renders.
		int id = 0;
		try {
			id = WebUtil
					.getAttributes(request,
							DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0)
					.intValue();
		} catch (Exception ex) {
			id = 0;
		}
		
		String lang  = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
		// A new ProcessEnrolledStreamUnits is created on each call, so the getter returns the
		// results of the latest preFetch only.
		setProcessEnrolledStreamUnits(new ProcessEnrolledStreamUnits());
		getProcessEnrolledStreamUnits().processStudentEnrollments(id, lang);
		
		 // altLang has to be set before the name lookup below, because the full name is picked by
		 // getAltLang().getCurrentLangCode(); with it unset that call would hit a null.
		 setAltLang(WebUtil.getAltLang(ud));
		 FetchPerson person = new FetchPerson();
		 // The person is fetched with an empty second argument, as elsewhere in these helpers.
		 person.fetchPerson(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0).intValue(), "");
		 setFullName(person.getFullName(getAltLang().getCurrentLangCode()));
		return null;
	}

	/**
	 * @return the altLang
	 */
	public AltLang getAltLang() {
		return altLang;
	}

	/**
	 * @param altLang the altLang to set
	 */
	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @return the processEnrolledStreamUnits
	 */
	public ProcessEnrolledStreamUnits getProcessEnrolledStreamUnits() {
		return processEnrolledStreamUnits;
	}

	/**
	 * @param processEnrolledStreamUnits the processEnrolledStreamUnits to set
	 */
	public void setProcessEnrolledStreamUnits(ProcessEnrolledStreamUnits processEnrolledStreamUnits) {
		this.processEnrolledStreamUnits = processEnrolledStreamUnits;
	}

}
