// Stand-in for the lookup-list web service's GetUniversityOptionsResponseGetUniversityOptionsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getUniversityOptions: get_any()[1] holds the list, [0] its schema.
 */
public class GetUniversityOptionsResponseGetUniversityOptionsResult {

	private final MessageElement[] any;

	public GetUniversityOptionsResponseGetUniversityOptionsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
