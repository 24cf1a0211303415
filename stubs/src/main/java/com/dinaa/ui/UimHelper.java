// Stand-in for the page framework (com.dinaa.ui): what request handlers and interceptors get.
package com.dinaa.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request and response given to request handlers and interceptors.
 */
public class UimHelper extends UimData {

	/**
	 * @param request the request
	 * @param response its response
	 */
	public UimHelper(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}

	/**
	 * @param name a request parameter
	 * @return its value, null when absent
	 */
	public String getRequestValue(String name) {
		return getRequest().getParameter(name);
	}
}
