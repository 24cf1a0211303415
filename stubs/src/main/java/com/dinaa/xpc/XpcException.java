// Stand-in for the page framework (com.dinaa.xpc): failure of an XPC call or login.
package com.dinaa.xpc;

import com.dinaa.DinaaException;

/**
 * Thrown by {@link Xpc} and {@link XpcLogin} when a call cannot be made.
 */
public class XpcException extends DinaaException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public XpcException(String message) {
		super(message);
	}
}
