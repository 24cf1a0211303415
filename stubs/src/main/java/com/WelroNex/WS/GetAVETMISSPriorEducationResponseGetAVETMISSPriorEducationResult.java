// Stand-in for the lookup-list web service's GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getAVETMISSPriorEducation: get_any()[1] holds the list, [0] its schema.
 */
public class GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult {

	private final MessageElement[] any;

	public GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
