/*
 * Drives each XPC entity through the inherited xpc helper and checks its answer by XPath on the
 * returned XData. The small helpers build on one another: persist posts XML to pepi.ws.persist and
 * returns the bare numeric id, newPerson and enrol use it to make fresh records, and fetch reads a
 * record back through pepi.ws.fetchPerson. Tests that write make their own person first, so their
 * assertions don't depend on the records other tests create, and they rely on writes staying
 * visible to later calls in the same run. Failures are checked two ways: a bad request answers an
 * XData whose root type is "failed", while an unknown entity or method throws XpcException. The
 * last test builds the two SOAP proxies from their endpoint properties and checks the sign-in
 * values they carry.
 */
package norbelio.skypepi.xpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.rpc.Stub;

import org.junit.Test;

import com.WelroNex.WS.WSLookUpListsSoapProxy;
import com.WelroNex.WS.PEPi.Forum.SkyForumSoapProxy;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.XpcException;

import norbelio.skypepi.PortalTestSupport;
import norbelio.skypepi.util.BcCache;

/** J41-J52: the XPC methods, started as the code starts them (new Xpc(..).start(..), attrib, run()). */
public class XpcMethodsTest extends PortalTestSupport {

	/**
	 * Base 36 of System.nanoTime gives a short run of digits and lowercase letters, so the marker
	 * can go straight into an XML attribute without escaping; callers prefix a letter.
	 */
	private static String unique() {
		return Long.toString(System.nanoTime(), 36);
	}

	/**
	 * Steps the XNodes cursor until next() is false, so an XPath that matches nothing gives 0
	 * rather than an error.
	 */
	private static int count(XData data, String xpath) throws Exception {
		int n = 0;
		for (XNodes nodes = data.getNodes(xpath); nodes.next();) {
			n++;
		}
		return n;
	}

	/** The values the XPath selects, comma-separated. */
	private static String all(XData data, String xpath) throws Exception {
		// Values are joined in document order with no comma before the first, so two Course nodes
		// 2692 then 2693 give "2692,2693"; no match gives "".
		StringBuilder values = new StringBuilder();
		for (XNodes nodes = data.getNodes(xpath); nodes.next();) {
			values.append(values.length() == 0 ? "" : ",").append(nodes.getText("."));
		}
		return values.toString();
	}

	private static String persist(String method, String data) throws Exception {
		// The persist answer holds the id as "ID:<n>"; dropping the prefix lets the id go straight
		// into later data or a fetch call.
		return xpc("pepi.ws.persist", method, "data", data).getText("//id").replace("ID:", "");
	}

	private static XData fetch(String method, String id) throws Exception {
		// The alias argument is always sent empty; only the method name and id choose what comes
		// back.
		return xpc("pepi.ws.fetchPerson", method, "id", id, "alias", "");
	}

	private static String newPerson() throws Exception {
		// ID="0" asks persist for a new record, so every call makes a distinct person.
		return persist("persistPerson", "<Person ID=\"0\" FirstName=\"Xpc\" Surname=\"Tester\"/>");
	}

	/**
	 * The ids are put into the attributes by concatenation, so they must be plain numbers.
	 */
	private static String enrol(String personId, String streamId) throws Exception {
		return persist("persistEnrolment", "<Enrolment ID=\"0\" StudentID=\"" + personId + "\" StreamID=\"" + streamId + "\"/>");
	}

