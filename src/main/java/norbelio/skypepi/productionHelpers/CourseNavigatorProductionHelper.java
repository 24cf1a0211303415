/*
 * Prepares what a course navigator page shows: whether the user is logged in, the course data for
 * today, a stream-data object and the request's AltLang. preFetch returns null and keeps each
 * result in a field, so the page reads them through the getters. Until preFetch or a setter runs,
 * those getters give false or null.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.mgr.CourseData;
import norbelio.skypepi.bean.mgr.OnlineCourseStreamData;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class CourseNavigatorProductionHelper extends WbdProductionHelper {

	private boolean isLoggedIn = false;
	private CourseData courseData;
	private OnlineCourseStreamData onlineCourseStreamData;
	private AltLang altLang;
	
	public CourseNavigatorProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		String isLoggedInSession = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "");
		// Only the exact, case-sensitive string "true" sets the flag. preFetch never sets it back
		// to false.
		if (isLoggedInSession.equals("true")) {
			this.isLoggedIn = true;
		}
		
		courseData = CourseData.getCourseData(DateUtil.getCurrentDate());
		// The stream data is built with the no-argument constructor, not with the filtered fetch
		// that the other helpers use.
		onlineCourseStreamData = new OnlineCourseStreamData();
		altLang = WebUtil.getAltLang(ud);
		return null;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public CourseData getCourseData() {
		return courseData;
	}

	public void setCourseData(CourseData courseData) {
		this.courseData = courseData;
	}

	public OnlineCourseStreamData getOnlineCourseStreamData() {
		return onlineCourseStreamData;
	}

	public void setOnlineCourseStreamData(
			OnlineCourseStreamData onlineCourseStreamData) {
		this.onlineCourseStreamData = onlineCourseStreamData;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
}
