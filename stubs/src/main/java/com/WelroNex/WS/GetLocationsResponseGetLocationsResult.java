// Stand-in for the lookup-list web service's GetLocationsResponseGetLocationsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getLocations, which the project never calls (the stand-in port answers null).
 */
public class GetLocationsResponseGetLocationsResult {
}
