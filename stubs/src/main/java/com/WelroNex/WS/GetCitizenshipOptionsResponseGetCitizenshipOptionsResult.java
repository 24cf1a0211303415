// Stand-in for the lookup-list web service's GetCitizenshipOptionsResponseGetCitizenshipOptionsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getCitizenshipOptions, which the project never calls (the stand-in port answers null).
 */
public class GetCitizenshipOptionsResponseGetCitizenshipOptionsResult {
}
