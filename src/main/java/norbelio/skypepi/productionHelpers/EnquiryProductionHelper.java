/*
 * Prepares an enquiry page from the request parameters courseId and courseCategory. When both are
 * non-empty, it fetches stream data filtered by them up to today across all locations. It always
 * records the AltLang and the session's person. Results are kept in fields read through getters,
 * and preFetch returns null.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.mgr.OnlineCourseStreamData;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WidgetHelper;

public class EnquiryProductionHelper extends WbdProductionHelper {

	private String courseDetailId;
	private String courseCategory;
	private OnlineCourseStreamData onlineCourseStreamData;
	private AltLang altLang = null;
	private FetchPerson person;
	
	public EnquiryProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		
		setCourseDetailId(WidgetHelper.getDefaultIfEmpty(request.getParameter("courseId"), ""));
		setCourseCategory(WidgetHelper.getDefaultIfEmpty(request.getParameter("courseCategory"), ""));
		
		altLang = WebUtil.getAltLang(ud);
		
		// A null or empty value in either field skips the fetch, which leaves
		// onlineCourseStreamData as it was. On a new helper that means null, so the page must cope
		// with a null stream object.
		if (courseDetailId != null && !courseDetailId.equals("") && courseCategory != null && !courseCategory.equals("")) {
			String endDate = DateUtil.getCurrentDate();
			String location = "All Locations";
			onlineCourseStreamData = OnlineCourseStreamData.getOnlineCourseStreamDataFiltered(endDate, courseDetailId, courseCategory, location);
		}
		// This runs whether or not the course fetch happened. A fresh FetchPerson is passed as the
		// fallback for the session PERSON attribute.
		setPerson(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.PERSON, new FetchPerson()));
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

	public void setOnlineCourseStreamData(
			OnlineCourseStreamData onlineCourseStreamData) {
		this.onlineCourseStreamData = onlineCourseStreamData;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public FetchPerson getPerson() {
		return person;
	}

	public void setPerson(FetchPerson person) {
		this.person = person;
	}
}
