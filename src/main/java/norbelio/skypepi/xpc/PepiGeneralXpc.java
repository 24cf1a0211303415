/*
 * Exposes several PEPi SOAP service calls to the Xpc framework. runMethod reads the method
 * attribute of the request element and reflectively invokes the public handler of that name,
 * passing the credentials and element along. Each handler reads its inputs from the element
 * through XData, builds a fresh SOAP proxy, points it at the soapEndPoint property from BcCache,
 * makes one remote call and wraps the reply in a small XML document. Apart from the logger, no
 * state is kept between calls. Handlers do not throw: a RemoteException or any other Exception
 * ends in a failed element from generateNullReponseMessage.
 */
package norbelio.skypepi.xpc;

import com.WelroNex.WS.PEPi.GetAccountResponseGetAccountResult;
import com.WelroNex.WS.PEPi.WSPEPiServiceSoapProxy;
import com.WelroNex.WS.PEPi.WSResponse;
import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.xpc.XpcMethod;
import com.dinaa.xpc.XpcSecurity;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.skypepi.util.BcCache;

/**
 * Contains general methods calling the PEPi service.
 */
public class PepiGeneralXpc implements XpcMethod {
	
	/*
	 * Xpc exposed names.
	 */
	public static final String UPDATE_ACCOUNT = "updateAccount";
	public static final String GET_ACCOUNT = "getAccount";
	
	/**
	 * Each value equals a handler name that runMethod resolves by reflection, so renaming a
	 * handler must be matched here for callers that send these values.
	 */
	public static final String GetStudentsCurrentAttendanceRecord = "getStudentsCurrentAttendanceRecord";
	public static final String GetStudentsCurrentTimetableClasses = "getStudentsCurrentTimetableClasses";
	public static final String GET_EVENTS = "getEvents";
	
	Logger logger = LoggerFactory.getLogger(PepiGeneralXpc.class);
	
