package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * A timetable of a stream.
 * 
 */
public class Timetable {

	private static final Logger logger = LoggerFactory.getLogger(Timetable.class);

	private String streamID = "";

	/**
	 * Reads a <code>Timetable</code> row of the online course streams.
	 * @param node the row, with a child element per column
	 */
	public Timetable(Node node) {
		try {
			XData data = new XData(node);
			streamID = data.getText("StreamID");
		} catch (Exception e) {
			logger.error(" - Timetable() " + e.fillInStackTrace());
		}
	}

	/**
	 * @return the id of the stream the row belongs to
	 */
	public String getStreamID() {
		return streamID;
	}
}
