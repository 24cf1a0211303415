// Stand-in for the lookup-list web service's GetCitizenshipOptionsResponseGetCitizenshipOptionsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getCitizenshipOptions: get_any()[1] holds the list, [0] its schema.
 */
public class GetCitizenshipOptionsResponseGetCitizenshipOptionsResult {

	private final MessageElement[] any;

	public GetCitizenshipOptionsResponseGetCitizenshipOptionsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
