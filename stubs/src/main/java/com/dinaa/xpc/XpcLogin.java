// Stand-in for the page framework (com.dinaa.xpc): login of the internal system user.
package com.dinaa.xpc;

import norbelio.misc.TtConfig;

/**
 * Logs in to the XPC layer.
 */
public class XpcLogin {

	private XpcLogin() {
	}

	/**
	 * Log in.
	 * @param realm the realm (not checked)
	 * @param user the user name, {@link TtConfig#getInternalLoginName()}
	 * @param password the password, {@link TtConfig#getInternalLoginPassword()}
	 * @return new credentials
	 * @throws XpcException wrong user name or password
	 */
	public static XpcSecurity login(String realm, String user, String password) throws XpcException {
		if (TtConfig.getInternalLoginName().equals(user) && TtConfig.getInternalLoginPassword().equals(password)) {
			return new XpcSecurity();
		}
		throw new XpcException("Login refused for " + user + " in " + realm);
	}
}
