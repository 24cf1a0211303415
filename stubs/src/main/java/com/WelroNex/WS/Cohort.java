// Stand-in for the lookup-list web service's Cohort enumeration (generated Axis client type).
package com.WelroNex.WS;

/**
 * Cohort filter of getEmploymentStatuses.
 */
public enum Cohort {
	None
}
