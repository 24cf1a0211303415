/*
 * Fetches one payment receipt through an XPC call to pepi.ws.getPaymentReceipt, after logging in
 * with the internal credentials from TtConfig, and copies the root element's attributes and each
 * Allocation child into a new instance. Instances come only from getPaymentReceipt, which writes
 * the private fields directly. An empty ID, a non-receipt answer or any exception all give null.
 */
package norbelio.skypepi.bean.mgr;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.misc.TtConfig;

/**
 * The receipt of a payment (pepi.ws.getPaymentReceipt): who paid, when, how much and
 * how, and the fees it was allocated to.
 */
public class PaymentReceipt {

	private static final Logger logger = LoggerFactory.getLogger(PaymentReceipt.class);

	private String ID = "";
	private String entityID = "";
	private String payerName = "";
	private String date = "";
	private String amount = "";
	private String description = "";
	private String cardType = "";
	private String referenceNumber = "";
	/**
	 * Filled in document order by getPaymentReceipt; stays empty when the answer has no Allocation
	 * children.
	 */
	private List<Allocation> allocations = new ArrayList<Allocation>();

	/**
	 * The part of a payment allocated to one fee.
	 */
	public static class Allocation {

		private String feeID;
		private String description;
		private String amount;

		/**
		 * Only PaymentReceipt creates allocations. DOM getAttribute returns "" for a missing
		 * attribute, so these fields are never null.
		 */
		private Allocation(Element element) {
			feeID = element.getAttribute("FeeID");
			description = element.getAttribute("Description");
			amount = element.getAttribute("Amount");
		}

		public String getFeeID() {
			return feeID;
		}

		public String getDescription() {
			return description;
		}

		public String getAmount() {
			return amount;
		}
	}

	/**
	 * Private, so the only way to get an instance is getPaymentReceipt.
	 */
	private PaymentReceipt() {
	}

	/**
	 * Loads the receipt of a payment from PEPi (pepi.ws.getPaymentReceipt).
	 *
	 * @param paymentDetailID the payment's ID (PaymentDetail ID)
	 * @return the receipt, or null when the ID is empty or PEPi has no such receipt
	 */
	public static PaymentReceipt getPaymentReceipt(String paymentDetailID) {
		// Whitespace-only IDs such as "  " count as empty and return null before any login or call
		// is made.
		if (paymentDetailID == null || "".equals(paymentDetailID.trim())) {
			logger.debug(" - getPaymentReceipt() no payment detail ID");
			return null;
		}
		try {
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getPaymentReceipt", "getPaymentReceipt");
			// The trimmed ID is sent, so " 42 " goes out as "42"; the log lines below still show
			// the untrimmed value.
			xpc.attrib("paymentDetailID", paymentDetailID.trim());
			XData xdata = xpc.run();

			// Any other root, such as an error answer, means there is no receipt; the whole answer
			// is logged and null is returned.
			if (!"PaymentReceipt".equals(xdata.getRootType())) {
				logger.error(" - getPaymentReceipt(" + paymentDetailID + ") no receipt: " + xdata);
				return null;
			}

			PaymentReceipt receipt = new PaymentReceipt();
			XNodes nodes = xdata.getNodes("/PaymentReceipt");
			// first() then next() moves onto the first match. If there is none, the header fields
			// keep their "" defaults and a receipt is still returned.
			nodes.first();
			if (nodes.next()) {
				Element element = (Element) nodes.getCurrentNode();
				receipt.ID = element.getAttribute("ID");
				receipt.entityID = element.getAttribute("EntityID");
				receipt.payerName = element.getAttribute("PayerName");
				receipt.date = element.getAttribute("Date");
				receipt.amount = element.getAttribute("Amount");
				receipt.description = element.getAttribute("Description");
				receipt.cardType = element.getAttribute("CardType");
				receipt.referenceNumber = element.getAttribute("ReferenceNumber");
			}
			nodes = xdata.getNodes("/PaymentReceipt/Allocation");
			nodes.first();
			while (nodes.next()) {
				receipt.allocations.add(new Allocation((Element) nodes.getCurrentNode()));
			}
			return receipt;
		} catch (Exception e) {
			logger.error(" - getPaymentReceipt(" + paymentDetailID + ") " + e.fillInStackTrace());
			return null;
		}
	}

	public String getID() {
		return ID;
	}

	public String getEntityID() {
		return entityID;
	}

	public String getPayerName() {
		return payerName;
	}

	public String getDate() {
		return date;
	}

	public String getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public String getCardType() {
		return cardType;
	}

	/**
	 * @return the payment's reference (the card's last four digits)
	 */
	public String getReferenceNumber() {
		return referenceNumber;
	}

	/**
	 * Returns the receipt's own list, so changes made by a caller show up in this receipt.
	 */
	public List<Allocation> getAllocations() {
		return allocations;
	}

	@Override
	public String toString() {
		// Only the number of allocations is shown, not their contents.
		return "PaymentReceipt[ID=" + ID + ", EntityID=" + entityID + ", PayerName=" + payerName + ", Date=" + date
				+ ", Amount=" + amount + ", Description=" + description + ", CardType=" + cardType
				+ ", ReferenceNumber=" + referenceNumber + ", Allocations=" + allocations.size() + "]";
	}
}
