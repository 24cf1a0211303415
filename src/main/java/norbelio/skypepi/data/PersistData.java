package norbelio.skypepi.data;

import com.dinaa.data.XData;

import norbelio.skypepi.bean.PhoneNumber;

/**
 * Builds the entity XML of an enquiry (the enquirer, the phone number and the e-mail
 * address) for pepi.ws.persist. Empty IDs become "0" (a new record); attribute values
 * are XML-escaped.
 */
public class PersistData {

	public PersistData() {
	}

	/**
	 * The enquirer, for persistPerson.
	 *
	 * @param id Person ID ("" or "0" for a new person)
	 * @param firstName first name
	 * @param surName surname
	 * @param emailId ID of the primary e-mail address
	 * @param phoneId ID of the primary phone number
	 * @param moc allowable means of contact
	 * @return the Person element
	 */
	public String getEnquiryPersonData(String id, String firstName, String surName, String emailId, String phoneId, String moc) {
		StringBuilder sb = new StringBuilder("<Person");
		appendAttribute(sb, "ID", idOf(id));
		appendAttribute(sb, "FirstName", firstName);
		appendAttribute(sb, "Surname", surName);
		appendAttribute(sb, "PrimaryEmailAddressID", idOf(emailId));
		appendAttribute(sb, "PrimaryPhoneNumberID", idOf(phoneId));
		appendAttribute(sb, "AllowableMOC", moc);
		sb.append("/>");
		return sb.toString();
	}

	/**
	 * The enquirer's phone number, for persistPhone; a new one is a home number.
	 *
	 * @param phoneId Phone ID ("" or "0" for a new phone number)
	 * @param parentId the person's ID
	 * @param phoneNumber the number
	 * @return the Phone element
	 */
	public String getEnquiryPhoneData(String phoneId, String parentId, String phoneNumber) {
		StringBuilder sb = new StringBuilder("<Phone");
		appendAttribute(sb, "ID", idOf(phoneId));
		appendAttribute(sb, "ParentID", parentId);
		appendAttribute(sb, "Number", phoneNumber);
		if ("0".equals(idOf(phoneId))) {
			appendAttribute(sb, "PhoneType", PhoneNumber.PhoneType.HOME.getPhoneType());
		}
		sb.append("/>");
		return sb.toString();
	}

	/**
	 * The enquirer's e-mail address, for persistEmail.
	 *
	 * @param emailId Email ID ("" or "0" for a new e-mail address)
	 * @param parentId the person's ID
	 * @param email the address
	 * @return the Email element
	 */
	public String getEnquiryEmailData(String emailId, String parentId, String email) {
		StringBuilder sb = new StringBuilder("<Email");
		appendAttribute(sb, "ID", idOf(emailId));
		appendAttribute(sb, "ParentID", parentId);
		appendAttribute(sb, "Address", email);
		sb.append("/>");
		return sb.toString();
	}

	private static String idOf(String id) {
		return (id == null || "".equals(id.trim())) ? "0" : id.trim();
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(XData.htmlString(value)).append('"');
		}
	}
}
