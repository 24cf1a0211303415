// Stand-in for the page framework (com.dinaa.data): declared by callers only, never thrown.
package com.dinaa.data;

/**
 * Data that was looked for is not there (declared by callers; the stand-in never throws it).
 */
public class XDataNotFoundException extends XDataException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public XDataNotFoundException(String message) {
		super(message);
	}
}
