// Stand-in for the page framework (norbelio.wbd): renders a widget's snippets into the generated page.
package norbelio.wbd;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Collects the text a widget renders. Snippets are classpath resources beside the widget
 * controller's class; {@code [[name]]} is replaced by the snippet parameters, then by the
 * widget's properties.
 */
public class WbdRenderHelper {

	private final StringBuilder out = new StringBuilder();
	/** Parameters given to beforeProductionCode, for renderSnippetForProduction. */
	private SnippetParam[] productionParams;

	WbdRenderHelper() {
	}

	/**
	 * Render a snippet for a static page (preview, designer).
	 * @param generator the generation
	 * @param instance the widget
	 * @param snippet the snippet file name
	 * @param params values for {@code [[name]]}
	 * @throws WbdException the snippet file is missing
	 */
	public void renderSnippetForStaticPage(WbdGenerator generator, WbdWidget instance, String snippet,
			SnippetParam[] params) throws WbdException {
		out.append(substitute(readSnippet(instance, snippet), params, instance)).append('\n');
	}

	/**
	 * Start the widget's production code; the parameters apply to the following
	 * {@link #renderSnippetForProduction}.
	 * @param generator the generation
	 * @param instance the widget
	 * @param params values for {@code [[name]]}
	 * @param useProductionHelper whether the page uses the widget's production helper
	 * @throws WbdException never
	 */
	public void beforeProductionCode(WbdGenerator generator, WbdWidget instance, SnippetParam[] params,
			boolean useProductionHelper) throws WbdException {
		productionParams = params;
		out.append("<%-- begin widget ").append(instance.getId())
				.append(useProductionHelper ? " (production helper: request attribute " + helperAttribute(instance) + ")" : "")
				.append(" --%>\n");
	}

	/**
	 * Render the production snippet, with the parameters given to {@link #beforeProductionCode}.
	 * @param generator the generation
	 * @param instance the widget
	 * @param snippet the snippet file name
	 * @throws WbdException the snippet file is missing
	 */
	public void renderSnippetForProduction(WbdGenerator generator, WbdWidget instance, String snippet)
			throws WbdException {
		out.append(substitute(readSnippet(instance, snippet), productionParams, instance)).append('\n');
	}

	/**
	 * End the widget's production code.
	 * @param generator the generation
	 * @param instance the widget
	 * @throws WbdException never
	 */
	public void afterProductionCode(WbdGenerator generator, WbdWidget instance) throws WbdException {
		productionParams = null;
		out.append("<%-- end widget ").append(instance.getId()).append(" --%>\n");
	}

	// ---- for the host servlet and the code inserters ----

	String getOutput() {
		return out.toString();
	}

	/** The request attribute the generated page keeps a widget's production helper in. */
	static String helperAttribute(WbdWidget instance) {
		return instance.getId() + ".productionHelper";
	}

	/** Read a snippet file beside the widget controller's class (UTF-8). */
	static String readSnippet(WbdWidget instance, String snippet) throws WbdException {
		Class<?> c = instance.getControllerClass();
		try (InputStream in = c.getResourceAsStream(snippet)) {
			if (in == null) {
				throw new WbdException("Snippet not found: " + c.getPackage().getName().replace('.', '/') + "/" + snippet);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new WbdException("Cannot read snippet " + snippet + ": " + e.getMessage());
		}
	}

	/** Replace {@code [[name]]} by the parameters, then by the widget's properties. */
	static String substitute(String text, SnippetParam[] params, WbdWidget instance) {
		if (params != null) {
			for (SnippetParam p : params) {
				text = text.replace("[[" + p.getName() + "]]", p.getValue() == null ? "" : p.getValue());
			}
		}
		Properties props = instance.getAllProperties();
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			text = text.replace("[[" + e.getKey() + "]]", String.valueOf(e.getValue()));
		}
		return text;
	}
}
