/*
 * Fetches course data from the PEPi SOAP service up to a given end date and returns the service's
 * result as XData. runMethod dispatches by reflection on the request's "method" attribute to
 * getCourseData. getCourseData parses the EndDate text into a Calendar, configures a new proxy
 * from the BcCache endpoint and takes the second element of the result's any-content. Failures
 * inside the handler become a "failed" XML document.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.GetCourseDataResponseGetCourseDataResult;
import com.WelroNex.WS.PEPi.WSPEPiServiceSoapProxy;
import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.skypepi.util.BcCache;

public class GetCourseDataXpc implements XpcMethod {

	public static final String GET_COURSE_DATA = "getCourseData";
		
	Logger logger = LoggerFactory.getLogger(GetCourseDataXpc.class);

	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		String method = elem.getAttribute("method");
		XData result = null;
		
		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}
			Method m = this.getClass().getMethod(method, XpcSecurity.class, Element.class);
			result = (XData) m.invoke(this, credentials, elem);
			
		} catch(Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}
	
	public XData getCourseData(XpcSecurity credentials, Element elem) {
		try {
			logger.debug("getCourseData() start...");

			XData input = new XData(elem);
			
			String EndDate = input.getText("EndDate");
			
			Calendar endDate = Calendar.getInstance();
			// Date.valueOf accepts only the JDBC yyyy-[m]m-[d]d form and yields midnight local
			// time; a missing or malformed EndDate throws IllegalArgumentException, which the
			// outer catch turns into the failure document.
			endDate.setTime(Date.valueOf(EndDate));
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();

			// Get the SOAP endpoint from the cached configuration
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);    

			GetCourseDataResponseGetCourseDataResult response = null;
			
			try {
				response = wt.getCourseData(endDate);
			} catch (RemoteException e) {
				// The RemoteException is printed and logged but not returned; response stays null
				// and the check below reports it.
				e.printStackTrace();
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
				logger.debug("Error calling FetchPerson service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}
			
			// Index 1 of get_any() is taken as the payload and rendered with toString; an array
			// shorter than two elements throws, and the outer catch handles it.
			return new XData(response.get_any()[1].toString());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug("getCourseData() end...");
		}
	}
	
	/**
	 * Generate a xml message to indicate failure
	 * @param errorMessage
	 * @return
	 */
	private XData generateNullReponseMessage(String errorMessage) {
		String failureTag = "failed";
		StringBuilder returnXML = new StringBuilder("<") //
				.append(failureTag).append(">\t") //
				.append("<ResponseDescription>").append(XData.xmlFmt(errorMessage)).append("</ResponseDescription>") //
				.append("</").append(failureTag).append(">");
		return new XData(returnXML.toString());
	}
}
