/*
 * Calls getTransactionsList on TransactionsServlet with a page size and page number, and checks
 * the HTML table, its hidden max-page field and its pagination links. The dues helper reads the
 * last cell of each row, so the tests can check order and running balance. Data comes from the
 * ann.lee account or from a new person enrolled four times in stream 501. One test runs a second
 * student's listing inside the first one's request to check that the page count stays with its own
 * request.
 */
package norbelio.skypepi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** J5: the paged transactions list of TransactionsServlet, through its doPost. */
public class TransactionsServletTest extends SignedInTestSupport {

	private String list(String recordsNo, String pageNo) throws Exception {
		return post(new TransactionsServlet(), "operation", "getTransactionsList", "recordsNo", recordsNo, "pageNo", pageNo)
				.getContentAsString();
	}

	/** The Due column of the listed rows, in order. */
	private static String dues(String list) {
		StringBuilder dues = new StringBuilder();
		// (?s) lets .*? cross line breaks, and the lazy match stops at each row's first </tr>.
		Matcher row = Pattern.compile("(?s)<tr class=\"list-(odd|even)-item\">.*?</tr>").matcher(list);
		while (row.find()) {
			// With </tr> removed, the $-anchored match is the row's final cell; "?" marks a row
			// without one.
			Matcher cell = Pattern.compile("<td[^>]*>([^<]*)</td>\\s*$").matcher(row.group().replace("</tr>", ""));
			dues.append(cell.find() ? cell.group(1) : "?").append(' ');
		}
		// Trimming drops the space after the last value.
		return dues.toString().trim();
	}

	@Test
	public void theSignedInStudentSeesTheirFeesAndPayments() throws Exception {
		// Signs in with a fixed account whose fees and payments are expected to exist.
		signIn("ann.lee", "student123");
		String list = list("50", "1");

		assertTrue(list.contains("<table id=\"tblStudentFees\""));
		assertTrue(list.contains(">Tuition fee<") && list.contains(">1200.00<"));
		assertTrue(list.contains(">Materials fee<") && list.contains(">150.00<"));
		assertTrue(list.contains(">Course Payment<") && list.contains(">-1200.00<") && list.contains(">4001<"));
		assertTrue(list.contains(">General English Evening 2027<"));
		// With 50 rows a page this list gets no max-page field.
		assertFalse(list.contains("transactionslist_max_page"));
	}

	// Eight rows (four enrolments of 1200.00 + 150.00), three a page: newest first, with the balance after each
	@Test
	public void eachPageShowsItsRowsAndThePageLinks() throws Exception {
		String id = signInAsNewPerson();
		for (int i = 0; i < 4; i++) {
			// Each enrolment adds two rows, 1200.00 and 150.00, so four give eight rows and a
			// total of 5400.00.
			xpc("pepi.ws.persist", "persistEnrolment", "data", "<Enrolment ID=\"0\" StudentID=\"" + id + "\" StreamID=\"501\"/>");
		}

		String page2 = list("3", "2");
		// Newest first, with the balance after each row; going back, the balance drops by that
		// row's amount. Page 1 is 5400, 5250 (−150) and 4050 (−1200), and page 2 continues with
		// 3900, 2700 and 2550.
		assertEquals("3900.00 2700.00 2550.00", dues(page2));
		// Eight rows at three a page round up to three pages.
		assertTrue(page2.contains("<input type=\"hidden\" id=\"transactionslist_max_page\" value=\"3\"/>"));
		assertTrue(page2.contains("class=\"pagination\"><a href=\"javascript:javascript:setTransactionsList(1);\">1</a>"));
		assertTrue(page2.contains("class=\"paginationSelected\"><a href=\"javascript:javascript:setTransactionsList(2);\">2</a>"));
		assertTrue(page2.contains("class=\"pagination\"><a href=\"javascript:javascript:setTransactionsList(3);\">3</a>"));
		assertTrue(page2.contains("previousPage()") && page2.contains("nextPage()"));

		String page1 = list("3", "1");
		assertEquals("5400.00 5250.00 4050.00", dues(page1));
		// The first page links forward but not back, and the last page (below) links back but not
		// forward.
		assertTrue(!page1.contains("previousPage()") && page1.contains("nextPage()"));

		String page3 = list("3", "3");
		assertEquals("1350.00 1200.00", dues(page3));
		assertTrue(page3.contains("previousPage()") && !page3.contains("nextPage()"));
	}

	// Two students on the one servlet: another's list made while the first is between its rows and its page links
	@Test
	public void aListMadeMeanwhileForAnotherStudentDoesNotChangeThePageCount() throws Exception {
		// One servlet instance serves both students' requests.
		final TransactionsServlet servlet = new TransactionsServlet();
		String id = signInAsNewPerson();
		for (int i = 0; i < 4; i++) {
			xpc("pepi.ws.persist", "persistEnrolment", "data", "<Enrolment ID=\"0\" StudentID=\"" + id + "\" StreamID=\"501\"/>");
		}
		// Keeps the first student's session before switching the session field to a second, new
		// student.
		MockHttpSession mine = session;
		session = new MockHttpSession();
		signInAsNewPerson();
		// On its second read of recordsNo this request runs a full listing for the second student,
		// who has no enrolments, on the same servlet.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/TransactionsServlet") {
			private int reads;

			@Override
			public String getParameter(String name) {
				if ("recordsNo".equals(name) && ++reads == 2) {
					try {
						// The nested post uses the session field, which now holds the second
						// student.
						post(servlet, "operation", "getTransactionsList", "recordsNo", "3", "pageNo", "1");
					} catch (Exception e) {
						// getParameter cannot throw checked exceptions, so failures are rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}
				return super.getParameter(name);
			}
		};
		// The outer request is bound to the first student's session explicitly.
		request.setSession(mine);
		request.addParameter("operation", "getTransactionsList");
		request.addParameter("recordsNo", "3");
		request.addParameter("pageNo", "1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);

		assertEquals("5400.00 5250.00 4050.00", dues(response.getContentAsString()));
		// The interleaved listing must leave the first student's page count at three.
		assertTrue(response.getContentAsString().contains("<input type=\"hidden\" id=\"transactionslist_max_page\" value=\"3\"/>"));
	}

	@Test
	public void withoutPagingParametersOrWithAnotherOperationNothingIsListed() throws Exception {
		signIn("ann.lee", "student123");
		// With no paging parameters, with a non-numeric page size, or with any other operation,
		// the body is empty.
		assertEquals("", post(new TransactionsServlet(), "operation", "getTransactionsList").getContentAsString());
		assertEquals("", list("ten", "1"));
		assertEquals("", post(new TransactionsServlet(), "operation", "getFeesList", "recordsNo", "10", "pageNo", "1")
				.getContentAsString());
	}
}
