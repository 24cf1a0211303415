package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * A person's address (PEPi entity Address). Read from a fetched person
 * (FetchPerson.getAddresses()) or built to be saved through pepi.ws.persist /
 * persistAddress.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;
	private String editor;
	private String parentID;
	private String addressType;
	private String line1;
	private String line2;
	private String postCode;
	private String countryID;
	private String updated;

	public Address() {
	}

	/**
	 * Reads an Address element of a fetched person (the attributes the getters give).
	 */
	Address(Element element) {
		ID = element.getAttribute("ID");
		editor = element.getAttribute("Editor");
		line1 = element.getAttribute("Line1");
		postCode = element.getAttribute("PostCode");
		countryID = element.getAttribute("CountryID");
	}

	/**
	 * Builds the Address XML for pepi.ws.persist / persistAddress. ID is "0" (a new
	 * address) when not set; attributes never set are left out, so an update keeps
	 * what PEPi has for them.
	 *
	 * @return the Address element
	 */
	public String generateAddressDataPersist() {
		StringBuilder sb = new StringBuilder("<Address");
		appendAttribute(sb, "ID", (ID == null || "".equals(ID)) ? "0" : ID);
		appendAttribute(sb, "Editor", editor);
		appendAttribute(sb, "ParentID", parentID);
		appendAttribute(sb, "AddressType", addressType);
		appendAttribute(sb, "Line1", line1);
		appendAttribute(sb, "Line2", line2);
		appendAttribute(sb, "PostCode", postCode);
		appendAttribute(sb, "CountryID", countryID);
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

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCountryID() {
		return countryID;
	}

	public void setCountryID(String countryID) {
		this.countryID = countryID;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}
}
