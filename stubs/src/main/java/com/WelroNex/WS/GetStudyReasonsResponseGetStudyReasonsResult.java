// Stand-in for the lookup-list web service's GetStudyReasonsResponseGetStudyReasonsResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getStudyReasons: get_any()[1] holds the list, [0] its schema.
 */
public class GetStudyReasonsResponseGetStudyReasonsResult {

	private final MessageElement[] any;

	public GetStudyReasonsResponseGetStudyReasonsResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
