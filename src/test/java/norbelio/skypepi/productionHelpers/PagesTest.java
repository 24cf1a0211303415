package norbelio.skypepi.productionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import norbelio.misc.JspHelper;
import norbelio.skypepi.JobsTestSupport;

/**
 * The page production helpers J20-J39 (J18, J19 and J23 are in SignInTest), each through its page
 * at the host servlet; the helper's values are read off the page's listing.
 */
public class PagesTest extends JobsTestSupport {

	/**
	 * A folder for each test, passed to the portal as the webapps root by bannerSlides. JUnit
	 * deletes it after the test.
	 */
	@Rule
	public TemporaryFolder webapps = new TemporaryFolder();

	/**
	 * The discipline description, used both as a request parameter and in the expected listings.
	 */
	private static final String ENGLISH = "Faculty of English";

	/**
	 * Signs in as the seeded student 1001 in this test's session, then loads the page.
	 */
	private MockHttpServletResponse signedIn(String page, String... params) throws Exception {
		signIn("ann.lee", "student123");
		return host(page, params);
	}

	/** J19: a visitor not signed in is sent home from a guarded page whose URL has no dot, as the app's links are. */
	@Test
	public void guardedPageWithoutDotSendsHome() throws Exception {
		// The helper gets the navpoint parameters directly, and preFetch is called on it alone.
		// The redirect therefore comes from this helper and not from a guard in front of it.
		Properties params = new Properties();
		params.setProperty("homeNavId", "/ttsvr/home");
		params.setProperty("homeNavPointId", "skypepi-63");
		params.setProperty("authenticatePage", "Yes");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The request is never signed in: the session is this test's empty one.
		new LogoutProductionHelper(params).preFetch(new JspHelper(request("/n/Student-Home/skypepi-64"), response));
		assertEquals("/ttsvr/home", response.getRedirectedUrl());
	}

	/** J20: the tabs link to the navpoints; the anonymous course tab is the public one; the page's tab is selected. */
	@Test
	public void mainMenuLinksTheTabs() throws Exception {
		String menu = cell(host("/n/Home/skypepi-63"), "MainMenuProductionHelper", "menu");
		assertTrue(menu.contains("class=\"menu-item-selected\"><span class=\"menu-link\"><a href=\"/ttsvr/n/Home/skypepi-63\">"
				+ "<span class=\"sublabel-text\">HOME</span>"));
		assertTrue(menu.contains("<a href=\"/ttsvr/n/Course-Navigator/skypepi-4\"><span class=\"sublabel-text\">COURSE NAVIGATOR"));

		menu = cell(signedIn("/n/Student-Fees/skypepi-78"), "MainMenuProductionHelper", "menu");
		// Signed in, the course tab links skypepi-7 instead of the public skypepi-4.
		assertTrue(menu.contains("<a href=\"/ttsvr/n/Course-Navigator/skypepi-7\">"));
		assertTrue(menu.contains("class=\"menu-item-selected\"><span class=\"menu-link\"><a href=\"/ttsvr/n/Student-Fees/skypepi-78\">"));
	}

	/** J21: a flag per language; without a language the session gets en_EN. */
	@Test
	public void languageFlagsAndDefaultLanguage() throws Exception {
		String flags = cell(host("/n/Home/skypepi-63"), "LanguageSelectorProductionHelper", "languageSelectorGUI");
		assertTrue(flags.contains("src=\"/ttsvr/skypepi/images/flag-en_EN.png\""));
		assertTrue(flags.contains("onclick=\"LanguageSelector.changeLanguage('zh_CN');\""));

		// The default language is stored in the session, so another helper on the same page reads
		// en_EN.
		assertEquals("en_EN", cell(host("/n/Home/skypepi-63"), "LogoutProductionHelper", "language"));
	}

	/** J22: each banner page's published content is a slide, clicking through to its bannerLink. */
	@Test
	public void rotatingBannerShowsTheBannerPages() throws Exception {
		// The banner helper reads the published file of navpoint skypepi-91 from this path under
		// the webapps root.
		File banner = new File(webapps.getRoot(), "ttsvr/n/Welcome-Banner/skypepi-91");
		banner.getParentFile().mkdirs();
		Files.write(banner.toPath(), "<div id=\"ttPage\"><div class=\"inner\"><p>Spring intake now open</p></div></div>"
				.getBytes(StandardCharsets.UTF_8));

		String slides = bannerSlides();
		assertTrue(slides, slides.contains("<li><div onclick=\"location.href='/ttsvr/n/Course-Navigator/skypepi-4'\">"));
		assertTrue(slides, slides.contains("<p>Spring intake now open</p>"));
		// The ttPage and inner wrapper divs are removed; only their content becomes the slide.
		assertFalse(slides, slides.contains("ttPage"));
	}

