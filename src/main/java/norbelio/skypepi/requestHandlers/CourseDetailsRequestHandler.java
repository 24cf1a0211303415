/*
 * Builds an HTML fragment listing the scheduled streams of courses that match a request's filters
 * and writes it as the response body. handler dispatches on the subOp parameter; for
 * getCourseDetails it collects a time-of-day filter and up to seven weekday filters, loads course
 * and stream data through OnlineCourseStreamData, then calls constructHtml. constructHtml and
 * appendHtml share the tableIntake buffer and read the lang and onlineCourseStreamData fields, so
 * handler must set both fields before constructHtml runs. Any exception raised while handling is
 * logged and answered with HTTP 500.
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
import norbelio.wbd.WbdRequestHandler;
import norbelio.wbd.WidgetHelper;

/**
 * Course Details Request Handler.
 * Update the schedule list based on filters.
 *
 */
public class CourseDetailsRequestHandler extends WbdRequestHandler {
	
	Logger logger = LoggerFactory.getLogger( CourseDetailsRequestHandler.class ) ;
	
	/**
	 * Filtered course data for the current request; set in handler and read by constructHtml.
	 */
	private OnlineCourseStreamData onlineCourseStreamData;
	
	/**
	 * Output buffer that constructHtml recreates and appendHtml fills; handler prints its
	 * contents.
	 */
	private StringBuffer tableIntake;
	
	/**
	 * Translator for the column header labels; must be created before constructHtml, which calls
	 * getString on it.
	 */
	private AltLang lang;
	
	@Override
	public boolean handler( UimHelper uh, String widgetId, String method ) throws UiModuleException, ServletException, IOException {
		logger.debug("CourseDetailsRequestHandler.handler() start...");
		
		try {
			// Get Request
			HttpServletRequest httpRequest = uh.getRequest();
			// Get Response
			HttpServletResponse httpResponse = uh.getResponse();		
			// Get Sub-Operation
			String subOp = httpRequest.getParameter("subOp");
			
			if ( "getCourseDetails".equals( subOp ) ) {
			
				// Built from this request and response so header labels follow their language
				// settings.
				lang = new AltLang(httpRequest, httpResponse, "phinza");
				
				// An empty value means no time-of-day filter; constructHtml then keeps streams of
				// any session time.
				String timeOfDay = WidgetHelper.getDefaultIfEmpty( httpRequest.getParameter( "selectTimeDropdown" ), "" );
				Vector<String> days = new Vector<String>();
				
				// Reads checkboxDay1 through checkboxDay7; only checked boxes, which send a
				// non-empty value, become day filters.
				for ( int i = 1; i < 8; i++  ) {
					String day = httpRequest.getParameter( "checkboxDay" + i );
					if ( null != day && ! day.isEmpty() )
						days.add( day );
				}
				// The current date is the first filter argument, and location is fixed to all
				// locations, so only course id and category come from the form.
				String endDate = DateUtil.getCurrentDate();
				String courseID = httpRequest.getParameter( "courseDetailId" );
				String discipline = httpRequest.getParameter( "courseCategory" );
				String location = "All Locations";
				
				onlineCourseStreamData = OnlineCourseStreamData.getOnlineCourseStreamDataFiltered( endDate, courseID, discipline, location );
				
				// Must run before the write below, since it rebuilds tableIntake from the data
				// just loaded.
				constructHtml( days, timeOfDay );
				
				//Set the output stream
				httpResponse.setContentType( "text/html" );
				PrintWriter writer = httpResponse.getWriter() ;
				writer.print( tableIntake.toString() );
				writer.flush();
				writer.close();
				
			} else if ( "bookPlacement".equals( subOp ) ) {
				
				String courseId = httpRequest.getParameter("courseId");
				
			}
			
		} catch ( Exception e ) {
			// Exceptions from loading, building or writing all end here, so the client gets a 500
			// status instead of partial HTML.
			logger.error( "CourseDetailsRequestHandler.handler() " + e, e );
			uh.getResponse().sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		} finally {
			logger.debug("CourseDetailsRequestHandler.handler() end...");
		}
		
		// Returns false on every path, whether or not a response was written.
		return false;
	}	
	
