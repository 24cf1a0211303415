/*
 * Shows one payment receipt. preFetch takes the payment detail ID from the request parameter or,
 * if that is empty, from the paymentDetailID cookie. It loads the PaymentReceipt, the session
 * person and the language, then checks that the receipt's entity is the signed-in person or the
 * parent sign-on. Only when that check passes does it save the ID back to the cookie and render
 * the receipt to a PDF, keeping its web path in receipt. When the check fails, paymentReceipt is
 * set to null and no file is written.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.repository.NorbeLio;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.mgr.PaymentReceipt;
import norbelio.skypepi.util.CookieUtils;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.PDFtoHTMLConverter;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class PaymentReceiptProductionHelper extends WbdProductionHelper {
	
	Logger logger = LoggerFactory.getLogger(PaymentReceiptProductionHelper.class);
	
	private PaymentReceipt paymentReceipt;
	private AltLang altLang;
	private String paymentDetailID;
	private FetchPerson fetchPerson;
	private String receipt;
	
	public PaymentReceiptProductionHelper(Properties prop) {
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		HttpServletRequest request = ((JspHelper) ud).getRequest();
		HttpServletResponse response = ((JspHelper) ud).getResponse();
		
		// The request parameter wins; the cookie is only a fallback.
		paymentDetailID = request.getParameter("paymentDetailID");
		
		if(paymentDetailID == null || paymentDetailID.isEmpty()) {
			// The cookie read here is the one written further down when an earlier receipt passed
			// the entity check.
			paymentDetailID = CookieUtils.getCookie(request, "paymentDetailID");
		}
		
		setPaymentReceipt(PaymentReceipt.getPaymentReceipt(getPaymentDetailID()));
		// The session PERSON is used when present; otherwise a new, empty FetchPerson is stored.
		setFetchPerson(WebUtil.getAttributes(request,DataBlockUtil.SESSION_VARIABLE.PERSON, new FetchPerson()));
		setAltLang(WebUtil.getAltLang(ud));
		
		// Only a receipt of the signed-in person, or of the child a parent acts for
		String entityID = getPaymentReceipt() == null ? null : getPaymentReceipt().getEntityID();
		// Both session values are made strings by adding an empty string and compared with the
		// entity ID. For example, entity 42 passes when SIGN_ON_ID or SIGN_ON_PARENT is 42; with
		// no session values both default to 0 and compare as "0". A null receipt or entity ID
		// skips this check.
		if (entityID != null && !entityID.equals(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0) + "")
				&& !entityID.equals(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_PARENT, 0) + "")) {
			logger.error("preFetch() payment " + paymentDetailID + " is not of the signed-in person");
			// Clearing the receipt and returning here comes before the cookie and PDF steps, so a
			// refused receipt is neither remembered nor rendered.
			setPaymentReceipt(null);
			return null;
		}
		
		CookieUtils.setCookie(ud, "paymentDetailID", paymentDetailID);
		
		// receipt is null when PDF creation failed.
		setReceipt(generateReceipt(request, response, paymentDetailID, getAltLang()));
		
		return null;
	}

	/**
	 * @return the paymentReceipt
	 */
	public PaymentReceipt getPaymentReceipt() {
		return paymentReceipt;
	}

	/**
	 * @param paymentReceipt the paymentReceipt to set
	 */
	public void setPaymentReceipt(PaymentReceipt paymentReceipt) {
		this.paymentReceipt = paymentReceipt;
	}

	/**
	 * @return the altLang
	 */
	public AltLang getAltLang() {
		return altLang;
	}

	/**
	 * @param altLang the altLang to set
	 */
	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	/**
	 * @return the paymentDetailID
	 */
	public String getPaymentDetailID() {
		return paymentDetailID;
	}

	/**
	 * @param paymentDetailID the paymentDetailID to set
	 */
	public void setPaymentDetailID(String paymentDetailID) {
		this.paymentDetailID = paymentDetailID;
	}

	/**
	 * @return the fetchPerson
	 */
	public FetchPerson getFetchPerson() {
		return fetchPerson;
	}

	/**
	 * @param fetchPerson the fetchPerson to set
	 */
	public void setFetchPerson(FetchPerson fetchPerson) {
		this.fetchPerson = fetchPerson;
	}
	
	/**
	 * @return the receipt
	 */
	public String getReceipt() {
		return receipt;
	}

	/**
	 * @param receipt the receipt to set
	 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	/**
	 * Writes the receipt PDF under skypepi/documents in the webapp directory and returns its web
	 * path, or null if createPdf throws. The millisecond timestamp in the name keeps each
	 * generated file apart.
	 */
	private String generateReceipt(HttpServletRequest request, 
			HttpServletResponse response, String paymentID, AltLang lang) {
		
		String fileName = "receipt_" + System.currentTimeMillis() + ".pdf";
		String receiptFile = NorbeLio.getWebappsDir() + NorbeLio.getWebapp();
		// Removes any occurrence of the request URI from the webapps-dir-plus-webapp path before
		// the documents folder is added.
		receiptFile = receiptFile.replace(request.getRequestURI(), "");
		receiptFile = receiptFile + "/skypepi/documents/" + fileName;
		
		try {
			PDFtoHTMLConverter.createPdf(receiptFile, lang, paymentID);
		} catch (Exception ex) {
			logger.error("generateReceipt() " + ex, ex);
			return null;
		}
		
		// The web path uses a fixed prefix, so it matches the written file only through the shared
		// file name.
		return "/ttsvr/skypepi/documents/" + fileName;
	}

}
