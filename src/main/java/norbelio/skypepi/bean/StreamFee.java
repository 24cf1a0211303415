package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * A fee of a stream.
 * 
 */
public class StreamFee {

	private static final Logger logger = LoggerFactory.getLogger(StreamFee.class);

	private String streamID = "";
	private String description = "";
	private String amount = "";

	/**
	 * Reads a <code>StreamFee</code> row of the online course streams.
	 * @param node the row, with a child element per column
	 */
	public StreamFee(Node node) {
		try {
			XData data = new XData(node);
			streamID = data.getText("StreamID");
			description = data.getText("Description");
			amount = data.getText("Amount");
		} catch (Exception e) {
			logger.error(" - StreamFee() " + e.fillInStackTrace());
		}
	}

	/**
	 * @return the id of the stream the fee belongs to
	 */
	public String getStreamID() {
		return streamID;
	}

	/**
	 * @return the fee description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the fee amount, e.g. 1200.00
	 */
	public String getAmount() {
		return amount;
	}
}
