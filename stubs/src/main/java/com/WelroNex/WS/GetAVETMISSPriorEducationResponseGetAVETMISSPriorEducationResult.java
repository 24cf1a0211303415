// Stand-in for the lookup-list web service's GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getAVETMISSPriorEducation, which the project never calls (the stand-in port answers null).
 */
public class GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult {
}
