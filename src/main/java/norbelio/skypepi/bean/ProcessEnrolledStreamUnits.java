/*
 * Calls the remote enrolment service for one student, turns each returned Table row into an
 * EnrolledStreamUnits bean and keeps the beans in one list that callers read through
 * getEnrolledStreamUnits. processEnrolledStreamUnits copies the unit fields of every row.
 * processStudentEnrollments also copies enrolment, date, payment and stream fields, skips
 * cancelled rows, picks the stream name by language and sorts the list. Both methods log in with
 * the configured internal account on each call and turn a failed response into an exception. Both
 * append to the same list, so repeated calls on one instance accumulate rows.
 */
package norbelio.skypepi.bean;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.util.StringUtil;

public class ProcessEnrolledStreamUnits {


	/*
	 *  Class logger
	 */
	private Logger logger;


	/*
	 * Constants
	 */
	/**
	 * Constant for enrolled status.
	 */
	private static final String STATUS_ENROLLED = "Enrolled";


	/**
	 * Constant for cancelled status.
	 */
	private static final String STATUS_CANCELLED = "Cancelled";

	/**
	 * Enrolled Stream Units
	 */
	private List<EnrolledStreamUnits> enrolledStreamUnits = new ArrayList<EnrolledStreamUnits>();


	public ProcessEnrolledStreamUnits() {
		//init logger
		logger = LoggerFactory.getLogger(ProcessEnrolledStreamUnits.class);
	}


	/**
	 * Process Enrolled Stream Units.
	 * @param studentid Student ID.
	 * @throws Exception if the units cannot be read
	 */

	public void processEnrolledStreamUnits(int studentid) throws Exception {

		// Any exception is logged with its stack trace and rethrown unchanged, including the
		// DinaaException for a failed response, so rows added before the failure stay in the list.
		try {


			//Call webservice...

			XpcSecurity xpcsecurity = XpcLogin.login("norbelio.admin",
					TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());

			Xpc xpc = new Xpc(xpcsecurity);
			// Runs the GetEnrolledStreamUnits operation with the student ID as its only argument.
			xpc.start("pepi.ws.getEnrolledStreamUnits", "GetEnrolledStreamUnits");
			xpc.attrib("id", studentid);
			XData xdata = xpc.run();
			// A root element of type failed marks a service error, and its ResponseDescription
			// text becomes the exception message.
			if ("failed".equals(xdata.getRootType())) {
				throw new DinaaException(xdata.getText("//ResponseDescription"));
			}


			//Process data

			XNodes nodes = xdata.getNodes("/*/*/Table");

			nodes.first();

			// Each iteration reads one Table row, so an empty result adds nothing and leaves the
			// list unchanged.
			while(nodes.next()) {

				EnrolledStreamUnits enrolledStream = new EnrolledStreamUnits();

				enrolledStream.setUnitID(nodes.getText("UnitID"));
				// The Code column is stored as the course name, and the Name column is stored as
				// the stream name.
				enrolledStream.setCourseName(nodes.getText("Code"));
				enrolledStream.setStreamName(nodes.getText("Name"));
				enrolledStream.setEFTSL(nodes.getText("EFTSL"));
				enrolledStream.setEFTSLSpan(nodes.getText("EFTSLSpan"));
				enrolledStream.setCalculatedEFTSL(nodes.getText("CalculatedEFTSL"));
				enrolledStream.setContactHours(nodes.getText("ContactHours"));
				enrolledStream.setNonContactHours(nodes.getText("NonContactHours"));
				enrolledStream.setStatus(nodes.getText("Status"));
				enrolledStream.setLevel(nodes.getText("Level"));
				enrolledStream.setCreditPoints(nodes.getText("CreditPoints"));
				enrolledStream.setCalculatedCreditPoints(nodes.getText("CalculatedCreditPoints"));

				enrolledStreamUnits.add(enrolledStream);

			}

		} catch(Exception e){

			logger.error(" - processEnrolledStreamUnits() " + e, e);
			throw e;

		}

	}


	/**
	 * Process Student enrollments.
	 * @param studentID Student ID.
	 * @throws Exception if the enrolments cannot be read
	 */

