// Stand-in for the lookup-list web service's GetDESTPriorEducationResponseGetDESTPriorEducationResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getDESTPriorEducation: get_any()[1] holds the list, [0] its schema.
 */
public class GetDESTPriorEducationResponseGetDESTPriorEducationResult {

	private final MessageElement[] any;

	public GetDESTPriorEducationResponseGetDESTPriorEducationResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
