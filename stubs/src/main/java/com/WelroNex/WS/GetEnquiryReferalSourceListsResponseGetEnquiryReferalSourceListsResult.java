// Stand-in for the lookup-list web service's GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getEnquiryReferalSourceLists: get_any()[1] holds the list, [0] its schema.
 */
public class GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult {

	private final MessageElement[] any;

	public GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
