package norbelio.skypepi.xpc;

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
 * Client XPC used to call createPaymentWithAllocations SOAP
 * function.
 *  
 */
public class CreatePaymentWithAllocationsXpc implements XpcMethod {

	private static final Logger logger = LoggerFactory.getLogger(CreatePaymentWithAllocationsXpc.class);

	@Override
	public XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException {
		String method = elem.getAttribute("method");

		XData result = null;

		try {
			if (method == null) {
				throw new DinaaException("Parameter method is null.");
			}

			// Reflection dispatch: the "method" attribute names a public (XpcSecurity, Element)
			// method of this class.
			Method methodMethod = this.getClass().getMethod(method, new Class[]{XpcSecurity.class, Element.class});
			result = (XData)methodMethod.invoke(this, new Object[]{credentials, elem});

		} catch (Exception e) {
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}

		return result;
	}

	/**
	 * Records a payment and allocates it to the selected fees.
	 * 
	 * @param credentials Xpc security credentials
	 * @param elem XML parameters: feeSelections (fee ids, comma separated),
	 * paymentTransactionXML (the payment transaction)
	 * @return XData <code>&lt;Result PaymentDetailID="n"/&gt;</code>
	 */
	public XData createPaymentWithAllocations(XpcSecurity credentials, Element elem) {

		try {
			logger.debug("Calling CreatePaymentWithAllocations service");

			XData xData = new XData(elem);

			// "//" finds these elements at any depth below the request element.
			String feeSelections = xData.getText("//feeSelections");
			String paymentTransactionXML = xData.getText("//paymentTransactionXML");

			// Create the SOAP Proxy object
			WSPEPiServiceSoapProxy wt = new WSPEPiServiceSoapProxy();
			BcCache.initialiseIfNecessary();
			String endpoint = BcCache.getProperty("soapEndPoint");
			wt.setEndpoint(endpoint);

			// Call the service
			WSResponse response = null;
			try {
				// A RemoteException is only logged and leaves response null, which is answered as
				// a failure below.
				response = wt.createPaymentWithAllocations(feeSelections, paymentTransactionXML);
			} catch (RemoteException e) {
				logger.debug("RemoteException: " + e.getMessage());
			}
			if (response == null) {
				logger.debug("Error calling CreatePaymentWithAllocations service");
				return generateNullReponseMessage("Internal error occured during saving: response is null");
			}
			// Empty or blank data means the payment was not recorded. The service's message
			// becomes the failure description.
			if (response.getData() == null || "".equals(response.getData().trim())) {
				logger.error("CreatePaymentWithAllocations failed: " + response.getMessage());
				return generateNullReponseMessage("Internal error occured during saving: " + response.getMessage());
			}

			// Return the response from the web service.
			return new XData(response.getData());

		} catch(Exception e){
			// Log the exception here
			logger.error(e.getMessage());

			// Send back the error message
			return generateNullReponseMessage("Internal error occured during saving: " + e.getMessage());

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
