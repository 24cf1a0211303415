package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.Enrolment;
import norbelio.skypepi.bean.UnpaidFee;
import norbelio.skypepi.data.UnpaidFeeCollection;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

/**
 * Production helper of the payment page (TransactPaymentWidget): the
 * enrolments confirmed in this session and their total, or else the unpaid
 * fees of the signed-in student, and the student's entity id.
 */
public class TransactPaymentProductionHelper extends WbdProductionHelper {

	private static final Logger logger = LoggerFactory.getLogger(TransactPaymentProductionHelper.class);

	private List<Enrolment> enrolments = new ArrayList<Enrolment>();
	private Double enrolmentAmount = 0.0;
	private String feeSelection = "";
	private String entityId = "0";
	private AltLang altLang;

	public TransactPaymentProductionHelper(Properties prop) {
		super(prop);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper) ud).getRequest();

		Integer id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		entityId = String.valueOf(id);
		enrolments = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.ENROLMENTS, enrolments);
		enrolmentAmount = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.ENROLMENT_AMOUNT, enrolmentAmount);

		// Fees the student still has to pay: the selection of a balance payment
		for (UnpaidFee unpaidFee : new UnpaidFeeCollection().getStudentFinances(id, "")) {
			feeSelection += ("".equals(feeSelection) ? "" : ",") + unpaidFee.getId();
		}

		setAltLang(WebUtil.getAltLang(ud));
		return null;
	}

	/**
	 * @return the enrolments confirmed in this session, to be paid
	 */
	public List<Enrolment> getEnrolments() {
		return enrolments;
	}

	/**
	 * @return the total amount of the enrolments
	 */
	public Double getEnrolmentAmount() {
		return enrolmentAmount;
	}

	/**
	 * @return whether the payment is for the enrolments (else for the balance)
	 */
	public boolean isPaymentForEnrolment() {
		return enrolments.size() > 0;
	}

	/**
	 * @return the ids of the unpaid fees, comma separated (transact_fs)
	 */
	public String getFeeSelection() {
		return feeSelection;
	}

	/**
	 * @return the signed-in student's entity id (transact_id)
	 */
	public String getEntityId() {
		return entityId;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
}
