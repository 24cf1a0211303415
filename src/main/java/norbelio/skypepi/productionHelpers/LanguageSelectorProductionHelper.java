/*
 * Makes sure the session has a language, writing "en_EN" to both the session and the user's
 * preferences when none is set. It then builds an HTML table with one clickable flag image per
 * language listed by LanguageMasterUtil. The markup is stored for the page in languageSelectorGUI,
 * and preFetch returns null.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.XpcSecurity;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.Language;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.LanguageMasterUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class LanguageSelectorProductionHelper extends WbdProductionHelper {

	/**
	 * Starts as "" so the getter returns an empty string, not null, if preFetch has not run.
	 */
	private String languageSelectorGUI = "";

	public LanguageSelectorProductionHelper(Properties prop) {
		super(prop);
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		JspHelper jspHelper = (JspHelper) ud;
		HttpServletRequest request = jspHelper.getRequest();

		String languageCodeSelected = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
		
		// The default goes to two places, the session attribute and the user preference
		// "language", so both hold the same value when nothing was chosen.
		if (languageCodeSelected == null || languageCodeSelected.equals("")) {
			WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "en_EN");
			XpcSecurity security = jspHelper.getCredentials();
			security.setUserPreference("language", "en_EN");
		}
		
		LanguageMasterUtil languageMasterUtil = new LanguageMasterUtil();
		
		StringBuffer languageHtml = new StringBuffer();
		languageHtml.append("<table>\n");
		languageHtml.append("\t<tr>\n");

		for (Language language : languageMasterUtil.getLanguages()) {
			String languageName = language.getLanguageName();
			String languageCode = language.getLanguageCode();
			
			languageHtml.append("\t\t<td>\n");
			// The language code builds both the image file name and the click handler. For
			// example, code en_EN gives flag-en_EN.png and
			// LanguageSelector.changeLanguage('en_EN'). The language name becomes the alt text.
			languageHtml.append("\t\t\t<img class=\"cursor-pointer\" alt=\"" + languageName + "\" src=\"/ttsvr/skypepi/images/flag-" + languageCode + ".png\" width=\"25\" height=\"19\" onclick=\"LanguageSelector.changeLanguage('" + languageCode + "');\"/>\n");
			languageHtml.append("\t\t</td>\n");
			languageHtml.append("\t\t<td width=\"5px\"></td>\n");
		}
		
		languageHtml.append("\t</tr>\n");
		languageHtml.append("</table>\n");
		languageSelectorGUI = languageHtml.toString();
		
		return null;
	}

	public String getLanguageSelectorGUI() {
		return languageSelectorGUI;
	}
}
