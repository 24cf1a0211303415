package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A person's phone number (PEPi entity Phone). Read from a fetched person
 * (FetchPerson.getPhoneNumbers()) or built to be saved through pepi.ws.persist /
 * persistPhone.
 */
public class PhoneNumber implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Phone types, with the PhoneType value PEPi stores.
	 */
	public enum PhoneType {
		HOME("Home"),
		MOBILE("Mobile");

		private final String phoneType;

		PhoneType(String phoneType) {
			this.phoneType = phoneType;
		}

		/**
		 * @return the PhoneType attribute value ("Home", "Mobile")
		 */
		public String getPhoneType() {
			return phoneType;
		}
	}

	private String ID;
	private String editor;
	private String parentID;
	private String number;
	private String phoneType;
	private String updated;

	public PhoneNumber() {
	}

	/**
	 * Reads a Phone element of a fetched person (the attributes the getters give).
	 */
	PhoneNumber(Element element) {
		ID = element.getAttribute("ID");
		editor = element.getAttribute("Editor");
		number = element.getAttribute("Number");
		phoneType = element.getAttribute("PhoneType");
	}

	/**
	 * Builds the Phone XML for pepi.ws.persist / persistPhone. ID is "0" (a new phone
	 * number) when not set; attributes never set are left out, so an update keeps what
	 * PEPi has for them.
	 *
	 * @return the Phone element
	 */
	public String generatePhoneNumberDataPersist() {
		StringBuilder sb = new StringBuilder("<Phone");
		appendAttribute(sb, "ID", (ID == null || "".equals(ID)) ? "0" : ID);
		appendAttribute(sb, "Editor", editor);
		appendAttribute(sb, "ParentID", parentID);
		appendAttribute(sb, "Number", number);
		appendAttribute(sb, "PhoneType", phoneType);
		appendAttribute(sb, "Updated", updated);
		sb.append("/>");
		return sb.toString();
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(' ').append(name).append("=\"").append(XData.htmlString(value)).append('"');
		}
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getEditor() {
		return editor;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return the PhoneType value, e.g. "Home", "Office", "Mobile"
	 */
	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
