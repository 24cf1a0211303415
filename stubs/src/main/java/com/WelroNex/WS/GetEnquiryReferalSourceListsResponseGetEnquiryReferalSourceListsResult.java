// Stand-in for the lookup-list web service's GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getEnquiryReferalSourceLists, which the project never calls (the stand-in port answers null).
 */
public class GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult {
}
