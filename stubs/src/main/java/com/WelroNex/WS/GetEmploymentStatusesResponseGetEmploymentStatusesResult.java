// Stand-in for the lookup-list web service's GetEmploymentStatusesResponseGetEmploymentStatusesResult type (generated Axis client bean).
package com.WelroNex.WS;

import org.apache.axis.message.MessageElement;

/**
 * Result of getEmploymentStatuses: get_any()[1] holds the list, [0] its schema.
 */
public class GetEmploymentStatusesResponseGetEmploymentStatusesResult {

	private final MessageElement[] any;

	public GetEmploymentStatusesResponseGetEmploymentStatusesResult(MessageElement[] any) {
		this.any = any;
	}

	public MessageElement[] get_any() {
		return any;
	}
}
