package norbelio.skypepi.bean;

/**
 * A language the portal can be shown in.
 * 
 */
public class Language {

	private String languageCode;
	private String languageName;

	/**
	 * @param languageCode AltLang code, e.g. en_EN
	 * @param languageName name shown to the user
	 */
	public Language(String languageCode, String languageName) {
		this.languageCode = languageCode;
		this.languageName = languageName;
	}

	/**
	 * @return the AltLang code, e.g. en_EN
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * @return the name shown to the user
	 */
	public String getLanguageName() {
		return languageName;
	}
}
