/*
 * Prepares PEPi entity XML in three separate ways, each with its own state. A fetched entity can
 * be parsed into a DOM Document, changed through setAttribute and setNodeValue, and turned back
 * into XData by getData. A raw XML string set with setPersonXml can have root attributes rewritten
 * by text matching in setXmlValue. A Person element can be built from the individual setters by
 * generatePersonDataPersist. None of the three reads the state of the others, so a value set one
 * way is not seen by the other two.
 */
package norbelio.skypepi.bean;

import com.dinaa.data.XData;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Edits PEPi entity XML before it is saved through pepi.ws.persist, in three ways:
 * <ul>
 * <li>a template fetched through pepi.ws.fetchPerson, loaded with setPersonData,
 * setEmailData, ... or setData, edited with setAttribute / setNodeValue and read back
 * with getData();</li>
 * <li>the XML text set with setPersonXml, edited with setXmlValue and read back with
 * getPersonXml(), independently of the first;</li>
 * <li>a Person built from its setters by generatePersonDataPersist().</li>
 * </ul>
 */
public class Person {

	private static final Logger logger = LoggerFactory.getLogger(Person.class);

	/**
	 * setNodeValue treats a value that starts with this text as XData.toString() output. It parses
	 * whatever follows the first "):" as XML instead of storing it as text.
	 */
	private static final String XDATA_PREFIX = "XData: DOM(";

	/** the loaded template, edited by setAttribute and setNodeValue */
	private Document document;

	/** the XML text edited by setXmlValue */
	private String personXml;

	/**
	 * These fields are read only by generatePersonDataPersist; the loaded document and personXml
	 * never see them.
	 */
	private String editor;
	private String updated;
	private String ID;
	private String TFN;
	private String ABN;
	private String corporateID;
	private String primaryAddressID;
	private String primaryEmailAddressID;
	private String primaryPhoneNumberID;
	private String primaryContactID;
	private String websiteAddress;
	private boolean hideVoidTransactions;
	private boolean hideAllocatedTransactions;
	private String status;
	private boolean terminated;
	private boolean reported;
	private boolean completed;
	private String billingContactID;
	private String accMgrID;
	private String accCoordID;
	private String billingAddressID;
	private String regionID;
	private String parentID;
	private String title;
	private String firstName;
	private String middleNames;
	private String preferredName;
	private String surname;
	private String gender;
	private String DOB;
	private String countryOfBirth;
	private String passportNo;
	private String passportExpires;
	private String visaNo;
	private String visaStart;
	private String visaEnd;
	private String visaType;
	private String companyName;
	private String staffTitle;
	private String letterOfAchievement;
	private String transcriptPrinted;
	private String personCompany;
	private String deceased;
	private String dateDeceased;
	private String allowableMOC;

	public Person() {
	}

	/*
	 * Template loaders: each takes the result of a pepi.ws.fetchPerson method.
	 */

	public void setPersonData(XData data) {
		// Each of these loaders just names the entity for setData. The root name is used only in
		// the error log, so whatever root the XML actually has is what gets edited.
		setData(data, "Person");
	}

	public void setStudentData(XData data) {
		setData(data, "Student");
	}

	public void setEmailData(XData data) {
		setData(data, "Email");
	}

	public void setPhoneData(XData data) {
		setData(data, "Phone");
	}

	public void setAddressData(XData data) {
		setData(data, "Address");
	}

	public void setEducationData(XData data) {
		setData(data, "EducationHxItem");
	}

	public void setApplicationData(XData data) {
		setData(data, "Application");
	}

	public void setApplicationInterviewData(XData data) {
		setData(data, "ApplicationInterview");
	}

	public void setEnquiryData(XData data) {
		setData(data, "Enquiry");
	}

	/**
	 * Loads the entity XML to edit.
	 *
	 * @param data XML of the entity
	 * @param rootName name of the entity element, e.g. "Person"
	 */
	public void setData(XData data, String rootName) {
		// Cleared first, so a parse failure leaves nothing loaded rather than the previous
		// template. Afterwards setAttribute and setNodeValue only log a warning, and getData
		// returns an empty XData.
		document = null;
		try {
			document = parse(data.getXml());
		} catch (Exception e) {
			logger.error(" - setData(" + rootName + ") " + e.fillInStackTrace());
		}
	}

