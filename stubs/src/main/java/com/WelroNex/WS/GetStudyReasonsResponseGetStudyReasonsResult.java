// Stand-in for the lookup-list web service's GetStudyReasonsResponseGetStudyReasonsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getStudyReasons, which the project never calls (the stand-in port answers null).
 */
public class GetStudyReasonsResponseGetStudyReasonsResult {
}
