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
 * Contains methods to delete a person's contact data at the pepi endpoint
 */
public class DeleteXpc implements XpcMethod {

	private static final Logger logger = LoggerFactory.getLogger(DeleteXpc.class);

	/* (non-Javadoc)
	 * @see com.dinaa.xpc.XpcMethod#runMethod(com.dinaa.xpc.XpcSecurity, org.w3c.dom.Element)
	 */
	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		// Get the method name to be called.
		String method = elem.getAttribute("method");
		XData result = null;
		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			} else {
				// Only the public deleteAddress, deletePhone and deleteEmail can be named here.
				// getMethod never finds the private delete.
				Method m = getClass().getMethod(method, new Class[] { XpcSecurity.class, Element.class });
				Object[] args = new Object[] { credentials, elem };
				result = (XData) m.invoke(this, args);
			}
		} catch (Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return result;
	}

	/**
	 * Deletes an address.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters: id, editorID
	 * @return XData
	 */
	public XData deleteAddress(XpcSecurity credentials, Element elem) {
		return delete(elem, PEPiEntity.Address);
	}

	/**
	 * Deletes a phone number.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters: id, editorID
	 * @return XData
	 */
	public XData deletePhone(XpcSecurity credentials, Element elem) {
		return delete(elem, PEPiEntity.Phone);
	}

	/**
	 * Deletes an e-mail address.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters: id, editorID
	 * @return XData
	 */
	public XData deleteEmail(XpcSecurity credentials, Element elem) {
		return delete(elem, PEPiEntity.Email);
	}

	/**
	 * Deletes the entity whose id is given.
	 * 
	 * @param elem XML parameters: id, editorID
	 * @param entity PEPiEntity
	 * @return XData <code>&lt;response&gt;&lt;message/&gt;&lt;data/&gt;&lt;/response&gt;</code>
	 */
	private XData delete(Element elem, PEPiEntity entity) {
		try {
			logger.debug(" - delete(" + entity.getValue() + ") start...");
			XData input = new XData(elem);
			// A missing or non-numeric id throws before any service call and gives a <failed>
			// reply.
			int id = Integer.parseInt(input.getText("id"));
			String editorID = input.getText("editorID");

			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			/*
			Get the end point and set it
			*/
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);
			WSResponse response = null;
			try {
				// A RemoteException is only logged. The null response is then answered as a
				// failure.
				response = wt.delete(id, entity, editorID);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}

			if (response == null) {
				logger.debug("Error calling delete service");
				return generateNullReponseMessage("Internal error occured during deleting: response is null");
			}

			String message = response.getMessage();
			// Failure is recognised by the lowercase substring "error" in the message, so "Error"
			// does not match. A null message throws and is caught below.
			if (message.indexOf("error") > -1) {
				logger.error(" - delete(" + entity.getValue() + ") " + message);
				return generateNullReponseMessage("Internal error occured during deleting: " + message);
			}

			// On success the message and data are returned wrapped in <response>.
			StringBuilder resp = new StringBuilder();
			resp.append("<response>");
			resp.append("<message>").append(XData.xmlFmt(message)).append("</message>");
			resp.append("<data>").append(XData.xmlFmt(response.getData())).append("</data>");
			resp.append("</response>");
			return new XData(resp.toString());
		} catch (Exception e) {
			logger.error(" - delete(" + entity.getValue() + ") " + e.fillInStackTrace());
			return generateNullReponseMessage("Internal error occured during deleting: " + e.getMessage());
		} finally {
			// This runs on every path, including the early failure returns.
			logger.debug(" - delete(" + entity.getValue() + ") end...");
		}
	}

	/**
	 * Generates failure report.
	 * 
	 * @param message Error message
	 * @return XData
	 */
	private XData generateNullReponseMessage(String message) {
		return new XData("<failed>" + "\t"
				+ "<ResponseDescription>" + XData.xmlFmt(message) + "</ResponseDescription>"
				+ "</" + "failed" + ">");
	}
}
