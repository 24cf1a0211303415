// Stand-in for the page framework (com.dinaa.ui): one request and response with the user's credentials.
package com.dinaa.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcSecurity;

/**
 * Wraps one request and its response.
 */
public class UimData {

	/** HTTP session attribute holding the user's credentials. */
	private static final String CREDENTIALS_ATTRIBUTE = "com.dinaa.xpc.XpcSecurity";

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	/**
	 * @param request the request
	 * @param response its response
	 */
	public UimData(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * @return the response
	 */
	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * The user's credentials, kept in the HTTP session (created on first use).
	 * @return the credentials
	 */
	public XpcSecurity getCredentials() {
		HttpSession session = request.getSession(true);
		synchronized (session) {
			Object credentials = session.getAttribute(CREDENTIALS_ATTRIBUTE);
			if (!(credentials instanceof XpcSecurity)) {
				credentials = new XpcSecurity();
				session.setAttribute(CREDENTIALS_ATTRIBUTE, credentials);
			}
			return (XpcSecurity) credentials;
		}
	}

	/**
	 * @return a new XPC call with the user's credentials
	 */
	public Xpc getXpc() {
		return new Xpc(getCredentials());
	}
}
