// Stand-in for the page framework (norbelio.wbd): adds a link to a stylesheet to the generated page.
package norbelio.wbd;

/**
 * Adds a link to a stylesheet to the page.
 */
public class StylesheetLinkInserter extends CodeInserter {

	/**
	 * @param url the stylesheet's URL
	 */
	public StylesheetLinkInserter(String url) {
		super("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + url + "\"/>");
	}
}
