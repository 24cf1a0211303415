/*
 * Prepares a code-of-conduct page and its forum link. The target comes from the helper's
 * properties. When the target is "forum" and the session records the code as accepted, preFetch
 * redirects the response to navpoint skypepi-63. In every case it then stores the alt-lang and the
 * forum link.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.misc.JspHelper;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class CodeOfConductProductionHelper extends WbdProductionHelper {

	private AltLang altLang;
	private String forumLink;
	private String  target = "";
	
	public CodeOfConductProductionHelper(Properties prop) {
		super(prop);
		target = prop.getProperty("target");
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		altLang = WebUtil.getAltLang(ud);
		String isCocAccepted = WebUtil.getAttributes(
				((JspHelper)ud).getRequest(),
				DataBlockUtil.SESSION_VARIABLE.COC_ACCEPTED, 
				"false");
		// Only the exact string "true" counts as accepted. target is checked for null because the
		// property may be absent.
		if (isCocAccepted.equals("true") &&
				target != null && target.equals("forum")) {
			String homeUrl = RoutingUIM.navpointUrl(
							ud.getCredentials(), 
							"skypepi-63", 
							AutomaticUrlParametersMode.NO_AUTOMATIC_URL_PARAMETERS);
			((JspHelper)ud).getResponse().sendRedirect(homeUrl);
		}
		// Still runs after sendRedirect, because preFetch does not return at that point.
		forumLink = StudentFunctionsMenuProductionHelper.getSkyForumLink(ud);
		return null;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public String getForumLink() {
		return forumLink;
	}

	public void setForumLink(String forumLink) {
		this.forumLink = forumLink;
	}



}
