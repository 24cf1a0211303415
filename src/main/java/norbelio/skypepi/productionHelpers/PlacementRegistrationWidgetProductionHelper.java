package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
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
import norbelio.wbd.WbdProductionHelper;

/**
 * Helper for the placement registration widget. It loads the signed-in person and the list of
 * referral sources.
 */
public class PlacementRegistrationWidgetProductionHelper extends
		WbdProductionHelper {

	Logger logger = LoggerFactory.getLogger(PlacementRegistrationWidgetProductionHelper.class);
	private AltLang lang;
	private FetchPerson fetchPerson;
	private XData sourceData;
	public PlacementRegistrationWidgetProductionHelper(Properties prop) {
		super(prop);
	}

	/*
	 * (non-Javadoc)
	 * @see norbelio.wbd.WbdProductionHelper#preFetch(com.dinaa.ui.UimData)
	 */
	@Override
	public XData preFetch(UimData ud) throws Exception {
		setLang(WebUtil.getAltLang(ud));

		HttpServletRequest request = ((JspHelper) ud).getRequest();
		//get logged on ID
		int id = WebUtil
				.getAttributes(request,
						DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID,
						0).intValue();
			 FetchPerson person = new FetchPerson();
			 person.fetchPerson(id, "");
			 setFetchPerson(person );
		 // Runs after the person is loaded; its exception is passed on out of preFetch.
		 setSourceData(ud);
		return null;
	}

	/**
	 * @return the lang
	 */
	public AltLang getLang() {
		return lang;
	}

	/**
	 * @param lang the lang to set
	 */
	public void setLang(AltLang lang) {
		this.lang = lang;
	}

	/**
	 * @return the fetchPerson
	 */
	public FetchPerson getFetchPerson() {
		return fetchPerson;
	}

	/**
	 * @param fetchPerson the fetchPerson to set
	 */
	public void setFetchPerson(FetchPerson fetchPerson) {
		this.fetchPerson = fetchPerson;
	}

	/**
	 * @return the sourceData
	 */
	public XData getSourceData() {
		return sourceData;
	}

	/**
	 * Loads the application referral sources into sourceData.
	 * @param ud the page data used to run the lookup
	 * @throws Exception if the sources cannot be read
	 */
	public void setSourceData(UimData ud) throws Exception {
		// Failures are logged and rethrown, so a failed lookup stops the page instead of leaving
		// sourceData empty.
		try{
			Xpc xpc = ud.getXpc();
			xpc.start("pepi.ws.lookUpList", "getApplicationReferalSource");
			
			this.sourceData = xpc.run();
		}catch(Exception e){
			logger.error(" - setSourceData() " + e, e);
			throw e;
		}
	}
	
	
}
