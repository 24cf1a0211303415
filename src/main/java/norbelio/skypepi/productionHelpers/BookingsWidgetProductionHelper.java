/*
 * Supplies a bookings widget with the signed-on student's enrolments and display name. preFetch
 * reads the sign-on id and language from the session and runs ProcessEnrolledStreamUnits for them.
 * It then fetches the person and stores the full name in the alt-lang's current language code.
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

public class BookingsWidgetProductionHelper extends WbdProductionHelper {
	
	private AltLang altLang;
	
	private ProcessEnrolledStreamUnits processEnrolledStreamUnits;
	
	 
	private String fullName;
	

	public BookingsWidgetProductionHelper(Properties props) {
		super(props);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		
		int id = 0;
		try {
			id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		} catch (Exception e) {
			id = 0;
		}
		String lang = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
		
		processEnrolledStreamUnits = new ProcessEnrolledStreamUnits();
		processEnrolledStreamUnits.processStudentEnrollments(id, lang);

		// The alt-lang must be set before the name lookup below, because that lookup reads its
		// current language code.
		setAltLang(WebUtil.getAltLang(ud));
		FetchPerson person = new FetchPerson();
		// The id is read from the session again here without the catch that sets 0, so a read
		// failure here propagates out of preFetch.
		person.fetchPerson(
				WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0), "");
		
		setFullName( person.getFullName(getAltLang().getCurrentLangCode()));

		return null;
	}

	public ProcessEnrolledStreamUnits getProcessEnrolledStreamUnits() {
		return processEnrolledStreamUnits;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	
	
}