	/**
	 * Construct the html that displays the schedule list for courses
	 * based on the applied filters.
	 * 
	 * @param days
	 * @param timeOfDay
	 * @throws DinaaException
	 */
	private void constructHtml( Vector<String> days, String timeOfDay ) throws DinaaException {
		
		// A fresh buffer per call keeps output of an earlier request out of this one.
		tableIntake = new StringBuffer();
		
		List<Course> courses = onlineCourseStreamData.getCourses();
		
		// With no courses the else branch renders a "No course found." message and a header-only
		// table.
		if ( courses.size() > 0 ) {
			appendHtml( "<table>", 1 );
			for ( Course course : courses ) {
				String id = course.getCourseId();
				appendHtml( "<tr>", 2 );
				appendHtml( "<td>", 2 );
				appendHtml( "<table class='course-schedule-list-container' cellspacing='0'>", 2 );
				// BEGIN LIST HEADER //
				appendHtml( "<tr class='list-header'>", 2 );
				appendHtml( "<td width='100px' class='table-header color-regular'>" + lang.getString("Location", null, "") + "</td>", 2 );
				appendHtml( "<td width='100px' class='table-header color-regular'>" + lang.getString("Start Date", null, "") + "</td>", 2 );
				appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("End Date", null, "") + "</td>", 2 );
				appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Session Time", null, "") + "</td>", 2 );
				appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Session Days", null, "") + "</td>", 2 );
				appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Application Close", null, "") + "</td>", 2 );
				appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Fee Description", null, "") + "</td>", 2 );
				appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Fee Amount", null, "") + "</td>", 2 );
				appendHtml( "</tr>", 2 );
				// END LIST HEADER //
				int scheduleCnt = 0;
				// Streams are looked up by the course id, giving one inner table per course.
				List<Stream> streams = onlineCourseStreamData.getStreams().get( id );
				for ( Stream stream : streams ) {
					String location = stream.getLocation();
					String startDate = stream.getStartDate();
					String endDate = stream.getEndDate();
					String sessionTime = stream.getSessionTimes();
					String sessionDays = stream.getSessionDays();
					String applicationClose = stream.getApplicationDeadLine();
					// Substring match on the session time text: with filter "Morning", a stream
					// whose time reads "Morning 9am" is kept and "Evening 6pm" is skipped.
					if ( ! timeOfDay.isEmpty() && ! sessionTime.contains( timeOfDay ) ) {
						continue;
					}
					boolean hasFilterDays = false;
					// A stream is kept if its session days contain any one selected day; with no
					// day selected every stream passes. Example: days {Mon, Wed} keeps "Mon, Thu".
					if ( days.size() > 0 ) {
						for ( String day : days ) {
							if ( sessionDays.contains( day ) ) {
								hasFilterDays = true;
								break;
							}
						}
					} else {
						hasFilterDays = true;
					}
					if ( ! hasFilterDays )
						continue;
					String feeDescription = "";
					String feeAmount = "";
					List<StreamFee> streamFees = stream.getStreamFees();
					// Only the first fee of a stream is shown; a stream with no fees shows empty
					// description and amount cells.
					if ( streamFees.size() > 0 ) {
						StreamFee streamFee = streamFees.get(0);
						feeDescription = streamFee.getDescription();
						feeAmount = streamFee.getAmount();
					}
					// Counted only for rows that pass the filters, so striping alternates over
					// visible rows: the first shown row is odd (1 % 2 = 1), the second even.
					scheduleCnt++;
					String classTag = ( ( scheduleCnt % 2 ) == 0 ) ? "list-even-item" : "list-odd-item";
					appendHtml( "<tr class='" + classTag + "'>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + location + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + startDate + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + endDate + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + sessionTime + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + sessionDays + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + applicationClose + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + feeDescription + "</td>", 2 );
					appendHtml( "<td class='table-data color-regular'>" + feeAmount + "</td>", 2 );
					appendHtml( "</tr>", 2 );
				}
		        // Closes the course's inner table, then adds a 10-pixel spacer, a separator row
		        // and a 5-pixel spacer before the next course.
		        appendHtml( "</table>", 2 );
			    appendHtml( "</td>", 2 );
		        appendHtml( "</tr>", 2 );
		        appendHtml( "<tr>", 2 );
				appendHtml( "<td height='10'></td>", 2 );
		        appendHtml( "</tr>", 2 );
		        appendHtml( "<tr class='line-separator'>", 2 );
		        appendHtml( "<td></td>", 2 );
		        appendHtml( "</tr>", 2 );
		        appendHtml( "<tr>", 2 );
				appendHtml( "<td height='5'></td>", 2 );
		        appendHtml( "</tr>", 2 );
			}
	    // Closes the outer table opened before the course loop.
	    appendHtml( "</table>", 1 );
		} else {
			appendHtml( "<table>", 1 );
	        appendHtml( "<tr>", 2 );
	        appendHtml( "<td width='850px' align='left'><span class='regular-link-underline-light-blue'><a href='javascript:'><b class='body-text'>No course found.</b></a></span></td>", 3 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr>", 2 );
	        appendHtml( "<td class='body-text color-regular'>", 2 );
	        appendHtml( "", 2 );
	        appendHtml( "</td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr>", 2 );
	        appendHtml( "<td align='left'>", 2 );
	        appendHtml( "</td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr>", 2 );
	        appendHtml( "<td height='5'></td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr>", 2 );
	        appendHtml( "<td>", 2 );
	        // Repeats the column header of the non-empty case so the empty result keeps the same
	        // table layout.
	        appendHtml( "<table class='course-schedule-list-container' cellspacing='0'>", 2 );
	        appendHtml( "<tr class='list-header'>", 2 );
	        appendHtml( "<td width='100px' class='table-header color-regular'>" + lang.getString("Location", null, "") + "</td>", 2 );
	        appendHtml( "<td width='100px' class='table-header color-regular'>" + lang.getString("Start Date", null, "") + "</td>", 2 );
	        appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("End Date", null, "") + "</td>", 2 );
	        appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Session Time", null, "") + "</td>", 2 );
	        appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Session Days", null, "") + "</td>", 2 );
	        appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Application Close", null, "") + "</td>", 2 );
	        appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Fee Description", null, "") + "</td>", 2 );
	        appendHtml( "<td width='120px' class='table-header color-regular'>" + lang.getString("Fee Amount", null, "") + "</td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "</table>", 2 );
		    appendHtml( "</td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr>", 2 );
			appendHtml( "<td height='10'></td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr class='line-separator'>", 2 );
	        appendHtml( "<td></td>", 2 );
	        appendHtml( "</tr>", 2 );
	        appendHtml( "<tr>", 2 );
			appendHtml( "<td height='5'></td>", 2 );
	        appendHtml( "</tr>", 2 );
		    appendHtml( "</table>", 1 );
		}
		
	}
	
	/**
	 * Adds html with the specified level of indentation.
	 * 
	 * @param html
	 * @param level
	 */
	private void appendHtml( String html, int level ) {
		
		// Prefixes one tab per level, so level 2 with "<tr>" appends "\t\t<tr>" followed by a
		// newline; level 0 appends no tabs.
		for ( int i = 1; i <= level; i++ ) 
			tableIntake.append("\t");
		
		tableIntake.append( html ).append( "\n" );
		
	}	
	
}