	// J41 (and J42 to read back): each persist method stores its entity
	@Test
	public void eachPersistMethodStoresItsEntity() throws Exception {
		// p owns the child records below; m is written into one attribute per case and read back,
		// which proves the write reached the store.
		String p = newPerson(), m = "m" + unique();
		String[][] cases = { // persist method, data, fetch method, attribute read back
				{ "persistPerson", "<Person ID=\"0\" FirstName=\"" + m + "\"/>", "FetchPerson", "FirstName" },
				{ "persistStudent", "<Student ID=\"" + p + "\" NationalID=\"" + m + "\"/>", "fetchStudent", "NationalID" },
				{ "persistAddress", "<Address ID=\"0\" ParentID=\"" + p + "\" Line1=\"" + m + "\"/>", "fetchPersonAddress", "Line1" },
				{ "persistPhone", "<Phone ID=\"0\" ParentID=\"" + p + "\" Number=\"" + m + "\"/>", "fetchPersonPhone", "Number" },
				{ "persistEmail", "<Email ID=\"0\" ParentID=\"" + p + "\" Address=\"" + m + "\"/>", "fetchPersonEmail", "Address" },
				{ "persistEducation", "<EducationHxItem ID=\"0\" ParentID=\"" + p + "\" Institution=\"" + m + "\"/>",
						"fetchPersonEducationHxItem", "Institution" },
				{ "persistEnquiry", "<Enquiry ID=\"0\" ParentID=\"" + p + "\" StreamID=\"" + m + "\"><Note>n</Note></Enquiry>",
						"fetchEnquiry", "StreamID" },
				{ "persistApplication", "<Application ID=\"0\" ParentID=\"" + p + "\" ReferalSource=\"" + m + "\"/>",
						"fetchPersonApplication", "ReferalSource" },
				{ "persistApplicationInterview", "<ApplicationInterview ID=\"0\" PersonID=\"" + p + "\" EventID=\"" + m + "\"/>",
						"fetchPersonApplicationInterview", "EventID" } };
		for (String[] c : cases) {
			// The id must match [1-9][0-9]*, so an answer of "0" or one still carrying the "ID:"
			// prefix fails here.
			String id = persist(c[0], c[1]);
			assertTrue(c[0] + " " + id, id.matches("[1-9][0-9]*"));
			// The attribute is read from whatever the root element is, so the same XPath serves
			// every entity type.
			assertEquals(c[0], m, fetch(c[2], id).getText("/*/@" + c[3]));
		}
		// Enrolment has no fetch method, so it is read back through getStudentEnrolments; the new
		// person has only this one enrolment row.
		String enrolment = enrol(p, "502");
		assertEquals(enrolment, xpc("pepi.ws.getEnrolledStreamUnits", "getStudentEnrolments", "id", p).getText("//Table/EnrolmentID"));
	}

	// J41 rules: without an ID a new record, with its ID an update; unreadable data or an unknown stream -> <failed>
	@Test
	public void persistInsertsWithoutIdUpdatesWithItAndFailsOnBadData() throws Exception {
		// Two identical inserts must give different ids: persist never matches an existing record
		// by content.
		String first = persist("persistPhone", "<Phone ID=\"0\" Number=\"111\" PhoneType=\"Home\"/>");
		String second = persist("persistPhone", "<Phone ID=\"0\" Number=\"111\" PhoneType=\"Home\"/>");
		assertNotEquals(first, second);

		// Persisting with an existing ID returns that same ID and updates in place.
		assertEquals(first, persist("persistPhone", "<Phone ID=\"" + first + "\" Number=\"222\"/>"));
		XData phone = fetch("fetchPersonPhone", first);
		// PhoneType was not sent in the update yet still reads "Home", so an update keeps
		// attributes it is not given.
		assertEquals("222 Home", phone.getText("/Phone/@Number") + " " + phone.getText("/Phone/@PhoneType"));

		// The data is cut off before its closing bracket; unreadable XML answers a "failed"
		// document instead of throwing.
		assertEquals("failed", xpc("pepi.ws.persist", "persistPerson", "data", "<Person ID=\"0\"").getRootType());
		// Stream 9 is not among the streams the catalogue lists (501, 502, 503), so the enrolment
		// is refused.
		assertEquals("failed", xpc("pepi.ws.persist", "persistEnrolment", "data", "<Enrolment StudentID=\"1001\" StreamID=\"9\"/>")
				.getRootType());
	}