	/** J22: a banner page without a closing div is shown as it is. */
	@Test
	public void rotatingBannerWithoutClosingDiv() throws Exception {
		File banner = new File(webapps.getRoot(), "ttsvr/n/Welcome-Banner/skypepi-91");
		banner.getParentFile().mkdirs();
		// No wrapper divs: the whole file is the slide.
		Files.write(banner.toPath(), "<p>Spring intake now open</p>".getBytes(StandardCharsets.UTF_8));

		String slides = bannerSlides();
		assertTrue(slides, slides.contains("<p>Spring intake now open</p>"));
	}

	@Test
	public void rotatingBannerWithoutContentSaysSo() throws Exception {
		// The folder holds no banner file.
		assertTrue(bannerSlides().contains("Selected Banner Ads is empty."));
	}

	private String bannerSlides() throws Exception {
		// The property is global to the JVM, so it is restored afterwards. Other tests then see
		// the earlier value, or no value.
		String before = System.getProperty("skypepi.webapps");
		System.setProperty("skypepi.webapps", webapps.getRoot().getPath());
		try {
			return cell(host("/n/Home/skypepi-63"), "RotatingBannerProductionHelper", "slideContent");
		} finally {
			if (before == null) {
				System.clearProperty("skypepi.webapps");
			} else {
				System.setProperty("skypepi.webapps", before);
			}
		}
	}

	/** J24: a student with a forum account gets a SkyForum link. */
	@Test
	public void studentMenuHasTheForumLink() throws Exception {
		MockHttpServletResponse page = signedIn("/n/Student-Home/skypepi-64");
		assertTrue(cell(page, "StudentFunctionsMenuProductionHelper", "forumLink")
				.startsWith("http://localhost:8080/ttsvr/home?forumToken="));
		assertEquals("true", cell(page, "StudentFunctionsMenuProductionHelper", "hasForum"));
		// The seeded student 1001 is at stage 2.
		assertEquals("2", cell(page, "StudentFunctionsMenuProductionHelper", "pepiStage"));
	}

	@Test
	public void studentWithoutForumAccountHasNoLink() throws Exception {
		signInNewStudent("");
		MockHttpServletResponse page = host("/n/Student-Home/skypepi-64");
		// "#" is the link given when the student has no forum account.
		assertEquals("#", cell(page, "StudentFunctionsMenuProductionHelper", "forumLink"));
		assertEquals("false", cell(page, "StudentFunctionsMenuProductionHelper", "hasForum"));
	}

	/** J25: the page stays until the code is accepted (J15), then it goes on to the forum navpoint. */
	@Test
	public void acceptedCodeOfConductGoesOn() throws Exception {
		signInNewStudent("");
		MockHttpServletResponse page = host("/n/Code-of-Conduct/skypepi-66");
		assertNull(page.getRedirectedUrl());
		// The code is not yet accepted: the page stays, with an empty forum link.
		assertEquals("", cell(page, "CodeOfConductProductionHelper", "forumLink"));

		host("/n/Code-of-Conduct/skypepi-66", "op", "codeOfConduct.processCOC", "value", "yes", "notAccNav", "x");
		// Once the code is accepted, visiting the page redirects on to the home navpoint.
		assertEquals("/ttsvr/n/Home/skypepi-63", host("/n/Code-of-Conduct/skypepi-66").getRedirectedUrl());
	}

	/** J26: the disciplines online with their courses. */
	@Test
	public void courseNavigatorListsCourses() throws Exception {
		MockHttpServletResponse page = host("/n/Course-Navigator/skypepi-4");
		String data = cell(page, "CourseNavigatorProductionHelper", "courseData");
		assertTrue(data, data.contains("disciplineDescription=" + ENGLISH));
		assertTrue(data, data.contains("name=General English"));
		assertTrue(data, data.contains("name=IELTS Preparation"));
		assertEquals("false", cell(page, "CourseNavigatorProductionHelper", "loggedIn"));
	}

