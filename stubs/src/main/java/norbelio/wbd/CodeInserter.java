// Stand-in for the page framework (norbelio.wbd): code a widget adds to the head of the generated page.
package norbelio.wbd;

/**
 * Code added to the generated page, outside the widget's own snippet.
 */
public abstract class CodeInserter {

	private final String code;

	CodeInserter(String code) {
		this.code = code;
	}

	/** @return the code, as it goes into the generated page */
	String getCode() {
		return code;
	}
}
