package norbelio.skypepi.bean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A fee not yet paid (pepi.ws.getFeesToPay).
 */
public class UnpaidFee {

	private String id = "";

	/**
	 * @param node a Fee element of the FeesToPay answer
	 */
	public UnpaidFee(Node node) {
		id = ((Element) node).getAttribute("ID");
	}

	/**
	 * @return the fee ID, as used in a fee selection
	 */
	public String getId() {
		return id;
	}
}
