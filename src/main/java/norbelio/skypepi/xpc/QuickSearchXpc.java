/*
 * Runs a PEPi quick search by name and email for the Xpc framework. runMethod reflectively
 * dispatches on the method attribute, and quickSearch calls the service through a fresh SOAP proxy
 * at the soapEndPoint address. The service's data text is returned as the whole XML result, and
 * any failure becomes a failed element.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.Cohort;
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
 * Contains method to do quick search from PEPi endpoints.
 */
public class QuickSearchXpc implements XpcMethod{

	public static final String QUICK_SEARCH = "quickSearch";
	
	Logger logger = LoggerFactory.getLogger(QuickSearchXpc.class);
	
	/* (non-Javadoc)
	 * @see com.dinaa.xpc.XpcMethod#runMethod(com.dinaa.xpc.XpcSecurity, org.w3c.dom.Element)
	 */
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
				// getMethod finds public methods with exactly the (XpcSecurity, Element)
				// parameters; a name with no such method throws and is rethrown as DinaaException.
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
	 * Do quick search against PePi endpoints
	 * 
	 * @param crendentials Credential object
	 * @param elem XML parameters
	 * @return XData
	 */
	public XData quickSearch(XpcSecurity crendentials, Element elem) {
		try{
			logger.debug("Calling quickSearch service");
			XData input = new XData(elem);
			String name = input.getText("name");
			String email = input.getText("email");
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
							
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			String qsrData = "";
			try{
				// getData is read inside this try, so when the call throws RemoteException,
				// response stays null and qsrData stays empty, and the null check below then
				// returns a failed element.
				response= wt.quickSearch(name, Cohort.None, email, "");
				qsrData = response.getData();
			} catch(RemoteException e){
				logger.debug("RemoteException: " + e.getMessage());
			}
	        
	        if(response == null){
	        	logger.debug("Error calling persistEmailXpc service");
	        	return generateNullReponseMessage("Internal error occured during saving: response is null");
	        }
	        
	        // The service data is used as the complete result, with no enclosing element added.
	        return new XData(qsrData);
	        
		} catch(Exception e){
			logger.error(e.getMessage());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug("Finished calling service");
		}
	}
	
	private XData generateNullReponseMessage(String message) 
	{
		// Same failed/ResponseDescription shape as the other Xpc classes, with the message passed
		// through XData.xmlFmt.
		return new XData("<failed>"+"\t"
				+ "<ResponseDescription>"+XData.xmlFmt(message)+"</ResponseDescription>"
						+ "</"+"failed"+">"); 	
	}
}
