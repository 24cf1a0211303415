/*
 * Handles the "getTransactionsList" operation by writing one page of the signed-on student's
 * financial transactions as an HTML table, followed by pagination links. doPost calls
 * setTransactionsList and then setTransactionsListPagination; the order matters because the second
 * method reads the list that the first stores as a request attribute. Both methods read the
 * recordsNo (rows per page) and pageNo (1-based page) request parameters. Any exception is logged
 * in doPost and the response gets no body.
 */
package norbelio.skypepi.servlet;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.bean.StudentFinances;
import norbelio.skypepi.data.TransactionCollection;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;

/**
 * Servlet implementation class TransactionsServlet
 */
public class TransactionsServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(TransactionsServlet.class);

	/** Request attribute holding the transactions that setTransactionsList loaded. */
	private static final String STUDENT_FINANCES = "studentFinances";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		try {
			// Only the exact value "getTransactionsList" produces output; any other operation
			// leaves the response empty.
			String op = XData.xmlFmt(req.getParameter("operation"));

			if (op.equals("getTransactionsList")) {
				ServletOutputStream out = res.getOutputStream();
				res.setContentType("text/html");
				// The table must be built first, since it stores the STUDENT_FINANCES attribute
				// that the pagination call reads.
				out.println(setTransactionsList(req, res));
				out.println(setTransactionsListPagination(req, res));
				out.close();
			}
		} catch (Exception e) {
			// Exceptions such as a missing or non-numeric recordsNo or pageNo end here. They are
			// only logged, so the client receives no error text.
			logger.error(e.getLocalizedMessage());
		}
	}

	/*
	 * This method is loading the list of student fees.
	 */
	private String setTransactionsList(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, DinaaException {

		// - Variables --------------------------------------------------------------------
		int recordsNo = Integer.parseInt(request.getParameter("recordsNo"));
		int pageNo = Integer.parseInt(request.getParameter("pageNo"));
		// Counts the rows that come before the requested page. For example, pageNo 3 with
		// recordsNo 10 gives 20, so items 21 to 30 are shown.
		int currentRecord = (pageNo - 1) * recordsNo;

		int id = 0;
		String alias = "";

		try {
			// The student id comes from the sign-on session value and defaults to 0. Any failure
			// to read it also falls back to 0 instead of aborting the request.
			id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		} catch (Exception e) {
			id = 0;
		}

		StringBuffer transactionsList = new StringBuffer();

		transactionsList.append("<table id=\"tblStudentFees\" cellspacing=\"0\">\n");
		transactionsList.append("	<tr class=\"list-header\">\n");
		transactionsList.append("		<td width=\"140px\" class=\"table-header color-regular\">Description</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Fee</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Payment</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Allocation</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Date</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Receipt ID</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Enrolment Stream</td>\n");
		transactionsList
				.append("		<td width=\"100px\" class=\"table-header color-regular\" align=\"center\">Due</td>\n");
		transactionsList.append("	</tr>\n");

		// transactionsCnt is the 1-based position in the full list, and includedTransCnt is the
		// position within the current page.
		int transactionsCnt = 0;
		int includedTransCnt = 0;

		TransactionCollection studentTransaction = new TransactionCollection();
		ArrayList<StudentFinances> studentFinances = studentTransaction.getStudentFinances(id, alias);
		// The full list, not just the visible page, is stored so the pagination step can count
		// every row without fetching again.
		request.setAttribute(STUDENT_FINANCES, studentFinances);
		for (StudentFinances student : studentFinances) {

			// - Position of this item in the full list -----------------------------------
			transactionsCnt++;

			// - Include this item in the paginated list? -------------------------------------
			boolean includeItem = (transactionsCnt > currentRecord && transactionsCnt <= currentRecord + recordsNo);

			// With currentRecord 20 and recordsNo 10, only positions 21 to 30 pass. All other
			// items are skipped, but they still advance transactionsCnt.
			if (includeItem) {
				includedTransCnt++;
			} else {
				continue;
			}
			// - Apply css based on row ---------------------------------------------------
			String classTag = (includedTransCnt % 2 == 0) ? "list-even-item" : "list-odd-item";

			// includedTransCnt restarts at 1 on each page, so the first visible row always gets
			// the odd-item class.
			transactionsList.append("<tr class=\"" + classTag + "\">\n");
			transactionsList.append("	<td class=\"table-data color-regular\">" + student.getDescription() + "</td>\n");
			transactionsList.append("	<td class=\"table-data color-regular\" align=\"center\">" + student.getFee()
					+ "</td>\n");
			transactionsList.append("	<td class=\"table-data color-regular\" align=\"center\">" + student.getPayment()
					+ "</td>\n");
			transactionsList.append("	<td class=\"table-data color-regular\" align=\"center\">"
					+ student.getAllocation() + "</td>\n");
			transactionsList
					.append("	<td class=\"table-data color-regular\" align=\"center\">" + student.getDate() + "</td>\n");
			transactionsList.append("	<td class=\"table-data color-regular\" align=\"center\">" + student.getReceiptId()
					+ "</td>\n");
			transactionsList.append("	<td class=\"table-data color-regular\" align=\"center\">"
					+ student.getEnrollmentStream() + "</td>\n");
			transactionsList
					.append("	<td class=\"table-data color-regular\" align=\"center\">" + student.getDue() + "</td>\n");

			transactionsList.append("</tr>\n");

		}

		// A spacer row closes the table, and the empty divFeesNavi element follows it.
		transactionsList.append("	<tr>\n");
		transactionsList.append("		<td height=\"20\"></td>\n");
		transactionsList.append("	</tr>\n");
		transactionsList.append("</table>\n");

		transactionsList.append("<div id=\"divFeesNavi\" />\n");

		return transactionsList.toString();
	}

	/*
	 * This method is loading the pagination details to the list of student
	 * fees.
	 */
	private String setTransactionsListPagination(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, DinaaException {

		// - Transactions Details --------------------------------------------------------------------
		int id = 0;
		String alias = "";

		try {
			id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		} catch (Exception e) {
			id = 0;
		}

		// - Populate the Pagination structure -------------------------------------------
		int recordsNo = Integer.parseInt(request.getParameter("recordsNo"));
		int selectedPageNo = Integer.parseInt(request.getParameter("pageNo"));

		TransactionCollection studentTransactions = new TransactionCollection();
		// Reuses the list loaded by setTransactionsList for this request
		int rowCount = ((ArrayList<?>) request.getAttribute(STUDENT_FINANCES)).size();
		// Rounds the page count up. For example, 25 rows at 10 per page gives 2, and the remainder
		// of 5 raises it to 3.
		int pageNo = rowCount / recordsNo;
		if ((rowCount % recordsNo) > 0) {
			pageNo++;
		}

		StringBuffer pagination = new StringBuffer();
		// Pagination markup appears only when there are at least two pages; with zero or one page
		// an empty string is returned.
		if (pageNo > 1) {

			// The hidden input gives client-side scripts the highest page number.
			pagination.append("<input type=\"hidden\" id=\"transactionslist_max_page\" value=\"" + pageNo + "\"/>\n");

			pagination.append("<table>\n");
			pagination.append("	<tr>\n");
			pagination.append("		<td height=\"10\"></td>\n");
			pagination.append("	</tr>\n");
			pagination.append("	<tr>\n");
			pagination.append("		<td>\n");

			// The previous link is left out on page 1.
			if (selectedPageNo != 1) {
				pagination
						.append("			<span class=\"pagination\"><a href=\"javascript:javascript:previousPage();\">previous</a></span>\n");
			}

			pagination.append("&nbsp;&nbsp;\n");

			for (int ctr = 1; ctr <= pageNo; ctr++) {

				// The requested page gets the paginationSelected class; every link calls
				// setTransactionsList with its page number.
				if (ctr == selectedPageNo) {
					pagination.append("				<span class=\"paginationSelected\"><a href=\"javascript:javascript:setTransactionsList("
							+ ctr + ");\">" + ctr + "</a></span>\n");
					pagination.append("&nbsp;&nbsp;\n");
				} else {
					pagination.append("				<span class=\"pagination\"><a href=\"javascript:javascript:setTransactionsList("
							+ ctr + ");\">" + ctr + "</a></span>\n");
					pagination.append("&nbsp;&nbsp;\n");
				}
			}

			// The next link is left out when the requested page is the last one.
			if (selectedPageNo != pageNo) {
				pagination.append("			<span class=\"pagination\"><a href=\"javascript:nextPage();\">next</a></span>\n");
			}

			pagination.append("		</td>\n");
			pagination.append("	</tr>\n");
			pagination.append("</table>\n");
		}

		return pagination.toString();
	}

}
