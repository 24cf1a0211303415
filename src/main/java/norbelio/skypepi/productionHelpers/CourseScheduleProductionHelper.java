/*
 * Loads online course stream data for one fixed course ID and discipline across all locations, up
 * to the current date, and also records the request's AltLang. Both are kept in fields for the
 * page to read through getters, and preFetch returns null. Any exception is logged with its stack
 * trace and then rethrown, so the framework still sees the failure.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.mgr.OnlineCourseStreamData;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class CourseScheduleProductionHelper extends WbdProductionHelper {

	private OnlineCourseStreamData onlineCourseStreamData;

	Logger logger = LoggerFactory.getLogger(CourseScheduleProductionHelper.class); 
	private AltLang altLang;
	
	public CourseScheduleProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		logger.debug("CourseScheduleProductionHelper.preFetch()... start");
		try {
			
			((JspHelper) ud).getRequest();
			
			// The current date is the end of the filter, so the result can change from day to day.
			// The other three criteria are fixed in code.
			String endDate = DateUtil.getCurrentDate();
			String courseID = "2692";
			String discipline = "Faculty of English";
			String location = "All Locations";
			
			onlineCourseStreamData = OnlineCourseStreamData.getOnlineCourseStreamDataFiltered(endDate, courseID, discipline, location);
			
			setAltLang(WebUtil.getAltLang(ud));
		}
		catch(Exception e) {
			logger.error("CourseScheduleProductionHelper.preFetch() " + e, e);
			throw e;
		}
		finally{
			logger.debug("CourseScheduleProductionHelper.preFetch()... start");
		}
		
		return null;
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
