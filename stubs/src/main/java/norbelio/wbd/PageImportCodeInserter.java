// Stand-in for the page framework (norbelio.wbd): adds a JSP page import to the generated page.
package norbelio.wbd;

/**
 * Adds {@code <%@ page import="className" %>} to the generated JSP.
 */
public class PageImportCodeInserter extends CodeInserter {

	/**
	 * @param className the class the page imports
	 */
	public PageImportCodeInserter(String className) {
		super("<%@ page import=\"" + className + "\" %>");
	}
}
