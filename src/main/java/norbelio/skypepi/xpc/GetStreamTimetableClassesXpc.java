/*
 * Fetches timetable classes for one stream. runMethod resolves the method attribute to the public
 * method of that name by reflection. getStreamTimetableClasses reads streamID from the request,
 * converts it to an integer, calls the SOAP proxy at the soapEndPoint property and returns the
 * service data as XData. Errors inside the lookup are returned as a failed XML document instead of
 * being thrown.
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
 * Client XPC used to call getStreamTimetableClasses SOAP function.
 *
 */

public class GetStreamTimetableClassesXpc implements XpcMethod {

	/**
	 * The value, not the constant's name, is what the method attribute must hold for runMethod to
	 * find the lookup.
	 */
	public static final String GetStreamTimetableClasses = "getStreamTimetableClasses";

	Logger logger = LoggerFactory.getLogger(GetStreamTimetableClassesXpc.class);

	/*****************************************
	 XPC methods
	 *****************************************/

	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		String method = elem.getAttribute("method");

		XData result = null;

		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}

			// Lookup needs a public method whose parameters are exactly (XpcSecurity, Element), so
			// the name cannot resolve to runMethod itself.
			Method methodMethod = this.getClass().getMethod(method, new Class[]{XpcSecurity.class, Element.class});
			result = (XData)methodMethod.invoke(this, new Object[]{credentials, elem});

		} catch (Exception e) {
			logger.error("Error encountered: " + e, e);
			// Only the exception's text travels in the DinaaException; the full trace is kept just
			// in the log entry above.
			throw new DinaaException("Error encountered: " + e);
		}

		return result;
	}

	public XData getStreamTimetableClasses(XpcSecurity credentials, Element elem) {

		try {
			logger.debug("getStreamTimetableClasses() start...");

			XData xData = null;
			xData = new XData(elem);

			// Get the parameters from the input XML
			String streamId = xData.getText("streamID");
			
			// Create the SOAP Proxy object
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			// Call the service
			WSResponse response = null;
			try {
				// Integer.valueOf sits inside a try that catches only RemoteException. A missing
				// or non-numeric streamID such as "x12" therefore throws NumberFormatException to
				// the outer catch, and the caller gets a failed document whose text includes that
				// exception's message.
				response = wt.getStreamTimetableClasses(Integer.valueOf(streamId));
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			// Only a null response is treated as failure here; an empty data string goes on to the
			// XData constructor.
			if (response == null) {
				logger.debug("Error calling FetchPerson service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}

			// Return the response from the web service.
			return new XData(response.getData());

		} catch(Exception e){

			// Log the exception here
			logger.error(e.getLocalizedMessage());

			// Send back the error message
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());


		} finally {

			// Log when done here
			logger.debug("getStreamTimetableClasses() end...");
		}
	}

	private XData generateNullReponseMessage(String message) {
		return new XData("<failed>"
		+ "\t<ResponseDescription>" + XData.xmlFmt(message) + "</ResponseDescription>"
		+ "</" + "failed" + ">");
	}
}
