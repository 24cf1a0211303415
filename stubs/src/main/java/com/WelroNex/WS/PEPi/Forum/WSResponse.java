// Stand-in for the SkyForum web service's WSResponse type (generated Axis client bean).
package com.WelroNex.WS.PEPi.Forum;

/**
 * Answer of a SkyForum call: a message ("" on success) and the data, as the PEPi service's.
 */
public class WSResponse extends com.WelroNex.WS.PEPi.WSResponse {

	/**
	 * @param data the answer's data
	 * @param message "" on success, else what went wrong
	 */
	public WSResponse(String data, String message) {
		super(data, message);
	}
}