	// J42
	@Test
	public void fetchPersonGivesThePersonWithAddressesPhonesAndEmails() throws Exception {
		XData ann = fetch("FetchPerson", "1001");
		assertEquals("Ann Lee", ann.getText("/Person/@FirstName") + " " + ann.getText("/Person/@Surname"));
		// Child records are found by their own ID under the grouping element, not by position.
		assertEquals("12 Harbour Road", ann.getText("/Person/Addresses/*[@ID='1101']/@Line1"));
		assertEquals("91234567", ann.getText("/Person/PhoneNumbers/*[@ID='1201']/@Number"));
		assertEquals("ann.lee@example.com", ann.getText("/Person/EmailAddresses/*[@ID='1301']/@Address"));
		assertEquals("S1001", fetch("fetchStudent", "1001").getText("/Student/@StudentNumber"));
	}

	// J42 rule: id 0, or one that is not a number, gives the blank template to fill in
	@Test
	public void fetchOfIdZeroOrNotANumberGivesTheBlankTemplate() throws Exception {
		String[][] cases = { { "FetchPerson", "Person" }, { "fetchStudent", "Student" }, { "fetchPersonAddress", "Address" },
				{ "fetchPersonPhone", "Phone" }, { "fetchPersonEmail", "Email" }, { "fetchPersonEducationHxItem", "EducationHxItem" },
				{ "fetchPersonApplication", "Application" }, { "fetchPersonApplicationInterview", "ApplicationInterview" },
				{ "fetchEnquiry", "Enquiry" } };
		for (String[] c : cases) {
			// Id 0 gives a template whose root is the entity type and whose ID is "0", ready to
			// fill in and persist as new.
			XData template = fetch(c[0], "0");
			assertEquals(c[0], c[1], template.getRootType());
			assertEquals(c[0], "0", template.getText("/*/@ID"));
		}
		XData person = fetch("FetchPerson", "abc");
		// A non-numeric id is read as 0: ID "0" and an empty FirstName give "0 " with its trailing
		// space.
		assertEquals("0 ", person.getText("/Person/@ID") + " " + person.getText("/Person/@FirstName"));
	}

	// J43
	@Test
	public void quickSearchFindsThePeopleWithThatSurnameAndEmail() throws Exception {
		XData found = xpc("pepi.ws.quickSearch", "quickSearch", "name", "Lee", "email", "ann.lee@example.com");
		assertEquals("1001", all(found, "/*/*/Table/ID"));
		// Surname and email must both match; the same surname with another email gives zero Table
		// rows.
		assertEquals(0, count(xpc("pepi.ws.quickSearch", "quickSearch", "name", "Lee", "email", "nobody@example.org"), "/*/*/Table"));
	}

	// J44
	@Test
	public void loginCredentialsAreSentOnlyToAKnownAddress() throws Exception {
		XData sent = xpc("pepi.ws.emailLoginCredentials", "EmailLoginCredentialsEmailAddress", "emailAddress", "ann.lee@example.com");
		// Success is shown by an empty data element; the unknown address instead fills both data
		// and Message.
		assertEquals("", sent.getText("//data"));
		XData unknown = xpc("pepi.ws.emailLoginCredentials", "EmailLoginCredentialsEmailAddress", "emailAddress", "nobody@example.org");
		assertTrue(!"".equals(unknown.getText("//data")) && !"".equals(unknown.getText("//Message")));
	}

	// J45: both sign-on token XPCs
	@Test
	public void signOnTokenForTheRightPasswordAndAMessageOtherwise() throws Exception {
		for (String entity : new String[] { "pepi.ws.getSignOnToken", "pepi.xds.getSignOnToken" }) {
			XData token = xpc(entity, "GetSignOnToken", "username", "peter.lee", "password", "parent123");
			// Both entities must answer alike; person 2001 signs in as a parent, and is the parent
			// whose child the relations test lists.
			assertEquals(entity, "2001 true", token.getText("/SignOnToken/@PersonID") + " " + token.getText("/SignOnToken/@IsParent"));
			XData refused = xpc(entity, "GetSignOnToken", "username", "peter.lee", "password", "wrong");
			assertEquals(entity, "Invalid user name or password", refused.getText("/Message"));
		}
	}

