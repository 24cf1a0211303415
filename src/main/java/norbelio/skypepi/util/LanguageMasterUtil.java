package norbelio.skypepi.util;

import java.util.ArrayList;
import java.util.List;

import norbelio.skypepi.bean.Language;

/**
 * The languages the portal offers.
 * 
 */
public class LanguageMasterUtil {

	/**
	 * Gets the languages the user can choose, English first.
	 * @return languages with their AltLang codes
	 */
	public List<Language> getLanguages() {
		List<Language> languages = new ArrayList<Language>();
		languages.add(new Language("en_EN", "English"));
		languages.add(new Language("zh_CN", "Chinese"));
		return languages;
	}
}
