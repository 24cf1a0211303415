/*
 * Fetches online course streams for an end date, optionally narrowed by course, discipline and
 * location, and builds an object graph from the response. parseOnlineCourseStreamData first turns
 * every Stream node into a Stream grouped by course ID, creating one Course per distinct course
 * ID. It then attaches fees, study modes, timetables, timetable classes and units to the stream
 * whose ID they carry. The attaching steps search the streams map, so parseStreams must run first,
 * and records whose stream is not found are dropped. Both public fetch methods return null on any
 * failure.
 */
package norbelio.skypepi.bean.mgr;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;
import com.dinaa.data.XDataNotFoundException;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.Course;
import norbelio.skypepi.bean.Stream;
import norbelio.skypepi.bean.StreamFee;
import norbelio.skypepi.bean.StudyMode;
import norbelio.skypepi.bean.Timetable;
import norbelio.skypepi.bean.TimetableClass;
import norbelio.skypepi.bean.Unit;

public class OnlineCourseStreamData {

	/*
	 *  Class logger
	 */
	static Logger logger = LoggerFactory.getLogger(OnlineCourseStreamData.class);

	/*
	 * Private members
	 */
	private Map<String,List<Stream>> streams;
	private List<Course> courses;

	/**
	 * Starts with an empty map and an empty list so that parseStreams can look up and add courses
	 * without null checks.
	 */
	public OnlineCourseStreamData() {
		this.setStreams(new HashMap<String,List<Stream>>());
		this.setCourses(new ArrayList<Course>());
	}	

	/**
	 * Works like getOnlineCourseStreamData but runs the filtered operation, passing the course ID,
	 * discipline and location as extra arguments.
	 */
	public static OnlineCourseStreamData getOnlineCourseStreamDataFiltered(String endDate, String courseID, String discipline, String location) {

		logger.debug("getOnlineCourseStreamDataFiltered() start...");

		try {

			XpcSecurity xpcsecurity = XpcLogin.login("norbelio.admin",
					TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());

			Xpc xpc = new Xpc(xpcsecurity);
			xpc.start("pepi.ws.getOnlineCourseStreams", "GetOnlineCourseStreamsFiltered");		
			xpc.attrib("EndDate", endDate);
			xpc.attrib("courseID", courseID);
			xpc.attrib("discipline", discipline);
			xpc.attrib("location", location);

			XData data = xpc.run();

			return parseOnlineCourseStreamData(data);

		} catch (Exception e) {
			// The exception itself is not logged, so callers see only a null result.
			logger.error("getOnlineCourseStreamDataFiltered()");
			return null;
		} finally {
			logger.debug("getOnlineCourseStreamDataFiltered() end...");
		}
	}

	public static OnlineCourseStreamData getOnlineCourseStreamData(String endDate) {

		logger.debug("getOnlineCourseStreamData() start...");

		try {

			XpcSecurity xpcsecurity = XpcLogin.login("norbelio.admin",
					TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());

			Xpc xpc = new Xpc(xpcsecurity);
			xpc.start("pepi.ws.getOnlineCourseStreams", "GetOnlineCourseStreams");		
			xpc.attrib("EndDate", endDate);

			XData data = xpc.run();

			return parseOnlineCourseStreamData(data);

		} catch (Exception e) {
			logger.error("getOnlineCourseStreamData()");
			return null;
		} finally {
			logger.debug("getOnlineCourseStreamData() end...");
		}
	}

	/**
	 * Builds a fresh object for each response, so nothing is shared between two fetches.
	 */
	private static OnlineCourseStreamData parseOnlineCourseStreamData(XData data) {

		logger.debug("parseOnlineCourseStreamData() start...");

		try {

			OnlineCourseStreamData onlineCourseStreamData = new OnlineCourseStreamData();

			// Order matters, because the stream map built here is what each later add step
			// searches.
			onlineCourseStreamData.parseStreams(data);
			onlineCourseStreamData.addStreamFee(data);
			onlineCourseStreamData.addStudyMode(data);
			onlineCourseStreamData.addTimetable(data);
			onlineCourseStreamData.addTimetableClass(data);
			onlineCourseStreamData.addUnit(data);

			//Return data
			return onlineCourseStreamData;

		} catch (Exception e) {
			// An exception in any step discards the whole object and returns null.
			logger.error("parseOnlineCourseStreamData()");
			return null;
		} finally {
			logger.debug("parseOnlineCourseStreamData() end...");
		}
	}


