package norbelio.skypepi.bean;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One row of a student's financial details (pepi.ws.getEntityFinancialDetails): a fee
 * or payment (DetailAndBalance) or a payment receipt (PaymentDetail). Amounts are
 * numbers as PEPi writes them ("0" when missing); payments in the fee list are
 * negative.
 */
public class StudentFinances {

	private String description = "";
	private String fee = "0";
	private String payment = "0";
	private String allocation = "0";
	private String date = "";
	private String receiptId = "";
	private String enrollmentStream = "";
	private String due = "0";

	/**
	 * Reads a DetailAndBalance row (fee or payment, with the running balance as due) or
	 * a PaymentDetail row (a receipt: its ID, date, amount paid and description).
	 *
	 * @param node DetailAndBalance or PaymentDetail element
	 */
	public StudentFinances(Node node) {
		Element element = (Element) node;
		description = element.getAttribute("Description");
		date = element.getAttribute("Date");
		if ("PaymentDetail".equals(element.getNodeName())) {
			payment = number(element.getAttribute("Amount"));
			receiptId = element.getAttribute("ID");
		} else {
			fee = number(element.getAttribute("Fee"));
			payment = number(element.getAttribute("Payment"));
			allocation = number(element.getAttribute("Allocation"));
			receiptId = element.getAttribute("ReceiptID");
			enrollmentStream = element.getAttribute("EnrolmentStream");
			due = number(element.getAttribute("Balance"));
		}
	}

	private static String number(String value) {
		return (value == null || "".equals(value.trim())) ? "0" : value.trim();
	}

	public String getDescription() {
		return description;
	}

	public String getFee() {
		return fee;
	}

	public String getPayment() {
		return payment;
	}

	public String getAllocation() {
		return allocation;
	}

	/**
	 * @return "yyyy-MM-dd HH:mm:ss"
	 */
	public String getDate() {
		return date;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getEnrollmentStream() {
		return enrollmentStream;
	}

	/**
	 * @return the balance after this row
	 */
	public String getDue() {
		return due;
	}

	@Override
	public String toString() {
		return "StudentFinances[Description=" + description + ", Fee=" + fee + ", Payment=" + payment
				+ ", Allocation=" + allocation + ", Date=" + date + ", ReceiptId=" + receiptId
				+ ", EnrollmentStream=" + enrollmentStream + ", Due=" + due + "]";
	}
}