	// J46: the account methods
	@Test
	public void accountMethodsStoreTheSignInAndTheTermsAccepted() throws Exception {
		String p = newPerson(), user = "u" + unique();
		// Each general method reads its own parameter spelling (personId, personID, entityID), so
		// the names must match exactly.
		xpc("pepi.ws.generalMethod", "updateAccount", "personId", p, "userName", user, "password", "pw");
		// Signing on with the new user name and password proves updateAccount stored them against
		// p.
		assertEquals(p, xpc("pepi.ws.getSignOnToken", "GetSignOnToken", "username", user, "password", "pw")
				.getText("/SignOnToken/@PersonID"));

		xpc("pepi.ws.generalMethod", "updateUserTCs", "personID", p, "acceptedTCs", "true");
		XData account = xpc("pepi.ws.generalMethod", "getAccount", "entityID", p);
		assertEquals(user + " true", account.getText("//Account/@UserName") + " " + account.getText("//Account/@AcceptedTCs"));
	}

	// J46: the reading methods
	@Test
	public void generalMethodsListEventsAttendanceAndClasses() throws Exception {
		// EventStartTime is sent empty; date and type alone choose events 78 and 79.
		XData events = xpc("pepi.ws.generalMethod", "getEvents", "EventStartDate", "2027-01-21", "EventStartTime", "",
				"EventType", "Placement Test");
		assertEquals("78,79", all(events, "//data/Events/Event/@ID"));
		XData attendance = xpc("pepi.ws.generalMethod", "getStudentsCurrentAttendanceRecord", "studentID", "1001");
		// all() keeps document order, so the minutes must come back in this order, including the
		// zero.
		assertEquals("180,150,0", all(attendance, "//data//Attendance_Record/@Minutes"));
		XData classes = xpc("pepi.ws.generalMethod", "getStudentsCurrentTimetableClasses", "studentID", "1001");
		assertTrue(all(classes, "//data//TimetableClass/@LecturerName").contains("Mary Chan"));
	}

	// J47
	@Test
	public void courseCatalogueListsDisciplinesCoursesAndStreams() throws Exception {
		XData courses = xpc("pepi.ws.getCourseData", "getCourseData", "EndDate", "2011-08-31");
		assertEquals("Faculty of English", all(courses, "//Discipline/Name"));
		assertEquals("2692,2693", all(courses, "//Course/CourseID"));
		assertEquals("Faculty of English",
				all(xpc("pepi.ws.getOnlineDisciplines", "getOnlineDisciplines", "EndDate", "2011-08-31"), "//Discipline/@Name"));
		// courseID 2693 narrows the streams to 503, whose fees are 605 and 606; the unfiltered
		// call lists all three streams.
		XData filtered = xpc("pepi.ws.getOnlineCourseStreams", "GetOnlineCourseStreamsFiltered", "EndDate", "2011-08-31",
				"courseID", "2693", "discipline", "Faculty of English", "location", "All Locations");
		assertEquals("503", all(filtered, "//Stream/StreamID"));
		assertEquals("605,606", all(filtered, "//StreamFee/FeeID"));
		assertEquals("501,502,503", all(xpc("pepi.ws.getOnlineCourseStreams", "GetOnlineCourseStreams", "EndDate", "2011-08-31"),
				"//Stream/StreamID"));
	}

