/*
 * Prepares the personal-details page. preFetch loads the signed-in person through FetchPerson and
 * builds HTML option tags for a country drop-down from the getCountryList lookup. It also records
 * the alternate-language object and the pepiStage setting read from WbdCache. The page reads all
 * of these through the getters, since preFetch itself returns null.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdProductionHelper;

public class MyDetailsProductionHelper extends WbdProductionHelper {
	
	Logger logger = LoggerFactory.getLogger(MyDetailsProductionHelper.class);

	/*
	 * Member variables
	 */
	private FetchPerson fetchPerson = null;
	private AltLang altLang;
	private StringBuffer countryOptions = new StringBuffer();
	private String pepiStage;

	public MyDetailsProductionHelper(Properties prop) {
		super(prop);
	}
		
	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		// Get the current person from the session
		JspHelper uh = (JspHelper)ud;
		HttpServletRequest request = uh.getRequest();
		int id = 0;
		// If reading the sign-on ID throws, id stays 0 and the person lookup runs with 0.
		try {
			id = WebUtil.getAttributes(request,	DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0).intValue();
		} catch (Exception ex) {
			id = 0;
		}
		fetchPerson  = new FetchPerson();
		fetchPerson.fetchPerson(id, "");
		
		// Get the list of countries
		try
		{
			Xpc xpc = ud.getXpc();
			xpc.start("pepi.ws.lookUpList", "getCountryList");
			
			XData data = xpc.run();
			XNodes countryNode = data.getNodes("//Country");
			
			// The buffer is replaced on each call, so options from an earlier request are not
			// repeated.
			countryOptions = new StringBuffer();
			
			// The first option has an empty value, so the drop-down starts with no country chosen.
			countryOptions.append("<option value=\"\">Select Country</option>");
			
			countryNode.first();
			// Each Country node adds one option: its ID child becomes the value and its Name child
			// the visible text.
			while(countryNode.next()){
				countryOptions.append("<option value=\"" + countryNode.getText("ID") + "\">");
				countryOptions.append(countryNode.getText("Name") + "</option>");
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		setAltLang(WebUtil.getAltLang(ud));
		setPepiStage(WbdCache.getProperty("pepiStage"));
		return null;
	}
	
	/**
	 * Private because only preFetch fills pepiStage, from the cached pepiStage property.
	 */
	private void setPepiStage(String value) {
		pepiStage = value;
	}
	
	public String getPepiStage(){
		return pepiStage;
	}

	/**
	 * @return the fetchPerson
	 */
	public FetchPerson getFetchPerson() {
		return fetchPerson;
	}

	/**
	 * @return the altLang
	 */
	public AltLang getAltLang() {
		return altLang;
	}

	/**
	 * @param altLang the altLang to set
	 */
	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	/**
	 * @return the countryOptions
	 */
	public String getCountryOptions() {
		// Returns a String copy of the buffer, so callers cannot change the stored options.
		return countryOptions.toString();
	}
}
