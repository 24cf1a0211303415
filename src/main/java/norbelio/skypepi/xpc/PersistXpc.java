/*
 * Persists XML entity data to the PEPi service for the Xpc framework. runMethod dispatches on the
 * method attribute to one of the public persist handlers, each of which only picks a PEPiEntity
 * and delegates to persist. persist strips wrapper text from the data input, unescapes it when it
 * arrives wholly escaped, sends it with the entity type through a fresh SOAP proxy at the
 * soapEndPoint address, and returns the service's data as an id element. Any error reply or
 * exception becomes a failed element.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.PEPiEntity;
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
 *
 * Contains method to persist data to pepi endpoints
 */
public class PersistXpc implements XpcMethod{

	/**
	 * Each value equals a handler name resolved by reflection in runMethod; that handler in turn
	 * fixes which PEPiEntity is sent.
	 */
	public static final String STUDENT = "persistStudent";
	public static final String PHONE = "persistPhone";
	public static final String EMAIL = "persistEmail";
	public static final String PERSON = "persistPerson";
	public static final String ENQUIRY = "persistEnquiry";
	public static final String ADDRESS = "persistAddress";
	public static final String ENROLMENT = "persistEnrolment";
	public static final String EDUCATION = "persistEducation";
	public static final String APPLICATION = "persistApplication";
	public static final String APPLICATION_INTERVIEW = "persistApplicationInterview";
	
	Logger logger = LoggerFactory.getLogger(PersistXpc.class);
	/* (non-Javadoc)
	 * @see com.dinaa.xpc.XpcMethod#runMethod(com.dinaa.xpc.XpcSecurity, org.w3c.dom.Element)
	 */
	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		// Get the method name to be called.
		String method = elem.getAttribute("method");
		XData result = null;
		try {
			if (method == null){
				throw new DinaaException("Parameter method is null.");
			} else {
				// Any public method taking (XpcSecurity, Element) is reachable, including all ten
				// persist handlers; the private persist is not, since getMethod sees public
				// methods only.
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
	 * Persists student details
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters
	 * @return XData
	 */
	public XData persistStudent(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Student);
	}
	public XData persistPerson(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Person);
	}
	public XData persistEducation(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.EducationHxItem);
	}
	public XData persistEnquiry(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Enquiry);
	}
	public XData persistPhone(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Phone);
	}
	public XData persistEmail(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Email);
	}
	
	public XData persistAddress(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Address);
	}
	
	public XData persistEnrolment(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Enrolment);
	}
	public XData persistApplication(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.Application);
	}
	public XData persistApplicationInterview(XpcSecurity credentials, Element elem){
		return persist(credentials, elem, PEPiEntity.ApplicationInterview);
	}
	
	/**
	 * Persists the provided entity data to PePi.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters
	 * @param entity PEPiEntity
	 * @return XData
	 */
	private XData persist(XpcSecurity credentials, Element elem, PEPiEntity entity) {
		try {
			logger.debug(" - persist(" + entity.getValue() + ") start...");
			XData input = new XData(elem);
	    	String data = input.getText("data");
	    	// These literal prefixes and the XML declaration are removed wherever they occur,
	    	// leaving only the entity markup; if getText returns null, the first replace throws
	    	// and the outer catch reports it.
	    	data = data.replace("XData: DOM(D):", "");
	    	data = data.replace("XData: DOM(S, D):", "");
			data = data.replace("<?xml version=\"1.0\"?>", "");
			// Data sent escaped as a whole is unescaped; the escapes inside its values stay
			if (data.trim().startsWith("&lt;")) {
				// Every &lt; and &gt; is replaced but &amp; is left, e.g.
				// "&lt;Phone&gt;1&lt;/Phone&gt;" becomes "<Phone>1</Phone>"; data whose trimmed
				// text does not start with &lt; is sent unchanged.
				data = data.replace("&lt;", "<");
				data = data.replace("&gt;", ">");
			}
			String id = "";
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.persist(data, entity, "");
			} catch(RemoteException e) {
				// A RemoteException is only logged at debug level and leaves response null, which
				// the next check turns into a failed element.
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.debug("Error calling persistPerson service");
	        	return generateNullReponseMessage("Internal error occured during saving: response is null");
	        }
	        
			String message = response.getMessage();
			id = response.getData();
	        // Any message containing the lowercase text "error" counts as failure, which already
	        // covers the first test; a message such as "Saved" passes. A null message throws here
	        // and is reported by the outer catch.
	        if(message.indexOf("There is an error") > -1 ||  message.indexOf("error") > -1){
	        	logger.error(" - persist(" + entity.getValue() + ") " + message);
	        	return generateNullReponseMessage("Internal error occured during saving: response is null." + message);
	        }
	        
	        // The service data is taken as the new id and inserted as is, e.g. data "42" gives
	        // <id>42</id>.
	        return new XData("<id>" + id + "</id>");  
		} catch(Exception e) {
			logger.error(" - persist(" + entity.getValue() + ") "  + e.fillInStackTrace() + " : " + e.getCause());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			// The end is logged on success, on a failed reply and after an exception alike.
			logger.debug(" - persist(" + entity.getValue() + ") end...");		
		}
	}
	
	/**
	 * Generates failure report. 
	 * 
	 * @param message Error message
	 * @return XData
	 */
	private XData generateNullReponseMessage(String message) 
	{
		return new XData("<failed>"+"\t"
				+ "<ResponseDescription>"+XData.xmlFmt(message)+"</ResponseDescription>"
						+ "</"+"failed"+">"); 	
	}
}
