// Stand-in for the lookup-list web service's GetDistinctStudyModesResponseGetDistinctStudyModesResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getDistinctStudyModes, which the project never calls (the stand-in port answers null).
 */
public class GetDistinctStudyModesResponseGetDistinctStudyModesResult {
}
