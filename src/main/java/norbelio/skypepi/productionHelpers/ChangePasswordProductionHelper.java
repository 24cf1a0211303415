/*
 * Page helper whose preFetch only requests the credentials from the page data and returns null, so
 * the page receives no fetched XData from it.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.util.Properties;

import norbelio.wbd.WbdProductionHelper;

public class ChangePasswordProductionHelper extends WbdProductionHelper {

	private static String AUTO_URL_PARAMETER_NAME = "myParam";
	private XData data = null;
	private String myValue;
	private String myAutoUrlParameter;

	public ChangePasswordProductionHelper(Properties prop) {
		super(prop);
	}

	@Override
	public XData preFetch(UimData uh) throws Exception {
		
		uh.getCredentials();

		return null;
	}
}
