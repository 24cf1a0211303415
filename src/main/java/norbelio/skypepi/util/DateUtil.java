package norbelio.skypepi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Date helper class
 * 
 */
public class DateUtil {

	private static final Logger logger = LoggerFactory.getLogger(DateUtil.class);

	/**
	 * Gets today's date.
	 * @return the date as yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Gets the current date and time in the format of the web service.
	 * @return the date and time as yyyy-MM-ddTHH:mm:ss
	 */
	public static String getCurrentDateTimeWSFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/**
	 * Gets the session times of a class from its start time and duration.
	 * @param startTime start time, HH:mm (e.g. 18:00)
	 * @param duration duration in minutes (e.g. 180)
	 * @return start and end time (e.g. 18:00 - 21:00), or the start time
	 * when the duration cannot be read
	 */
	public static String getSessionTimes(String startTime, String duration) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			format.setLenient(false);
			Date start = format.parse(startTime.trim());
			Calendar time = Calendar.getInstance();
			time.setTime(start);
			time.add(Calendar.MINUTE, Integer.parseInt(duration.trim()));
			return format.format(start) + " - " + format.format(time.getTime());
		} catch (Exception e) {
			logger.debug(" - getSessionTimes() " + e.getMessage());
			return startTime;
		}
	}
}
