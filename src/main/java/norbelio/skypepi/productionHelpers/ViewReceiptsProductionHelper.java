/*
 * Loads the signed-on student's payment records for a receipts view. preFetch reads the sign-on ID
 * from the session and asks a TransactionCollection for the payment detail list for that ID. It
 * stores that list and the alternate-language settings for the getters. Failures are logged with
 * their stack trace and then rethrown, so the caller still sees them.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.StudentFinances;
import norbelio.skypepi.data.TransactionCollection;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class ViewReceiptsProductionHelper extends WbdProductionHelper {

	Logger logger = LoggerFactory.getLogger(ViewReceiptsProductionHelper.class);
	
	private ArrayList<StudentFinances> studentPaymentDetailCollection;
	private AltLang altLang;
	
	
	public ViewReceiptsProductionHelper(Properties prop){
		super(prop);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		
    	try{
    	
			HttpServletRequest request = ((JspHelper)ud).getRequest();
			int id = 0;
			try {
				// A failed session read falls back to ID 0, which is still passed to the lookup.
				id = WebUtil.getAttributes(request,DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception ex) {
				id = 0;
			}
			TransactionCollection  studentTransaction = new TransactionCollection();
			// The list is stored as returned by the collection, so the getter yields whatever that
			// lookup produced.
			setStudentPaymentDetailCollection(studentTransaction.getStudentPaymentDetailCollection(id,""));
			
			setAltLang(WebUtil.getAltLang(ud));
    	}catch(Exception e){
    		// Passing e as the last argument makes SLF4J log the full stack trace, not only the
    		// message.
    		logger.error(" - preFetch() " + e, e);
    		// Because the exception is rethrown, a failed lookup leaves altLang unset.
    		throw e;
    	}
		return null;
	}

	public ArrayList<StudentFinances> getStudentPaymentDetailCollection() {
		return studentPaymentDetailCollection;
	}

	public void setStudentPaymentDetailCollection(
			ArrayList<StudentFinances> studentPaymentDetailCollection) {
		this.studentPaymentDetailCollection = studentPaymentDetailCollection;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
	
}
