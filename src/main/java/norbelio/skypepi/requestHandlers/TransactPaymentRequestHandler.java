/*
 * Takes a card payment for a signed-on person and writes either a payment ID or a FAILED~ message
 * back as plain text. When the session holds enrolments, each one is first stored through a remote
 * persist call, and the unpaid fees of the new enrolments become the fee selection. Otherwise the
 * fee selection comes from the request. makePepiPayment fetches a payment XML template for that
 * selection, fills in card, tax and amount attributes, and submits it. After a successful
 * submission, generatePaymentReceipt reads the new payment's ID into paymentID, and handler sends
 * that ID back. The fields carry this state between calls, so handler must set feeSelection and
 * enrolmentId before makePepiPayment reads them.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcException;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.Enrolment;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.TransactionDetailForPayment;
import norbelio.skypepi.bean.UnpaidFee;
import norbelio.skypepi.data.TransactionCollection;
import norbelio.skypepi.data.UnpaidFeeCollection;
import norbelio.skypepi.util.BcCache;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

/**
 * Keeps the state of the request being handled in instance fields rather than passing it between
 * the private methods.
 */
public class TransactPaymentRequestHandler extends WbdRequestHandler {
    Logger logger = LoggerFactory.getLogger(TransactPaymentRequestHandler.class);

    /**
     * Comma-separated fee IDs sent to both the template lookup and the payment creation calls;
     * handler sets it before each payment.
     */
    private String feeSelection = "";
    private String receiptUrl;
    private String paymentID;
    /**
     * Reset to true on every call; it becomes false only when the session holds no enrolments.
     */
    private boolean isPaymentForEnrolment = true;
    /**
     * Overwritten by every enrolment stored in peristEnrolments, so after several enrolments it
     * holds the last ID, which makePepiPayment writes into GroupID.
     */
    private String enrolmentId;
    /**
     * Written into every empty Description attribute of the payment XML.
     */
    public static final String PAYMENT_DESCRIPTION = "Course Payment";

    /**
     * Persist any enrolments held in the session, record the payment and
     * write the resulting payment ID, or FAILED~&lt;message&gt; when no payment
     * was made, to the response.
     */
    public boolean handler(UimHelper uh, String widgetId, String method) throws UiModuleException, ServletException, IOException {
        try {

            // Set up required values
            HttpServletRequest request = uh.getRequest();
            String successCode = "0";

            String errMsg = "";

            String message = "";

            // Clears values from any earlier call on this instance so they cannot leak into this
            // response.
            isPaymentForEnrolment = true;
            setPaymentID(null);

            if ("0".equals(successCode)) {
                // Success
                message = "SUCCESS";

                //Check if the payment made for enrolment
                ArrayList<Enrolment> enrolments = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.ENROLMENTS, new ArrayList<Enrolment>());

                // A missing session attribute yields the empty default list, so that case is also
                // treated as paying a pending balance.
                if (enrolments.size() <= 0)
                    isPaymentForEnrolment = false;

                // Check whether the payment was for enrolment or for pending balance
                //If the payment for pending balance
                if (!isPaymentForEnrolment) {
                    // For a balance payment the client supplies the fee IDs itself.
                    this.feeSelection = request.getParameter("transact_fs");
                    makePepiPayment(uh);
                } else  //If the payment for enrolment
                {
                    // pay only once every enrolment is stored, and keep them until they are paid
                    String enrolmentIds = peristEnrolments(enrolments);
                    // Null means an enrolment was not stored or a call threw; no payment is
                    // attempted, paymentID stays null and the response becomes FAILED.
                    if (enrolmentIds != null) {
                        // isPaymentForEnrolment is true here, so the fees are gathered per new
                        // enrolment ID.
                        this.feeSelection = getFeeSelections(request, enrolmentIds);
                        makePepiPayment(uh);
                    }
                    // The session enrolments and their amount are removed only once a payment ID
                    // exists, so a failed attempt leaves them in place.
                    if (this.getPaymentID() != null) {
                        WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.ENROLMENTS, null);
                        WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.ENROLMENT_AMOUNT, null);
                    }
                }

