/*
 * Loads the timetable classes for one enrolment by calling the getStudentTimetableClasses service
 * with the enrolmentID request parameter. It keeps the XData reply and the alternate-language
 * settings for the getters. getTime cuts the time part out of a date-time string. Errors in
 * preFetch are logged and swallowed.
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
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class StudentTimetableProductionHelper extends WbdProductionHelper {
	Logger logger = LoggerFactory.getLogger(StudentTimetableProductionHelper.class);
	private XData timetableData;
	private AltLang altLang;
	
	public StudentTimetableProductionHelper(Properties prop) {
		super(prop);
	}
	
	public XData preFetch(UimData ud) {
		try{			
			HttpServletRequest request = ((JspHelper)ud).getRequest();
			// A missing enrolmentID parameter is sent to the service as "".
			String enrolmentID = WebUtil.getParam(request,"enrolmentID", "");
			
			Xpc xpc = ud.getXpc();		
			xpc.start("pepi.ws.getStudentTimetableClasses", "getStudentTimetableClasses");
			xpc.attrib("enrolmentID",enrolmentID );
			timetableData = xpc.run();
			// Runs after the service call, so if the call throws, both timetableData and altLang
			// stay null.
			setAltLang(WebUtil.getAltLang(ud));
			
		}catch(Exception e){
			logger.error("preFetch() "+e.fillInStackTrace());
		}
		return null;
	}

	public XData getTimetableData() {
		return timetableData;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
	
	
	/**
	 * Returns the second and third space-separated fields of dateTime,
	 * or an empty string if they are not available.
	 * @param dateTime
	 * @return
	 */
	public String getTime(String dateTime){
		try{
			// "".endsWith(x) is true only when x is empty; a null dateTime throws
			// NullPointerException here, which the catch turns into "".
			if("".endsWith(dateTime)){
				return "";
			}
			String array[] = dateTime.split(" ");
			// For "Mon 09:00 AM" this returns "09:00 AM"; input with fewer than three
			// space-separated fields throws ArrayIndexOutOfBoundsException, which also yields "".
			return array[1]+" "+array[2];
		}catch(Exception e){
			logger.error(" - getTime() "+e.fillInStackTrace());
		}
		return "";
	}
}
