// Stand-in for the lookup-list web service's GetNationalityOptionsResponseGetNationalityOptionsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getNationalityOptions: get_any()[1] holds the list, [0] its schema.
 */
public class GetNationalityOptionsResponseGetNationalityOptionsResult {

	private final MessageElement[] any;

	public GetNationalityOptionsResponseGetNationalityOptionsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
