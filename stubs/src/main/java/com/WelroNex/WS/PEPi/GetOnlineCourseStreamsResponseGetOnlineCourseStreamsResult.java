// Stand-in for the PEPi web service's GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult type (generated Axis client bean).
package com.WelroNex.WS.PEPi;

import org.apache.axis.message.MessageElement;

/**
 * Result of getOnlineCourseStreams: get_any()[1] holds the data, [0] its schema.
 */
public class GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult {

	private final MessageElement[] any;

	/**
	 * @param xml the result's data, one XML document
	 */
	public GetOnlineCourseStreamsResponseGetOnlineCourseStreamsResult(String xml) {
		// The generated Axis bean starts empty and is filled through set_any; this one has no
		// setter and gets its content only here.
		this.any = PepiStore.any(xml);
	}

	public MessageElement[] get_any() {
		return any;
	}
}
