// Stand-in for the lookup-list web service's GetDistinctStudyModesResponseGetDistinctStudyModesResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getDistinctStudyModes: get_any()[1] holds the list, [0] its schema.
 */
public class GetDistinctStudyModesResponseGetDistinctStudyModesResult {

	private final MessageElement[] any;

	public GetDistinctStudyModesResponseGetDistinctStudyModesResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
