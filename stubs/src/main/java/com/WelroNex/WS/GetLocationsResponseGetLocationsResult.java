// Stand-in for the lookup-list web service's GetLocationsResponseGetLocationsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getLocations: get_any()[1] holds the list, [0] its schema.
 */
public class GetLocationsResponseGetLocationsResult {

	private final MessageElement[] any;

	public GetLocationsResponseGetLocationsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
