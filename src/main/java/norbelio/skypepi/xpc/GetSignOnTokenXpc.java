/*
 * Signs a user on through the SOAP service. service reads the method string from the input XD and
 * reflectively calls the public method of that name taking (XpcSecurity, XD). GetSignOnToken reads
 * username and password from the input and sends them through a fresh proxy aimed at the
 * soapEndPoint property. It returns either the service data or a Message document. Dispatch errors
 * are thrown as XDException; errors inside GetSignOnToken come back as a Message document, or as
 * null if even that cannot be built.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.WSPEPiServiceSoapProxy;
import com.WelroNex.WS.PEPi.WSResponse;
import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XDService;
import com.dinaa.xpc.XpcSecurity;
import com.norbelio.xdata.XD;
import com.norbelio.xdata.XDException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.skypepi.util.BcCache;

/**
 * Sign on the user to SkypePi, and return a Token which
 * can be used for subsequent SOAP requests.
 *  
 */

public class GetSignOnTokenXpc implements XDService {

	/**
	 * Matches the method name exactly, including the capital G, because getMethod is
	 * case-sensitive.
	 */
	public static final String GET_SIGN_ON_TOKEN = "GetSignOnToken";


	/*****************************************
	 XPC methods
	 *****************************************/
	Logger logger = LoggerFactory.getLogger(GetSignOnTokenXpc.class);

	/**
	 * Takes no settings; the class holds no state apart from its logger.
	 */
	public void init(XD init) {
		// Nothing to do
	}
	
	@Override
	public XD service(XpcSecurity credentials, XD input) throws XDException {

		String method = input.getString("method");
		XD result = null;

		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}

			java.lang.reflect.Method methodMethod = this.getClass().getMethod(method, new Class[]{
				XpcSecurity.class, XD.class});
			result = (XD)methodMethod.invoke(this, new Object[]{credentials, input});

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error encountered: " + e, e);
			// Any dispatch failure, including a method name with no matching public method,
			// reaches the caller as XDException carrying the original exception's text.
			throw new XDException("Error encountered: " + e);
		}

		return result;
	}

	public XD GetSignOnToken(XpcSecurity credentials, XD input) {
		
		try {
			logger.debug("Calling GetSignOnToken service");
			
			String username = input.getString("//username");
			String password = input.getString("//password");
			
			// Create the SOAP Proxy object
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			
			logger.info("WS UserName : " + BcCache.getProperty("wsUsername"));
			// Only a fixed mask is written for the password, never its value.
			logger.info("WS Password : ********");
			
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			// Call the service
			WSResponse response = null;
			try {
				response = wt.getSignOnToken(username, password);
			} catch (java.rmi.RemoteException e) {
				// The exception is logged and response stays null, so the next check returns the
				// fixed error Message.
				logger.debug("RemoteException: " + e.getMessage());
				e.printStackTrace();
			}
			if (response == null) {
				logger.debug("Error calling GetSignOnToken service");
				return new XD("<Message>Internal error occured during saving: response is null</Message>"); 
			}

			String message = response.getMessage(); 
			
			// A null message fails the instanceof test, so only an empty, non-null message counts
			// as success and returns the service data. Any other text is wrapped as a <Message>
			// element.
			if(message instanceof String && "".equals(message)){
				return new XD(response.getData()); 
			}else {
				return new XD("<Message>" + XData.xmlFmt(message) + "</Message>"); 
			}

		} catch(Exception e){
			e.printStackTrace();
			logger.error(" - GetSignOnToken() " + e.fillInStackTrace());
			
			// If even the fixed error document cannot be built, the caller receives null.
			try {
				return new XD("<Message>Internal error occured during saving: response is null</Message>");
			} catch (XDException e1) {
				e1.printStackTrace();
				return null;
			}
			
			
		} finally {
			logger.debug("Finished calling service");
		}
		
	}


	private XData generateNullReponseMessage(String message) {
		return new XData("<failed>"
		+ "\t<ResponseDescription>" + XData.xmlFmt(message) + "</ResponseDescription>"
		+ "</" + "failed" + ">");
	}
}
