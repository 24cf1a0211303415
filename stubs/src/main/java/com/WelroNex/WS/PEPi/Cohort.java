// Stand-in for the PEPi web service's Cohort enumeration (generated Axis client type).
package com.WelroNex.WS.PEPi;

/**
 * Cohort filter of quickSearch.
 */
public enum Cohort {
	None
}
