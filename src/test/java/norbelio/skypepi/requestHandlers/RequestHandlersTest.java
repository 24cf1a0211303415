/*
 * Tests the site's request handlers by sending op= requests to the host servlet through the
 * JobsTestSupport helpers. It checks the reply bodies, redirects and session attributes, and reads
 * back stored data with xpc lookups queried by XPath. For the whole class, a local HTTP server on
 * localhost:8080 runs a ReportServerServlet in-process. It turns each exchange into mock servlet
 * objects, so that the Code of Conduct report and image handlers have something to fetch from. The
 * static reportServer is shared by the @BeforeClass and @AfterClass methods, and the op helper
 * gives most tests a single entry point.
 */
package norbelio.skypepi.requestHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.dinaa.data.XData;
import com.sun.net.httpserver.HttpServer;

import norbelio.reportserver.ReportServerServlet;
import norbelio.skypepi.JobsTestSupport;

/**
 * The request handlers J7-J17, each started by an op= request to the host servlet.
 */
public class RequestHandlersTest extends JobsTestSupport {

	/**
	 * Stays null when port 8080 is already bound or after stopReportServer, and that null is what
	 * the stop method checks.
	 */
	private static HttpServer reportServer;

	/** The report server the Code of Conduct links (localhost:8080), unless the portal already runs there. */
	@BeforeClass
	public static void startReportServer() throws Exception {
		// The servlet is built and initialised with an empty mock config before the bind attempt;
		// one instance then serves every exchange in the class.
		ReportServerServlet servlet = new ReportServerServlet();
		servlet.init(new MockServletConfig());
		try {
			// A backlog of 0 asks HttpServer for the system default; a BindException here means
			// something already listens on 8080.
			reportServer = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		} catch (BindException e) {
			return; // mvn jetty:run is serving the portal and its /ReportServer
		}
		// Every request under /ReportServer is copied into a MockHttpServletRequest, run through
		// the servlet, and its MockHttpServletResponse is copied back onto the exchange.
		reportServer.createContext("/ReportServer", exchange -> {
			// The raw path keeps percent-escapes as the request URI, while the path info below
			// uses the decoded path.
			MockHttpServletRequest req = new MockHttpServletRequest(exchange.getRequestMethod(),
					exchange.getRequestURI().getRawPath());
			req.setServerPort(8080);
			req.setServletPath("/ReportServer");
			// For /ReportServer/images/crest.jpg this gives the path info /images/crest.jpg, since
			// the context prefix is cut off the decoded path.
			req.setPathInfo(exchange.getRequestURI().getPath().substring("/ReportServer".length()));
			// The query string is set as is and is also split into parameters by hand below, so
			// the servlet sees both forms.
			String query = exchange.getRequestURI().getRawQuery();
			req.setQueryString(query);
			// A null query adds no parameters; each pair is split on its first "=" only, so
			// "a=x=y" gives a = "x=y" and a bare "flag" gives flag = "".
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] nv = pair.split("=", 2);
				req.addParameter(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
			}
			// The servlet writes into this mock, whose status, content type and bytes are then
			// copied to the real exchange.
			MockHttpServletResponse res = new MockHttpServletResponse();
			try {
				servlet.service(req, res);
			} catch (Exception e) {
				// The handler may only throw IOException, so servlet failures are wrapped in one.
				throw new IOException(e);
			}
			byte[] body = res.getContentAsByteArray();
			// String.valueOf turns a missing content type into the text "null" rather than
			// failing.
			exchange.getResponseHeaders().add("Content-Type", String.valueOf(res.getContentType()));
			// A length of -1 tells HttpServer there is no body; passing 0 would instead mean a
			// chunked body of unknown length.
			exchange.sendResponseHeaders(res.getStatus(), body.length == 0 ? -1 : body.length);
			// Closing the response body stream ends the exchange once the bytes are written.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// The server runs on HttpServer's default executor until stopReportServer stops it.
		reportServer.start();
	}

	/**
	 * Stops the report server only if this class started it, and clears the field so a later start
	 * begins from null.
	 */
	@AfterClass
	public static void stopReportServer() {
		if (reportServer != null) {
			reportServer.stop(0);
			reportServer = null;
		}
	}

	/**
	 * Puts "op" and the op name before the given name/value pairs and requests the home navpoint;
	 * op("x", "a", "1") sends the parameters op=x and a=1.
	 */
	private MockHttpServletResponse op(String op, String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "op";
		all[1] = op;
		System.arraycopy(params, 0, all, 2, params.length);
		return host("/n/Home/skypepi-63", all);
	}

	// ---- J7 forgot password ----

	@Test
	public void forgotPasswordMailsARegisteredAddress() throws Exception {
		// A known address is answered with "success~" followed by the address.
		assertEquals("success~ann.lee@example.com", op("forgotPassword.forgotPassword",
				"emailAddress-forgotPassword", "ann.lee@example.com").getContentAsString());
	}

	@Test
	public void forgotPasswordReportsAnUnknownAddress() throws Exception {
		// An unknown address gets "failed~" and a reason instead of an error page.
		assertEquals("failed~No account found", op("forgotPassword.forgotPassword",
				"emailAddress-forgotPassword", "nobody@example.org").getContentAsString());
	}

	// ---- J8 course enquiry ----

	/** An anonymous enquiry stores a new person with phone, e-mail and the enquiry on the course. */
	@Test
	public void enquiryStoresPersonAndEnquiry() throws Exception {
		// The nanoTime suffix makes the surname unique, so the quickSearch below finds only the
		// person this run stored.
		String surname = "Enquirer" + System.nanoTime();
		MockHttpServletResponse reply = op("enquiry.saveEnquiry", "firstname-enquiry", "Eve", "lastname-enquiry", surname,
				"phoneNumber-enquiry", "91112222", "email-enquiry", surname + "@example.org",
				"enquiryText-enquiry", "When does the next IELTS course start?", "courseId", "2692");
		assertEquals("SUCCESS", reply.getContentAsString());

		// The ID of the matching Table row from quickSearch is then used to fetch the whole person
		// record.
		String id = xpc("pepi.ws.quickSearch", "quickSearch", "name", surname, "email", surname + "@example.org")
				.getText("//Table/ID");
		String person = xpc("pepi.ws.fetchPerson", "FetchPerson", "id", id, "alias", "").getXml();
		assertTrue(person, person.contains("FirstName=\"Eve\""));
		assertTrue(person, person.contains("Number=\"91112222\""));
		assertTrue(person, person.contains("CourseID=\"2692\""));
		assertTrue(person, person.contains("When does the next IELTS course start?"));
	}

	/** Only a target on this site is followed. */
	@Test
	public void enquiryRedirectsOnlyToLocalTargets() throws Exception {
		String local = "/ttsvr/n/Home/skypepi-63";
		// A targetPage on this site is followed as a redirect.
		assertEquals(local, op("enquiry.saveEnquiry", "lastname-enquiry", "Local", "targetPage", local).getRedirectedUrl());

		// An absolute URL to another host is not followed, and the reply falls back to the plain
		// SUCCESS body.
		MockHttpServletResponse elsewhere = op("enquiry.saveEnquiry", "lastname-enquiry", "Away",
				"targetPage", "http://evil.example/");
		assertNull(elsewhere.getRedirectedUrl());
		assertEquals("SUCCESS", elsewhere.getContentAsString());
	}

	/** An enquiry whose text has markup characters is stored, and only then answered SUCCESS. */
	@Test
	public void enquiryWithMarkupCharactersIsStored() throws Exception {
		// The "<" in the text checks that markup characters do not stop the enquiry from being
		// stored.
		String surname = "Asker" + System.nanoTime();
		String reply = op("enquiry.saveEnquiry", "lastname-enquiry", surname, "email-enquiry", surname + "@example.org",
				"enquiryText-enquiry", "Is the fee < 500?").getContentAsString();

		String id = xpc("pepi.ws.quickSearch", "quickSearch", "name", surname).getText("//Table/ID");
		// Storage is asserted before the reply, so a run that answers SUCCESS without storing
		// fails on the stored check.
		boolean stored = xpc("pepi.ws.fetchPerson", "FetchPerson", "id", id, "alias", "").getXml().contains("Is the fee");
		assertTrue(stored);
		assertEquals("SUCCESS", reply);
	}

	// ---- J9, J10 course filters ----

	@Test
	public void courseListFiltersByTimeAndDay() throws Exception {
		// With course category, Evening and Wednesday chosen, course 2692 must link to its
		// details, and morning or Friday rows must be filtered out.
		String html = op("courseNavigator.filterCourses", "courseCategory", "Faculty of English",
				"selectTimeDropdown", "Evening", "checkboxDay2", "Wednesday").getContentAsString();
		assertTrue(html.contains("gotoCourseDetails(\"2692\",\"Faculty of English\")"));
		assertTrue(html.contains("Evening 6:00 PM - 9:00 PM"));
		assertFalse(html.contains("Morning"));
		assertFalse(html.contains("Friday"));
	}

	@Test
	public void courseScheduleListsTheCoursesStreams() throws Exception {
		String html = op("courseDetails.getCourseDetails", "subOp", "getCourseDetails", "courseDetailId", "2692",
				"courseCategory", "Faculty of English", "checkboxDay1", "Tuesday").getContentAsString();
		assertTrue(html.contains("course-schedule-list-container"));
		assertTrue(html.contains("Main Campus"));
		assertTrue(html.contains("Tuesday, Thursday"));
		assertFalse(html.contains("Monday, Wednesday"));

		// A subOp other than getCourseDetails gets an empty body.
		assertEquals("", op("courseDetails.getCourseDetails", "subOp", "other").getContentAsString());
	}

	// ---- J11 fees table ----

	@Test
	public void feesTableShowsFeesAndWhatIsDue() throws Exception {
		// A fresh student enrolled in stream 503 gives a fees table with only that enrolment's
		// fees in it.
		enrol(signInNewStudent(""), "503");

		String html = op("studentFees.getStudentFees", "recordsNo", "10", "pageNo", "1").getContentAsString();
		assertTrue(html.contains("<table id=\"tblStudentFees\""));
		assertTrue(html.contains(">Tuition fee</td>"));
		assertTrue(html.contains(">Materials fee</td>"));
		assertTrue(html.contains("IELTS Preparation Afternoon 2027"));
		// The amount due is shown with a grouping comma, 1,000.
		assertTrue(html.contains("value=\"1,000\" id=\"studentDue\""));
	}

	// ---- J12, J13 confirm and pay ----

	private MockHttpServletResponse pay(String studentId, String feeSelection, String amount) throws Exception {
		// Always posts to the payment navpoint with the same card details; an empty feeSelection
		// pays the streams confirmed earlier in the session.
		return host("/n/Payment/skypepi-82", "op", "transactPayment1.transactPayment", "transact_id", studentId,
				"transact_fs", feeSelection, "transact_amount", amount, "transact_creditcard", "4111111111111111",
				"transact_creditcard_type", "VISA", "creditcard_name", "TESS TESTER", "taxNumber", "");
	}

	/** A balance payment of one fee: allocated to it, the balance lowered by it, the new payment id answered. */
	@Test
	public void paymentIsAllocatedAndLowersTheBalance() throws Exception {
		String student = signInNewStudent("");
		String enrolment = enrol(student, "501");
		// The materials fee's ID is picked out of the enrolment's fees to pay by its Description
		// attribute.
		String materialsFee = xpc("pepi.ws.getFeesToPay", "getEnrolmentFeesToPay", "id", enrolment)
				.getText("//Fee[@Description='Materials fee']/@ID");
		double before = balance(student);

		// A successful payment is answered with the new payment id alone, as the digits-only check
		// below expects.
		String paymentId = pay(student, materialsFee, "150.00").getContentAsString();

		assertTrue(paymentId, paymentId.matches("[0-9]+"));
		// The balance must drop by exactly the amount paid, within 0.001 to allow for
		// floating-point rounding.
		assertEquals(before - 150.00, balance(student), 0.001);
		XData receipt = xpc("pepi.ws.getPaymentReceipt", "getPaymentReceipt", "paymentDetailID", paymentId);
		assertEquals("150.00", receipt.getText("//Allocation[@FeeID='" + materialsFee + "']/@Amount"));
		// The reference number is the last four digits of the card number sent in pay.
		assertEquals("1111", receipt.getText("/PaymentReceipt/@ReferenceNumber"));
	}

	/** J13: the chosen streams go into the session and the user on to the payment page. */
	@Test
	public void confirmKeepsTheEnrolmentsForPayment() throws Exception {
		signInNewStudent("");

		// Stream 502 is confirmed with fee 603 and the amount "1,350.00"; the redirect goes to the
		// navpoint id as given.
		MockHttpServletResponse reply = host("/n/Conclude-and-Confirm/skypepi-77", "op",
				"concludeAndConfirm1.concludeAndConfirm", "streamIds", "502", "feeId502", "603",
				"totalAmount502", "1,350.00", "tandC502", "true", "navpointId", "skypepi-82");
		assertEquals("skypepi-82", reply.getRedirectedUrl());

		MockHttpServletResponse payment = host("/n/Payment/skypepi-82");
		assertEquals("true", cell(payment, "TransactPaymentProductionHelper", "paymentForEnrolment"));
		// The comma-grouped amount "1,350.00" is read back as the double 1350.0.
		assertEquals("1350.0", cell(payment, "TransactPaymentProductionHelper", "enrolmentAmount"));
		assertEquals("[Enrolment{}]", cell(payment, "TransactPaymentProductionHelper", "enrolments"));
	}

	/** J13 then J12: paying the confirmed stream enrols the student and pays its fees. */
	@Test
	public void confirmThenPayEnrolsAndPays() throws Exception {
		String student = signInNewStudent("");
		// Confirms stream 502 without a feeId, then pays the same total with no fee selection.
		host("/n/Conclude-and-Confirm/skypepi-77", "op", "concludeAndConfirm1.concludeAndConfirm", "streamIds", "502",
				"totalAmount502", "1,350.00", "tandC502", "true", "navpointId", "skypepi-82");

		String paymentId = pay(student, "", "1,350.00").getContentAsString();

		assertTrue(paymentId, paymentId.matches("[0-9]+"));
		XData enrolments = xpc("pepi.ws.getEnrolledStreamUnits", "getStudentEnrolments", "id", student);
		assertEquals("502", enrolments.getText("//Table/StreamID"));
		assertEquals("Enrolled", enrolments.getText("//Table/Status"));
		// Paying the full confirmed amount leaves a balance of 0.
		assertEquals(0.0, balance(student), 0.001);
		assertEquals("1350.00", xpc("pepi.ws.getPaymentReceipt", "getPaymentReceipt", "paymentDetailID", paymentId)
				.getText("/PaymentReceipt/@Amount"));
	}

	// ---- J14 placement-test events ----

	@Test
	public void chosenPlacementEventsAreKept() throws Exception {
		// With eventCount 3, event_2 is missing, so only 77 and 79 are kept, joined by a comma.
		op("placementTestList.selectEvents", "eventCount", "3", "event_1", "77", "event_3", "79");
		assertEquals("77,79", session.getAttribute("skypepi.placementEvents"));

		// Without eventCount no event is read even though event_1 is given, and the kept list
		// becomes empty.
		op("placementTestList.selectEvents", "event_1", "78");
		assertEquals("", session.getAttribute("skypepi.placementEvents"));
	}

	// ---- J15, J16 Code of Conduct ----

	@Test
	public void acceptingTheCodeOfConductIsRecorded() throws Exception {
		// The student is made with a forum account, so accepting also rewrites the #forum-link
		// href after the redirect script.
		String student = signInNewStudent("HasForumAccount=\"true\"");

		String script = op("codeOfConduct.processCOC", "value", "yes", "notAccNav", "/ttsvr/n/Home/skypepi-63")
				.getContentAsString();

		assertTrue(script, script.startsWith("window.location.href='/ttsvr/n/Home/skypepi-63'; jQuery(\"#forum-link\")"
				+ ".attr('href','http://localhost:8080/ttsvr/home?forumToken="));
		assertEquals("true", xpc("pepi.ws.generalMethod", "getAccount", "entityID", student).getText("//@AcceptedTCs"));
	}

	@Test
	public void decliningOrNoAnswerToTheCodeOfConduct() throws Exception {
		String student = signInNewStudent("");
		// The student accepts first, so the refusal below has to set AcceptedTCs back to false.
		op("codeOfConduct.processCOC", "value", "yes", "notAccNav", "/ttsvr/n/Home/skypepi-63");

		assertEquals("window.location.href='/ttsvr/n/Home/skypepi-63'", op("codeOfConduct.processCOC", "value", "no",
				"notAccNav", "/ttsvr/n/Home/skypepi-63").getContentAsString().trim());
		assertEquals("false", xpc("pepi.ws.generalMethod", "getAccount", "entityID", student).getText("//@AcceptedTCs"));

		// An answer other than yes or no only shows the error message.
		assertTrue(op("codeOfConduct.processCOC", "value", "maybe").getContentAsString()
				.startsWith("jQuery('#divErrorMessage').show()"));
	}

	@Test
	public void codeOfConductReportAndImage() throws Exception {
		signIn("ann.lee", "student123");

		// Without a format the report comes back as a PDF attachment.
		MockHttpServletResponse pdf = op("codeOfConduct.processCOC", "subop", "generateReport", "lang", "en_EN");
		assertEquals("attachment; filename=\"Code of Conduct.pdf\"", pdf.getHeader("Content-Disposition"));
		assertTrue(new String(pdf.getContentAsByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		String html = op("codeOfConduct.processCOC", "subop", "generateReport", "lang", "en_EN", "format", "html")
				.getContentAsString();
		assertTrue(html, html.contains("<h1>Student Code of Conduct</h1>"));
		// In HTML, report images are routed back through the renderImage sub-op with the source
		// URL percent-encoded.
		assertTrue(html, html.contains("src=\"?op=codeOfConduct.processCOC&amp;subop=renderImage&amp;imageUrl="
				+ "http%3A%2F%2Flocalhost%3A8080%2FReportServer%2Fimages%2Fcrest.jpg\""));
		assertFalse(html, html.contains("report123"));

		MockHttpServletResponse image = op("codeOfConduct.processCOC", "subop", "renderImage",
				"imageUrl", "http://localhost:8080/ReportServer/images/crest.jpg");
		assertEquals("image/jpeg", image.getContentType());
		// The mask turns the signed first byte into 0 to 255 so it can be compared with 0xFF.
		assertEquals(0xFF, image.getContentAsByteArray()[0] & 0xFF);
	}

	@Test
	public void codeOfConductReportNeedsSignIn() throws Exception {
		// Asking for the report without signing in redirects to the home page.
		assertEquals("/ttsvr/home", op("codeOfConduct.processCOC", "subop", "generateReport", "lang", "en_EN")
				.getRedirectedUrl());
	}

	/** The Code of Conduct answer sends the browser to a page of this site only. */
	@Test
	public void codeOfConductAnswerStaysOnThisSite() throws Exception {
		signInNewStudent("");
		// A target on another host is replaced by /ttsvr/home.
		assertEquals("window.location.href='/ttsvr/home'", op("codeOfConduct.processCOC", "value", "no",
				"notAccNav", "http://elsewhere.example/").getContentAsString().trim());
		// The apostrophe is percent-encoded, so it cannot end the quoted string in the returned
		// script.
		assertEquals("window.location.href='/ttsvr/n/Students%27-Corner/skypepi-63'", op("codeOfConduct.processCOC",
				"value", "no", "notAccNav", "/ttsvr/n/Students'-Corner/skypepi-63").getContentAsString().trim());
	}

	/** Images come from the report server only, and only for a signed-in user. */
	@Test
	public void codeOfConductImageOnlyFromTheReportServer() throws Exception {
		List<String> asked = new ArrayList<String>();
		// Port 0 lets the system pick a free port for a server that answers every request with 401
		// and a Basic challenge.
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		other.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"images\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		other.start();
		try {
			// A renderImage request from a visitor who is not signed in gets an empty body.
			assertEquals(0, op("codeOfConduct.processCOC", "subop", "renderImage",
					"imageUrl", "http://localhost:8080/ReportServer/images/crest.jpg").getContentAsByteArray().length);

			signIn("ann.lee", "student123");
			// Even when signed in, a URL outside the report server gets an empty body.
			assertEquals(0, op("codeOfConduct.processCOC", "subop", "renderImage", "imageUrl", "http://localhost:"
					+ other.getAddress().getPort() + "/images/crest.jpg").getContentAsByteArray().length);
			// An empty list proves the other server was never contacted, with or without
			// credentials.
			assertEquals("[]", asked.toString());
		} finally {
			other.stop(0);
		}
	}

	// ---- J12, J13 confirm and pay, more ----

	@Test
	public void confirmGoesOnToPagesOfThisSiteOnly() throws Exception {
		signInNewStudent("");
		// A navpointId on another host is replaced by /ttsvr/home.
		assertEquals("/ttsvr/home", host("/n/Conclude-and-Confirm/skypepi-77", "op", "concludeAndConfirm1.concludeAndConfirm",
				"streamIds", "502", "navpointId", "http://elsewhere.example/").getRedirectedUrl());
	}

	/** Two confirmed streams: both are enrolled and the fees of both are paid. */
	@Test
	public void payingTwoConfirmedEnrolmentsPaysBoth() throws Exception {
		String student = signInNewStudent("");
		// The two streams are comma-separated, each with its own totalAmount and tandC parameters;
		// 1,350.00 + 1,000.00 = 2,350.00, the amount paid below.
		host("/n/Conclude-and-Confirm/skypepi-77", "op", "concludeAndConfirm1.concludeAndConfirm", "streamIds", "501,503",
				"totalAmount501", "1,350.00", "tandC501", "true", "totalAmount503", "1,000.00", "tandC503", "true",
				"navpointId", "skypepi-82");

		assertTrue(pay(student, "", "2,350.00").getContentAsString().matches("[0-9]+"));
		// No Fee ID may remain to be paid after the combined payment.
		assertEquals("", xpc("pepi.ws.getFeesToPay", "getFeesToPay", "id", student).getText("//Fee/@ID"));
	}

	/** A stream that cannot be enrolled: no payment, the failure answered, the confirmed streams kept. */
	@Test
	public void enrolmentThatCannotBeStoredIsNotPaid() throws Exception {
		String student = signInNewStudent("");
		// Stream 599 is one the payment step cannot enrol.
		host("/n/Conclude-and-Confirm/skypepi-77", "op", "concludeAndConfirm1.concludeAndConfirm", "streamIds", "599",
				"totalAmount599", "1,350.00", "tandC599", "true", "navpointId", "skypepi-82");

		String answer = pay(student, "", "1,350.00").getContentAsString();
		assertTrue(answer, answer.startsWith("FAILED~"));
		// No PaymentDetail may exist, so the card payment was not made.
		assertEquals("", xpc("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails", "id", student, "alias", "")
				.getText("//PaymentDetail/@ID"));
		// The confirmed streams stay in the session for another try.
		assertEquals("true", cell(host("/n/Payment/skypepi-82"), "TransactPaymentProductionHelper", "paymentForEnrolment"));
	}

	/** A payment PEPi does not make is answered as failed, not with no id or an earlier payment's id. */
	@Test
	public void paymentNotMadeIsAnsweredAsFailed() throws Exception {
		String student = signInNewStudent("");
		String fees = xpc("pepi.ws.getFeesToPay", "getEnrolmentFeesToPay", "id", enrol(student, "501"))
				.getText("//Fee[@Description='Materials fee']/@ID");

		// A zero payment fails both before and after a real one, so the failure is never answered
		// with an earlier payment's id.
		assertTrue(pay(student, fees, "0.00").getContentAsString().startsWith("FAILED~"));
		assertTrue(pay(student, fees, "150.00").getContentAsString().matches("[0-9]+"));
		assertTrue(pay(student, fees, "0.00").getContentAsString().startsWith("FAILED~"));
	}

	// ---- J17 portal alert ----

	@Test
	public void alertIsAdded() throws Exception {
		signIn("ann.lee", "student123");
		// A signed-in user with both title and note gets SUCCESS.
		assertEquals("SUCCESS", op("alerts.addAlert", "alertTitle", "Campus closed", "alertNote", "Typhoon signal 8")
				.getContentAsString());
	}

	@Test
	public void alertWithoutTitleFails() throws Exception {
		signIn("ann.lee", "student123");
		// Without alertTitle the handler answers FAILED.
		assertEquals("FAILED", op("alerts.addAlert", "alertNote", "No title").getContentAsString());
	}
}
