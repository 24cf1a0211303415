/*
 * Handles the "getMarkAndGrades" XPC request. runMethod uses reflection to call the public method
 * named in the element's "method" attribute. That handler reads "enrolmentID", queries the SOAP
 * service at the BcCache "soapEndPoint" property, and wraps the returned data in XData. Failures
 * inside the handler come back as a <failed> document instead of an exception.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.WSPEPiServiceSoapProxy;
import com.WelroNex.WS.PEPi.WSResponse;
import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.skypepi.util.BcCache;

public class GetMarkAndGradesXpc implements XpcMethod {

	/**
	 * Methods to perform class tasks.
	 */
	public static final String GET_MARK_AND_GRADES = "getMarkAndGrades";

	Logger logger = LoggerFactory.getLogger(GetMarkAndGradesXpc.class);

	/**
	 * The lookup is by exact name with the parameters (XpcSecurity, Element); a name with no
	 * matching public method is logged and rethrown as DinaaException.
	 */
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException
	{
		String method = elem.getAttribute("method");

		XData result = null;
		try{
			if (method == null) throw new DinaaException("Parameter method is null.");
			// Dispatch to the public method named by the "method" attribute
			result = (XData)getClass().getMethod(method, new Class[] {XpcSecurity.class, Element.class }) .invoke(this, credentials, elem);
		}catch(Exception e){
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}

		return result;
	}

	public XData getMarkAndGrades(XpcSecurity credentials, Element elem)
	{
		try{

			logger.debug("getMarkAndGrades() start...");
			XData input = new XData(elem);
			String id = input.getText("enrolmentID");
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			// Get the web service endpoint
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			WSResponse response = null;
			try{
				// The parse sits inside the inner try, but only RemoteException is caught there. A
				// missing or non-numeric enrolmentID therefore reaches the outer catch and gives a
				// <failed> reply with the NumberFormatException message.
				int enrolmentID =Integer.valueOf(id);
				response = wt.getMarksAndGrades(enrolmentID);
			} catch (RemoteException e) {
				// After this catch response is still null, so the caller sees the generic
				// "response is null" text.
				logger.debug("RemoteException: " +e.getMessage());
			}

			if (response == null) {
				// No data found, return a failed message
				logger.debug("Error calling FetchPerson service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			} else {
				// On success the service's getData() payload is handed to XData unchanged.
				return new XData(response.getData());
			}

		}catch(Exception e){

			logger.error(e.getLocalizedMessage());
			return generateNullReponseMessage("Internal error occured during saving: " +e.getMessage());

		}finally{
			logger.debug("getMarkAndGrades() end...");
		}
		
	}

	/**
	 * Generate a NULL response with error message
	 */
	private XData generateNullReponseMessage(String message)
	{
		// Produces <failed>, a tab and <ResponseDescription> holding the xmlFmt form of the
		// message, then the closing tags.
		StringBuilder sb = new StringBuilder();
		String tag="failed";

		sb.append("<" +tag +">");
		sb.append("\t<ResponseDescription>" +XData.xmlFmt(message) +"</ResponseDescription>");
		sb.append("</" +tag +">");

		return new XData(sb.toString());
	}
}