	// J48
	@Test
	public void enrolmentLookupsShowTheStudentsStreamsUnitsAndWhatIsLeftToEnrolIn() throws Exception {
		String p = newPerson(), enrolment = enrol(p, "501");
		assertEquals(enrolment, all(xpc("pepi.ws.getEnrolledStreamUnits", "getStudentEnrolments", "id", p), "//Table/EnrolmentID"));
		// Enrolling in stream 501 gives units 901 and 902, both through the stream call and
		// through the course 2692 call.
		assertEquals("901,902", all(xpc("pepi.ws.getEnrolledStreamUnits", "GetEnrolledStreamUnits", "id", p), "//Table/UnitID"));
		assertEquals("901,902", all(xpc("pepi.ws.getEnrolledUnits", "GetEnrolledUnits", "id", p, "courseID", "2692"), "//@UnitID"));
		// A student enrolled in 501 is offered 502 and 503 for re-enrolment; the single-stream
		// calls take a stream id, and stream 9 fails.
		assertEquals("502,503", all(xpc("pepi.ws.getStreamsForReEnrolment", "getStreamsForReEnrolment", "id", p), "/*/Stream/@ID"));
		assertEquals("502", xpc("pepi.ws.getStreamsForReEnrolment", "getStreamForReEnrolment", "id", "502").getText("/*/Stream/@ID"));
		assertEquals("502", xpc("pepi.ws.getStreamsForReEnrolment", "getReEnrolmentStream", "id", "502").getText("/*/Stream/@ID"));
		assertEquals("failed", xpc("pepi.ws.getStreamsForReEnrolment", "getReEnrolmentStream", "id", "9").getRootType());
	}

	// J49
	@Test
	public void timetablesAttendanceAndMarksOfAStreamOrEnrolment() throws Exception {
		XData stream = xpc("pepi.ws.getStreamTimetableClasses", "getStreamTimetableClasses", "streamID", "501");
		assertEquals("Mary Chan,Mary Chan,Mary Chan", all(stream, "/GetStreamTimetableClasses/TimetableClass/@LecturerName"));
		XData student = xpc("pepi.ws.getStudentTimetableClasses", "getStudentTimetableClasses", "enrolmentID", "3141");
		assertEquals("2/1/2027 6:00:00 PM", student.getText("//TimetableClass/@Starting"));
		XData attendance = xpc("pepi.ws.getStudentsCurrentAttendanceRecordByEnrolmentID",
				"getStudentsCurrentAttendanceRecordByEnrolmentID", "enrolmentID", "3141");
		assertEquals("true,true,false", all(attendance, "/Attendance_Record/Attendance_Record/@Attended"));
		assertEquals("B+,A,B", all(xpc("pepi.ws.getMarkAndGrades", "getMarkAndGrades", "enrolmentID", "3141"), "//Mark/@Grade"));
		// Called with no streamID at all, the method answers "failed" rather than throwing.
		assertEquals("failed", xpc("pepi.ws.getStreamTimetableClasses", "getStreamTimetableClasses").getRootType());
	}

	// J50
	@Test
	public void financeShowsTheFeesTheBalanceWhatToPayAndAReceipt() throws Exception {
		String p = newPerson(), enrolment = enrol(p, "503");
		XData details = xpc("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails", "id", p);
		// A new enrolment in stream 503 leaves a balance of 1000.00, made of the two fees listed
		// by description.
		assertEquals("1000.00", details.getText("//DetailAndBalance/@Balance"));
		assertEquals("Materials fee,Tuition fee", all(details, "//DetailAndBalance/@Description"));
		String fees = all(xpc("pepi.ws.getFeesToPay", "getFeesToPay", "id", p), "//Fee/@ID");
		// The fees to pay for the person and for its only enrolment must be the same list.
		assertEquals(fees, all(xpc("pepi.ws.getFeesToPay", "getEnrolmentFeesToPay", "id", enrolment), "//Fee/@ID"));
		XData payment = xpc("pepi.ws.getTransactionsDetailForPayment", "getTransactionsDetailForPayment", "entityId", p,
				"feeSelections", fees, "paymentTransactionXML", "");
		assertEquals("1000.00 " + fees, payment.getText("/PaymentTransaction/@GrossAmount") + " "
				+ payment.getText("/PaymentTransaction/@FeeList"));
		XData receipt = xpc("pepi.ws.getPaymentReceipt", "getPaymentReceipt", "paymentDetailID", "4001");
		// Payment detail 4001 gives a receipt whose first allocation is to fee 5001.
		assertEquals("Ann Lee 1200.00 5001", receipt.getText("/PaymentReceipt/@PayerName") + " "
				+ receipt.getText("/PaymentReceipt/@Amount") + " " + receipt.getText("//Allocation/@FeeID"));
	}

