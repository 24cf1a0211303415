/*
 * Turns the class list of one stream into plain maps. preFetch passes the streamId request
 * parameter to the getStreamTimetableClasses service and walks each TimetableClass node in the
 * reply. For each class it copies seven attributes into a map under short keys and appends that
 * map to the timetables list the getter exposes. Exceptions from the service call or parsing are
 * not caught here and propagate to the caller.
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
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class TimetableProductionhelper extends WbdProductionHelper {

	/**
	 * Created once per helper and only appended to by preFetch, so each call adds to any entries
	 * already present.
	 */
	private List<Map<String, String>> timetables= new ArrayList<Map<String, String>>();
	
	public TimetableProductionhelper(Properties params) {
		super(params);
	}
	


	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		JspHelper uh = (JspHelper) ud;
		HttpServletRequest request = uh.getRequest();
		WebUtil.getAttributes(
				request,
				DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0).intValue();
		String  streamId = request.getParameter("streamId");
		Xpc xpc = ud.getXpc();
		xpc.start("pepi.ws.getStreamTimetableClasses", "getStreamTimetableClasses");
		xpc.attrib("streamID", streamId);
		XData data = xpc.run();
		
		// Selects the TimetableClass elements directly under the GetStreamTimetableClasses root of
		// the reply.
		XNodes nodes = data.getNodes("/GetStreamTimetableClasses/TimetableClass");
		
		Map<String,String> timetable;
		Element e;
		nodes.first();
		while(nodes.next()){
			timetable = new HashMap<String, String>();
			e = (Element) nodes.getCurrentNode();
			// Element.getAttribute returns "" for an absent attribute, so every map holds all
			// seven keys even when the service omits some.
			timetable.put("date", e.getAttribute("ClassDate"));
			timetable.put("day",e.getAttribute("Day"));
			timetable.put("starting", e.getAttribute("Starting"));
			timetable.put("ending",e.getAttribute("Ending"));
			timetable.put("room", e.getAttribute("Room"));
			timetable.put("teacher", e.getAttribute("LecturerName"));
			// Keys differ from attribute names: LecturerName is stored as teacher and Timetable as
			// className.
			timetable.put("className", e.getAttribute("Timetable"));
			timetables.add(timetable);
		}
		
		
		
		return null;
	}
	
	
	public List<Map<String, String>> getTimetables() {
		return timetables;
	}

	public void setTimetables(List<Map<String, String>> timetables) {
		this.timetables = timetables;
	}

	

}
