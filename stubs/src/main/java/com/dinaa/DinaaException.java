// Stand-in for the page framework (com.dinaa): the framework's checked base exception.
package com.dinaa;

/**
 * Base exception of the page framework.
 */
public class DinaaException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public DinaaException(String message) {
		super(message);
	}
}
