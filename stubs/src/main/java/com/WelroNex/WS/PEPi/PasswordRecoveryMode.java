// Stand-in for the PEPi web service's PasswordRecoveryMode enumeration (generated Axis client type).
package com.WelroNex.WS.PEPi;

/**
 * How emailLoginCredentials finds the account.
 */
public enum PasswordRecoveryMode {
	EmailAddress
}
