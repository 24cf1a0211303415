package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * A unit of a stream.
 * 
 */
public class Unit {

	private static final Logger logger = LoggerFactory.getLogger(Unit.class);

	private String streamId = "";

	/**
	 * Reads a <code>Unit</code> row of the online course streams.
	 * @param node the row, with a child element per column
	 */
	public Unit(Node node) {
		try {
			XData data = new XData(node);
			streamId = data.getText("StreamID");
		} catch (Exception e) {
			logger.error(" - Unit() " + e.fillInStackTrace());
		}
	}

	/**
	 * @return the id of the stream the row belongs to
	 */
	public String getStreamId() {
		return streamId;
	}
}
