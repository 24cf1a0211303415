// Stand-in for the lookup-list web service's GetEnquiryRankListResponseGetEnquiryRankListResult type (generated Axis client bean).
package com.WelroNex.WS;

/**
 * Result of getEnquiryRankList, which the project never calls (the stand-in port answers null).
 */
public class GetEnquiryRankListResponseGetEnquiryRankListResult {
}