	/** J27: the schedule of course 2692. */
	@Test
	public void courseScheduleListsStreamsOfTheCourse() throws Exception {
		String data = cell(host("/n/Course-Schedule/skypepi-6"), "CourseScheduleProductionHelper", "onlineCourseStreamData");
		assertTrue(data, data.contains("streamID=501"));
		assertTrue(data, data.contains("streamID=502"));
		// Stream 503 belongs to course 2693, as the course details test shows, not to 2692.
		assertFalse(data, data.contains("streamID=503"));
	}

	/** J28: the chosen course's streams; a later visit without parameters shows the same course. */
	@Test
	public void courseDetailsRemembersTheCourse() throws Exception {
		// The first visit sets the course. The second visit below has no parameters and must find
		// the same course.
		host("/n/Course-Details/skypepi-5", "courseDetailId", "2693", "courseCategory", ENGLISH);

		MockHttpServletResponse page = host("/n/Course-Details/skypepi-5");
		assertEquals("2693", cell(page, "CourseDetailsProductionHelper", "courseDetailId"));
		assertEquals(ENGLISH, cell(page, "CourseDetailsProductionHelper", "courseCategory"));
		String data = cell(page, "CourseDetailsProductionHelper", "onlineCourseStreamData");
		assertTrue(data, data.contains("streamID=503"));
		assertFalse(data, data.contains("streamID=501"));
	}

	/** J29: with course and category the streams and the signed-in person; without both no look-up. */
	@Test
	public void enquiryFormShowsStreamsAndPerson() throws Exception {
		MockHttpServletResponse page = signedIn("/n/Enquiry/skypepi-8", "courseId", "2692", "courseCategory", ENGLISH);
		assertTrue(cell(page, "EnquiryProductionHelper", "onlineCourseStreamData").contains("streamID=501"));
		assertTrue(cell(page, "EnquiryProductionHelper", "person").contains("ID=1001"));

		page = host("/n/Enquiry/skypepi-8", "courseId", "2692");
		// Without courseCategory the stream look-up is skipped, and the listing shows the text
		// null.
		assertEquals("null", cell(page, "EnquiryProductionHelper", "onlineCourseStreamData"));
	}

	/** J30: the referral sources to choose from, and the signed-in person. */
	@Test
	public void placementFormHasReferralSources() throws Exception {
		MockHttpServletResponse page = signedIn("/n/Placement-Registration/skypepi-9");
		assertTrue(cell(page, "PlacementRegistrationWidgetProductionHelper", "sourceData")
				.contains("<ReferalSource>Internet search</ReferalSource>"));
		assertTrue(cell(page, "PlacementRegistrationWidgetProductionHelper", "fetchPerson").contains("ID=1001"));
	}

	/** J31: the person and the country options. */
	@Test
	public void myDetailsHasPersonAndCountries() throws Exception {
		MockHttpServletResponse page = signedIn("/n/My-Details/skypepi-65");
		String options = cell(page, "MyDetailsProductionHelper", "countryOptions");
		assertTrue(options.startsWith("<option value=\"\">Select Country</option>"));
		assertTrue(options.contains("<option value=\"202\">Hong Kong</option>"));
		assertTrue(cell(page, "MyDetailsProductionHelper", "fetchPerson").contains("ID=1001"));
	}

	/** J32 a-c: the active enrolment, not the cancelled one, with its stream name in the
	 * sign-in page's default language, English, on the three enrolment pages. */
	@Test
	public void currentEnrolmentsSkipCancelled() throws Exception {
		// Opening the sign-in page sets the session's language to its default, English, and signs
		// out (J18). Sign-in therefore comes after it.
		host("/n/Sign-In/skypepi-75");
		signIn("ann.lee", "student123");
		String[][] pages = {{"/n/My-Current-Enrolment/skypepi-68", "MyCurrentEnrolmentProductionHelper", "processEnrolledStreamUnits"},
				{"/n/My-Bookings/skypepi-72", "BookingsWidgetProductionHelper", "processEnrolledStreamUnits"},
				{"/n/Assessment-and-Attendance/skypepi-70", "AssessmentAttendanceProductionHelper", "enrolments"}};
		for (String[] p : pages) {
			String rows = cell(host(p[0]), p[1], p[2]);
			assertTrue(p[1] + ": " + rows, rows.contains("enrolmentID=3141"));
			assertTrue(p[1] + ": " + rows, rows.contains("courseName=General English"));
			assertTrue(p[1] + ": " + rows, rows.contains("streamName=General English Evening 2027"));
			assertFalse(p[1] + ": " + rows, rows.contains("enrolmentID=3142"));
		}
		// fullName is checked on the first of the three pages only.
		assertEquals("Ann Lee", cell(host(pages[0][0]), pages[0][1], "fullName"));
	}

