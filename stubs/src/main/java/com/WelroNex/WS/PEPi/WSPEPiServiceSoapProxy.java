// Stand-in for the PEPi web service's Axis client proxy: answers from the in-memory PepiStore instead of calling the server.
package com.WelroNex.WS.PEPi;

import java.rmi.RemoteException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the PEPi student-management service. The endpoint is accepted and not dialled: every
 * call is answered by {@link PepiStore}.
 */
public class WSPEPiServiceSoapProxy {

	private static final Logger logger = LoggerFactory.getLogger(WSPEPiServiceSoapProxy.class);

	public WSPEPiServiceSoapProxy() {
	}

	/**
	 * Accepts the service address (may be null); nothing is dialled.
	 */
	public void setEndpoint(String endpoint) {
		logger.debug("PEPi endpoint {} (stand-in, not dialled)", endpoint);
	}

	private static PepiStore store() {
		return PepiStore.get();
	}

	public WSResponse getSignOnToken(String username, String password) throws RemoteException {
		return store().getSignOnToken(username, password);
	}

	public WSResponse fetch(int id, PEPiEntity entity, String alias) throws RemoteException {
		// The alias argument is ignored in this stub, whereas the generated Axis proxy sends every
		// argument in the SOAP request.
		return store().fetch(id, entity);
	}

	public WSResponse persist(String data, PEPiEntity entity, String alias) throws RemoteException {
		// alias is ignored here too, unlike the generated proxy, which sends it.
		return store().persist(data, entity);
	}

	public WSResponse delete(int id, PEPiEntity entity, String editorID) throws RemoteException {
		return store().delete(id, entity, editorID);
	}

	public WSResponse quickSearch(String name, Cohort cohort, String email, String alias) throws RemoteException {
		return store().quickSearch(name, cohort, email, alias);
	}

	public WSResponse emailLoginCredentials(PasswordRecoveryMode mode, String value) throws RemoteException {
		return store().emailLoginCredentials(mode, value);
	}

	public WSResponse addPortalAlert(String distributionGroupName, String title, String note, String startDate,
			String endDate, String author, String authorId) throws RemoteException {
		return store().addPortalAlert(distributionGroupName, title, note, startDate, endDate, author, authorId);
	}

	public GetCourseDataResponseGetCourseDataResult getCourseData(Calendar endDate) throws RemoteException {
		return new GetCourseDataResponseGetCourseDataResult(store().getCourseData(endDate));
	}

	public WSResponse getOnlineDisciplines(String endDate) throws RemoteException {
		return store().getOnlineDisciplines(endDate);
	}

	public GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult getOnlineCourseStreams(String endDate)
			throws RemoteException {
		// The unfiltered call is answered by the same store query as the filtered one below, with
		// all five filters empty, where the generated proxy calls the separate
		// getOnlineCourseStreams operation.
		return new GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult(
				store().getOnlineCourseStreams(endDate, "", "", "", "", ""));
	}

	public GetOnlineCourseStreamsFilteredResponseGetOnlineCourseStreamsFilteredResult getOnlineCourseStreamsFiltered(
			String endDate, String discipline, String courseID, String location, String days, String times)
			throws RemoteException {
		return new GetOnlineCourseStreamsFilteredResponseGetOnlineCourseStreamsFilteredResult(
				store().getOnlineCourseStreams(endDate, discipline, courseID, location, days, times));
	}

	public GetStudentEnrolmentsResponseGetStudentEnrolmentsResult getStudentEnrolments(int studentID)
			throws RemoteException {
		return new GetStudentEnrolmentsResponseGetStudentEnrolmentsResult(store().getStudentEnrolments(studentID));
	}

	public GetEnrolledStreamUnitsResponseGetEnrolledStreamUnitsResult getEnrolledStreamUnits(int studentID)
			throws RemoteException {
		return new GetEnrolledStreamUnitsResponseGetEnrolledStreamUnitsResult(store().getEnrolledStreamUnits(studentID));
	}

	public GetEnrolledUnitsResponseGetEnrolledUnitsResult getEnrolledUnits(int id, int courseID) throws RemoteException {
		return new GetEnrolledUnitsResponseGetEnrolledUnitsResult(store().getEnrolledUnits(id, courseID));
	}

	public WSResponse getEntityFinancialDetails(int entityID) throws RemoteException {
		return store().getEntityFinancialDetails(entityID);
	}

	public WSResponse getFeesToPay(int entityID) throws RemoteException {
		return store().getFeesToPay("EntityID", entityID);
	}

	public WSResponse getEnrolmentFeesToPay(int enrolmentID) throws RemoteException {
		return store().getFeesToPay("EnrolmentID", enrolmentID);
	}

	public WSResponse getTransactionDetailForPayment(int entityID, String feeList, String paymentTransactionXML)
			throws RemoteException {
		return store().getTransactionDetailForPayment(entityID, feeList, paymentTransactionXML);
	}

	public WSResponse createPaymentWithAllocations(String feeSelections, String paymentTransactionXML)
			throws RemoteException {
		return store().createPaymentWithAllocations(feeSelections, paymentTransactionXML);
	}

	public WSResponse getPaymentReceipt(int paymentDetailID) throws RemoteException {
		return store().getPaymentReceipt(paymentDetailID);
	}

	public WSResponse getMarksAndGrades(int enrolmentID) throws RemoteException {
		return store().getMarksAndGrades(enrolmentID);
	}

	public WSResponse getParentChildRelations(int parentID) throws RemoteException {
		return store().getParentChildRelations(parentID);
	}

	public WSResponse getStreamsForReEnrolment(int studentID) throws RemoteException {
		return store().getStreamsForReEnrolment(studentID);
	}

	public WSResponse getStreamForReEnrolment(int streamID) throws RemoteException {
		// Answered exactly like getReEnrolmentStream, whereas the generated proxy calls the remote
		// getStreamForReEnrolment operation.
		return store().getReEnrolmentStream(streamID);
	}

	public WSResponse getReEnrolmentStream(int streamID) throws RemoteException {
		return store().getReEnrolmentStream(streamID);
	}

	public WSResponse getStreamTimetableClasses(int streamID) throws RemoteException {
		return store().getStreamTimetableClasses(streamID);
	}

	public WSResponse getStudentTimetableClasses(int enrolmentID) throws RemoteException {
		return store().getStudentTimetableClasses(enrolmentID);
	}

	public WSResponse getStudentsCurrentTimetableClasses(int studentID) throws RemoteException {
		return store().getStudentsCurrentTimetableClasses(studentID);
	}

	public WSResponse getStudentsCurrentAttendanceRecordByEnrolmentID(int enrolmentID) throws RemoteException {
		return store().getAttendanceByEnrolment(enrolmentID);
	}

	public WSResponse getStudentsCurrentAttendanceRecord(int studentID) throws RemoteException {
		return store().getAttendanceByStudent(studentID);
	}

	public WSResponse getEvents(String startDate, String startTime, String type) throws RemoteException {
		return store().getEvents(startDate, startTime, type);
	}

	public WSResponse updateAccount(int personID, String userName, String password) throws RemoteException {
		return store().updateAccount(personID, userName, password);
	}

	public GetAccountResponseGetAccountResult getAccount(int entityID) throws RemoteException {
		return new GetAccountResponseGetAccountResult(store().getAccount(entityID));
	}

	public WSResponse updateUserTCs(int personID, boolean acceptedTCs, Calendar date) throws RemoteException {
		return store().updateUserTCs(personID, acceptedTCs, date);
	}
}
