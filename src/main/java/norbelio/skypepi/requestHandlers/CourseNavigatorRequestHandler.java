/*
 * Serves an HTML fragment that lists courses and their streams for a course navigator page. The
 * listing is filtered by a time-of-day choice, by checked session days and by a course category
 * taken from the request. The handler gathers the filters and loads today's course and stream data
 * into a field. It then calls constructHtml, which rebuilds the output buffer from scratch through
 * appendHtml, and finally writes that buffer to the response. Both fields hold per-request state,
 * so loading must come before building and building before writing; any failure is logged and
 * answered with HTTP 500.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.DinaaException;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.bean.Course;
import norbelio.skypepi.bean.Stream;
import norbelio.skypepi.bean.StreamFee;
import norbelio.skypepi.bean.mgr.OnlineCourseStreamData;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;
import norbelio.wbd.WidgetHelper;

public class CourseNavigatorRequestHandler extends WbdRequestHandler {
	Logger logger = LoggerFactory.getLogger(CourseNavigatorRequestHandler.class);

	/**
	 * Set on each request by handler and read by constructHtml; it supplies the course list and a
	 * lookup from course id to that course's streams.
	 */
	private OnlineCourseStreamData			onlineCourseStreamData;
	/**
	 * Output buffer, replaced with a new StringBuffer at the start of every constructHtml call, so
	 * text from an earlier call is not carried into the next response.
	 */
	private StringBuffer 						tableIntake;
	
	/**
	 * Always returns true, whether the fragment was written or a 500 error was sent.
	 */
	@Override
	public boolean handler(UimHelper uh, String widgetId, String method) throws UiModuleException,
			ServletException, IOException {
		logger.debug("CourseNavigatorRequestHandler.handler() start...");
		try {
			HttpServletRequest request = uh.getRequest();
			HttpServletResponse response = uh.getResponse();
			
			// An empty value means no time filter; otherwise constructHtml keeps a stream only
			// when its session-times text contains this value.
			String courseTimeOfDay = WidgetHelper.getDefaultIfEmpty(request.getParameter("selectTimeDropdown"), "");
			Vector<String> sessionDays = new Vector<String>();
			
			// Collect the checked day filters (checkboxDay1 .. checkboxDay7)
			for (int dayIndex = 1; dayIndex < 8; dayIndex++) {
				String checked = request.getParameter("checkboxDay" + dayIndex);
				if (checked != null && !checked.isEmpty()) {
					sessionDays.add(checked);
				}
			}
			
			// Only the category comes from the request; the date is today's, and the course and
			// location filters are left empty.
			String selectedDate = DateUtil.getCurrentDate();
			String selectedCourse = "";
			String selectedCategory = request.getParameter("courseCategory");
			String selectedLocation = "";
			
			onlineCourseStreamData = OnlineCourseStreamData.getOnlineCourseStreamDataFiltered(selectedDate, selectedCourse, selectedCategory, selectedLocation);
			// Must run after the data load above, because it reads onlineCourseStreamData and
			// replaces tableIntake.
			constructHtml(sessionDays, courseTimeOfDay, uh);
			response.setContentType("text/html");
			// Replaces the content type set on the line above with one that also declares UTF-8
			// for the written text.
			response.setHeader("Content-Type", "text/html; charset=UTF-8");
			PrintWriter writer = response.getWriter();
			writer.print(tableIntake.toString());
			writer.flush();
			writer.close();
		} catch (Exception ex ) {
			logger.error("CourseNavigatorRequestHandler.handler() " + ex, ex);
			uh.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			logger.debug("CourseNavigatorRequestHandler.handler() end...");
		}
		
		return true;
		
	}

	/**
	 * Builds one outer table. For each course it adds a title link, the description, a details
	 * link and a nested stream table under seven column headers whose labels are looked up through
	 * the request's AltLang object.
	 */
	private void constructHtml(Vector<String> sessionDays, String courseTimeOfDay, UimHelper uh) throws DinaaException {
		tableIntake = new StringBuffer();
		AltLang al = WebUtil.getAltLang(uh);
		List<Course> listCourse = onlineCourseStreamData.getCourses();
		// An empty course list takes the else branch, which renders a "No course found" entry
		// followed by an empty stream table with the same seven headers.
		if (listCourse.size() > 0) {
			appendHtml("<table>", 1);
			
			for (Course course : listCourse) {
				String courseId = course.getCourseId();
				String courseName = course.getName();
				String DisciplineCode = course.getDisciplineDescription();
				String courseDescription = course.getDescription();
				
				appendHtml("<tr>", 2);
				// The title link and the details link further down both call gotoCourseDetails,
				// passing the course id and the discipline description to the page script as
				// quoted strings.
				appendHtml("<td width='850px' align='left'><span class='regular-link-underline-light-blue'><a href='javascript:gotoCourseDetails(\""+courseId+"\",\""+DisciplineCode+"\");'><b class='body-text'>"+courseName+"</b></a></span></td>", 3);
				appendHtml("</tr>", 2);
				appendHtml("<tr>", 2);
				appendHtml("<td class='body-text color-regular'>", 2);
				appendHtml(courseDescription, 2);
				appendHtml("</td>", 2);
				appendHtml("</tr>", 2);
				appendHtml("<tr>", 2);
				appendHtml("<td align='left'>", 2);
				appendHtml("<img src='/ttsvr/skypepi/images/arrow-course-details.png' class='v-align-middle'>", 2);
				appendHtml("<span class='regular-link-underline-light-blue'><a href='javascript:gotoCourseDetails(\""+courseId+"\",\""+DisciplineCode+"\");'><span class='body-text'>" + al.getString("View Course details", null, "") + "</span></a></span>", 2);
				appendHtml("</td>", 2);
				appendHtml("</tr>", 2);
				appendHtml("<tr>", 2);
				appendHtml("<td height='5'></td>", 2);
				appendHtml("</tr>", 2);
				appendHtml("<tr>", 2);
				appendHtml("<td>", 2);
				appendHtml("<table class='table-list table-list-regular' cellspacing='0'>", 2);
				appendHtml("<tr class='list-header'>", 2);
				appendHtml("<td width='100px' class='table-header color-regular'>" + al.getString("Start Date", null, "") +"</td>", 2);
				appendHtml("<td width='100px' class='table-header color-regular'>" + al.getString("End Date", null, "") +"</td>", 2);
				appendHtml("<td width='150px' class='table-header color-regular'>" + al.getString("Session Time", null, "") +"</td>", 2);
				appendHtml("<td width='150px' class='table-header color-regular'>" + al.getString("Session Days", null, "") +"</td>", 2);
				appendHtml("<td width='120px' class='table-header color-regular'>" + al.getString("Application Close", null, "") +"</td>", 2);
				appendHtml("<td width='120px' class='table-header color-regular'>" + al.getString("Fee Description", null, "") +"</td>", 2);
				appendHtml("<td width='120px' class='table-header color-regular'>" + al.getString("Fee Amount", null, "") +"</td>", 2);
				appendHtml("</tr>", 2);
				// Counts only the streams that pass both filters, so the odd/even row striping
				// follows the rows actually shown.
				int cntFilter = 0;
				List<Stream> listStreams = onlineCourseStreamData.getStreams().get(courseId);
				for (Stream stream : listStreams) {
					String streamLocation = stream.getLocation();
					String startDate = stream.getStartDate();
					String endDate = stream.getEndDate();
					String sessionTimes = stream.getSessionTimes();
					String sessionDaysDb = stream.getSessionDays();
					String applicationDeadline = stream.getApplicationDeadLine();
					boolean isCheckFilterTime = false;
					boolean isCheckFilterDay = false;
					// Time filter: when a value is set, a stream whose session-times text does not
					// contain it is skipped entirely. For example, the filter "AM" keeps a stream
					// whose times read "9:00 AM - 11:00 AM".
					if (!courseTimeOfDay.isEmpty()) {
						if (sessionTimes.contains(courseTimeOfDay)) {
							isCheckFilterTime = true;
						} else {
							continue;
						}
					} else {
						isCheckFilterTime = true;
					}
					// Day filter: the stream passes if its stored session-days text contains any
					// one selected day. For example, selected [Mon, Wed] against "Tue, Wed" passes
					// on Wed.
					if (sessionDays.size() > 0) {
						for (String selectedSessionDay: sessionDays) {
							if (sessionDaysDb.contains(selectedSessionDay)) {
								isCheckFilterDay = true;
								break;
							}
						}
					} else {
						isCheckFilterDay = true;
					}
					
					if (isCheckFilterTime && isCheckFilterDay) {
						// Single spaces keep the fee cells non-empty when the stream has no fees;
						// when it has fees, only the first one is shown.
						String feeDescription = " ";
						String feeAmount = " ";
						List<StreamFee> listStreamFees = stream.getStreamFees();
						if (listStreamFees.size() > 0) {
							StreamFee streamFee = listStreamFees.get(0);
							feeDescription = streamFee.getDescription();
							feeAmount = streamFee.getAmount();
						}
						cntFilter++;
						// The first shown row (count 1) gets the odd class, the second the even
						// class, and so on.
						String streamRowStyle = "list-odd-item";
						if (cntFilter % 2 == 0) {
							streamRowStyle = "list-even-item";
						}
						appendHtml("<tr class='"+streamRowStyle+"'>", 2);
						appendHtml("<td class='table-data color-regular'>"+startDate+"</td>", 2);
						appendHtml("<td class='table-data color-regular'>"+endDate+"</td>", 2);
						appendHtml("<td class='table-data color-regular'>"+sessionTimes+"</td>", 2);
						appendHtml("<td class='table-data color-regular'>"+sessionDaysDb+"</td>", 2);
						appendHtml("<td class='table-data color-regular'>"+applicationDeadline+"</td>", 2);
						appendHtml("<td class='table-data color-regular'>"+feeDescription+"</td>", 2);
						appendHtml("<td class='table-data color-regular'>"+feeAmount+"</td>", 2);
						appendHtml("</tr>", 2);
					}
				}
				appendHtml("</table>", 2);
				appendHtml("</td>", 2);
				appendHtml("</tr>", 2);
				appendHtml("<tr>", 2);
				appendHtml("<td height='10'></td>", 2);
				appendHtml("</tr>", 2);
				appendHtml("<tr class='line-separator'>", 2);
				appendHtml("<td></td>", 2);
				appendHtml("</tr>", 2);
				appendHtml("<tr>", 2);
				appendHtml("<td height='5'></td>", 2);
				appendHtml("</tr>", 2);
			}
			appendHtml("</table>", 1);
		} else {
			appendHtml("<table>", 1);
			appendHtml("<tr>", 2);
			appendHtml("<td width='850px' align='left'><span class='regular-link-underline-light-blue'><a href='javascript:'><b class='body-text'>" + al.getString("No course found", null, "") +".</b></a></span></td>", 3);
			appendHtml("</tr>", 2);
			appendHtml("<tr>", 2);
			appendHtml("<td class='body-text color-regular'>", 2);
			appendHtml("", 2);
			appendHtml("</td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("<tr>", 2);
			appendHtml("<td align='left'>", 2);
			appendHtml("</td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("<tr>", 2);
			appendHtml("<td height='5'></td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("<tr>", 2);
			appendHtml("<td>", 2);
			appendHtml("<table class=\"table-list table-list-regular\" cellpadding=\"0\">", 2);
			appendHtml("<tr class='list-header'>", 2);
			appendHtml("<td width='100px' class='table-header color-regular'>" + al.getString("Start Date", null, "") +"</td>", 2);
			appendHtml("<td width='100px' class='table-header color-regular'>" + al.getString("End Date", null, "") +"</td>", 2);
			appendHtml("<td width='150px' class='table-header color-regular'>" + al.getString("Session Time", null, "") +"</td>", 2);
			appendHtml("<td width='150px' class='table-header color-regular'>" + al.getString("Session Days", null, "") +"</td>", 2);
			appendHtml("<td width='120px' class='table-header color-regular'>" + al.getString("Application Close", null, "") +"</td>", 2);
			appendHtml("<td width='120px' class='table-header color-regular'>" + al.getString("Fee Description", null, "") +"</td>", 2);
			appendHtml("<td width='120px' class='table-header color-regular'>" + al.getString("Fee Amount", null, "") +"</td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("</table>", 2);
			appendHtml("</td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("<tr>", 2);
			appendHtml("<td height='10'></td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("<tr class='line-separator'>", 2);
			appendHtml("<td></td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("<tr>", 2);
			appendHtml("<td height='5'></td>", 2);
			appendHtml("</tr>", 2);
			appendHtml("</table>", 1);
		}
	}
	
	/**
	 * Writes indentAmount tab characters, then the text and a newline; for example, ("<tr>", 2)
	 * appends two tabs, <tr> and a line break. An amount of zero or less adds no tabs.
	 */
	private void appendHtml(String inputHtml, int indentAmount) {
		for (int cntIndent = 1; cntIndent <= indentAmount; cntIndent++) {
			tableIntake.append("\t");
		}
		tableIntake.append(inputHtml).append("\n");
	}
}
