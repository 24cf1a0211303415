// Stand-in for the page framework (com.dinaa.ui): declared by request handlers and interceptors.
package com.dinaa.ui;

import com.dinaa.DinaaException;

/**
 * Failure inside a UI module (request handler, interceptor).
 */
public class UiModuleException extends DinaaException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public UiModuleException(String message) {
		super(message);
	}
}
