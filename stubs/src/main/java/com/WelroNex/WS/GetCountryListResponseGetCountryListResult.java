// Stand-in for the lookup-list web service's GetCountryListResponseGetCountryListResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getCountryList: get_any()[1] holds the list, [0] its schema.
 */
public class GetCountryListResponseGetCountryListResult {

	private final MessageElement[] any;

	public GetCountryListResponseGetCountryListResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
