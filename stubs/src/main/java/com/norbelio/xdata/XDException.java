// Stand-in for the page framework (com.norbelio.xdata): XML that XD cannot parse.
package com.norbelio.xdata;

/**
 * Thrown when an {@link XD} document cannot be built.
 */
public class XDException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public XDException(String message) {
		super(message);
	}
}