	public void processStudentEnrollments(int studentID, String language) throws Exception {

		try {


			//Call webservice...

			XpcSecurity xpcsecurity = XpcLogin.login("norbelio.admin",
					TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());

			Xpc xpc = new Xpc(xpcsecurity);
			// Uses the same service as above but the getStudentEnrolments operation, which returns
			// enrolment-level columns such as EnrolmentID, dates and StreamID.
			xpc.start("pepi.ws.getEnrolledStreamUnits", "getStudentEnrolments");
			xpc.attrib("id", studentID);
			XData xdata = xpc.run();
			if ("failed".equals(xdata.getRootType())) {
				throw new DinaaException(xdata.getText("//ResponseDescription"));
			}


			//Process data

			XNodes nodes = xdata.getNodes("/*/*/Table");

			nodes.first();

			while(nodes.next()) {

				String status = nodes.getText("Status");

				// Only rows whose status equals exactly Cancelled are dropped, and any other
				// status value is kept.
				if(!STATUS_CANCELLED.equals(status)) {

					EnrolledStreamUnits enrolledStream = new EnrolledStreamUnits();

					enrolledStream.setUnitID(nodes.getText("UnitID"));
					enrolledStream.setEnrolmentID(nodes.getText("EnrolmentID"));

					// Only en_EN takes StreamName, while every other language, including null,
					// takes StreamAltName. The course name comes from CourseName in both cases.
					if("en_EN".equals(language)) {

						enrolledStream.setCourseName(nodes.getText("CourseName"));
						enrolledStream.setStreamName(nodes.getText("StreamName"));

					} else {

						enrolledStream.setCourseName(nodes.getText("CourseName"));
						enrolledStream.setStreamName(nodes.getText("StreamAltName"));

					}

					// Start and end dates go through StringUtil.getTDate, whereas the enrolment
					// date is stored as the raw text.
					enrolledStream.setStartDate(StringUtil.getTDate(nodes.getText("StartDate")));
					enrolledStream.setEndDate(StringUtil.getTDate(nodes.getText("EndDate")));
					enrolledStream.setEnrolmentDate(nodes.getText("EnrolmentDate"));
					enrolledStream.setEFTSL(nodes.getText("EFTSL"));
					enrolledStream.setEFTSLSpan(nodes.getText("EFTSLSpan"));
					enrolledStream.setCalculatedEFTSL(nodes.getText("CalculatedEFTSL"));
					enrolledStream.setContactHours(nodes.getText("ContactHours"));
					enrolledStream.setNonContactHours(nodes.getText("NonContactHours"));
					enrolledStream.setStatus(nodes.getText("Status"));
					enrolledStream.setLevel(nodes.getText("Level"));
					enrolledStream.setCreditPoints(nodes.getText("CreditPoints"));
					enrolledStream.setCalculatedCreditPoints(nodes.getText("CalculatedCreditPoints"));
					// The LastPaymentDetailID column is stored as the payment ID.
					enrolledStream.setPaymentID(nodes.getText("LastPaymentDetailID"));
					enrolledStream.setStreamId(nodes.getText("StreamID"));

					enrolledStreamUnits.add(enrolledStream);

				}

				// sort
				Collections.sort(enrolledStreamUnits);

 			}

		} catch(Exception e){

			logger.error(" - processStudentEnrollments() " + e, e);
			throw e;

		}

	}


	/**
	 * Gets Enrolled Stream Units.
	 * @return Enrolled Stream Units.
	 */
	public List<EnrolledStreamUnits> getEnrolledStreamUnits() {
		// Returns the live list rather than a copy, so changes made by the caller are seen by this
		// object.
		return enrolledStreamUnits;
	}


	/**
	 * Sets Enrolled Stream Units.
	 * @param enrolledStreamUnits Enrolled Stream Units.
	 */
	public void setEnrolledStreamUnits(Vector<EnrolledStreamUnits> enrolledStreamUnits) {
		// Replaces the list entirely, and later process calls append to the given Vector.
		this.enrolledStreamUnits = enrolledStreamUnits;
	}

}
