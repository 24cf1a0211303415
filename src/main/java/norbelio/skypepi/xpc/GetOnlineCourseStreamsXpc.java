/*
 * Serves two course-stream queries through one XPC entry point. runMethod reflectively calls the
 * public method named in the element's "method" attribute. Both handlers read their inputs from
 * the request element, build a SOAP proxy aimed at the BcCache "soapEndPoint" property, and return
 * the second entry of the result's get_any() array as XData. A remote failure, a null result or
 * any other exception becomes a <failed> document from generateNullReponseMessage.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.GetOnlineCourseStreamsFilteredResponseGetOnlineCourseStreamsFilteredResult;
import com.WelroNex.WS.PEPi.GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult;
import com.WelroNex.WS.PEPi.WSPEPiServiceSoapProxy;
import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.skypepi.util.BcCache;

public class GetOnlineCourseStreamsXpc implements XpcMethod{
	/**
	 * Methods to perform class tasks.
	 */
	public static final String GET_ONLINE_COURSE_STREAMS = "GetOnlineCourseStreams";
	public static final String GET_ONLINE_COURSE_STREAMS_FILTERED = "GetOnlineCourseStreamsFiltered";

	Logger logger = LoggerFactory.getLogger(GetOnlineCourseStreamsXpc.class);

	/**
	 * Only public methods with the parameters (XpcSecurity, Element) are found; otherwise
	 * NoSuchMethodException is logged and rethrown as DinaaException.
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

	public XData GetOnlineCourseStreams(XpcSecurity credentials, Element elem)
	{
		try{
			logger.debug("GetOnlineCourseStreams() start...");

			XData input = new XData(elem);
			// EndDate is passed to the service as raw text; no date parsing happens here.
			String EndDate = input.getText("EndDate");

			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			// Get the web service endpoint
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult response = null;
			try{
				response = wt.getOnlineCourseStreams(EndDate);
			} catch (RemoteException e) {
				// Swallowing the exception leaves response null, which the next branch reports as
				// "response is null".
				logger.debug("RemoteException: " +e.getMessage());
			}
			if (response == null) {
				// No data found, return a failed message
				logger.debug("Error calling FetchPerson service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			} else {
				// Only index 1 of get_any() is used. A result with fewer than two entries throws
				// ArrayIndexOutOfBoundsException, which the outer catch turns into a <failed>
				// reply.
				return new XData(response.get_any()[1].toString());
			}
		}catch(Exception e){
			logger.error(e.getLocalizedMessage());
			return generateNullReponseMessage("Internal error occured during saving: " +e.getMessage());
		}finally{
			logger.debug("GetOnlineCourseStreams() end...");
		}

	}

	public XData GetOnlineCourseStreamsFiltered(XpcSecurity credentials, Element elem)
	{
		try{
			logger.debug(" - GetOnlineCourseStreamsFiltered() start...");

			XData input = new XData(elem);
			String endDate = input.getText("EndDate");
			String courseID = input.getText("courseID");
			String discipline = input.getText("discipline");
			String location = input.getText("location");
			// days and times are always sent as empty strings, so only endDate, discipline,
			// courseID and location vary between requests.
			String days = "";
			String times = "";

			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			// Get the web service endpoint
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			GetOnlineCourseStreamsFilteredResponseGetOnlineCourseStreamsFilteredResult response = null;
			try{
				// The proxy takes discipline before courseID, the reverse of the order they are
				// read above.
				response = wt.getOnlineCourseStreamsFiltered(endDate, discipline, courseID, location, days,times);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " +e.getMessage());
			}
			if (response == null) {
				// No data found, return a failed message
				logger.debug("Error calling FetchPerson service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			} else {
				// As in the unfiltered handler, the second get_any() entry is the one returned,
				// and too short an array ends in the <failed> reply.
				return new XData(response.get_any()[1].toString());
			}

		}catch(Exception e){
			// This log line holds no exception detail; the message reaches the caller only inside
			// the <failed> reply.
			logger.error("GetOnlineCourseStreamsXpc.GetOnlineCourseStreamsFiltered()");
			return generateNullReponseMessage("Internal error occured during saving: " +e.getMessage());

		}finally{
			logger.debug(" - GetOnlineCourseStreamsFiltered() end...");
		}
		
	}

	/**
	 * Generate a NULL response with error message
	 */
	private XData generateNullReponseMessage(String message)
	{
		// The reply is <failed>, a tab, <ResponseDescription> with the xmlFmt form of the message,
		// then both closing tags.
		StringBuilder sb = new StringBuilder();
		String tag="failed";

		sb.append("<" +tag +">");
		sb.append("\t<ResponseDescription>" +XData.xmlFmt(message) +"</ResponseDescription>");
		sb.append("</" +tag +">");

		return new XData(sb.toString());
	}
}
