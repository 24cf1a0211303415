/*
 * Asks the PEPi SOAP service to email login credentials for an email address and returns the reply
 * as XML. runMethod reads the request element's "method" attribute and reflectively invokes the
 * public method of that name taking (XpcSecurity, Element). The handler reads the address, points
 * a fresh SOAP proxy at the endpoint held in BcCache and wraps the service's answer. Handler
 * failures come back as a "failed" XML document instead of an exception.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.PasswordRecoveryMode;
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

public class EmailLoginCredentialsXpc implements XpcMethod {
	
	private Logger logger = LoggerFactory.getLogger(EmailLoginCredentialsXpc.class);
	
	/**
	 * The value equals the handler method's name, so callers can send it as the "method" attribute
	 * that runMethod dispatches on.
	 */
	public static final String EMAIL_LOGIN_CREDENTIALS_EMAIL_ADDRESS = "EmailLoginCredentialsEmailAddress";
	
	@Override
	public XData runMethod(XpcSecurity credentials, Element elem)	throws DinaaException {
		String method = elem.getAttribute("method");
		XData result = null;
		
		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}
			// Lookup is by exact name and parameter types; an unknown name, or any exception the
			// handler raises (wrapped by invoke), reaches the catch below and is rethrown as a
			// DinaaException.
			Method m = this.getClass().getMethod(method, XpcSecurity.class, Element.class);
			result = (XData) m.invoke(this, credentials, elem);
			
		} catch (Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}
	
	public XData EmailLoginCredentialsEmailAddress(XpcSecurity credentials, Element elem){
		
		try {
			logger.debug("Calling EmailLoginCredentialsEmailAddress service");

			XData input = new XData(elem);
			String emailAddress = input.getText("emailAddress");
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			
			// Get the SOAP endpoint from the cached configuration
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			
			wt.setEndpoint(endpoint);    
			
			WSResponse response = null;
			
			try {
				// A RemoteException is only logged, which leaves response null so the branch below
				// returns the failure document.
				response = wt.emailLoginCredentials(PasswordRecoveryMode.EmailAddress, emailAddress);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
				logger.debug("Error calling EmailLoginCredentialsEmailAddress service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}
			
			// The data field is appended as it is, while the message goes through XData.xmlFmt,
			// giving <response><data>…</data><Message>…</Message></response>.
			StringBuilder output = new StringBuilder("<response>")
					   .append("<data>").append(response.getData()).append("</data>")
					   .append("<Message>").append(XData.xmlFmt(response.getMessage())).append("</Message>")
					   .append("</response>");
			
			return new XData(output.toString());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug("Finished calling service");
		}
	}
	
	/**
	 * Generate a xml message to indicate failure
	 * @param errorMessage
	 * @return
	 */
	private XData generateNullReponseMessage(String errorMessage) {
		String failureTag = "failed";
		// Builds <failed>\t<ResponseDescription>text</ResponseDescription></failed>, with the text
		// passed through XData.xmlFmt.
		StringBuilder returnXML = new StringBuilder("<") //
				.append(failureTag).append(">\t") //
				.append("<ResponseDescription>").append(XData.xmlFmt(errorMessage)).append("</ResponseDescription>") //
				.append("</").append(failureTag).append(">");
		return new XData(returnXML.toString());
	}
}
