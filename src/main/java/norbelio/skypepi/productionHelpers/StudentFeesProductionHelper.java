/*
 * Prepares data for a student fees view. The constructor fixes how many transaction records to
 * show. preFetch looks up the signed-on person and student by the session sign-on ID, reads the
 * alternate-language settings, and stores all of them in fields that the getters expose.
 * fetchPerson, fetchStudent and altLang stay null until preFetch has run.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.FetchStudent;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class StudentFeesProductionHelper extends WbdProductionHelper{

	private FetchPerson fetchPerson = null;
	private FetchStudent fetchStudent = null;
	/**
	 * Default of 20, also used when the recordsNoTransactions property is missing or not an
	 * integer.
	 */
	private int recordsNoTransactions = 20;
	private AltLang altLang; 

	public StudentFeesProductionHelper(Properties params) {
		super(params);
		try {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value, which
			// the catch turns into 20; for example "abc" gives 20 and "35" gives 35.
			recordsNoTransactions = Integer.parseInt(params.getProperty("recordsNoTransactions"));
		} catch (Exception ex) {
			recordsNoTransactions = 20;
		}
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		JspHelper uh = (JspHelper)ud;
		HttpServletRequest request = uh.getRequest();
		int id = 0;
		try {
			// Any failure reading the session attribute falls back to ID 0, so the fetches below
			// still run with 0 instead of aborting preFetch.
			id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		} catch (Exception ex) {
			id = 0;
		}
		fetchPerson = new FetchPerson(); 
		fetchPerson.fetchPerson(id,"");
		
		fetchStudent = new FetchStudent();
		fetchStudent.fetchStudent(id, "");
		
		setAltLang(WebUtil.getAltLang(ud));
		// Results reach callers through the fields and getters, not through this return value.
		return null;
	}
	
	public FetchPerson getFetchPerson() {
		return fetchPerson;
	}

	public int getRecordsNoTransactions() {
		return recordsNoTransactions;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	public FetchStudent getFetchStudent() {
		return fetchStudent;
	}

	public void setFetchStudent(FetchStudent fetchStudent) {
		this.fetchStudent = fetchStudent;
	}
}
