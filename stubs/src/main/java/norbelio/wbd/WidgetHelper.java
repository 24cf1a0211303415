// Stand-in for the page framework (norbelio.wbd): small helpers for widgets.
package norbelio.wbd;

/**
 * Helpers for widget code.
 */
public class WidgetHelper {

	private WidgetHelper() {
	}

	/**
	 * @param value a value
	 * @param dflt the default
	 * @return dflt when value is null or "", else value
	 */
	public static String getDefaultIfEmpty(String value, String dflt) {
		return value == null || value.isEmpty() ? dflt : value;
	}
}
