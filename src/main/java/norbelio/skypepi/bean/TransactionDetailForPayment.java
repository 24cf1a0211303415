package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The payment transaction PEPi prepares for a payment
 * (pepi.ws.getTransactionsDetailForPayment), completed with the payment's details and
 * written back as XML for pepi.ws.createPaymentWithAllocations.
 */
public class TransactionDetailForPayment {

	private String ID;
	private String entityId;
	private String amount;
	private String grossAmount;
	private String description;
	private String referenceNumber;
	private String VATregistration;
	private String groupID;
	private String groupType;
	private String cardType;
	private String cardName;
	private String transactionType;
	private String feeList;
	private String cardExpiry;
	private String paymentMethod;
	private String authorizedCode;

	/**
	 * Reads the attributes of a PaymentTransaction element.
	 *
	 * @param node PaymentTransaction element, or null for an empty transaction
	 */
	public TransactionDetailForPayment(Node node) {
		if (node instanceof Element) {
			Element element = (Element) node;
			ID = attribute(element, "ID");
			entityId = attribute(element, "EntityID");
			amount = attribute(element, "Amount");
			grossAmount = attribute(element, "GrossAmount");
			description = attribute(element, "Description");
			referenceNumber = attribute(element, "ReferenceNumber");
			VATregistration = attribute(element, "VATregistration");
			groupID = attribute(element, "GroupID");
			groupType = attribute(element, "GroupType");
			cardType = attribute(element, "CardType");
			cardName = attribute(element, "CardName");
			transactionType = attribute(element, "TransactionType");
			feeList = attribute(element, "FeeList");
		}
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * Builds the PaymentTransaction XML: the attributes PEPi gave (Amount before
	 * GrossAmount) with the values set since, then CardExpiry, PaymentMethod and
	 * AuthorizedCode when set. Attributes neither given nor set are left out.
	 *
	 * @return the PaymentTransaction element
	 */
	public String generateTransactionDetailForPayment() {
		StringBuilder sb = new StringBuilder("<PaymentTransaction");
		appendAttribute(sb, "ID", (ID == null || "".equals(ID)) ? "0" : ID);
		appendAttribute(sb, "EntityID", entityId);
		appendAttribute(sb, "Amount", amount);
		appendAttribute(sb, "GrossAmount", grossAmount);
		appendAttribute(sb, "Description", description);
		appendAttribute(sb, "ReferenceNumber", referenceNumber);
		appendAttribute(sb, "VATregistration", VATregistration);
		appendAttribute(sb, "GroupID", groupID);
		appendAttribute(sb, "GroupType", groupType);
		appendAttribute(sb, "CardType", cardType);
		appendAttribute(sb, "CardName", cardName);
		appendAttribute(sb, "TransactionType", transactionType);
		appendAttribute(sb, "FeeList", feeList);
		appendAttribute(sb, "CardExpiry", cardExpiry);
		appendAttribute(sb, "PaymentMethod", paymentMethod);
		appendAttribute(sb, "AuthorizedCode", authorizedCode);
		sb.append("/>");
		return sb.toString();
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(XData.htmlString(value)).append('"');
		}
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * @param cardExpiry "MM/yyyy"
	 */
	public void setCardExpiry(String cardExpiry) {
		this.cardExpiry = cardExpiry;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setAuthorizedCode(String authorizedCode) {
		this.authorizedCode = authorizedCode;
	}
}
