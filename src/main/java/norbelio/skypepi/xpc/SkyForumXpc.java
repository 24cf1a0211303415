/*
 * Fetches a SkyForum login token for a user for the Xpc framework. runMethod reflectively
 * dispatches on the method attribute to the public handler of that name. getUserLoginToken reads a
 * numeric ID, calls the forum SOAP service at the soapEndPointSkyForum address and returns its
 * data inside a link element. Failures come back as a failed element.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.Forum.SkyForumSoapProxy;
import com.WelroNex.WS.PEPi.Forum.WSResponse;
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
 * Contains method for skyforum
 */
public class SkyForumXpc implements XpcMethod{

	public static final String GET_USER_LOGIN_TOKEN = "getUserLoginToken";
	
	Logger logger = LoggerFactory.getLogger(SkyForumXpc.class);
	
	@Override
	public XData runMethod(XpcSecurity credentials, Element elem)
			throws DinaaException {
		// Get the method name to be called.
		String method = elem.getAttribute("method");
		XData result = null;
		try {
			if (method == null){
				throw new DinaaException("Parameter method is null.");
			} else {
				Method m = getClass().getMethod(method, new Class[] { XpcSecurity.class, Element.class });
				Object []  args = new Object [] {credentials, elem };
				result = (XData) m.invoke(this, args);
			}	
		} catch(Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}

	/**
	 * Get user login token for login into skyforum
	 * 
	 * @param credentials Credential object
	 * @param elem XML parameters
	 * @return XData
	 */
	public XData getUserLoginToken(XpcSecurity credentials, Element elem) {
		try {
			logger.debug("getUserLoginToken() start...");
			XData input = new XData(elem);
			// The ID is read with the path "//ID" rather than a plain child name; Integer.parseInt
			// throws NumberFormatException when it is missing or not numeric, and the outer catch
			// reports that.
			int PEPiUserID = Integer.parseInt(input.getText("//ID"));
			
			SkyForumSoapProxy wt = new SkyForumSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			// The forum service uses its own endpoint property, separate from soapEndPoint, so it
			// can sit at a different address from PEPi.
			String endpoint = BcCache.getProperty("soapEndPointSkyForum");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.getUserLoginToken(PEPiUserID);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.debug("Error calling persistPerson service");
	        	return generateNullReponseMessage("Internal error occured during saving: response is null");
	        }
			String message = response.getMessage();
			
	        // As in PersistXpc, any message containing "error" is treated as failure; a null
	        // message throws here and lands in the outer catch.
	        if(message.indexOf("There is an error") > -1 ||  message.indexOf("error") > -1){
	        	logger.error("getUserLoginToken() " + message);
	        	return generateNullReponseMessage("Internal error occured during saving: response is null." + message);
	        }
	        // The token data is placed unescaped inside link, e.g. data "abc" gives
	        // <link>abc</link>.
	        return new XData("<link>" + response.getData() + "</link>");  
		} catch(Exception e) {
			logger.error("getUserLoginToken() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug("getUserLoginToken() end...");		
		}
	}
	
	private XData generateNullReponseMessage(String message) 
	{
		// Builds the same failed/ResponseDescription document as the other Xpc classes, with the
		// message passed through XData.xmlFmt.
		return new XData("<failed>"+"\t"
				+ "<ResponseDescription>"+XData.xmlFmt(message)+"</ResponseDescription>"
						+ "</"+"failed"+">"); 	
	}
}