                // On success the response body is the bare payment ID.
                message = this.getPaymentID();
                if (message == null) {
                    // Payment failed
                    message = "FAILED~The payment was not made";
                }

            } else {
                // Payment failed
                message = "FAILED~" + errMsg;
            }
            // Any exception before this point is caught below, so no body is written and handler
            // still returns true.
            HttpServletResponse response = uh.getResponse();
            response.setContentType("text/html");
            response.getWriter().print(message);
            response.getWriter().flush();
            response.getWriter().close();

        } catch (Exception e) {
            logger.error(" - handler() " + e.fillInStackTrace());
        }
        return true;
    }

    /**
     * Persist enroment, each keeping its new ID
     *
     * @param enrolments
     * @return the new enrolment IDs, comma separated; null when one was not stored
     */
    private String peristEnrolments(ArrayList<Enrolment> enrolments) {
        // IDs are appended with commas between them: storing enrolments that get 12 and then 15
        // gives "12,15".
        String enrolmentIds = "";
        try {
            for (Enrolment enrolment : enrolments) {
                // login for WS calls
                XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                        TtConfig.getInternalLoginName(),
                        TtConfig.getInternalLoginPassword());
                // Make the service call, via remote proxy.
                Xpc xpc = new Xpc(xpcSecurity);
                // Each enrolment gets its own login and persist call, in list order.
                xpc.start("pepi.ws.persist", "persistEnrolment");
                xpc.attrib("data", enrolment.generateEnrolmentDataPersist());
                XData output = xpc.run();
                // The returned id text has its "ID:" prefix stripped, so "ID:12" becomes "12".
                this.enrolmentId = output.getText("//id").replace("ID:", "");
                // An empty ID stops the loop and returns null; enrolments stored before it keep
                // their new IDs, but handler then makes no payment.
                if ("".equals(this.enrolmentId)) {
                    return null;
                }
                // Writes the new ID back onto the session's enrolment object.
                enrolment.setEnrolmentId(this.enrolmentId);
                enrolmentIds += ("".equals(enrolmentIds) ? "" : ",") + this.enrolmentId;
            }
            return enrolmentIds;
        } catch (XpcException e) {
            logger.error(" - peristEnrolments() " + e.fillInStackTrace());
        } catch (DinaaException e) {
            logger.error(" - peristEnrolments() " + e.fillInStackTrace());
        }
        // Reached only when a service call threw.
        return null;
    }

    /**
     * Get fee selection IDs where fees need to pay
     *
     * @param request
     * @param enrolmentIds the enrolments being paid, comma separated
     * @return
     */
    private String getFeeSelections(HttpServletRequest request, String enrolmentIds) {
        try {
            String feeIds = "";
            // Retrieve Unpaid finance detail
            UnpaidFeeCollection unpaidFeeCollection = new UnpaidFeeCollection();
            ArrayList<UnpaidFee> studentFinances = new ArrayList<UnpaidFee>();
            Integer id = 0;
            // For enrolments, the unpaid fees of each ID are gathered; otherwise all unpaid
            // finances of the signed-on person are used, and the ID defaults to 0 when the session
            // has none.
            if (isPaymentForEnrolment) {
                for (String enrolmentId : enrolmentIds.split(",")) {
                    // A non-numeric ID throws here; the catch below then returns an empty
                    // selection.
                    id = Integer.parseInt(enrolmentId);
                    studentFinances.addAll(unpaidFeeCollection.getEnrolmentFeesToPay(id, ""));
                }
            } else {
                id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
                studentFinances = unpaidFeeCollection.getStudentFinances(id, "");
            }

            for (UnpaidFee unpaidFee : studentFinances) {
                // Builds the same comma-separated form as the enrolment IDs: fees 7 and 9 give
                // "7,9".
                feeIds += ("".equals(feeIds) ? "" : ",") + unpaidFee.getId();
            }
            return feeIds;

        } catch (Exception e) {
            logger.error(" - getFeeSelections() " + e.fillInStackTrace());
        }
        // Returned on any failure; makePepiPayment then proceeds with an empty fee selection.
        return "";
    }

    /**
     * Sends the card details from the request to the makeCCPayment service, using the helper's Xpc
     * and merchant settings from BcCache, and returns the raw response, or null when the call
     * throws.
     */
    private XData makeAsiaPayPayment(UimHelper uh) {
        // The cache must be loaded before getProperty reads the merchant settings.
        BcCache.initialiseIfNecessary();
        //-- set up AsiaPay information
        HttpServletRequest request = uh.getRequest();

        String amount = request.getParameter("transact_amount");
        // Strips thousands separators, so "1,250.00" becomes "1250.00"; a missing parameter throws
        // here, before the try block, so that exception reaches the caller.
        amount = amount.replace(",", "");
        String month = request.getParameter("transact_month");
        String year = request.getParameter("transact_year");
        String creditCardType = request.getParameter("transact_creditcard_type");
        String creditCardNumber = request.getParameter("transact_creditcard");
        String cardCode = request.getParameter("transact_card_code");
        String cardName = request.getParameter("creditcard_name");

        String merchantId = BcCache.getProperty("merchantId");
        String currencyCode = BcCache.getProperty("merchantCurrency");

        // The current time in milliseconds serves as both the order reference and the reference.
        String ref = System.currentTimeMillis() + "";
        FetchPerson person = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.PERSON, new FetchPerson());
        String fullName = cardName;
        try {
            Xpc xpc = uh.getXpc();
            xpc.start("pepi.payment", "makeCCPayment");
            xpc.attrib("orderRef", ref);
            xpc.attrib("ref", ref);
            xpc.attrib("amount", amount);
            xpc.attrib("currCode", currencyCode);
            xpc.attrib("lang", "E");
            xpc.attrib("pMethod", creditCardType);
            xpc.attrib("epMonth", month);
            xpc.attrib("epYear", year);
            xpc.attrib("cardNo", creditCardNumber);
            xpc.attrib("cardHolder", fullName);
            xpc.attrib("securityCode", cardCode);
            xpc.attrib("merchantId", merchantId);
            xpc.attrib("payType", "N");
            XData data = xpc.run();
            return data;

        } catch (Exception e) {
            logger.error(" - makeAsiaPayPayment() " + e.fillInStackTrace());
        }
        return null;
    }

    /**
     * Making a standard pepi payment
     */
    private void makePepiPayment(UimHelper uh) {
        try {
            logger.debug(" - makePepiPayment() start...");
            HttpServletRequest request = uh.getRequest();
            // A missing or non-numeric transact_id throws into the catch below, so no payment is
            // made and paymentID stays null.
            int id = Integer.parseInt(request.getParameter("transact_id"));

            String paymentDescription = PAYMENT_DESCRIPTION;
            String taxNumber = uh.getRequestValue("taxNumber");
            String cardType = uh.getRequestValue("transact_creditcard_type");
            String cardNumber = uh.getRequestValue("transact_creditcard");
            // keep only the last four digits of the card number
            cardNumber = cardNumber.substring(Math.max(0, cardNumber.length() - 4));

            String cardName = uh.getRequestValue("creditcard_name");
            String amount = request.getParameter("transact_amount");
            // Thousands separators are removed here as well, so the amount written into the XML is
            // a plain number.
            amount = amount.replace(",", "");

            //get payment XML for PEPI
            String transactionXMLforPayment = getTransactionDetailForPaymentResult(id, feeSelection, "");
            // fill in the empty attributes of the payment XML
            transactionXMLforPayment = transactionXMLforPayment.replace("Description=\"\"", "Description=\"" + paymentDescription + "\"");
            // Values from the request are escaped so that a quote or ampersand cannot end the
            // attribute early.
            transactionXMLforPayment = transactionXMLforPayment.replace("ReferenceNumber=\"\"", "ReferenceNumber=\"" + escapeXmlAttribute(cardNumber) + "\"");
            transactionXMLforPayment = transactionXMLforPayment.replace("VATregistration=\"\"", "VATregistration=\"" + escapeXmlAttribute(taxNumber) + "\"");
            if (isPaymentForEnrolment) {
                // The -1 GroupID placeholder becomes the last stored enrolment's ID, and the group
                // is marked as an enrolment.
                transactionXMLforPayment = transactionXMLforPayment.replace("GroupID=\"-1\"", "GroupID=\"" + this.enrolmentId + "\"");
                transactionXMLforPayment = transactionXMLforPayment.replace("GroupType=\"\"", "GroupType=\"Enrolment\"");
            }

            transactionXMLforPayment = transactionXMLforPayment.replace("CardType=\"\"", "CardType=\"" + escapeXmlAttribute(cardType) + "\"");
            transactionXMLforPayment = transactionXMLforPayment.replace("CardName=\"\"", "CardName=\"" + escapeXmlAttribute(cardName) + "\"");

            // overwrite the amounts with the amount being paid
            int sPos = transactionXMLforPayment.indexOf("GrossAmount=");
            // sPos + 13 skips the 12 characters of GrossAmount= and the opening quote, so ePos is
            // the closing quote; the substring spans the whole attribute, such as
            // GrossAmount="150.00".
            int ePos = transactionXMLforPayment.indexOf("\"", sPos + 13);
            String grossAmount = transactionXMLforPayment.substring(sPos, ePos + 1);
            // Every attribute text equal to the first GrossAmount attribute is replaced with the
            // paid amount, e.g. GrossAmount="150.00" becomes GrossAmount="120".
            transactionXMLforPayment = transactionXMLforPayment.replace(grossAmount, "GrossAmount=\"" + escapeXmlAttribute(amount) + "\"");

            // The leading space matches a standalone Amount attribute and not GrossAmount; the
            // eight-character match plus one skips the opening quote.
            sPos = transactionXMLforPayment.indexOf(" Amount=");
            ePos = transactionXMLforPayment.indexOf("\"", sPos + 9);
            grossAmount = transactionXMLforPayment.substring(sPos, ePos + 1);
            transactionXMLforPayment = transactionXMLforPayment.replace(grossAmount, " Amount=\"" + escapeXmlAttribute(amount) + "\"");

            //createPaymentWithAllocations Pepi, then look up the payment it made
            if ("".equals(createPaymentWithAllocations(id, feeSelection, transactionXMLforPayment))) {
                generatePaymentReceipt(uh.getRequest(), uh.getResponse());
            }

        } catch (Exception e) {
            logger.error(" - makePepiPayment() " + e.fillInStackTrace());
        } finally {
            logger.debug(" - makePepiPayment() end...");
        }
    }

    /**
     * Escape a value for use inside a double-quoted XML attribute.
     */
    private static String escapeXmlAttribute(String value) {
        // Null passes through unchanged.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the ampersands of the entities added
        // afterwards would be escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }


    /**
     * Look up the latest payment detail and store its ID as the payment ID
     *
     * @param request
     */
    private void generatePaymentReceipt(HttpServletRequest request, HttpServletResponse response) {
        try {
            Integer id = 0;
            try {
                // Falls back to entity 0 when the session attribute cannot be read.
                id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
            } catch (Exception e) {
                id = 0;
            }
            // login for WS calls
            XpcSecurity security = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            Xpc xpc = new Xpc(security);
            xpc.start("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails");
            xpc.attrib("id", id);
            xpc.attrib("alias", "");
            XData output = xpc.run();
            // The first PaymentDetail node is taken to be the payment just made, and its ID
            // attribute becomes the payment ID that handler returns.
            XNodes nodes = output.getNodes("//PaymentDetail");
            nodes.next();
            Element elem = (Element) nodes.getCurrentNode();
            String paymentDetailId = elem.getAttribute("ID");
            setPaymentID(paymentDetailId);
        } catch (Exception e) {
            logger.error(" - generatePaymentReceipt() " + e.fillInStackTrace());
            logger.error(" - generatePaymentReceipt()");
        }

    }


    /**
     * getTransactionsDetailForPayment
     *
     * @param id
     * @param feeSelection
     * @return
     */
    private String getTransactionDetailForPaymentResult(int id, String feeSelection, String paymentTransactionXML) {
        // Stays empty if the call fails, and makePepiPayment then works on an empty template.
        String data = "";
        try {
            // login for WS calls
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            // Make the service call, via remote proxy.
            Xpc xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.getTransactionsDetailForPayment", "getTransactionsDetailForPayment");
            xpc.attrib("entityId", id);
            xpc.attrib("feeSelections", feeSelection);
            xpc.attrib("paymentTransactionXML", paymentTransactionXML);
            XData output = xpc.run();
            data = output.getXml();

            //Remove everything up to the end of the first tag
            int firstTagEnd = data.indexOf(">") + 1;
            data = data.substring(firstTagEnd);

        } catch (Exception e) {
            logger.error(" - getTransactionDetailForPaymentResult() " + e.fillInStackTrace());
        }
        return data;
    }


    /**
     * Make payment / transactionDetails
     *
     * @param id
     * @param feeSelection
     * @param paymentTransactionXML
     * @return "" when the payment was made, else why not
     */
    private String createPaymentWithAllocations(int id, String feeSelection, String paymentTransactionXML) {
        try {
            // login for WS calls
            XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
                    TtConfig.getInternalLoginName(),
                    TtConfig.getInternalLoginPassword());
            // Make the service call, via remote proxy.
            Xpc xpc = new Xpc(xpcSecurity);
            xpc.start("pepi.ws.createPaymentWithAllocations", "createPaymentWithAllocations");
            xpc.attrib("feeSelections", feeSelection);
            xpc.attrib("paymentTransactionXML", paymentTransactionXML);
            XData output = xpc.run();
            output.getNodes("//Result");
            // Only a root of type "failed" counts as a refusal, and its description is returned;
            // any other root counts as success.
            if ("failed".equals(output.getRootType())) {
                return output.getText("//ResponseDescription");
            }
        } catch (Exception e) {
            logger.error(" - createPaymentWithAllocations() " + e.fillInStackTrace());
            // The exception text is never empty, so the caller treats a thrown call as a failed
            // payment.
            return e.toString();
        }
        return "";
    }

    /**
     * Create XML object for web service call
     *
     * @param uh
     * @return
     */
    private String getPaymentTransactionXML(UimHelper uh) {
        HttpServletRequest request = uh.getRequest();
        // Reads the same request parameters as the payment path and fills a
        // TransactionDetailForPayment bean, then has it generate the XML.
        int id = Integer.parseInt(request.getParameter("transact_id"));
        String feeSelection = request.getParameter("transact_fs");
        // Get Transaction detail for payment
        TransactionCollection transactCollection = new TransactionCollection();
        TransactionDetailForPayment transactionDetail = transactCollection.getTransactionDetailsPayment(id, feeSelection, "");
        String description = request.getParameter("transact_description");
        String amount = request.getParameter("transact_amount");
        String month = request.getParameter("transact_month");
        String year = request.getParameter("transact_year");
        String paymentMethod = request.getParameter("transact_payment_method");
        String creditCardType = request.getParameter("transact_creditcard_type");
        String creditCardNumber = request.getParameter("transact_creditcard");
        String cardCode = request.getParameter("transact_card_code");

        transactionDetail.setDescription(description);
        transactionDetail.setAmount(amount);
        // Expiry is month and year joined by a slash, e.g. month 7 and year 28 give "7/28".
        transactionDetail.setCardExpiry(month + "/" + year);
        transactionDetail.setPaymentMethod(paymentMethod);
        transactionDetail.setTransactionType("165");
        transactionDetail.setCardType(creditCardType);
        transactionDetail.setReferenceNumber(creditCardNumber);
        transactionDetail.setAuthorizedCode(cardCode);
        transactionDetail.setEntityId("");

        return transactionDetail.generateTransactionDetailForPayment();
    }

    /**
     * get receipt url
     *
     * @return receipt pdf url
     */
    public String getReceiptUrl() {
        return receiptUrl;
    }

    /**
     * Set receipt url
     *
     * @param receiptUrl
     */
    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }


    /**
     * Null until generatePaymentReceipt stores an ID; handler resets it at the start of each call.
     */
    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

}