	/**
	 * Sets an attribute of the loaded entity element (null is stored as "").
	 */
	public void setAttribute(String name, String value) {
		if (document == null) {
			logger.warn(" - setAttribute(" + name + ") nothing loaded");
			return;
		}
		// Writes to the document's root element, replacing any existing attribute of that name.
		document.getDocumentElement().setAttribute(name, value == null ? "" : value);
	}

	/**
	 * Sets the content of the child element of the loaded entity element (created when
	 * missing). A value that is an XData's toString() is put in as XML (e.g. a Person
	 * inside PersonContacts); any other value as text.
	 *
	 * @param child child element name, e.g. "Note"
	 * @param value text, or XData.toString()
	 */
	public void setNodeValue(String child, String value) {
		if (document == null) {
			logger.warn(" - setNodeValue(" + child + ") nothing loaded");
			return;
		}
		Element root = document.getDocumentElement();
		Element element = null;
		// Only direct children of the root are searched, and the first element with the matching
		// name wins. Later elements with the same name are left unchanged.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && child.equals(node.getNodeName())) {
				element = (Element) node;
				break;
			}
		}
		// A missing child is appended after all existing children of the root.
		if (element == null) {
			element = document.createElement(child);
			root.appendChild(element);
		}
		// All existing content is removed first, so old text or nested elements never mix with the
		// new value. A null value therefore leaves the element present but empty.
		while (element.getFirstChild() != null) {
			element.removeChild(element.getFirstChild());
		}
		if (value == null) {
			return;
		}
		// If the embedded XML fails to parse, control falls through and the whole string, prefix
		// included, is stored as text. Where "):" is absent, indexOf gives -1 and the substring
		// starts at index 1, which begins with "Data:" rather than "<", so parsing fails and the
		// text path is taken.
		if (value.startsWith(XDATA_PREFIX)) {
			try {
				String xml = value.substring(value.indexOf("):") + 2);
				Element content = parse(xml).getDocumentElement();
				// The parsed element belongs to a different Document, so it has to be imported
				// (deep copy) before it can be appended under this one.
				element.appendChild(document.importNode(content, true));
				return;
			} catch (Exception e) {
				logger.warn(" - setNodeValue(" + child + ") not XML, kept as text: " + e.getMessage());
			}
		}
		element.setTextContent(value);
	}

	/**
	 * @return the loaded entity as edited (an empty XData when nothing is loaded)
	 */
	public XData getData() {
		if (document == null) {
			return new XData();
		}
		try {
			// A transformer created with no stylesheet just serializes the DOM as it is. The XML
			// declaration is left off so the XData is built from the element markup alone.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return new XData(writer.toString());
		} catch (Exception e) {
			logger.error(" - getData() " + e.fillInStackTrace());
			return new XData();
		}
	}

	/**
	 * Uses a default DocumentBuilderFactory, which does not track namespaces. Any parse error is
	 * thrown to the caller: setData logs it, and setNodeValue falls back to text.
	 */
	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Stored as given, without parsing. It is edited only by setXmlValue and is independent of the
	 * document loaded by setData.
	 */
	public void setPersonXml(String personXml) {
		this.personXml = personXml;
	}

	public String getPersonXml() {
		return personXml;
	}

	/**
	 * Sets an attribute of the root element in the XML text of setPersonXml (added to
	 * the root element when missing); the loaded template of setPersonData is not
	 * changed.
	 *
	 * @param name attribute name, e.g. "FirstName"
	 * @param value new value, XML-escaped here
	 */
	public void setXmlValue(String name, String value) {
		if (personXml == null) {
			logger.warn(" - setXmlValue(" + name + ") no XML");
			return;
		}
		// the root start tag: the first tag that is not a declaration, comment or instruction
		Matcher tag = Pattern.compile("<[^?!][^>]*>").matcher(personXml);
		if (!tag.find()) {
			logger.warn(" - setXmlValue(" + name + ") no element");
			return;
		}
		String startTag = tag.group();
		String attribute = name + "=\"" + XData.htmlString(value) + "\"";
		// The required leading whitespace keeps "Name" from matching inside "FirstName". Group 1
		// keeps that whitespace for the rebuilt tag. Values in either double or single quotes are
		// recognised.
		Matcher existing = Pattern.compile("(\\s)" + Pattern.quote(name) + "\\s*=\\s*(\"[^\"]*\"|'[^']*')").matcher(startTag);
		String newTag;
		if (existing.find()) {
			// Replaces the old name="value" in place. Example: in <Person ID="5" FirstName="Ann">,
			// setting FirstName to Bo gives <Person ID="5" FirstName="Bo">.
			newTag = startTag.substring(0, existing.start()) + existing.group(1) + attribute + startTag.substring(existing.end());
		} else {
			// A self-closing tag gets the attribute before "/>", any other tag before ">".
			// Example: <Person ID="5"/> with Status=A becomes <Person ID="5" Status="A"/>.
			int end = startTag.endsWith("/>") ? startTag.length() - 2 : startTag.length() - 1;
			newTag = startTag.substring(0, end) + " " + attribute + startTag.substring(end);
		}
		// Only the root start tag is replaced; everything before and after it is copied unchanged.
		personXml = personXml.substring(0, tag.start()) + newTag + personXml.substring(tag.end());
	}

	/**
	 * Unlike the helper in the other beans, this has no null check, so every attribute is written
	 * even when its setter was never called.
	 */
	private static void appendAttribute(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"").append(XData.htmlString(value)).append('"');
	}

	/**
	 * Builds the Person XML for pepi.ws.persist / persistPerson from the setters, shaped
	 * like PEPi's Person (booleans "true"/"false", empty child containers). ID is "0" (a
	 * new person) when not set.
	 *
	 * @return the Person element
	 */
	public String generatePersonDataPersist() {
		StringBuilder sb = new StringBuilder("<Person");
		appendAttribute(sb, "Editor", editor);
		appendAttribute(sb, "Updated", updated);
		// An unset or empty ID becomes "0", which the persist call takes as a new person.
		appendAttribute(sb, "ID", (ID == null || "".equals(ID)) ? "0" : ID);
		appendAttribute(sb, "TFN", TFN);
		appendAttribute(sb, "ABN", ABN);
		appendAttribute(sb, "CorporateID", corporateID);
		appendAttribute(sb, "PrimaryAddressID", primaryAddressID);
		appendAttribute(sb, "PrimaryEmailAddressID", primaryEmailAddressID);
		appendAttribute(sb, "PrimaryPhoneNumberID", primaryPhoneNumberID);
		appendAttribute(sb, "PrimaryContactID", primaryContactID);
		appendAttribute(sb, "WebsiteAddress", websiteAddress);
		// The boolean fields default to false, so these attributes are written as "false" unless
		// their setters were called with true.
		appendAttribute(sb, "HideVoidTransactions", String.valueOf(hideVoidTransactions));
		appendAttribute(sb, "HideAllocatedTransactions", String.valueOf(hideAllocatedTransactions));
		appendAttribute(sb, "Status", status);
		appendAttribute(sb, "Terminated", String.valueOf(terminated));
		appendAttribute(sb, "Reported", String.valueOf(reported));
		appendAttribute(sb, "Completed", String.valueOf(completed));
		appendAttribute(sb, "BillingContactID", billingContactID);
		appendAttribute(sb, "AccMgrID", accMgrID);
		appendAttribute(sb, "AccCoordID", accCoordID);
		appendAttribute(sb, "BillingAddressID", billingAddressID);
		appendAttribute(sb, "RegionID", regionID);
		appendAttribute(sb, "ParentID", parentID);
		appendAttribute(sb, "Title", title);
		appendAttribute(sb, "FirstName", firstName);
		appendAttribute(sb, "MiddleNames", middleNames);
		appendAttribute(sb, "PreferredName", preferredName);
		appendAttribute(sb, "Surname", surname);
		appendAttribute(sb, "Gender", gender);
		appendAttribute(sb, "DOB", DOB);
		appendAttribute(sb, "CountryOfBirth", countryOfBirth);
		appendAttribute(sb, "PassportNo", passportNo);
		appendAttribute(sb, "PassportExpires", passportExpires);
		appendAttribute(sb, "VisaNo", visaNo);
		appendAttribute(sb, "VisaStart", visaStart);
		appendAttribute(sb, "VisaEnd", visaEnd);
		appendAttribute(sb, "VisaType", visaType);
		appendAttribute(sb, "CompanyName", companyName);
		appendAttribute(sb, "StaffTitle", staffTitle);
		appendAttribute(sb, "LetterOfAchievement", letterOfAchievement);
		appendAttribute(sb, "TranscriptPrinted", transcriptPrinted);
		appendAttribute(sb, "PersonCompany", personCompany);
		appendAttribute(sb, "Deceased", deceased);
		appendAttribute(sb, "DateDeceased", dateDeceased);
		appendAttribute(sb, "AllowableMOC", allowableMOC);
		sb.append(">");
		// The child containers are always written empty; nothing set on this object fills them.
		sb.append("<Addresses/><PhoneNumbers/><EmailAddresses/><VisaDetailsPrevEd/><PassportIssueState/>");
		sb.append("<PersonContacts/><EmergencyContacts/><EducationHistory/><EmploymentHistory/>");
		sb.append("<ProductionHistory/><Enquiries/>");
		sb.append("</Person>");
		return sb.toString();
	}

	/**
	 * Setters below only store the value for generatePersonDataPersist. They do not change the
	 * loaded document or the personXml string.
	 */
	public void setEditor(String editor) {
		this.editor = editor;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setTFN(String TFN) {
		this.TFN = TFN;
	}

	public void setABN(String ABN) {
		this.ABN = ABN;
	}

	public void setCorporateID(String corporateID) {
		this.corporateID = corporateID;
	}

	public void setPrimaryAddressID(String primaryAddressID) {
		this.primaryAddressID = primaryAddressID;
	}

	public void setPrimaryEmailAddressID(String primaryEmailAddressID) {
		this.primaryEmailAddressID = primaryEmailAddressID;
	}

	public void setPrimaryPhoneNumberID(String primaryPhoneNumberID) {
		this.primaryPhoneNumberID = primaryPhoneNumberID;
	}

	public void setPrimaryContactID(String primaryContactID) {
		this.primaryContactID = primaryContactID;
	}

	public void setWebsiteAddress(String websiteAddress) {
		this.websiteAddress = websiteAddress;
	}

	/**
	 * Because the field is a primitive boolean, leaving this setter uncalled still produces
	 * HideVoidTransactions="false", never an absent attribute.
	 */
	public void setHideVoidTransactions(boolean hideVoidTransactions) {
		this.hideVoidTransactions = hideVoidTransactions;
	}

	public void setHideAllocatedTransactions(boolean hideAllocatedTransactions) {
		this.hideAllocatedTransactions = hideAllocatedTransactions;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTerminated(boolean terminated) {
		this.terminated = terminated;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setBillingContactID(String billingContactID) {
		this.billingContactID = billingContactID;
	}

	public void setAccMgrID(String accMgrID) {
		this.accMgrID = accMgrID;
	}

	public void setAccCoordID(String accCoordID) {
		this.accCoordID = accCoordID;
	}

	public void setBillingAddressID(String billingAddressID) {
		this.billingAddressID = billingAddressID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setMiddleNames(String middleNames) {
		this.middleNames = middleNames;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setDOB(String DOB) {
		this.DOB = DOB;
	}

	public void setCountryOfBirth(String countryOfBirth) {
		this.countryOfBirth = countryOfBirth;
	}

	public void setPassportNo(String passportNo) {
		this.passportNo = passportNo;
	}

	public void setPassportExpires(String passportExpires) {
		this.passportExpires = passportExpires;
	}

	public void setVisaNo(String visaNo) {
		this.visaNo = visaNo;
	}

	public void setVisaStart(String visaStart) {
		this.visaStart = visaStart;
	}

	public void setVisaEnd(String visaEnd) {
		this.visaEnd = visaEnd;
	}

	public void setVisaType(String visaType) {
		this.visaType = visaType;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setStaffTitle(String staffTitle) {
		this.staffTitle = staffTitle;
	}

	public void setLetterOfAchievement(String letterOfAchievement) {
		this.letterOfAchievement = letterOfAchievement;
	}

	public void setTranscriptPrinted(String transcriptPrinted) {
		this.transcriptPrinted = transcriptPrinted;
	}

	public void setPersonCompany(String personCompany) {
		this.personCompany = personCompany;
	}

	public void setDeceased(String deceased) {
		this.deceased = deceased;
	}

	public void setDateDeceased(String dateDeceased) {
		this.dateDeceased = dateDeceased;
	}

	public void setAllowableMOC(String allowableMOC) {
		this.allowableMOC = allowableMOC;
	}
}
