/*
 * Holds the values of one confirmed enrolment and turns them into a single Enrolment XML element
 * for saving. Callers fill it through the setters, then call generateEnrolmentDataPersist(). Each
 * attribute is written only when its field was set. A creation date is added only when the
 * enrolment id is "0".
 */
package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.io.Serializable;

import norbelio.skypepi.util.DateUtil;

/**
 * An enrolment confirmed on the Conclude &amp; Confirm page, kept in the session
 * (ENROLMENTS) until the payment saves it through pepi.ws.persist / persistEnrolment.
 */
public class Enrolment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String enrolmentId;
	private String studentID;
	private String streamID;
	private String applicationID;
	private String status;
	private String feeID;
	private String courseFee;
	private String paymentID;
	private String paymentAmount;
	private String paymentReference;
	private String tandC;

	public Enrolment() {
	}

	/**
	 * Builds the Enrolment XML for pepi.ws.persist / persistEnrolment. ID is the
	 * enrolment id, "0" for a new enrolment (dated now); attributes never set are left
	 * out.
	 *
	 * @return the Enrolment element
	 */
	public String generateEnrolmentDataPersist() {
		StringBuilder sb = new StringBuilder("<Enrolment");
		// No default is filled in here, so the caller must set the id to "0" for a new enrolment;
		// a null id leaves the ID attribute out entirely.
		appendAttribute(sb, "ID", enrolmentId);
		appendAttribute(sb, "StudentID", studentID);
		appendAttribute(sb, "StreamID", streamID);
		appendAttribute(sb, "ApplicationID", applicationID);
		appendAttribute(sb, "Status", status);
		appendAttribute(sb, "FeeID", feeID);
		appendAttribute(sb, "CourseFee", courseFee);
		appendAttribute(sb, "PaymentID", paymentID);
		appendAttribute(sb, "PaymentAmount", paymentAmount);
		appendAttribute(sb, "PaymentReference", paymentReference);
		appendAttribute(sb, "TandC", tandC);
		// Only the exact string "0" marks a new enrolment and gets a timestamp from DateUtil; an
		// existing id, or a null or empty one, gets no EnrolmentDate.
		if ("0".equals(enrolmentId)) {
			appendAttribute(sb, "EnrolmentDate", DateUtil.getCurrentDateTimeWSFormat());
		}
		sb.append("/>");
		return sb.toString();
	}

	/**
	 * Skips null values, so a setter never called leaves its attribute out. Non-null values go
	 * through XData.htmlString before being put in double quotes.
	 */
	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(XData.htmlString(value)).append('"');
		}
	}

	public void setEnrolmentId(String enrolmentId) {
		this.enrolmentId = enrolmentId;
	}

	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setFeeID(String feeID) {
		this.feeID = feeID;
	}

	public void setCourseFee(String courseFee) {
		this.courseFee = courseFee;
	}

	public void setPaymentID(String paymentID) {
		this.paymentID = paymentID;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentReference(String paymentReference) {
		this.paymentReference = paymentReference;
	}

	public void setTandC(String tandC) {
		this.tandC = tandC;
	}
}
