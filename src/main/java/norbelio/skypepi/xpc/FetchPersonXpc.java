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
 * Maps each PEPi entity fetch onto its own XPC method. All of them share one SOAP fetch call and
 * differ only in the PEPiEntity they pass.
 */
public class FetchPersonXpc implements XpcMethod {

	/**
	 * These values must match the handler method names exactly for reflective dispatch. PERSON is
	 * capitalised while the others start lower-case.
	 */
	public static final String PERSON = "FetchPerson";
	public static final String STUDENT = "fetchStudent";
	public static final String ADDRESS = "fetchPersonAddress";
	public static final String APPLICATION = "fetchPersonApplication";
	public static final String PHONE = "fetchPersonPhone";
	public static final String EMAIL = "fetchPersonEmail";
	public static final String EDUCATION = "fetchPersonEducationHxItem";
	public static final String APPLICATION_INTERVIEW = "fetchPersonApplicationInterview";
	public static final String ENQUIRY = "fetchEnquiry";

	Logger logger = LoggerFactory.getLogger(FetchPersonXpc.class);

	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		String method = elem.getAttribute("method");
		XData result = null;

		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}
			// The method attribute must name a public handler here with the (XpcSecurity, Element)
			// signature. Any lookup or invocation failure is logged and rethrown as a
			// DinaaException.
			Method m = this.getClass().getMethod(method, XpcSecurity.class, Element.class);
			result = (XData) m.invoke(this, credentials, elem);

		} catch(Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}

	/**
	 * Calls PEPI's Soap endpoint at fetch() service which performs operations
	 * to retrieve some data. The data that will be return is associated to the
	 * PEPIEntity instance that will be pass on it. The services that this method
	 * performs are:
	 * 	- FetchPerson(XpcSecurity credentials, Element elem)
	 * 	- fetchStudent(XpcSecurity credentials, Element elem)
	 * 	- fetchPersonAddress(XpcSecurity credentials, Element elem)
	 * 	- fetchPersonApplication(XpcSecurity credentials, Element elem)
	 * 	- fetchPersonPhone(XpcSecurity credentials, Element elem)
	 * 	- fetchPersonEmail(XpcSecurity credentials, Element elem)
	 * 	- fetchPersonEducationHxItem(XpcSecurity credentials, Element elem)
	 * 	- fetchPersonApplicationInterview(XpcSecurity credentials, Element elem)
	 *  - fetchEnquiry(XpcSecurity credentials, Element elem)
	 * @param credentials
	 * @param elem
	 * @return - returns the data fetched for the corresponding PEPIEntity
	 */
	public XData FetchPerson(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Person);
	}
	public XData fetchStudent(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Student);
	}
	public XData fetchPersonAddress(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Address);
	}
	public XData fetchPersonPhone(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Phone);
	}
	public XData fetchPersonEmail(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Email);
	}
	public XData fetchPersonEducationHxItem(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.EducationHxItem);
	}
	public XData fetchPersonApplication(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Application);
	}
	public XData fetchPersonApplicationInterview(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.ApplicationInterview);
	}
	public XData fetchEnquiry(XpcSecurity credentials, Element elem) {
		return this.fetchData(credentials, elem, PEPiEntity.Enquiry);
	}

	/**
	 * Shared body of every fetch handler. It never throws and returns a <failed> document on any
	 * error.
	 */
	private XData fetchData(XpcSecurity credentials, Element elem, PEPiEntity entity) {
		try {
			logger.debug("Calling FetchPerson service");

			XData input = new XData(elem);

			// A missing or non-numeric id falls back to 0 rather than failing, so the request
			// still goes out with id 0.
			int id = 0;
			try {
				id = Integer.parseInt(input.getText("id"));
			} catch (Exception e) {
				id = 0;
			}

			// The alias is passed to the service unchanged, alongside the id.
			String alias = input.getText("alias");

			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();

			// Get the SOAP endpoint from the cached configuration
			BcCache.initialiseIfNecessary();
			// A new proxy gets its endpoint on every call, so no proxy state is shared between
			// requests.
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			WSResponse response = null;

			try {
				// A RemoteException is only logged at debug level and leaves response null. The
				// next check then reports it as a generic null response.
				response = wt.fetch(id, entity, alias);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}

			if (response == null) {
				logger.debug("Error calling FetchPerson service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}

			// The returned data is parsed as XML as it stands. Unparseable data ends in the catch
			// below as a failure document.
			return new XData(response.getData());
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
		// The result has the form
		// <failed>\t<ResponseDescription>text</ResponseDescription></failed>, with the text
		// escaped so it cannot break the markup.
		StringBuilder returnXML = new StringBuilder("<") //
				.append(failureTag).append(">\t") //
				.append("<ResponseDescription>").append(XData.xmlFmt(errorMessage)).append("</ResponseDescription>") //
				.append("</").append(failureTag).append(">");
		return new XData(returnXML.toString());
	}
}
