/*
 * Lets an XPC caller add a portal alert through the PEPi SOAP service. runMethod looks up a public
 * method named by the element's method attribute with the signature (XpcSecurity, Element) and
 * invokes it reflectively, so addPortalAlert is reached only by naming it there. addPortalAlert
 * reads the alert fields from the element and points a new SOAP proxy at the soapEndPoint property
 * from BcCache. It wraps the service's message and data in a response document, and any failure
 * inside it becomes a <failed> document rather than an exception.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.WSPEPiServiceSoapProxy;
import com.WelroNex.WS.PEPi.WSResponse;
import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.skypepi.util.BcCache;

/**
 * Client XPC used to call addPortalAlert SOAP function.
 */
public class AddPortalAlertXpc implements XpcMethod {

	private static final Logger logger = LoggerFactory.getLogger(AddPortalAlertXpc.class);

	/*
	 * (non-Javadoc)
	 * @see com.dinaa.xpc.XpcMethod#runMethod(com.dinaa.xpc.XpcSecurity, org.w3c.dom.Element)
	 */
	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		// Get the method name to be called.
		String method = elem.getAttribute("method");
		XData result = null;
		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			} else {
				// The lookup needs the exact name and this two-parameter signature; an unknown
				// name throws NoSuchMethodException, which the catch below turns into a
				// DinaaException.
				Method m = getClass().getMethod(method, new Class[] { XpcSecurity.class, Element.class });
				Object[] args = new Object[] { credentials, elem };
				// addPortalAlert catches its own exceptions, so a service failure comes back here
				// as a <failed> document, not as an exception.
				result = (XData) m.invoke(this, args);
			}
		} catch (Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}

	/**
	 * Add a portal alert.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters: distributionGroupName, title, note,
	 * startDate, endDate (yyyy-MM-dd), author, authorId
	 * @return XData <code>&lt;response&gt;&lt;message/&gt;&lt;data/&gt;&lt;/response&gt;</code>,
	 * data empty on success
	 */
	public XData addPortalAlert(XpcSecurity credentials, Element elem) {
		try {
			logger.debug(" - addPortalAlert() start...");
			XData input = new XData(elem);
			String distributionGroupName = input.getText("distributionGroupName");
			String title = input.getText("title");
			String note = input.getText("note");
			String startDate = input.getText("startDate");
			String endDate = input.getText("endDate");
			String author = input.getText("author");
			String authorId = input.getText("authorId");

			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			// The end point is read on every call and set on a proxy created for this call only.
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				// A RemoteException is only logged at debug level, leaving response null so the
				// check below reports it as a <failed> document.
				response = wt.addPortalAlert(distributionGroupName, title, note, startDate, endDate, author, authorId);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}

			if (response == null) {
				logger.debug("Error calling addPortalAlert service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}

			StringBuilder resp = new StringBuilder();
			resp.append("<response>");
			resp.append("<message>").append(XData.xmlFmt(response.getMessage())).append("</message>");
			resp.append("<data>").append(XData.xmlFmt(response.getData())).append("</data>");
			resp.append("</response>");

			return new XData(resp.toString());
		} catch (Exception e) {
			// fillInStackTrace returns the exception itself, so only its toString text is logged.
			logger.error(" - addPortalAlert() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - addPortalAlert() end...");
		}
	}

	/**
	 * Generates failure report.
	 * 
	 * @param message Error message
	 * @return XData
	 */
	private XData generateNullReponseMessage(String message) {
		// Both the null-response path and the exception path return this form: <failed>, a tab,
		// then <ResponseDescription>message</ResponseDescription></failed>.
		return new XData("<failed>" + "\t"
				+ "<ResponseDescription>" + XData.xmlFmt(message) + "</ResponseDescription>"
				+ "</" + "failed" + ">");
	}
}
