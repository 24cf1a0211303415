/*
 * Turns the attendance service's reply for one enrolment into a list of string maps for the page.
 * preFetch sends the enrolmentId request parameter to the service and walks the nested
 * Attendance_Record elements. For each record it copies eight attributes into a map under
 * lower-case keys and appends that map.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

import norbelio.misc.JspHelper;
import norbelio.wbd.WbdProductionHelper;

public class AttendanceProductionHelper extends WbdProductionHelper {

	/**
	 * Created with the helper and never cleared in preFetch, so a second preFetch on the same
	 * instance appends to the rows already present.
	 */
	private List<Map<String, String>> attendance = new ArrayList<Map<String, String>>();
	
	public AttendanceProductionHelper(Properties prop) {
		super(prop);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		String enrollmentId = request.getParameter("enrolmentId");
		Xpc xpc = ud.getXpc();
		xpc.start("pepi.ws.getStudentsCurrentAttendanceRecordByEnrolmentID", "getStudentsCurrentAttendanceRecordByEnrolmentID");
		xpc.attrib("enrolmentID", enrollmentId);
		XData data = xpc.run();
		
		XNodes nodes = data.getNodes("/Attendance_Record/Attendance_Record");
		nodes.first();
        while(nodes.next()) {
        	Element e = (Element) nodes.getCurrentNode();
        	Map<String, String> att = new HashMap<String, String>();
        	// A DOM getAttribute call yields an empty string for an absent attribute, so each key
        	// is present in every map. The Comment attribute is stored under the key comments.
        	att.put("date", e.getAttribute("Date"));
        	att.put("day", e.getAttribute("Day"));
        	att.put("starting", e.getAttribute("Starting"));
        	att.put("ending", e.getAttribute("Ending"));
        	att.put("room", e.getAttribute("Room"));
        	att.put("attended", e.getAttribute("Attended"));
        	att.put("minutes", e.getAttribute("Minutes"));
        	att.put("comments", e.getAttribute("Comment"));
        	getAttendance().add(att);
        }
        
        return null;
	}

	public List<Map<String, String>> getAttendance() {
		return attendance;
	}

	public void setAttendance(List<Map<String, String>> attendance) {
		this.attendance = attendance;
	}

}