	/** J33 a-d: marks, attendance and the timetables of enrolment 3141 and stream 502. */
	@Test
	public void enrolmentDetailPages() throws Exception {
		MockHttpServletResponse marks = signedIn("/n/Marks-and-Grades/skypepi-81", "enrolmentID", "3141");
		assertTrue(cell(marks, "AssessmentAttendanceDetailsProductionHelper", "assData").contains("Assessment=\"Oral presentation\""));
		assertEquals("S1001", cell(marks, "AssessmentAttendanceDetailsProductionHelper", "studentNumber"));

		String attendance = cell(host("/n/Attendance/skypepi-71", "enrolmentId", "3141"), "AttendanceProductionHelper", "attendance");
		assertTrue(attendance, attendance.contains("attended=false"));
		assertTrue(attendance, attendance.contains("comments=Sick leave"));

		String classes = cell(host("/n/Student-Timetable/skypepi-69", "enrolmentID", "3141"),
				"StudentTimetableProductionHelper", "timetableData");
		assertTrue(classes, classes.contains("Starting=\"2/8/2027 6:00:00 PM\""));

		// The helper's name is spelled with a lower-case h, and the listing is looked up by that
		// name.
		String timetable = cell(host("/n/Stream-Timetable/skypepi-10", "streamId", "502"), "TimetableProductionhelper", "timetables");
		assertTrue(timetable, timetable.contains("teacher=John Wong"));
		assertTrue(timetable, timetable.contains("day=Thursday"));
	}

	/** J33 check: without the id the lists are empty and nothing fails. */
	@Test
	public void enrolmentDetailPagesWithoutId() throws Exception {
		// With no enrolmentId the helper gives an empty list instead of failing.
		assertEquals("[]", cell(signedIn("/n/Attendance/skypepi-71"), "AttendanceProductionHelper", "attendance"));
		MockHttpServletResponse page = host("/n/Stream-Timetable/skypepi-10");
		assertEquals("[]", cell(page, "TimetableProductionhelper", "timetables"));
		// No helper on the page reported an error.
		assertFalse(page.getContentAsString().contains("error:"));
	}

	/** J34: the student and the rows per page. */
	@Test
	public void studentFeesPage() throws Exception {
		MockHttpServletResponse page = signedIn("/n/Student-Fees/skypepi-78");
		// 20 rows per page when no other number is asked for.
		assertEquals("20", cell(page, "StudentFeesProductionHelper", "recordsNoTransactions"));
		assertTrue(cell(page, "StudentFeesProductionHelper", "fetchStudent").contains("NationalID=A1234567"));
	}

	/** J35: the student's payments. */
	@Test
	public void receiptsListThePayments() throws Exception {
		String payments = cell(signedIn("/n/View-Receipts/skypepi-79"), "ViewReceiptsProductionHelper",
				"studentPaymentDetailCollection");
		assertTrue(payments, payments.contains("Payment=1200.00, Allocation=0, Date=2026-11-20 14:30:00, ReceiptId=4001"));
	}

