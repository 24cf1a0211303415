// Stand-in for the page framework (norbelio.wbd): failure while generating a widget.
package norbelio.wbd;

/**
 * Failure in a widget controller or while rendering its snippets.
 */
public class WbdException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public WbdException(String message) {
		super(message);
	}
}
