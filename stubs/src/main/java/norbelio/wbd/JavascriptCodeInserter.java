// Stand-in for the page framework (norbelio.wbd): adds JavaScript read from a snippet file beside the widget class.
package norbelio.wbd;

/**
 * Adds JavaScript to the page, read from a snippet file beside the widget controller's class.
 */
public class JavascriptCodeInserter extends CodeInserter {

	/**
	 * @param generator the generation
	 * @param instance the widget
	 * @param snippet the snippet file name, beside the widget controller's class
	 * @throws WbdException the snippet file is missing
	 */
	public JavascriptCodeInserter(WbdGenerator generator, WbdWidget instance, String snippet) throws WbdException {
		super("<script type=\"text/javascript\">\n" + WbdRenderHelper.readSnippet(instance, snippet) + "\n</script>");
	}
}