	/** J36: the receipt and a PDF of it; the next visit without the id finds it in the cookie. */
	@Test
	public void paymentReceiptMakesAPdf() throws Exception {
		MockHttpServletResponse page = signedIn("/n/Payment-Receipt/skypepi-80", "paymentDetailID", "4001");
		assertTrue(cell(page, "PaymentReceiptProductionHelper", "paymentReceipt").contains("ID=4001, EntityID=1001"));
		String pdf = cell(page, "PaymentReceiptProductionHelper", "receipt");
		// The file name is generated, so only its pattern is fixed.
		assertTrue(pdf, pdf.matches("/ttsvr/skypepi/documents/receipt_[0-9]+\\.pdf"));
		// The host servlet serves the PDF link itself, so /ttsvr is cut off to get the path info.
		MockHttpServletResponse file = host(pdf.substring("/ttsvr".length()));
		assertEquals("application/pdf", file.getContentType());
		// ISO-8859-1 maps each byte to one char, so the PDF signature can be matched on the raw
		// bytes.
		assertTrue(new String(file.getContentAsByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

		// A new request with no paymentDetailID parameter, carrying only the cookie the first
		// response set.
		MockHttpServletRequest again = request("/n/Payment-Receipt/skypepi-80");
		again.setCookies(new Cookie("paymentDetailID", page.getCookie("paymentDetailID").getValue()));
		MockHttpServletResponse next = new MockHttpServletResponse();
		host.service(again, next);
		assertEquals("4001", cell(next, "PaymentReceiptProductionHelper", "paymentDetailID"));
	}

	/** J36: the receipt of another person's payment is refused; a parent sees the child's. */
	@Test
	public void paymentReceiptOnlyOfTheSignedInPerson() throws Exception {
		// A new student owns no payments, so receipt 4001, paid by student 1001, is not shown.
		signInNewStudent("");
		MockHttpServletResponse page = host("/n/Payment-Receipt/skypepi-80", "paymentDetailID", "4001");
		assertEquals("null", cell(page, "PaymentReceiptProductionHelper", "paymentReceipt"));
		assertEquals("null", cell(page, "PaymentReceiptProductionHelper", "receipt"));

		// Signing in as the parent of 1001 in the same session replaces the new student.
		signIn("peter.lee", "parent123");
		page = host("/n/Payment-Receipt/skypepi-80", "paymentDetailID", "4001");
		assertTrue(cell(page, "PaymentReceiptProductionHelper", "paymentReceipt").contains("ID=4001, EntityID=1001"));
	}

	/** J37: the streams the student may enrol in (not the one taken), the credit, the toggle. */
	@Test
	public void reEnrolmentOffersOtherStreams() throws Exception {
		MockHttpServletResponse page = signedIn("/n/Re-enrolment/skypepi-76");
		String streams = cell(page, "ReEnrolmentProductionHelper", "elementStreams");
		assertTrue(streams, streams.contains(" ID=\"502\""));
		assertTrue(streams, streams.contains(" ID=\"503\""));
		assertFalse(streams, streams.contains(" ID=\"501\""));
		// The credit must equal the balance PEPi reports for 1001, to within 0.001.
		assertEquals(balance("1001"), Double.parseDouble(cell(page, "ReEnrolmentProductionHelper", "personCredit")), 0.001);
		assertEquals("Show", cell(page, "ReEnrolmentProductionHelper", "alternate"));
		// alternate toggles: a request with Show makes the page answer Hide.
		assertEquals("Hide", cell(host("/n/Re-enrolment/skypepi-76", "alternate", "Show"), "ReEnrolmentProductionHelper", "alternate"));
	}

	/** J38: the stream chosen on the re-enrolment page, kept for the next visit. */
	@Test
	public void concludeAndConfirmShowsTheChosenStream() throws Exception {
		// The first visit passes the chosen stream; the visit below has no parameters and must
		// still show it.
		signedIn("/n/Conclude-and-Confirm/skypepi-77", "streamId", "503");

		MockHttpServletResponse page = host("/n/Conclude-and-Confirm/skypepi-77");
		assertEquals("503", cell(page, "ConcludeAndConfirmProductionHelper", "streamsId"));
		String streams = cell(page, "ConcludeAndConfirmProductionHelper", "elementStreams");
		// Only the chosen stream is listed.
		assertTrue(streams, streams.startsWith("[<Stream ") && streams.contains(" ID=\"503\"") && !streams.contains(" ID=\"502\""));
		assertEquals("Ann Lee", cell(page, "ConcludeAndConfirmProductionHelper", "fullName"));
	}

	/** J39: the change-password page renders its helper without error. */
	@Test
	public void changePasswordPage() throws Exception {
		String body = signedIn("/n/Change-Password/skypepi-73").getContentAsString();
		assertTrue(body.contains("<h2>ChangePasswordProductionHelper</h2><table></table>"));
		assertFalse(body.contains("error:"));
	}
}
