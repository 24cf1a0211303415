// Stand-in for the PEPi web service's GetEnrolledUnitsResponseGetEnrolledUnitsResult type (generated Axis client bean).
package com.WelroNex.WS.PEPi;

/**
 * Result of getEnrolledUnits; its XPC reads {@link #toString()}.
 */
public class GetEnrolledUnitsResponseGetEnrolledUnitsResult {

	private final String xml;

	/**
	 * @param xml the result's data, one XML document
	 */
	public GetEnrolledUnitsResponseGetEnrolledUnitsResult(String xml) {
		this.xml = xml;
	}

	/**
	 * @return the result's XML, which its XPC reads
	 */
	@Override
	public String toString() {
		return xml;
	}
}
