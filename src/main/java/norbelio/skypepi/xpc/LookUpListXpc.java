/*
 * Serves the PEPi lookup lists to XPC callers. runMethod reflectively invokes the public method
 * named by the element's method attribute with the signature (XpcSecurity, Element).
 * getCountryList and getApplicationReferalSource each take a proxy from getProxy, which sets the
 * soapEndPoint property from BcCache, call the service and return its answer as XData. A missing
 * response or any exception yields a <failed> document from generateNullReponseMessage instead of
 * an exception.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.GetCountryListResponseGetCountryListResult;
import com.WelroNex.WS.WSLookUpListsSoapProxy;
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
 * Client XPC calling the PEPi lookup lists service.
 */
public class LookUpListXpc implements XpcMethod {

	private static final Logger logger = LoggerFactory.getLogger(LookUpListXpc.class);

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
				// The lookup needs the exact name and this signature; an unknown name throws
				// NoSuchMethodException, which is rethrown below as a DinaaException.
				Method m = getClass().getMethod(method, new Class[] { XpcSecurity.class, Element.class });
				Object[] args = new Object[] { credentials, elem };
				result = (XData) m.invoke(this, args);
			}
		} catch (Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}

	/**
	 * Get the list of countries.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters (none)
	 * @return XData <code>&lt;Countries&gt;&lt;Country&gt;&lt;ID/&gt;&lt;Name/&gt;&lt;/Country&gt;...</code>
	 */
	public XData getCountryList(XpcSecurity credentials, Element elem) {
		try {
			logger.debug(" - getCountryList() start...");
			WSLookUpListsSoapProxy wt = getProxy();
			GetCountryListResponseGetCountryListResult response = null;
			// A RemoteException is swallowed after logging, so a failed call falls through to the
			// null check and returns the <failed> result.
			try {
				response = wt.getCountryList();
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}

			if (response == null) {
				logger.error(" Error calling getCountryList() ");
				return generateNullReponseMessage("Internal error occured during retrieving: response is null");
			}

			// The country list is taken from the second element of the result's get_any() array
			// and parsed into XData. An array shorter than two throws, and the catch below turns
			// that into a <failed> document.
			return new XData(response.get_any()[1].toString());
		} catch (Exception e) {
			logger.error(" - getCountryList() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during retrieving: " + e.getMessage());
		} finally {
			logger.debug(" - getCountryList() end...");
		}
	}

	/**
	 * Get the referral sources of an application.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters (none)
	 * @return XData <code>&lt;ReferalSources&gt;&lt;ReferalSource&gt;name&lt;/ReferalSource&gt;...</code>
	 */
	public XData getApplicationReferalSource(XpcSecurity credentials, Element elem) {
		try {
			logger.debug(" - getApplicationReferalSource() start...");
			WSLookUpListsSoapProxy wt = getProxy();
			String[] response = null;
			try {
				response = wt.getApplicationReferalSource();
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}

			// An empty array is not null, so it still produces a bare
			// <ReferalSources></ReferalSources> document.
			if (response == null) {
				logger.error(" Error calling getApplicationReferalSource() ");
				return generateNullReponseMessage("Internal error occured during retrieving: response is null");
			}

			// Each source is passed through XData.xmlFmt and wrapped in its own element, so two
			// sources a and b give
			// <ReferalSources><ReferalSource>a</ReferalSource><ReferalSource>b</ReferalSource></ReferalSources>.
			StringBuilder resp = new StringBuilder("<ReferalSources>");
			for (String source : response) {
				resp.append("<ReferalSource>").append(XData.xmlFmt(source)).append("</ReferalSource>");
			}
			resp.append("</ReferalSources>");
			return new XData(resp.toString());
		} catch (Exception e) {
			logger.error(" - getApplicationReferalSource() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during retrieving: " + e.getMessage());
		} finally {
			logger.debug(" - getApplicationReferalSource() end...");
		}
	}

	/*
	 * Creates the lookup lists proxy on the configured end point.
	 */
	private WSLookUpListsSoapProxy getProxy() {
		// A new proxy is built for each call, and the end point is read from BcCache every time.
		WSLookUpListsSoapProxy wt = new WSLookUpListsSoapProxy();
		/*
		Get the end point and set it
		*/
		BcCache.initialiseIfNecessary();
		String endpoint = BcCache.getProperty("soapEndPoint");
		wt.setEndpoint(endpoint);
		return wt;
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
