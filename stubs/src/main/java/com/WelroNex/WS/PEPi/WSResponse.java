// Stand-in for the PEPi web service's WSResponse type (generated Axis client bean).
package com.WelroNex.WS.PEPi;

/**
 * Answer of a PEPi service call: a message ("" on success) and the data; neither is ever null.
 */
public class WSResponse {

	private final String data;
	private final String message;

	/**
	 * @param data the answer's data
	 * @param message "" on success, else what went wrong
	 */
	public WSResponse(String data, String message) {
		this.data = data;
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
