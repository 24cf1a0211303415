package norbelio.skypepi.data;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.UnpaidFee;

/**
 * Loads the fees still to pay (pepi.ws.getFeesToPay), of a student or of one
 * enrolment.
 */
public class UnpaidFeeCollection {

	private static final Logger logger = LoggerFactory.getLogger(UnpaidFeeCollection.class);

	public UnpaidFeeCollection() {
	}

	/**
	 * The student's unpaid fees (pepi.ws.getFeesToPay / getFeesToPay).
	 *
	 * @param id entity (student) ID
	 * @param alias alias, not sent
	 * @return the fees; empty when there are none or the call fails
	 */
	public ArrayList<UnpaidFee> getStudentFinances(int id, String alias) {
		return getFees("getFeesToPay", id);
	}

	/**
	 * The enrolment's unpaid fees (pepi.ws.getFeesToPay / getEnrolmentFeesToPay).
	 *
	 * @param id enrolment ID
	 * @param alias alias, not sent
	 * @return the fees; empty when there are none or the call fails
	 */
	public ArrayList<UnpaidFee> getEnrolmentFeesToPay(int id, String alias) {
		return getFees("getEnrolmentFeesToPay", id);
	}

	private ArrayList<UnpaidFee> getFees(String method, int id) {
		ArrayList<UnpaidFee> unpaidFees = new ArrayList<UnpaidFee>();
		try {
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getFeesToPay", method);
			xpc.attrib("id", id);
			XData xdata = xpc.run();

			XNodes nodes = xdata.getNodes("//Fee");
			nodes.first();
			while (nodes.next()) {
				unpaidFees.add(new UnpaidFee(nodes.getCurrentNode()));
			}
		} catch (Exception e) {
			logger.error(" - " + method + "(" + id + ") " + e.fillInStackTrace());
		}
		return unpaidFees;
	}
}
