/*
 * Exposes three re-enrolment stream lookups to the XPC framework. runMethod reads the request
 * element's method attribute and reflectively calls the public method of that name. Each lookup
 * parses an integer id from the element, points a new SOAP proxy at the soapEndPoint property from
 * BcCache, and returns the service's data string as XData. The three lookups differ only in the
 * proxy call they make. Exceptions inside a lookup come back as a failed XML document, while
 * dispatch errors reach the caller as DinaaException.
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

public class GetReEnrolmentXpc implements XpcMethod {

	/**
	 * Each value equals the name of a public method below, so it can be sent as the method
	 * attribute that runMethod resolves.
	 */
	public static final String GET_STREAMS_FOR_REENROLMENT = "getStreamsForReEnrolment";
	public static final String GET_STREAM_FOR_REENROLMENT = "getStreamForReEnrolment";
	public static final String GET_RE_ENROLMENT_STREAM = "getReEnrolmentStream";
	

	Logger logger = LoggerFactory.getLogger(GetReEnrolmentXpc.class);

	/*****************************************
	 XPC methods
	 *****************************************/

	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		// DOM returns an empty string for a missing attribute, which getMethod then rejects with
		// NoSuchMethodException, reported by the catch below.
		String method = elem.getAttribute("method");

		XData result = null;

		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}

			// Only public methods taking exactly (XpcSecurity, Element) are found, and the name
			// must match one of the lookups below, case included.
			Method methodMethod = this.getClass().getMethod(method, new Class[]{XpcSecurity.class, Element.class});
			// Exceptions raised inside the invoked method arrive wrapped in
			// InvocationTargetException and are caught below along with lookup failures.
			result = (XData)methodMethod.invoke(this, new Object[]{credentials, elem});

		} catch (Exception e) {
			// The rethrown DinaaException carries only the exception's text, so the stack trace is
			// kept only in this log entry.
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}

		return result;
	}

	public XData getStreamsForReEnrolment(XpcSecurity credentials, Element elem) {

		try {
			logger.debug("GetReEnrolmentXpc.getStreamsForReEnrolment() start...");

			XData xData = null;
			xData = new XData(elem);

			int id = 0;
			//get id value from XML
			try {
				// Missing or non-numeric id text falls back to 0. For example, "42" gives 42 while
				// "abc" gives 0, and 0 is still sent to the service.
				id = Integer.parseInt(xData.getText("id"));
			}catch(Exception e){
				id = 0;
			}

			// Create the SOAP Proxy object
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			// A new proxy is built and pointed at the configured endpoint on every call, so no
			// proxy state is shared between requests.
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			// Call the service
			WSResponse response = null;
			try {
				response = wt.getStreamsForReEnrolment(id);
			} catch (RemoteException e) {
				// A RemoteException is only logged at debug level and leaves response null, which
				// the check below turns into a failed document.
				logger.debug("RemoteException: " + e.getMessage());
			}
			// Both a null response and an empty data string count as failure; any other data
			// string is parsed as XML and returned unchanged.
			if (response == null || "".equals(response.getData())) {
				logger.debug("Error calling GetReEnrolment service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}

			// Return the response from the web service.
			return new XData(response.getData());

		} catch(Exception e){

			// Log the exception here
			logger.error("GetReEnrolmentXpc.getStreamsForReEnrolment()" + e.fillInStackTrace());

			// Send back the error message
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());


		} finally {

			// Log when done here
			logger.debug("GetReEnrolmentXpc.getStreamsForReEnrolment() end...");
		}
	}

	/**
	 * Same steps as getStreamsForReEnrolment, but calls the proxy's getStreamForReEnrolment with
	 * the parsed id, which also defaults to 0.
	 */
	public XData getStreamForReEnrolment(XpcSecurity credentials, Element elem) {

		try {
			logger.debug("GetReEnrolmentXpc.getStreamForReEnrolment() start...");

			XData xData = null;
			xData = new XData(elem);

			int id = 0;
			//get id value from XML
			try {
				id = Integer.parseInt(xData.getText("id"));
			}catch(Exception e){
				id = 0;
			}

			// Create the SOAP Proxy object
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			// Call the service
			WSResponse response = null;
			try {
				response = wt.getStreamForReEnrolment(id);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			if (response == null || "".equals(response.getData())) {
				logger.debug("Error calling GetReEnrolment service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}

			// Return the response from the web service.
			return new XData(response.getData());

		} catch(Exception e){

			// Log the exception here
			logger.error("GetReEnrolmentXpc.getStreamForReEnrolment()" + e.fillInStackTrace());

			// Send back the error message
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());


		} finally {

			// Log when done here
			logger.debug("GetReEnrolmentXpc.getStreamForReEnrolment() end...");
		}
	}

	/**
	 * Same steps again, calling the proxy's getReEnrolmentStream; an empty data string is treated
	 * as failure here too.
	 */
	public XData getReEnrolmentStream(XpcSecurity credentials, Element elem) {

		try {
			logger.debug("GetReEnrolmentXpc.getReEnrolmentStream() start...");

			XData xData = null;
			xData = new XData(elem);

			int id = 0;
			//get id value from XML
			try {
				id = Integer.parseInt(xData.getText("id"));
			}catch(Exception e){
				id = 0;
			}

			// Create the SOAP Proxy object
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			// Call the service
			WSResponse response = null;
			try {
				response = wt.getReEnrolmentStream(id);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			if (response == null || "".equals(response.getData())) {
				logger.debug("Error calling GetReEnrolment service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}

			// Return the response from the web service.
			return new XData(response.getData());

		} catch(Exception e){

			// Log the exception here
			logger.error("GetReEnrolmentXpc.getReEnrolmentStream()" + e.fillInStackTrace());

			// Send back the error message
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());


		} finally {

			// Log when done here
			logger.debug("GetReEnrolmentXpc.getReEnrolmentStream() end...");
		}
	}


	/**
	 * Builds a <failed> element holding one <ResponseDescription> preceded by a tab, with the
	 * message passed through XData.xmlFmt before it becomes the element text. Each error path in
	 * the lookups returns this shape.
	 */
	private XData generateNullReponseMessage(String message) {
		return new XData("<failed>"
		+ "\t<ResponseDescription>" + XData.xmlFmt(message) + "</ResponseDescription>"
		+ "</" + "failed" + ">");
	}

}
