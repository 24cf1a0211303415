// Stand-in for the page framework (com.dinaa.data): an XML document that cannot be parsed or queried.
package com.dinaa.data;

import com.dinaa.DinaaException;

/**
 * Thrown by {@link XData} and {@link XNodes} queries on unparsable XML or a bad XPath.
 */
public class XDataException extends DinaaException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public XDataException(String message) {
		super(message);
	}
}
