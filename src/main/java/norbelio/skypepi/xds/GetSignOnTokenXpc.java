package norbelio.skypepi.xds;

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

/**
 * XPC method that requests a sign-on token from the PEPi web service.
 */
public class GetSignOnTokenXpc implements XpcMethod {

	// Function names
	public final static String GET_SIGN_ON_TOKEN = "GetSignOnToken";
	
	Logger logger = LoggerFactory.getLogger(GetSignOnTokenXpc.class);

	/**
	 * Run the method named in the command's "method" attribute, using Java
	 * reflection. The target method must be public and take an XpcSecurity
	 * and an Element.
	 * 
	 * @param credentials
	 * @param elem
	 * @return the method's result
	 * @throws DinaaException if it could not be invoked
	 */
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {

		String method = elem.getAttribute("method");
		
		XData result = null;
		try {
			if (method == null)
				throw new DinaaException("Parameter method is null.");
			
			// The "method" attribute must exactly match a public method taking (XpcSecurity,
			// Element), such as "GetSignOnToken". Lookup, invocation and cast failures all become
			// a DinaaException.
			result = (XData) getClass().getMethod(method, new Class[]{XpcSecurity.class,  Element.class}).invoke(this, credentials, elem);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}

		return result;
	}

	/**
	 * This name must stay equal to GET_SIGN_ON_TOKEN, and the method must stay public with this
	 * signature, for the lookup in runMethod. Failures are returned as a <failed> document rather
	 * than thrown.
	 */
	public XData GetSignOnToken(XpcSecurity credentials, Element elem) {
		try {
			logger.debug("Calling GetSignOnToken service");
			
			// Get the submitted login details
			XData input = new XData(elem);
			String username = input.getText("username");
			String password = input.getText("password");
			
			// Call the sign-on token service
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			logger.info("WS UserName : " + BcCache.getProperty("wsUsername"));
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.getSignOnToken(username, password);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			if (response == null) {
				logger.debug("Error calling GetSignOnToken service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}
			String message = response.getMessage();
		
			//If Message is empty and data has the right XML string
			if(message instanceof String && "".equals(message)){
				// On success the response data is parsed as XML into the result.
				return new XData(response.getData());
			}
			
			// A non-empty message is escaped so it can sit as text inside <Message>.
			return new XData("<Message>" + XData.xmlFmt(message) + "</Message>");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(" - GetSignOnToken() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {	
			logger.debug("Finished calling service");
		}
	}

	/**
	 * Builds <failed><ResponseDescription>...</ResponseDescription></failed>, with the text
	 * escaped.
	 */
	private XData generateNullReponseMessage(String message) {
		return new XData("<" + "failed" + ">" + "\t" +
						 "<ResponseDescription>" + XData.xmlFmt(message) + "</ResponseDescription>" +
						 "</" + "failed" + ">");
	}

}
