// Stand-in for the lookup-list web service's GetEnquiryRankListResponseGetEnquiryRankListResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getEnquiryRankList: get_any()[1] holds the list, [0] its schema.
 */
public class GetEnquiryRankListResponseGetEnquiryRankListResult {

	private final MessageElement[] any;

	public GetEnquiryRankListResponseGetEnquiryRankListResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
