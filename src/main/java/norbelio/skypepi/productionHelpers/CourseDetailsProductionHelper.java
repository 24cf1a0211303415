/*
 * Loads the online stream data for one course on a course details page. The course id and category
 * come from request parameters, or from the session when no id is given. Both are written back to
 * the session, so a later request without parameters shows the same course. preFetch then fetches
 * the streams filtered by that course, with today's date as the end date and an empty location,
 * and stores the alt-lang.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.mgr.OnlineCourseStreamData;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WidgetHelper;

public class CourseDetailsProductionHelper extends WbdProductionHelper
{
	private String courseDetailId;
	private String courseCategory;
	private OnlineCourseStreamData onlineCourseStreamData;
	private AltLang altLang;

	public CourseDetailsProductionHelper(Properties prop) {
		super(prop);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		
		// Empty string is the default here, so the check below tests only for empty.
		setCourseDetailId(WidgetHelper.getDefaultIfEmpty(request.getParameter("courseDetailId"), ""));
		setCourseCategory(WidgetHelper.getDefaultIfEmpty(request.getParameter("courseCategory"), ""));
		
		// no course in the request: fall back to the values kept in the session
		if("".equals(getCourseDetailId())) {
			// The category is taken from the session only together with the id, so a request with
			// a category but no id loses its category.
			setCourseDetailId(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.COURSE_ID, ""));
			setCourseCategory(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.COURSE_CATEGORY, ""));
		} 
		
		// Written back even when empty, so an empty id replaces any course kept in the session.
		WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.COURSE_ID, courseDetailId);
		WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.COURSE_CATEGORY, courseCategory);
		
		
		String endDate = DateUtil.getCurrentDate();
		String location = "";
		
		// The location filter is always empty in this call, so streams are filtered only by date,
		// course id and category.
		this.onlineCourseStreamData = OnlineCourseStreamData.getOnlineCourseStreamDataFiltered(endDate, courseDetailId, courseCategory, location);
		
		setAltLang(WebUtil.getAltLang(ud));
		
		return null;
	}
	


	public String getCourseDetailId() {
		return courseDetailId;
	}

	public void setCourseDetailId(String courseDetailId) {
		this.courseDetailId = courseDetailId;
	}

	public String getCourseCategory() {
		return courseCategory;
	}

	public void setCourseCategory(String courseCategory) {
		this.courseCategory = courseCategory;
	}
	
	public OnlineCourseStreamData getOnlineCourseStreamData() {
		return onlineCourseStreamData;
	}

	public void setOnlineCourseStreamData(OnlineCourseStreamData onlineCourseStreamData) {
		this.onlineCourseStreamData = onlineCourseStreamData;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

}
