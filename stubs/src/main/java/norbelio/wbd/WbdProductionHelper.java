// Stand-in for the page framework (norbelio.wbd): the Java behind a page, created with its params, then preFetch.
package norbelio.wbd;

import java.util.Map;
import java.util.Properties;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

/**
 * A production helper: created with the page's params ({@code new X(Properties)}), then
 * {@link #preFetch(UimData)} with a {@link norbelio.misc.JspHelper}; the page reads its getters.
 */
public abstract class WbdProductionHelper {

	/**
	 * @param params the page's params for this helper
	 */
	public WbdProductionHelper(Properties params) {
	}

	/**
	 * Fetch what the page shows.
	 * @param ud the page request (a {@link norbelio.misc.JspHelper})
	 * @return data for the page, or null
	 * @throws Exception failure
	 */
	public abstract XData preFetch(UimData ud) throws Exception;

	/**
	 * The JSP code that creates a widget's production helper (with the widget's properties as its
	 * Properties), calls preFetch and keeps it in a request attribute.
	 * @param instance the widget
	 * @param helperClassName the production helper class
	 * @param params extra params (not used: the project always passes null)
	 * @return the code inserter
	 */
	public static CodeInserter codeInserter(WbdWidget instance, String helperClassName, SnippetParam[] params) {
		Properties props = instance.getAllProperties();
		String var = instance.getId().replaceAll("[^A-Za-z0-9_]", "_");
		StringBuilder code = new StringBuilder("<%\n");
		code.append("\tjava.util.Properties ").append(var).append("Params = new java.util.Properties();\n");
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			code.append("\t").append(var).append("Params.setProperty(").append(literal(e.getKey())).append(", ")
					.append(literal(e.getValue())).append(");\n");
		}
		code.append("\t").append(helperClassName).append(" ").append(var).append("Helper = new ")
				.append(helperClassName).append("(").append(var).append("Params);\n");
		code.append("\t").append(var).append("Helper.preFetch(new norbelio.misc.JspHelper(request, response));\n");
		code.append("\trequest.setAttribute(").append(literal(WbdRenderHelper.helperAttribute(instance)))
				.append(", ").append(var).append("Helper);\n");
		code.append("%>");
		return new CodeInserter(code.toString()) {
		};
	}

	/** A Java string literal. */
	private static String literal(Object value) {
		String s = String.valueOf(value);
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
	}
}
