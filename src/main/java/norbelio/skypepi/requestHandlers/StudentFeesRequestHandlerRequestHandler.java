/*
 * Builds one page of the signed-in student's fee transactions as an HTML table with localised
 * headers and writes it to the response. handler first stores the AltLang in a field, which
 * setTransactionsList then reads for the header texts, so that order is required. Every
 * transaction counts toward the amount due, which is carried in a hidden input after the table,
 * while only the requested page's rows are drawn.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.DinaaException;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.bean.StudentFinances;
import norbelio.skypepi.data.TransactionCollection;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.StringUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

public class StudentFeesRequestHandlerRequestHandler extends WbdRequestHandler {

    Logger logger = LoggerFactory.getLogger(StudentFeesRequestHandlerRequestHandler.class);
    private ArrayList<StudentFinances> studentFinances;
    /**
     * Assigned by handler before setTransactionsList runs; calling setTransactionsList first would
     * find it unset.
     */
    private AltLang altLang;

    @Override
    public boolean handler(UimHelper uh, String widgetId, String method)
            throws UiModuleException, ServletException, IOException {
        logger.debug(" - handler() start...");
        try {

            HttpServletResponse res = uh.getResponse();
            HttpServletRequest req = uh.getRequest();

            altLang = WebUtil.getAltLang(uh);
            /*
             * Build the fees table and write it to the response
             */
            String transactionsList = setTransactionsList(req, res);
            res.setContentType("text/html");
            res.setHeader("Content-Type", "text/html; charset=UTF-8");
            PrintWriter pw = res.getWriter();
            pw.println(transactionsList);
            pw.flush();
            pw.close();

        } catch (Exception e) {
            // Any failure, including a bad paging parameter or an unparsable amount, answers with
            // HTTP 500.
            logger.error(" - handler() " + e, e);
            uh.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return false;
        } finally {
            logger.debug(" - handler() end...");
        }
        // False is returned on success as well.
        return false;
    }

    private String setTransactionsList(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, DinaaException {
        // Both paging parameters are required; a missing or non-numeric value makes parseInt
        // throw, which handler turns into a 500.
        int recordsNo = Integer.parseInt(request.getParameter("recordsNo"));
        int pageNo = Integer.parseInt(request.getParameter("pageNo"));
        // For example, pageNo 3 with recordsNo 10 gives 20, so the 21st to 30th transactions are
        // shown.
        int currentRecord = (pageNo - 1) * recordsNo;
        int id = 0;
        String alias = "";

        try {
            // Falls back to 0 if the session lookup throws.
            id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
        } catch (Exception e) {
            id = 0;
        }

        /*
         * Building student financial data
         */
        StringBuffer transactionsList = new StringBuffer();
        transactionsList.append("<table id=\"tblStudentFees\" class=\"table-list table-list-content\" cellspacing=\"0\">\n");
        /*
         * Header
         */
        transactionsList.append("\t<tr class=\"list-header\">\n");
        transactionsList.append("\t\t<td class=\"table-header color-regular column-text\">" + altLang.getString("Description", null, "") + "</td>\n");
        transactionsList.append("\t\t<td width=\"80px\" class=\"table-header color-regular column-amount\">" + altLang.getString("Fee", null, "") + "</td>\n");
        transactionsList.append("\t\t<td width=\"80px\" class=\"table-header color-regular column-amount\">" + altLang.getString("Payment", null, "") + "</td>\n");
        transactionsList.append("\t\t<td width=\"80px\" class=\"table-header color-regular column-date\">" + altLang.getString("Date", null, "") + "</td>\n");
        transactionsList.append("\t\t<td width=\"150px\" class=\"table-header color-regular column-text\" align=\"center\">" + altLang.getString("Class", null, "") + "</td>\n");
        transactionsList.append("\t</tr>\n");
        int transactionsCnt = 0;
        int includedTransCnt = 0;

        TransactionCollection studentTransaction = new TransactionCollection();
        this.studentFinances = studentTransaction.getStudentFinances(id, alias);
        String classTag;
        Double due = 0.0;

        for (StudentFinances students : studentFinances) {

            // the amount due counts every transaction, the table only those of the page
            due = due + Double.valueOf(students.getFee()) + Double.valueOf(students.getPayment());
            transactionsCnt++;
            // transactionsCnt is 1-based, so with currentRecord 20 and recordsNo 10 only counts 21
            // to 30 pass.
            if (transactionsCnt <= currentRecord || transactionsCnt > currentRecord + recordsNo) {
                continue;
            }
            includedTransCnt++;
            // The first row shown is odd, so the classes alternate odd, even, odd on every page.
            classTag = ((includedTransCnt % 2 == 0) ? "list-even-item" : "list-odd-item");

            transactionsList.append("<tr class=\"" + classTag + "\">\n");
            transactionsList.append("\t<td class=\"table-data color-regular column-text\">" + students.getDescription() + "</td>\n");
            transactionsList.append("\t<td class=\"table-data color-regular column-amount\">" + StringUtil.formatCurrency(students.getFee()) + "&nbsp;" + "</td>\n");
            // The minus sign is removed for display only; the due total above keeps it.
            transactionsList.append("\t<td class=\"table-data color-regular column-amount\">" + StringUtil.formatCurrency(students.getPayment().replace("-", "")) + "&nbsp;" + "</td>\n");
            // Keeps the text before the first space, dropping any time part.
            String dt = students.getDate().split(" ")[0];
            transactionsList.append("\t<td class=\"table-data color-regular column-date\">" + dt + "&nbsp;" + "</td>\n");
            transactionsList.append("\t<td class=\"table-data color-regular column-text\">" + students.getEnrollmentStream() + "&nbsp;" + "</td>\n");
            transactionsList.append("</tr>\n");
        }


        transactionsList.append("\t<tr>\n");
        transactionsList.append("\t\t<td height=\"20\"></td>\n");
        transactionsList.append("\t</tr>\n");

        transactionsList.append("</table>\n");
        // The Double total is turned into text with due + "" before formatting, so 60 is passed as
        // "60.0".
        transactionsList.append("<div id=\"divHidden\">" + "<input type=\"hidden\" value=\"" + StringUtil.formatCurrency(due + "") + "\" id=\"studentDue\" />" + "</div>");
        transactionsList.append("<div id=\"divFeesNavi\" />\n");


        return transactionsList.toString();
    }
}
