// Stand-in for the page framework (norbelio.wbd): adds a stylesheet read from a snippet file beside the widget class.
package norbelio.wbd;

/**
 * Adds a stylesheet to the page, read from a snippet file beside the widget controller's class.
 */
public class StylesheetCodeInserter extends CodeInserter {

	/**
	 * @param generator the generation
	 * @param instance the widget
	 * @param snippet the snippet file name, beside the widget controller's class
	 * @throws WbdException the snippet file is missing
	 */
	public StylesheetCodeInserter(WbdGenerator generator, WbdWidget instance, String snippet) throws WbdException {
		super("<style type=\"text/css\">\n" + WbdRenderHelper.readSnippet(instance, snippet) + "\n</style>");
	}
}
