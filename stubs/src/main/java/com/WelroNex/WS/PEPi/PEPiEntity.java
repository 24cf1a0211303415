// Stand-in for the PEPi web service's PEPiEntity enumeration (generated Axis client type).
package com.WelroNex.WS.PEPi;

/**
 * The PEPi entities that fetch, persist and delete act on.
 */
public enum PEPiEntity {
	Person, Student, Address, Phone, Email, EducationHxItem, Application, ApplicationInterview, Enquiry, Enrolment;

	/**
	 * @return the entity's name, which is also the root element of its XML
	 */
	public String getValue() {
		return name();
	}
}
