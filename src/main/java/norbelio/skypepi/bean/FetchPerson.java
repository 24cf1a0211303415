package norbelio.skypepi.bean;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import norbelio.misc.TtConfig;

/**
 * A person as PEPi holds it (pepi.ws.fetchPerson / FetchPerson): the attributes of the
 * Person element and its addresses, phone numbers and e-mail addresses. Kept in the
 * session as the signed-in person. Every String getter returns "" when the value is
 * missing, never null; the collections are empty, never null.
 */
public class FetchPerson implements Serializable {

	/**
	 * The session holds this object, so Address, PhoneNumber and EmailAddress must also be
	 * serializable for the whole person to serialize.
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(FetchPerson.class);

	private static final String ENGLISH = "en_EN";

	private HashMap<String, String> attributes = new HashMap<String, String>();
	private Vector<Address> addresses = new Vector<Address>();
	private Vector<PhoneNumber> phoneNumbers = new Vector<PhoneNumber>();
	private Vector<EmailAddress> emailAddresses = new Vector<EmailAddress>();

	/**
	 * An empty person; nothing is fetched until fetchPerson is called.
	 */
	public FetchPerson() {
	}

	/**
	 * Loads the person from PEPi (pepi.ws.fetchPerson / FetchPerson) and reads its
	 * attributes, addresses, phone numbers and e-mail addresses. Failures are logged
	 * and leave the person empty.
	 *
	 * @param id Person ID (0 gives PEPi's blank template)
	 * @param alias alias passed to PEPi, usually ""
	 */
	public void fetchPerson(int id, String alias) {
		// All four are cleared before anything is fetched, so no data from an earlier call
		// survives. An early return below leaves the person empty.
		attributes.clear();
		addresses.clear();
		phoneNumbers.clear();
		emailAddresses.clear();
		try {
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.fetchPerson", "FetchPerson");
			xpc.attrib("id", id);
			xpc.attrib("alias", alias);
			XData xdata = xpc.run();

			// Any other root type is treated as "no person". Nothing is read and the person stays
			// empty.
			if (!"Person".equals(xdata.getRootType())) {
				logger.error(" - fetchPerson(" + id + ") no person: " + xdata);
				return;
			}

			XNodes nodes = xdata.getNodes("/*");
			nodes.first();
			if (nodes.next()) {
				NamedNodeMap map = ((Element) nodes.getCurrentNode()).getAttributes();
				for (int i = 0; i < map.getLength(); i++) {
					Node attribute = map.item(i);
					attributes.put(attribute.getNodeName(), attribute.getNodeValue());
				}
			}

			// Each child of Addresses becomes one Address, in document order. The same holds for
			// phone numbers and e-mail addresses below.
			nodes = xdata.getNodes("/*/Addresses/*");
			nodes.first();
			while (nodes.next()) {
				addresses.add(new Address((Element) nodes.getCurrentNode()));
			}

			nodes = xdata.getNodes("/*/PhoneNumbers/*");
			nodes.first();
			while (nodes.next()) {
				phoneNumbers.add(new PhoneNumber((Element) nodes.getCurrentNode()));
			}

			nodes = xdata.getNodes("/*/EmailAddresses/*");
			nodes.first();
			while (nodes.next()) {
				emailAddresses.add(new EmailAddress((Element) nodes.getCurrentNode()));
			}
		} catch (Exception e) {
			// An exception part way through keeps whatever was read before it, because the
			// collections are not cleared again here.
			logger.error(" - fetchPerson(" + id + ") " + e.fillInStackTrace());
		}
	}

	/**
	 * A missing attribute gives "", which is why no getter returns null.
	 */
	private String attribute(String name) {
		String value = attributes.get(name);
		return value == null ? "" : value;
	}

	/**
	 * @return "FirstName Surname"
	 */
	public String getFullName() {
		// The trim drops the joining space when a part is empty. For example, "Ann" and "" give
		// "Ann", and two empty parts give "".
		return (attribute("FirstName") + " " + attribute("Surname")).trim();
	}

	/**
	 * The name in the given language: "FirstName Surname" for English ("en_EN") or no
	 * language, else "AltFirstName AltSurname" when the person has alternate names.
	 *
	 * @param langCode AltLang language code
	 */
	public String getFullName(String langCode) {
		if (langCode == null || "".equals(langCode) || ENGLISH.equals(langCode)) {
			return getFullName();
		}
		// Any non-English code gets the same alternate name. The code is never compared with the
		// person's AltLang.
		String altName = (attribute("AltFirstName") + " " + attribute("AltSurname")).trim();
		// When both alternate parts are empty, the English name is used instead.
		return "".equals(altName) ? getFullName() : altName;
	}

	public String getStudentNumber() {
		return attribute("StudentNumber");
	}

	/**
	 * Only "true", in any case, counts. A missing attribute or any other value gives false. The
	 * other is... getters follow the same rule.
	 */
	public boolean isHasForumAccount() {
		return "true".equalsIgnoreCase(attribute("HasForumAccount"));
	}