	/*
	 * (non-Javadoc)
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
				// getMethod finds public methods with exactly the (XpcSecurity, Element)
				// parameters, so any public method of that shape, including updateUserTCs, can be
				// reached; an unknown name throws NoSuchMethodException, which the catch below
				// turns into a DinaaException.
				Method m = getClass().getMethod(method, new Class[] { XpcSecurity.class, Element.class });
				Object []  args = new Object [] {credentials, elem };
				// Exceptions raised inside a handler would arrive wrapped in
				// InvocationTargetException, but each handler here catches Exception itself and
				// returns a failed element, so this catch mostly reports lookup and access
				// failures.
				result = (XData) m.invoke(this, args);
			}	
		} catch(Exception e) {
			logger.error("Error encountered: " + e, e);
			// Only the exception's text goes into the new DinaaException; the stack trace survives
			// only in the log line above.
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}
	
	/**
	 * Get pepi events
	 * 
	 * @param credentials  Xpc security credentials
	 * @param elem XML parameters
	 * @return XData
	 */
	public XData getEvents(XpcSecurity credentials, Element elem) {
		try {
			logger.debug(" - getEvents() start...");
			XData input = new XData(elem);
			// The three inputs are passed to the service as text, with no parsing or checking
			// here.
			String eventStartDate = input.getText("EventStartDate");
			String eventStartTime = input.getText("EventStartTime");
			String eventType = input.getText("EventType");
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			// BcCache is initialised before the property is read, and because a new proxy is built
			// on every call, the endpoint has to be set on it each time.
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.getEvents(eventStartDate, eventStartTime, eventType);
			} catch(RemoteException e) {
				// A RemoteException is logged only at debug level and leaves response null, which
				// the check below turns into a failed element; other exceptions go to the outer
				// catch.
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.debug("Error calling FetchPerson service");
	        	return generateNullReponseMessage("Internal error occured during saving: response is null");
	        }
	        
			String data = response.getData();
			String message = response.getMessage();
			
			StringBuffer resp = new StringBuffer();
			resp.append("<response>");
			// The message goes through XData.xmlFmt, but data is appended as is, so any markup in
			// it becomes child elements of data, e.g. data "<e>1</e>" with message "ok" gives
			// <response><message>ok</message><data><e>1</e></data></response>.
			resp.append("<message>").append(XData.xmlFmt(message)).append("</message>");
			resp.append("<data>").append(data).append("</data>");
			resp.append("</response>");
			
			return new XData(resp);
		} catch(Exception e) {
			e.printStackTrace();
			logger.error(" - getEvents() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - getEvents() end...");		
		}
	}
	
	/**
	 *  Update pepi account
	 */
	public XData updateAccount(XpcSecurity credentials, Element elem) {
		try {
			logger.debug(" - updateAccount() start...");
			XData input = new XData(elem);
			String personId = input.getText("personId");
			String username = input.getText("userName");
			String password = input.getText("password");
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				// Integer.valueOf throws NumberFormatException when personId is missing or not
				// numeric, e.g. "12a"; the outer catch returns it as a failed element holding the
				// exception message.
				response = wt.updateAccount(Integer.valueOf(personId), username, password);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.debug("Error calling FetchPerson service");
	        	return generateNullReponseMessage("Internal error occured during saving: response is null");
	        }
	        
			String data = response.getData();
			String message = response.getMessage();
			
			StringBuffer resp = new StringBuffer();
			resp.append("<response>");
			resp.append("<message>").append(XData.xmlFmt(message)).append("</message>");
			resp.append("<data>").append(data).append("</data>");
			resp.append("</response>");
			
			return new XData(resp);
		} catch(Exception e) {
			logger.error(" - updateAccount() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - updateAccount() end...");		
		}
	}
	
	/**
	 * Get account
	 */
	public XData getAccount(XpcSecurity credentials, Element elem) {
		try {
			XData input = new XData(elem);
			
			// entityID must parse as an int before any remote work starts; otherwise the outer
			// catch returns a failed element.
			int entityID = Integer.valueOf(input.getText("entityID"));
			
			logger.debug("getAccount() start...");
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			GetAccountResponseGetAccountResult response = null;
			try {
				response = wt.getAccount(entityID);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.error(" Error calling getAccount() ");
	        	return generateNullReponseMessage("Internal error occured during retrieving.");
	        }
			
			// Only the second entry of the result's get_any() array is used, wrapped in data; a
			// result with fewer than two entries throws ArrayIndexOutOfBoundsException, which the
			// outer catch reports as a failed element.
			return new XData("<data>" + response.get_any()[1] + "</data>");
		} catch(Exception e) {
			logger.error(" - getAccount() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - getAccount() end...");		
		}
	}
	
	/**
	 * Update user's Terms and Conditions accepted status
	 */
	public XData updateUserTCs(XpcSecurity credentials, Element elem) {
		try {
			XData input = new XData(elem);
			
			int personID = Integer.valueOf(input.getText("personID"));
			// Boolean.valueOf gives true only for "true" in any letter case; "yes", "1", empty or
			// missing text all give false.
			boolean acceptedTCs = Boolean.valueOf(input.getText("acceptedTCs"));
			
			// The current date and time, in the default time zone, is sent as the moment the
			// status was set.
			Calendar date = Calendar.getInstance();
			
			logger.debug("updateUserTCs() start...");
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.updateUserTCs(personID, acceptedTCs, date);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.error(" Error calling updateUserTCs() ");
	        	return generateNullReponseMessage("Internal error occured during retrieving.");
	        }
			
			// Unlike getEvents and updateAccount, only the data field is returned; the service
			// message is dropped.
			return new XData("<data>" + response.getData() + "</data>");
		} catch(Exception e) {
			logger.error(" - updateUserTCs() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - updateUserTCs() end...");		
		}
	}
	
	/**
	 * Get student's current attendance record
	 */
	public XData getStudentsCurrentAttendanceRecord(XpcSecurity credentials, Element elem) {
		try {
			XData input = new XData(elem);
			
			// studentID must parse as an int, as in getAccount, or the request ends in a failed
			// element.
			int studentID = Integer.valueOf(input.getText("studentID"));
			
			logger.debug("getStudentsCurrentAttendanceRecord() start...");
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.getStudentsCurrentAttendanceRecord(studentID);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.error(" Error calling getStudentsCurrentAttendanceRecord() ");
	        	return generateNullReponseMessage("Internal error occured during retrieving.");
	        }
			
			return new XData("<data>" + response.getData() + "</data>");
		} catch(Exception e) {
			logger.error(" - getStudentsCurrentAttendanceRecord() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - getStudentsCurrentAttendanceRecord() end...");		
		}
	}
	
	/**
	 * Get student's Current Timetable Classes
	 */
	public XData getStudentsCurrentTimetableClasses(XpcSecurity credentials, Element elem) {
		try {
			logger.debug("getStudentsCurrentTimetableClasses() start...");
			XData input = new XData(elem);
			
			int studentID = Integer.valueOf(input.getText("studentID"));
			
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				response = wt.getStudentsCurrentTimetableClasses(studentID);
			} catch(RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			
			if(response == null) {
	        	logger.error(" Error calling getStudentsCurrentTimetableClasses() ");
	        	return generateNullReponseMessage("Internal error occured during retrieving.");
	        }
			
			// The service data is inserted unescaped, so any markup it holds becomes child
			// elements of data.
			return new XData("<data>" + response.getData() + "</data>");
		} catch(Exception e) {
			logger.error(" - updateUserTCs() " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());
		} finally {
			logger.debug(" - updateUserTCs() end...");		
		}
	}
	
	/**
	 * Generates failure report. 
	 * 
	 * @param message String
	 * @return XData
	 */
	private XData generateNullReponseMessage(String message) 
	{
		// Every failure path of the handlers returns this shape: a failed root, a tab, then
		// ResponseDescription holding the message passed through XData.xmlFmt.
		return new XData("<failed>"+"\t"
				+ "<ResponseDescription>"+XData.xmlFmt(message)+"</ResponseDescription>"
						+ "</"+"failed"+">");
	}
}