	private void parseStreams(XData data) throws XDataNotFoundException, XDataException {

		// The map is built locally and assigned at the end, so the result replaces any streams map
		// held before.
		Map<String,List<Stream>> streams = new HashMap<String,List<Stream>>();

		//Process `Streams`
		XNodes xnodes = data.getNodes("//Stream");
		xnodes.first();
		while(xnodes.next()) {						

			String courseId = xnodes.getText("CourseID");

			// Reuses a course already created for this ID, so several streams of one course share
			// one Course object.
			Course course = searchCourse(courseId);		

			if(!(course instanceof Course)) {

				String courseName = xnodes.getText("CourseName");
				String altCourseName = xnodes.getText("AltCourseName");
				String courseDescription = xnodes.getText("CourseDescription");
				String disciplineDescription = xnodes.getText("Discipline");
				String disciplineId = xnodes.getText("DisciplineID");

				// The course fields come from the first Stream row seen for that course ID.
				course = new Course(courseId,courseName,altCourseName,courseDescription,disciplineDescription,disciplineId);

				//Add course
				courses.add(course);

			}

			//Process `Stream`
			List<Stream> streamList = streams.get(courseId);
			// Appends to the course's existing list. For example, two Stream rows with CourseID 7
			// end up in one two-element list under key 7.
			if(streamList == null) streamList = new ArrayList<Stream>();
			streamList.add(new Stream(xnodes.getCurrentNode()));
			streams.put(courseId, streamList);						

		}

		this.streams = streams;

	}

	private void addStreamFee( XData data) throws XDataNotFoundException, XDataException {

		//Process `StreamFee`
		XNodes nodes = data.getNodes("//StreamFee");
		nodes.first();
		while(nodes.next()) {

			StreamFee streamFee = new StreamFee(nodes.getCurrentNode());

			//Add streamFee to stream
			Stream stream = searchStream(streamFee.getStreamID());

			// A fee whose stream ID matches no parsed stream is skipped without any log entry.
			if(stream instanceof Stream) stream.getStreamFees().add(streamFee);

		}
	}


	private void addStudyMode( XData data) throws XDataNotFoundException, XDataException {

		//Process `StudyMode`
		XNodes nodes = data.getNodes("//StudyMode");
		nodes.first();
		while(nodes.next()) {

			StudyMode studyMode = new StudyMode(nodes.getCurrentNode());

			//Add studyMode to stream
			Stream stream = searchStream(studyMode.getStreamId());

			if(stream instanceof Stream) stream.getStudyModes().add(studyMode);

		}
	}

	private void addUnit( XData data) throws XDataNotFoundException, XDataException {

		//Process `Unit`
		XNodes nodes = data.getNodes("//Unit");
		nodes.first();
		while(nodes.next()) {

			Unit unit = new Unit(nodes.getCurrentNode());

			//Add unit to stream
			Stream stream = searchStream(unit.getStreamId());

			// Units attach only to an existing stream, as the other child records do.
			if(stream instanceof Stream) stream.getUnits().add(unit);

		}
	}



	private void addTimetable( XData data) throws XDataNotFoundException, XDataException {

		//Process `Timetable`
		XNodes nodes = data.getNodes("//Timetable");
		nodes.first();
		while(nodes.next()) {

			Timetable timetable = new Timetable(nodes.getCurrentNode());

			//Add timetable to stream
			Stream stream = searchStream(timetable.getStreamID());

			if(stream instanceof Stream) stream.getTimetables().add(timetable);

		}
	}

	private void addTimetableClass(XData data ) throws XDataNotFoundException, XDataException {

		//Process `TimetableClass`
		XNodes nodes = data.getNodes("//TimetableClass");
		nodes.first();
		while(nodes.next()) {

			TimetableClass timetableClass = new TimetableClass(nodes.getCurrentNode());

			//Add timetableClass to stream
			Stream stream = searchStream(timetableClass.getStreamID());

			if(stream instanceof Stream) stream.getTimetableClasses().add(timetableClass);

		}

	}


	private Stream searchStream(String streamID) {


		// Scans the stream list of every course. If two courses share a stream ID, the first match
		// in HashMap iteration order wins, and that order is not fixed.
		Iterator iter = streams.keySet().iterator();

		while(iter.hasNext()) {

			String courseID=(String)iter.next();

			List<Stream> streamList =streams.get(courseID);

			Iterator iterStreams = streamList.iterator();


			while(iterStreams.hasNext()) {

				Stream stream=(Stream)iterStreams.next();

				if(streamID.equals(stream.getStreamID())) {

					return stream;

				}
			}

		}

		// A null result means no stream in any course has this ID.
		return null;

	}	

	private Course searchCourse(String courseID) {


		Iterator iter = courses.iterator();

		while(iter.hasNext()) {

			Course course=(Course)iter.next();

			// Linear search by course ID that runs once per Stream row, so the cost grows with the
			// number of rows times the number of courses.
			if(courseID.equals(course.getCourseId())) {

				return course;

			}
		}

		return null;

	}	

	/**
	 * @return the streams
	 */
	public Map<String, List<Stream>> getStreams() {
		// Returns the live map, keyed by course ID.
		return streams;
	}

	/**
	 * @param streams the streams to set
	 */
	public void setStreams(Map<String, List<Stream>> streams) {
		this.streams = streams;
	}

	public List<Course> getCourses() {
		return courses;
	}

	public void setCourses(List<Course> courses) {
		this.courses = courses;
	}


}