	/**
	 * This is the live vector, not a copy, so a caller's changes alter this person. The same
	 * applies to the two getters below.
	 */
	public Vector<Address> getAddresses() {
		return addresses;
	}

	public Vector<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public Vector<EmailAddress> getEmailAddresses() {
		return emailAddresses;
	}

	/**
	 * Whether a record is one of this person's own.
	 *
	 * @param records the kind of record: "Addresses", "PhoneNumbers" or "EmailAddresses"
	 * @param id the record's ID
	 */
	public boolean hasRecord(String records, String id) {
		// The keys join kind and ID, e.g. "Addresses" + "12" gives "Addresses12". The kind must
		// match exactly, case included. The keys are rebuilt on each call, so they reflect the
		// last fetch.
		Vector<String> ownIds = new Vector<String>();
		for (Address address : addresses) {
			ownIds.add("Addresses" + address.getID());
		}
		for (PhoneNumber phoneNumber : phoneNumbers) {
			ownIds.add("PhoneNumbers" + phoneNumber.getID());
		}
		for (EmailAddress emailAddress : emailAddresses) {
			ownIds.add("EmailAddresses" + emailAddress.getID());
		}
		return ownIds.contains(records + id);
	}

	public String getID() {
		return attribute("ID");
	}

	public String getPrimaryAddressID() {
		return attribute("PrimaryAddressID");
	}

	public String getPrimaryEmailAddressID() {
		return attribute("PrimaryEmailAddressID");
	}

	public String getPrimaryPhoneNumberID() {
		return attribute("PrimaryPhoneNumberID");
	}

	public String getEditor() {
		return attribute("Editor");
	}

	public String getTFN() {
		return attribute("TFN");
	}

	public String getABN() {
		return attribute("ABN");
	}

	public String getCorporateID() {
		return attribute("CorporateID");
	}

	public String getPrimaryContactID() {
		return attribute("PrimaryContactID");
	}

	public String getWebsiteAddress() {
		return attribute("WebsiteAddress");
	}

	public boolean isHideVoidTransactions() {
		return "true".equalsIgnoreCase(attribute("HideVoidTransactions"));
	}

	public boolean isHideAllocatedTransactions() {
		return "true".equalsIgnoreCase(attribute("HideAllocatedTransactions"));
	}

	public String getStatus() {
		return attribute("Status");
	}

	public boolean isTerminated() {
		return "true".equalsIgnoreCase(attribute("Terminated"));
	}

	public boolean isReported() {
		return "true".equalsIgnoreCase(attribute("Reported"));
	}

	public boolean isCompleted() {
		return "true".equalsIgnoreCase(attribute("Completed"));
	}

	public String getBillingContactID() {
		return attribute("BillingContactID");
	}

	public String getAccMgrID() {
		return attribute("AccMgrID");
	}

	public String getAccCoordID() {
		return attribute("AccCoordID");
	}

	public String getBillingAddressID() {
		return attribute("BillingAddressID");
	}

	public String getRegionID() {
		return attribute("RegionID");
	}

	public String getParentID() {
		return attribute("ParentID");
	}

	public String getTitle() {
		return attribute("Title");
	}

	public String getFirstName() {
		return attribute("FirstName");
	}

	public String getMiddleNames() {
		return attribute("MiddleNames");
	}

	public String getPreferredName() {
		return attribute("PreferredName");
	}

	public String getSurname() {
		return attribute("Surname");
	}

	public String getGender() {
		return attribute("Gender");
	}

	public String getDOB() {
		return attribute("DOB");
	}

	public String getCountryOfBirth() {
		return attribute("CountryOfBirth");
	}

	public String getPassportNo() {
		return attribute("PassportNo");
	}

	public String getPassportExpires() {
		return attribute("PassportExpires");
	}

	public String getVisaNo() {
		return attribute("VisaNo");
	}

	public String getVisaStart() {
		return attribute("VisaStart");
	}

	public String getVisaEnd() {
		return attribute("VisaEnd");
	}

	public String getVisaType() {
		return attribute("VisaType");
	}

	public String getCompanyName() {
		return attribute("CompanyName");
	}

	public String getStaffTitle() {
		return attribute("StaffTitle");
	}

	public String getLetterOfAchievement() {
		return attribute("LetterOfAchievement");
	}

	public String getTranscriptPrinted() {
		return attribute("TranscriptPrinted");
	}

	public String getPersonCompany() {
		return attribute("PersonCompany");
	}

	/**
	 * @return "true" or "false" as PEPi holds it
	 */
	public String getDeceased() {
		return attribute("Deceased");
	}

	public String getDateDeceased() {
		return attribute("DateDeceased");
	}

	public String getAllowableMOC() {
		return attribute("AllowableMOC");
	}

	@Override
	public String toString() {
		// Only the ID, name, student number and the collection sizes are listed.
		return "FetchPerson[ID=" + getID() + ", FullName=" + getFullName() + ", StudentNumber=" + getStudentNumber()
				+ ", Addresses=" + addresses.size() + ", PhoneNumbers=" + phoneNumbers.size()
				+ ", EmailAddresses=" + emailAddresses.size() + "]";
	}
}
