// Stand-in for the page framework (com.dinaa.misc): translated texts (no translation files: keys are returned).
package com.dinaa.misc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.ui.UimData;
import com.dinaa.xpc.XpcSecurity;

/**
 * Texts in one language. The stand-in has no translations: {@link #getString} returns the key.
 */
public class AltLang {

	/** Language used when none is set. */
	private static final String DEFAULT_LANGUAGE = "en_EN";

	private final String langCode;

	/**
	 * Texts for a language (used by {@link XpcSecurity#getLang()}).
	 * @param langCode the language code, e.g. "en_EN" (null or empty: "en_EN")
	 */
	public AltLang(String langCode) {
		this.langCode = langCode == null || langCode.isEmpty() ? DEFAULT_LANGUAGE : langCode;
	}

	/**
	 * Texts of an application in the language of the request's user.
	 * @param request the request (the user's credentials give the language)
	 * @param response the response
	 * @param application the application name (not used)
	 */
	public AltLang(HttpServletRequest request, HttpServletResponse response, String application) {
		this(new UimData(request, response).getCredentials().getLang().getCurrentLangCode());
	}

	/**
	 * The text for a key.
	 * @param key the key
	 * @param args arguments (not used)
	 * @param dflt returned when the key is null or empty
	 * @return the key (no translation files), or dflt
	 */
	public String getString(String key, Object args, String dflt) {
		return key == null || key.isEmpty() ? dflt : key;
	}

	/**
	 * @return the language code, e.g. "en_EN"
	 */
	public String getCurrentLangCode() {
		return langCode;
	}
}
