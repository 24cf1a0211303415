// Stand-in for the lookup-list web service's GetNationalityOptionsResponseGetNationalityOptionsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getNationalityOptions, which the project never calls (the stand-in port answers null).
 */
public class GetNationalityOptionsResponseGetNationalityOptionsResult {
}
