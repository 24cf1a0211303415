// Stand-in for the lookup-list web service's GetEmploymentStatusesResponseGetEmploymentStatusesResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getEmploymentStatuses, which the project never calls (the stand-in port answers null).
 */
public class GetEmploymentStatusesResponseGetEmploymentStatusesResult {
}
