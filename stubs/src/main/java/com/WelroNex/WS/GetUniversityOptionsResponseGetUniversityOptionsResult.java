// Stand-in for the lookup-list web service's GetUniversityOptionsResponseGetUniversityOptionsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getUniversityOptions, which the project never calls (the stand-in port answers null).
 */
public class GetUniversityOptionsResponseGetUniversityOptionsResult {
}
