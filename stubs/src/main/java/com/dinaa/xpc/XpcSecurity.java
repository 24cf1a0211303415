// Stand-in for the page framework (com.dinaa.xpc): a user's credentials and preferences.
package com.dinaa.xpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.dinaa.misc.AltLang;

/**
 * The credentials of one user (kept in the HTTP session by {@link com.dinaa.ui.UimData})
 * or of the internal system user ({@link XpcLogin}), with that user's preferences.
 */
public class XpcSecurity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> preferences = new HashMap<String, String>();

	/**
	 * Set a preference ({@code language} is the one the project uses).
	 * @param name the preference
	 * @param value its value
	 */
	public void setUserPreference(String name, String value) {
		synchronized (preferences) {
			preferences.put(name, value);
		}
	}

	/**
	 * @return the texts for the {@code language} preference ("en_EN" when empty)
	 */
	public AltLang getLang() {
		String lang;
		synchronized (preferences) {
			lang = preferences.get("language");
		}
		return new AltLang(lang);
	}
}
