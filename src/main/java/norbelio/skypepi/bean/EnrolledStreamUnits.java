package norbelio.skypepi.bean;

/**
 * A row of the student's enrolments or enrolled stream units, as listed by
 * {@link ProcessEnrolledStreamUnits}. Rows sort by start date, then course
 * and stream name, then enrolment and unit id.
 * 
 */
public class EnrolledStreamUnits implements Comparable<EnrolledStreamUnits> {

	private String unitID = "";
	private String enrolmentID = "";
	private String courseName = "";
	private String streamName = "";
	private String startDate = "";
	private String endDate = "";
	private String enrolmentDate = "";
	private String EFTSL = "";
	private String EFTSLSpan = "";
	private String calculatedEFTSL = "";
	private String contactHours = "";
	private String nonContactHours = "";
	private String status = "";
	private String level = "";
	private String creditPoints = "";
	private String calculatedCreditPoints = "";
	private String paymentID = "";
	private String streamId = "";

	/**
	 * @return the unit id
	 */
	public String getUnitID() {
		return unitID;
	}

	/**
	 * @param unitID unit id
	 */
	public void setUnitID(String unitID) {
		this.unitID = unitID;
	}

	/**
	 * @return the enrolment id
	 */
	public String getEnrolmentID() {
		return enrolmentID;
	}

	/**
	 * @param enrolmentID enrolment id
	 */
	public void setEnrolmentID(String enrolmentID) {
		this.enrolmentID = enrolmentID;
	}

	/**
	 * @return the course name
	 */
	public String getCourseName() {
		return courseName;
	}

	/**
	 * @param courseName course name
	 */
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * @return the stream name
	 */
	public String getStreamName() {
		return streamName;
	}

	/**
	 * @param streamName stream name
	 */
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	/**
	 * @return the start date, yyyy-MM-dd
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate start date, yyyy-MM-dd
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the end date, yyyy-MM-dd
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate end date, yyyy-MM-dd
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the enrolment date
	 */
	public String getEnrolmentDate() {
		return enrolmentDate;
	}

	/**
	 * @param enrolmentDate enrolment date
	 */
	public void setEnrolmentDate(String enrolmentDate) {
		this.enrolmentDate = enrolmentDate;
	}

	/**
	 * @return the EFTSL
	 */
	public String getEFTSL() {
		return EFTSL;
	}

	/**
	 * @param EFTSL EFTSL
	 */
	public void setEFTSL(String EFTSL) {
		this.EFTSL = EFTSL;
	}

	/**
	 * @return the EFTSL span
	 */
	public String getEFTSLSpan() {
		return EFTSLSpan;
	}

	/**
	 * @param EFTSLSpan EFTSL span
	 */
	public void setEFTSLSpan(String EFTSLSpan) {
		this.EFTSLSpan = EFTSLSpan;
	}

	/**
	 * @return the calculated EFTSL
	 */
	public String getCalculatedEFTSL() {
		return calculatedEFTSL;
	}

	/**
	 * @param calculatedEFTSL calculated EFTSL
	 */
	public void setCalculatedEFTSL(String calculatedEFTSL) {
		this.calculatedEFTSL = calculatedEFTSL;
	}

	/**
	 * @return the contact hours
	 */
	public String getContactHours() {
		return contactHours;
	}

	/**
	 * @param contactHours contact hours
	 */
	public void setContactHours(String contactHours) {
		this.contactHours = contactHours;
	}

	/**
	 * @return the non-contact hours
	 */
	public String getNonContactHours() {
		return nonContactHours;
	}

	/**
	 * @param nonContactHours non-contact hours
	 */
	public void setNonContactHours(String nonContactHours) {
		this.nonContactHours = nonContactHours;
	}

	/**
	 * @return the enrolment status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status enrolment status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * @param level level
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * @return the credit points
	 */
	public String getCreditPoints() {
		return creditPoints;
	}

	/**
	 * @param creditPoints credit points
	 */
	public void setCreditPoints(String creditPoints) {
		this.creditPoints = creditPoints;
	}

	/**
	 * @return the calculated credit points
	 */
	public String getCalculatedCreditPoints() {
		return calculatedCreditPoints;
	}

	/**
	 * @param calculatedCreditPoints calculated credit points
	 */
	public void setCalculatedCreditPoints(String calculatedCreditPoints) {
		this.calculatedCreditPoints = calculatedCreditPoints;
	}

	/**
	 * @return the id of the last payment allocated to the enrolment
	 */
	public String getPaymentID() {
		return paymentID;
	}

	/**
	 * @param paymentID id of the last payment allocated to the enrolment
	 */
	public void setPaymentID(String paymentID) {
		this.paymentID = paymentID;
	}

	/**
	 * @return the stream id
	 */
	public String getStreamId() {
		return streamId;
	}

	/**
	 * @param streamId stream id
	 */
	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	/**
	 * Orders rows by start date, course name, stream name, enrolment id and
	 * unit id.
	 */
	@Override
	public int compareTo(EnrolledStreamUnits other) {
		int result = startDate.compareTo(other.startDate);
		if (result == 0) {
			result = courseName.compareTo(other.courseName);
		}
		if (result == 0) {
			result = streamName.compareTo(other.streamName);
		}
		if (result == 0) {
			result = compareIds(enrolmentID, other.enrolmentID);
		}
		if (result == 0) {
			result = compareIds(unitID, other.unitID);
		}
		return result;
	}

	/*
	 * Compares two ids numerically when both are numbers, else as text.
	 */
	private static int compareIds(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
