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
import norbelio.skypepi.bean.StudentFinances;
import norbelio.skypepi.bean.TransactionDetailForPayment;

/**
 * Loads a student's transactions from PEPi: the fees and payments
 * (pepi.ws.getEntityFinancialDetails) and the transaction prepared for a payment
 * (pepi.ws.getTransactionsDetailForPayment).
 */
public class TransactionCollection {

	private static final Logger logger = LoggerFactory.getLogger(TransactionCollection.class);

	public TransactionCollection() {
	}

	/**
	 * The student's fees and payments, newest first, each with the balance after it.
	 *
	 * @param id entity (student) ID
	 * @param alias alias, usually ""
	 * @return the rows; empty when there are none or the call fails
	 */
	public ArrayList<StudentFinances> getStudentFinances(int id, String alias) {
		return getFinancialDetails(id, alias, "//DetailAndBalance");
	}

	/**
	 * The student's payments (receipts), newest first.
	 *
	 * @param id entity (student) ID
	 * @param alias alias, usually ""
	 * @return the payments; empty when there are none or the call fails
	 */
	public ArrayList<StudentFinances> getStudentPaymentDetailCollection(int id, String alias) {
		return getFinancialDetails(id, alias, "//PaymentDetail");
	}

	private ArrayList<StudentFinances> getFinancialDetails(int id, String alias, String rows) {
		ArrayList<StudentFinances> studentFinances = new ArrayList<StudentFinances>();
		try {
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails");
			xpc.attrib("id", id);
			xpc.attrib("alias", alias);
			XData xdata = xpc.run();

			XNodes nodes = xdata.getNodes(rows);
			nodes.first();
			while (nodes.next()) {
				studentFinances.add(new StudentFinances(nodes.getCurrentNode()));
			}
		} catch (Exception e) {
			logger.error(" - getFinancialDetails(" + id + ") " + e.fillInStackTrace());
		}
		return studentFinances;
	}

	/**
	 * The payment transaction PEPi prepares for paying the selected fees.
	 *
	 * @param id entity (student) ID
	 * @param feeSelection comma-separated fee IDs
	 * @param paymentXml payment transaction XML, usually ""
	 * @return the transaction; empty (no attributes but ID) when the call fails
	 */
	public TransactionDetailForPayment getTransactionDetailsPayment(int id, String feeSelection, String paymentXml) {
		try {
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getTransactionsDetailForPayment", "getTransactionsDetailForPayment");
			xpc.attrib("entityId", id);
			xpc.attrib("feeSelections", feeSelection);
			xpc.attrib("paymentTransactionXML", paymentXml);
			XData xdata = xpc.run();

			if ("PaymentTransaction".equals(xdata.getRootType())) {
				XNodes nodes = xdata.getNodes("/PaymentTransaction");
				nodes.first();
				if (nodes.next()) {
					return new TransactionDetailForPayment(nodes.getCurrentNode());
				}
			}
			logger.error(" - getTransactionDetailsPayment(" + id + ") no transaction: " + xdata);
		} catch (Exception e) {
			logger.error(" - getTransactionDetailsPayment(" + id + ") " + e.fillInStackTrace());
		}
		return new TransactionDetailForPayment(null);
	}
}
