package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A person's e-mail address (PEPi entity Email). Read from a fetched person
 * (FetchPerson.getEmailAddresses()) or built to be saved through pepi.ws.persist /
 * persistEmail.
 */
public class EmailAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;
	private String editor;
	private String parentID;
	private String address;
	private String emailType;
	private String updated;

	public EmailAddress() {
	}

	/**
	 * Reads an Email element of a fetched person (the attributes the getters give).
	 */
	EmailAddress(Element element) {
		ID = element.getAttribute("ID");
		editor = element.getAttribute("Editor");
		address = element.getAttribute("Address");
		emailType = element.getAttribute("EmailType");
	}

	/**
	 * Builds the Email XML for pepi.ws.persist / persistEmail. ID is "0" (a new e-mail
	 * address) when not set; attributes never set are left out, so an update keeps
	 * what PEPi has for them.
	 *
	 * @return the Email element
	 */
	public String generateEmailAddressDataPersist() {
		StringBuilder sb = new StringBuilder("<Email");
		appendAttribute(sb, "ID", (ID == null || "".equals(ID)) ? "0" : ID);
		appendAttribute(sb, "Editor", editor);
		appendAttribute(sb, "ParentID", parentID);
		appendAttribute(sb, "Address", address);
		appendAttribute(sb, "EmailType", emailType);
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

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmailType() {
		return emailType;
	}

	public void setEmailType(String emailType) {
		this.emailType = emailType;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
