package norbelio.skypepi.requestHandlers;

import com.dinaa.data.XData;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

public class AlertsRequestHandler extends WbdRequestHandler {
	// default distribution group name
	private static final String DEFAULT_DISTRIBUTION_GROUP_NAME = "General Alert Distribution Group";
	
	/** 
	 * Handle the alert form for a new alert from staff view
	 */
	public boolean handler(UimHelper uh, String widgetId, String method) throws UiModuleException, ServletException, IOException {
		HttpServletRequest httpRequest = uh.getRequest();
		FetchPerson person = WebUtil.getAttributes(
				httpRequest, 
				DataBlockUtil.SESSION_VARIABLE.PERSON,
				new FetchPerson());
		// data from alert form
		String alertTitle = uh.getRequestValue("alertTitle");
		String alertNote = uh.getRequestValue("alertNote");
		String alertAuthor = person.getFullName();
		String alertAuthorId = person.getID();
		// dates
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date in the server's default time zone, formatted as zero-padded year-month-day.
		String alertStartDate = sdf.format(Calendar.getInstance().getTime());
		// End date equals start date, so the alert covers a single day.
		String alertEndDate = alertStartDate;

		// WEBSERVICE: Make a webservice call to add new portal alert
		try {
			Xpc xpc = uh.getXpc();
			xpc.start("pepi.ws.addPortalAlert", "addPortalAlert");
			xpc.attrib("distributionGroupName", DEFAULT_DISTRIBUTION_GROUP_NAME);
			xpc.attrib("title", alertTitle);
			xpc.attrib("note", alertNote);
			xpc.attrib("startDate", alertStartDate);
			xpc.attrib("endDate", alertEndDate);
			xpc.attrib("author", alertAuthor);
			xpc.attrib("authorId", alertAuthorId);

			XData portal = xpc.run();
			String valueStr = portal.getText("//data");
			String messStr = portal.getText("//message");
	
			//Set the output stream
			HttpServletResponse httpResponse = uh.getResponse();
			httpResponse.setContentType("text/html");
			PrintWriter writer = httpResponse.getWriter() ;
			// An empty or blank //data value counts as success. Any text there is reported as
			// FAILED. The response body is only that one word.
			if("".equals(valueStr.trim())) {
				writer.print("SUCCESS");
			} else {
				writer.print("FAILED");
			}
			writer.flush();
			writer.close();
		} catch (Exception e) {
			// Any failure, from the service call or from writing, is only logged, and nothing is
			// written to the response.
			logger.error(" - handler() " + e.fillInStackTrace());
		}		
		return false;
	}
	
	/**
	 * Method to parse date to a string to be able to be saved on a xml file - DD/MM/YYYY => YYYY-MM-DD
	 * 
	 * @param date
	 * @return
	 */
	private String parseDate( String date ){
		String parseDate = "";

		String[] split = date.split("/");		
		// Reverses the three slash-separated parts, so "a/b/c" becomes "c-b-a" with no padding or
		// validation. Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
		parseDate = split[2] + "-" + split[1] + "-" + split[0];
		
		return parseDate;
	}
	
}
