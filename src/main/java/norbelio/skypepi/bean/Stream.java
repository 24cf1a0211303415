package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * A stream (intake) of a course, with its fees, study modes, units,
 * timetables and classes.
 * 
 */
public class Stream {

	private static final Logger logger = LoggerFactory.getLogger(Stream.class);

	private String streamID = "";
	private String location = "";
	private String startDate = "";
	private String endDate = "";
	private String sessionTimes = "";
	private String sessionDays = "";
	private String applicationDeadLine = "";

	private List<StreamFee> streamFees = new ArrayList<StreamFee>();
	private List<StudyMode> studyModes = new ArrayList<StudyMode>();
	private List<Unit> units = new ArrayList<Unit>();
	private List<Timetable> timetables = new ArrayList<Timetable>();
	private List<TimetableClass> timetableClasses = new ArrayList<TimetableClass>();

	/**
	 * Reads a <code>Stream</code> row of the online course streams.
	 * @param node the row, with a child element per column
	 */
	public Stream(Node node) {
		try {
			XData data = new XData(node);
			streamID = data.getText("StreamID");
			location = data.getText("Location");
			startDate = data.getText("StartDate");
			endDate = data.getText("EndDate");
			sessionTimes = data.getText("SessionTimes");
			sessionDays = data.getText("SessionDays");
			applicationDeadLine = data.getText("ApplicationDeadLine");
		} catch (Exception e) {
			logger.error(" - Stream() " + e.fillInStackTrace());
		}
	}

	/**
	 * @return the stream id
	 */
	public String getStreamID() {
		return streamID;
	}

	/**
	 * @return the campus the stream is taught at
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the start date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * @return the end date
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * @return the session times, with their time of day (e.g. Evening 6:00 PM - 9:00 PM)
	 */
	public String getSessionTimes() {
		return sessionTimes;
	}

	/**
	 * @return the session days (e.g. Monday, Wednesday)
	 */
	public String getSessionDays() {
		return sessionDays;
	}

	/**
	 * @return the application deadline
	 */
	public String getApplicationDeadLine() {
		return applicationDeadLine;
	}

	/**
	 * @return the fees of the stream
	 */
	public List<StreamFee> getStreamFees() {
		return streamFees;
	}

	/**
	 * @return the study modes of the stream
	 */
	public List<StudyMode> getStudyModes() {
		return studyModes;
	}

	/**
	 * @return the units of the stream
	 */
	public List<Unit> getUnits() {
		return units;
	}

	/**
	 * @return the timetables of the stream
	 */
	public List<Timetable> getTimetables() {
		return timetables;
	}

	/**
	 * @return the timetable classes of the stream
	 */
	public List<TimetableClass> getTimetableClasses() {
		return timetableClasses;
	}
}
