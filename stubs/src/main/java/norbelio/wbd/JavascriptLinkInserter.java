// Stand-in for the page framework (norbelio.wbd): adds a link to a script to the generated page.
package norbelio.wbd;

/**
 * Adds a link to a script to the page.
 */
public class JavascriptLinkInserter extends CodeInserter {

	/**
	 * @param url the script's URL
	 */
	public JavascriptLinkInserter(String url) {
		super("<script type=\"text/javascript\" src=\"" + url + "\"></script>");
	}
}