	// J51
	@Test
	public void parentChildRelationsListTheChildren() throws Exception {
		assertEquals("1001", all(xpc("pepi.ws.getParentChildRelations", "getParentChildRelations", "parentID", "2001"), "//Child/@ID"));
	}

	// J52
	@Test
	public void forumLinkForAPersonWithAForumAccountOnly() throws Exception {
		assertTrue(xpc("pepi.ws.skyForum", "getUserLoginToken", "ID", "1001").getText("/link").startsWith("http"));
		// Person 2001 has no forum account, so the call answers "failed" instead of a link.
		assertEquals("failed", xpc("pepi.ws.skyForum", "getUserLoginToken", "ID", "2001").getRootType());
	}

	// all: an unknown entity or an unknown method is an XpcException
	@Test
	public void anUnknownEntityOrMethodThrows() throws Exception {
		try {
			xpc("pepi.ws.noSuchEntity", "persistPerson");
			fail("XpcException expected");
		} catch (XpcException expected) {
			// An unknown entity is reported by name in the exception message.
			assertTrue(expected.getMessage().contains("pepi.ws.noSuchEntity"));
		}
		// Every entity the other tests use is listed, so each must reject a method it does not
		// know.
		String[] entities = { "pepi.ws.persist", "pepi.ws.fetchPerson", "pepi.ws.quickSearch", "pepi.ws.emailLoginCredentials",
				"pepi.ws.getSignOnToken", "pepi.xds.getSignOnToken", "pepi.ws.generalMethod", "pepi.ws.getCourseData",
				"pepi.ws.getOnlineDisciplines", "pepi.ws.getOnlineCourseStreams", "pepi.ws.getEnrolledStreamUnits",
				"pepi.ws.getEnrolledUnits", "pepi.ws.getStreamsForReEnrolment", "pepi.ws.getStreamTimetableClasses",
				"pepi.ws.getStudentTimetableClasses", "pepi.ws.getStudentsCurrentAttendanceRecordByEnrolmentID",
				"pepi.ws.getMarkAndGrades", "pepi.ws.getEntityFinancialDetails", "pepi.ws.getFeesToPay",
				"pepi.ws.getTransactionsDetailForPayment", "pepi.ws.getPaymentReceipt", "pepi.ws.getParentChildRelations",
				"pepi.ws.skyForum" };
		for (String entity : entities) {
			try {
				xpc(entity, "noSuchMethod", "id", "1001");
				fail(entity + ": XpcException expected");
			} catch (XpcException expected) {
				// The message must name the rejected method, not just the entity.
				assertTrue(entity, expected.getMessage().contains("noSuchMethod"));
			}
		}
	}

	// J52 and the lookup lists: a proxy made with its endpoint signs in as setEndpoint makes it
	@Test
	public void proxiesMadeWithAnEndpointCarryTheServiceSignIn() throws Exception {
		// Both proxies are cast to javax.xml.rpc.Stub so the standard username and password
		// properties can be read off the port.
		Stub forum = (Stub) new SkyForumSoapProxy(BcCache.getProperty("soapEndPointSkyForum")).getSkyForumSoap();
		Stub lists = (Stub) new WSLookUpListsSoapProxy(BcCache.getProperty("soapEndPoint")).getWSLookUpListsSoap();
		for (Stub stub : new Stub[] { forum, lists }) {
			// The sign-in values must equal the decrypted properties, not the stored values.
			assertEquals(BcCache.getDecryptedProperty("wsUsername"), stub._getProperty(Stub.USERNAME_PROPERTY));
			assertEquals(BcCache.getDecryptedProperty("wsPassword"), stub._getProperty(Stub.PASSWORD_PROPERTY));
		}
	}
}
