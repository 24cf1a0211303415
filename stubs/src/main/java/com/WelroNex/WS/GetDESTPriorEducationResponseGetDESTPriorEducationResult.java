// Stand-in for the lookup-list web service's GetDESTPriorEducationResponseGetDESTPriorEducationResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getDESTPriorEducation, which the project never calls (the stand-in port answers null).
 */
public class GetDESTPriorEducationResponseGetDESTPriorEducationResult {
}
