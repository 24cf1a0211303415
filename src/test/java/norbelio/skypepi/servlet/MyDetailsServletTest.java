/*
 * Drives MyDetailsServlet's operations through post and checks two things: the servlet's reply (a
 * redirect, or a trimmed text body) and what the person service then holds, read back with
 * fetchPerson or xpc. Each request is an operation name followed by alternating parameter names
 * and values. Most tests first sign in as a freshly created person, so the records they add, edit
 * and delete are that person's alone. The inherited session field carries the sign-in from request
 * to request, and replacing it switches to another person. Listings come back as HTML, so the
 * record IDs that later edit, primary and delete calls need are scraped from the radio button ids,
 * in listing order.
 */
package norbelio.skypepi.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.dinaa.data.XData;

/** J2-J4: MyDetailsServlet operations, through its doPost, for a signed-in person of the test's own. */
public class MyDetailsServletTest extends SignedInTestSupport {

	/**
	 * Site-relative navpoint path, sent as navpointId or loggedPaged and expected back unchanged
	 * as the redirect; absolute URLs lead to /ttsvr/home instead.
	 */
	private static final String MY_DETAILS = "/ttsvr/n/My-Details/skypepi-65";

	/**
	 * Puts the "operation" pair in front of the caller's pairs, so send("x", "a", "1") posts
	 * {"operation", "x", "a", "1"}. The raw response is returned so that tests can check its
	 * redirect.
	 */
	private MockHttpServletResponse send(String operation, String... params) throws Exception {
		// Two extra slots hold the "operation" name and its value.
		String[] all = new String[params.length + 2];
		all[0] = "operation";
		all[1] = operation;
		System.arraycopy(params, 0, all, 2, params.length);
		return post(new MyDetailsServlet(), all);
	}

	private String reply(String operation, String... params) throws Exception {
		// Trimmed so the bodies compare exactly with "true", "false" or "".
		return send(operation, params).getContentAsString().trim();
	}

	/** The record IDs of a listing, in order, from its primary radio buttons. */
	private static List<String> ids(String listing, String radio) {
		List<String> ids = new ArrayList<String>();
		// Captures the digits after the radio prefix, so id="isPrimaryRadioButtonAddress42" yields
		// "42". A listing with no such radios yields an empty list.
		Matcher m = Pattern.compile("id=\"" + radio + "(\\d+)\"").matcher(listing);
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	private static boolean checked(String listing, String radio, String id) {
		// The closing quote after the ID keeps ID 1 from matching ID 12. The [^>]* keeps the
		// search for CHECKED inside that one tag, so another row's checked radio cannot match.
		return Pattern.compile("id=\"" + radio + id + "\"[^>]*CHECKED=\"CHECKED\"").matcher(listing).find();
	}

	// J2 a
	@Test
	public void saveDetailsStoresTheNamesAndGoesBackToThePage() throws Exception {
		String id = signInAsNewPerson();
		// The birth date is sent as separate month, day and year fields, and the Chinese first
		// name as its own field.
		MockHttpServletResponse res = send("saveDetails", "navpointId", MY_DETAILS, "firstnameEnglishField", "Mei",
				"middlenameEnglishField", "Ling", "surnameEnglishField", "Chan", "firstnameChineseField", "美",
				"dobMonth", "05", "dobDay", "17", "dobYear", "1990", "gender", "Male");

		// After saving, the servlet redirects back to the navpoint it was given.
		assertEquals(MY_DETAILS, res.getRedirectedUrl());
		XData person = fetchPerson(id);
		assertEquals("Mei", person.getText("/Person/@FirstName"));
		assertEquals("Ling", person.getText("/Person/@MiddleNames"));
		assertEquals("Chan", person.getText("/Person/@Surname"));
		// The Chinese name is stored as AltFirstName.
		assertEquals("美", person.getText("/Person/@AltFirstName"));
		// Month 05, day 17 and year 1990 are stored as one date at midnight.
		assertEquals("1990-05-17T00:00:00", person.getText("/Person/@DOB"));
		assertEquals("Male", person.getText("/Person/@Gender"));
	}

	// J2 b
	@Test
	public void saveNationalIdStoresItOnTheStudent() throws Exception {
		String id = signInAsNewPerson();
		// A unique suffix keeps this national ID distinct from those of earlier runs.
		String nationalId = "N" + unique();

		assertEquals(MY_DETAILS, send("saveNationalId", "navpointId", MY_DETAILS, "nationalId", nationalId).getRedirectedUrl());
		// The national ID lives on the student record, which is fetched with fetchStudent rather
		// than from Person.
		assertEquals(nationalId, xpc("pepi.ws.fetchPerson", "fetchStudent", "id", id, "alias", "").getText("/Student/@NationalID"));
	}

	// J3 addresses
	@Test
	public void addressesAreAddedListedEditedMadePrimaryAndDeleted() throws Exception {
		signInAsNewPerson();
		// Each add answers "true" as its whole body. The first address has a second line and the
		// second does not.
		assertEquals("true", reply("saveNewAddress", "line1", "1 First Street", "line2", "Flat 2", "postCode", "111",
				"country", "45", "addressType", "Home"));
		assertEquals("true", reply("saveNewAddress", "line1", "2 Second Street", "postCode", "222", "country", "202",
				"addressType", "Postal"));
		String list = reply("getUserAddresses");
		// Later steps take ids.get(0) to be the first address added; the edit and the "1 First
		// Street" check depend on that order.
		List<String> ids = ids(list, "isPrimaryRadioButtonAddress");
		assertEquals(2, ids.size());
		assertTrue(list.contains("1 First Street 111") && list.contains("2 Second Street 222"));
		// Each row has its own country select, keyed by record ID, with the stored country
		// preselected.
		assertTrue(list.contains("<select id=\"country" + ids.get(0) + "\"") && list.contains("value=\"45\" selected=\"selected\""));
		// With two addresses each row offers a delete link; once only one remains none is
		// rendered.
		assertTrue(list.contains("MyDetails.deleteAddress('" + ids.get(0) + "'"));

		// Address edits name the record with addressId, while phone and e-mail edits use id.
		assertEquals("true", reply("saveEditAddress", "addressId", ids.get(0), "line1", "1 Edited Road", "postCode", "333",
				"country", "110", "addressType", "Home"));
		// The reply is not checked here; the effect shows in the next listing as the checked
		// radio.
		reply("setAddressAsPrimary", "id", ids.get(1));
		list = reply("getUserAddresses");
		assertTrue(list.contains("1 Edited Road 333") && list.contains("value=\"110\" selected=\"selected\""));
		// The edit replaced the old text rather than adding a second record.
		assertFalse(list.contains("1 First Street"));
		assertTrue(checked(list, "isPrimaryRadioButtonAddress", ids.get(1)));

		reply("deleteAddress", "id", ids.get(0), "editorID", "");
		list = reply("getUserAddresses");
		// subList(1, 2) holds only the second ID, so after the delete the listing must contain
		// exactly that record.
		assertEquals(ids.subList(1, 2), ids(list, "isPrimaryRadioButtonAddress"));
		// The hidden count field follows the number of records left.
		assertTrue(list.contains("id=\"totalAddressesCnt\" name=\"totalAddressesCnt\" type=\"hidden\" value=\"1\""));
		assertFalse(list.contains("MyDetails.deleteAddress("));
	}

	// J3 phone numbers
	@Test
	public void phoneNumbersAreAddedListedEditedMadePrimaryAndDeleted() throws Exception {
		signInAsNewPerson();
		// The phone adds follow the same add, list, edit, primary and delete order as the
		// addresses, and each later step uses IDs from the listing before it.
		assertEquals("true", reply("saveNewPhoneNumber", "number", "91234567", "phoneType", "Mobile"));
		assertEquals("true", reply("saveNewPhoneNumber", "number", "25550000", "phoneType", "Home"));
		String list = reply("getUserPhoneNumbers");
		List<String> ids = ids(list, "isPrimaryRadioButtonPhoneNumbers");
		assertEquals(2, ids.size());
		// The number is the whole text of its cell, between > and <.
		assertTrue(list.contains(">91234567<") && list.contains(">25550000<"));
		assertTrue(list.contains("<option value=\"Mobile\" selected=\"selected\">"));

		// The first record is edited in both number and type; type Office must then show as the
		// selected option.
		assertEquals("true", reply("saveEditPhoneNumber", "id", ids.get(0), "number", "98887777", "phoneType", "Office"));
		reply("setPhoneNumberAsPrimary", "id", ids.get(1));
		list = reply("getUserPhoneNumbers");
		assertTrue(list.contains(">98887777<") && list.contains("<option value=\"Office\" selected=\"selected\">"));
		// The old number is gone, so the edit replaced the record's number.
		assertFalse(list.contains("91234567"));
		assertTrue(checked(list, "isPrimaryRadioButtonPhoneNumbers", ids.get(1)));

		reply("deletePhoneNumber", "id", ids.get(0), "editorID", "");
		list = reply("getUserPhoneNumbers");
		// Only the second phone record is left after deleting the first.
		assertEquals(ids.subList(1, 2), ids(list, "isPrimaryRadioButtonPhoneNumbers"));
		assertTrue(list.contains("id=\"totalPhoneNumbersCnt\" name=\"totalPhoneNumbersCnt\" type=\"hidden\" value=\"1\""));
	}

	// J3 e-mail addresses
	@Test
	public void emailAddressesAreAddedListedEditedMadePrimaryAndDeleted() throws Exception {
		signInAsNewPerson();
		// Unique local parts keep these addresses from matching people created by earlier runs.
		String home = "home." + unique() + "@example.org", work = "work." + unique() + "@example.org";
		assertEquals("true", reply("saveNewEmailAddress", "emailAdd", home, "emailType", "Personal"));
		assertEquals("true", reply("saveNewEmailAddress", "emailAdd", work, "emailType", "Work"));
		String list = reply("getUserEmailAddresses");
		List<String> ids = ids(list, "isPrimaryRadioButtonEmailAddresses");
		// Both saved addresses are listed, so two radio IDs are found.
		assertEquals(2, ids.size());
		assertTrue(list.contains(">" + home + "<") && list.contains(">" + work + "<"));

		String edited = "edited." + unique() + "@example.org";
		assertEquals("true", reply("saveEditEmailAddress", "id", ids.get(0), "emailAdd", edited, "emailType", "Personal"));
		reply("setEmailAddressAsPrimary", "id", ids.get(1));
		list = reply("getUserEmailAddresses");
		assertTrue(list.contains(">" + edited + "<"));
		// The original home address no longer appears anywhere in the listing.
		assertFalse(list.contains(home));
		assertTrue(checked(list, "isPrimaryRadioButtonEmailAddresses", ids.get(1)));

		reply("deleteEmailAddress", "id", ids.get(0), "editorID", "");
		list = reply("getUserEmailAddresses");
		// After the delete only the address made primary is still listed.
		assertEquals(ids.subList(1, 2), ids(list, "isPrimaryRadioButtonEmailAddresses"));
		assertTrue(list.contains("id=\"totalEmailAddressesCnt\" name=\"totalEmailAddressesCnt\" type=\"hidden\" value=\"1\""));
	}

	// stored text is shown as text in the lists and their edit fields
	@Test
	public void storedTextIsEscapedInTheLists() throws Exception {
		signInAsNewPerson();
		// Each record holds double quotes, to show how stored text appears in the HTML.
		reply("saveNewAddress", "line1", "Kam \"Golden\" Court", "postCode", "999077", "country", "45", "addressType", "Home");
		reply("saveNewPhoneNumber", "number", "6123 4567 \"Mum\"", "phoneType", "Mobile");
		reply("saveNewEmailAddress", "emailAdd", "\"ann lee\"@example.org", "emailType", "Personal");

		String list = reply("getUserAddresses");
		// Quotes come out as &quot; both in the cell text and in the edit field's value attribute.
		assertTrue(list.contains(">Kam &quot;Golden&quot; Court 999077<") && list.contains("value=\"Kam &quot;Golden&quot; Court\""));
		list = reply("getUserPhoneNumbers");
		assertTrue(list.contains(">6123 4567 &quot;Mum&quot;<") && list.contains("value=\"6123 4567 &quot;Mum&quot;\""));
		list = reply("getUserEmailAddresses");
		assertTrue(list.contains(">&quot;ann lee&quot;@example.org<") && list.contains("value=\"&quot;ann lee&quot;@example.org\""));
	}

	// another person's address, phone number and e-mail address are refused: not edited, made primary or deleted
	@Test
	public void anotherPersonsRecordsAreRefused() throws Exception {
		String owner = signInAsNewPerson();
		reply("saveNewAddress", "line1", "1 Owner Street", "postCode", "111", "country", "45", "addressType", "Home");
		reply("saveNewPhoneNumber", "number", "91110000", "phoneType", "Mobile");
		reply("saveNewEmailAddress", "emailAdd", "owner." + unique() + "@example.org", "emailType", "Personal");
		// Snapshot of the owner's full record, compared as a string after the refused calls.
		String before = fetchPerson(owner).getXml();
		String address = ids(reply("getUserAddresses"), "isPrimaryRadioButtonAddress").get(0);
		String phone = ids(reply("getUserPhoneNumbers"), "isPrimaryRadioButtonPhoneNumbers").get(0);
		String email = ids(reply("getUserEmailAddresses"), "isPrimaryRadioButtonEmailAddresses").get(0);

		// A new session drops the owner's sign-in before the second person signs in.
		session = new MockHttpSession();
		String other = signInAsNewPerson();
		// Every edit, primary and delete aimed at the owner's record IDs must answer "false".
		assertEquals("false", reply("saveEditAddress", "addressId", address, "line1", "2 Other Road", "postCode", "222",
				"country", "45", "addressType", "Home"));
		assertEquals("false", reply("saveEditPhoneNumber", "id", phone, "number", "92220000", "phoneType", "Home"));
		assertEquals("false", reply("saveEditEmailAddress", "id", email, "emailAdd", "other@example.org", "emailType", "Work"));
		assertEquals("false", reply("setAddressAsPrimary", "id", address));
		assertEquals("false", reply("setPhoneNumberAsPrimary", "id", phone));
		assertEquals("false", reply("setEmailAddressAsPrimary", "id", email));
		assertEquals("false", reply("deleteAddress", "id", address, "editorID", ""));
		assertEquals("false", reply("deletePhoneNumber", "id", phone, "editorID", ""));
		assertEquals("false", reply("deleteEmailAddress", "id", email, "editorID", ""));

		// Owner's record must be unchanged, character for character.
		assertEquals(before, fetchPerson(owner).getXml());
		XData person = fetchPerson(other);
		// The union path counts every address, phone and e-mail the second person holds: none.
		assertEquals(0, count(person, "//Addresses/* | //PhoneNumbers/* | //EmailAddresses/*"));
		// All three primary-record IDs remain 0, joined with spaces for one comparison.
		assertEquals("0 0 0", person.getText("/Person/@PrimaryAddressID") + " " + person.getText("/Person/@PrimaryPhoneNumberID")
				+ " " + person.getText("/Person/@PrimaryEmailAddressID"));
	}

	// a navpoint outside the site is not followed: home instead
	@Test
	public void aNavpointOutsideTheSiteLeadsHome() throws Exception {
		signInAsNewPerson();
		// An absolute URL as navpointId is not used as the redirect; both save operations go to
		// /ttsvr/home.
		assertEquals("/ttsvr/home", send("saveDetails", "navpointId", "http://elsewhere.example/", "firstnameEnglishField", "Mei")
				.getRedirectedUrl());
		assertEquals("/ttsvr/home", send("saveNationalId", "navpointId", "http://elsewhere.example/", "nationalId", "N1")
				.getRedirectedUrl());
	}

	// J3 checks: no sign-in reads person 0 (no records); an unknown operation answers nothing
	@Test
	public void withoutSignInTheListsAreEmptyAndAnUnknownOperationAnswersNothing() throws Exception {
		// Without signIn each listing shows its "No Data to display" placeholder.
		assertTrue(reply("getUserAddresses").contains("No Data to display"));
		assertTrue(reply("getUserPhoneNumbers").contains("No Data to display"));
		assertTrue(reply("getUserEmailAddresses").contains("No Data to display"));
		// An operation the servlet does not know gets an empty body.
		assertEquals("", reply("saveEverything", "number", "91234567"));
	}

	// J4: an anonymous adult registers
	@Test
	public void registerPlacementStoresTheApplicantAndGoesToTheOffPage() throws Exception {
		String email = "applicant." + unique() + "@example.org";
		// No sign-in here, so the applicant is a new person, and offPage is where the servlet
		// should redirect.
		MockHttpServletResponse res = send("registerPlacement", "regFamiliyNameEn", "Wong", "regFirstNameEn", "Kit",
				"regAliasEn", "Kitty", "dobMonth", "03", "dobDay", "09", "dobYear", "2000", "regGender", "Female",
				"regAddress", "8 Placement Road", "regEmail", email, "regMobile", "61234567", "regTelephone", "23456789",
				"sourceReferal", "Newspaper", "personAge", "25", "regComments", "Please call after six",
				"regTestDayTime", "Saturday morning", "offPage", "/ttsvr/n/Placement-Registration/skypepi-9", "loggedPaged", MY_DETAILS);

		assertEquals("/ttsvr/n/Placement-Registration/skypepi-9", res.getRedirectedUrl());
		// The servlet returns no ID, so the applicant is found by quick search on the unique
		// e-mail.
		String id = peopleWithEmail(email);
		XData person = fetchPerson(id);
		// Five attributes are joined with spaces for one comparison; regAliasEn is stored as
		// PreferredName.
		assertEquals("Kit Wong Kitty 2000-03-09T00:00:00 Female", person.getText("/Person/@FirstName") + " "
				+ person.getText("/Person/@Surname") + " " + person.getText("/Person/@PreferredName") + " "
				+ person.getText("/Person/@DOB") + " " + person.getText("/Person/@Gender"));
		assertEquals("8 Placement Road", person.getText("//Addresses/*/@Line1"));
		// The mobile and the telephone each become a phone record.
		assertEquals(2, count(person, "//PhoneNumbers/*[@Number='61234567' or @Number='23456789']"));
		// The comments and the preferred test time are each stored as the Note of a separate
		// enquiry.
		assertEquals(1, count(person, "//Enquiries/*[Note='Please call after six']"));
		assertEquals(1, count(person, "//Enquiries/*[Note='Saturday morning']"));
	}

	// J4: the application is dated the day it is made
	@Test
	public void registerPlacementDatesTheApplicationToday() throws Exception {
		String email = "dated." + unique() + "@example.org";
		// Only a first name, an e-mail, an age and the two pages are given.
		send("registerPlacement", "regFirstNameEn", "Dee", "regEmail", email, "personAge", "30",
				"offPage", "/ttsvr/n/Placement-Registration/skypepi-9", "loggedPaged", MY_DETAILS);

		// today is the local date at midnight, in the form the service returns for dates.
		String id = peopleWithEmail(email), today = LocalDate.now() + "T00:00:00", dates = "";
		// Scans up to 19 IDs above the person's ID for an application whose StudentID is that
		// person, stopping at the first match. For ID 500 it tries 501 to 519; if none matches,
		// dates stays empty and the assertion fails.
		for (int next = Integer.parseInt(id) + 1; next < Integer.parseInt(id) + 20 && dates.isEmpty(); next++) {
			XData record = xpc("pepi.ws.fetchPerson", "fetchPersonApplication", "id", String.valueOf(next), "alias", "");
			if (id.equals(record.getText("/Application/@StudentID"))) {
				dates = record.getText("/Application/@ApplicationDate") + " " + record.getText("/Application/@StartDate");
			}
		}
		// Both the application date and the start date must be today.
		assertEquals(today + " " + today, dates);
	}

	// J4: only pages of this site are followed after the registration
	@Test
	public void registerPlacementGoesOnlyToPagesOfThisSite() throws Exception {
		// An absolute offPage is not followed, even without a sign-in.
		MockHttpServletResponse res = send("registerPlacement", "regFirstNameEn", "Kit", "personAge", "25",
				"offPage", "http://evil.example/", "loggedPaged", MY_DETAILS);
		assertEquals("/ttsvr/home", res.getRedirectedUrl());
	}

	// J4: the phone of another person, or another person as the contact, is refused; their records stay as they were
	@Test
	public void registerPlacementRefusesRecordsOfOtherPeople() throws Exception {
		// A person created straight through the service, not through the servlet; the ID comes
		// from the "ID:"-prefixed reply.
		String other = xpc("pepi.ws.persist", "persistPerson", "data", "<Person ID=\"0\" FirstName=\"Other\" Surname=\"Person\"/>")
				.getText("//id").replace("ID:", "");
		// The phone belongs to that other person.
		String phone = xpc("pepi.ws.persist", "persistPhone", "data", "<Phone ID=\"0\" ParentID=\"" + other
				+ "\" Number=\"30000000\" PhoneType=\"Home\"/>").getText("//id").replace("ID:", "");
		signInAsNewPerson();

		// Each foreign reference is tried on its own: the other person's phone as mobileId, then
		// the other person as personContactId.
		for (String[] foreign : new String[][] {{"mobileId", phone}, {"personContactId", other}}) {
			// Age 14 with a guardian name makes this an under-17 registration.
			MockHttpServletResponse res = send("registerPlacement", "regFirstNameEn", "Sam", "regMobile", "61111111",
					"personAge", "14", "regGuardFirstNameEn", "Grace", foreign[0], foreign[1],
					"offPage", "/ttsvr/n/Placement-Registration/skypepi-9", "loggedPaged", MY_DETAILS);
			// A refusal answers with this exact body instead of a redirect.
			assertEquals("failed~Your registration could not be saved", res.getContentAsString());
		}
		XData person = fetchPerson(other);
		assertEquals("Other", person.getText("/Person/@FirstName"));
		// The other person's phone keeps its number and ID.
		assertEquals(phone, person.getText("//PhoneNumbers/*[@Number='30000000']/@ID"));
	}

	// J4: a signed-in applicant under 17 updates their own record and gets their guardian as a contact
	@Test
	public void aSignedInApplicantUnder17IsUpdatedAndGetsTheGuardianAsParent() throws Exception {
		String id = signInAsNewPerson();
		String email = "pupil." + unique() + "@example.org", guardianEmail = "guardian." + unique() + "@example.org";
		// The signed-in applicant gives age 14 and guardian details, which include a guardian
		// e-mail to find the guardian by.
		MockHttpServletResponse res = send("registerPlacement", "regFamiliyNameEn", "Ho", "regFirstNameEn", "Sam",
				"dobMonth", "01", "dobDay", "20", "dobYear", "2012", "regGender", "Male", "regAddress", "3 School Lane",
				"regEmail", email, "regMobile", "62345678", "regTelephone", "", "personAge", "14",
				"regCurrentSchool", "Central School", "regCurrentClass", "Form 3", "regGuardFamilyNameEn", "Ho",
				"regGuardFirstNameEn", "Grace", "regGuardTelephone", "27654321", "regGuardEmail", guardianEmail,
				"regComments", "", "regTestDayTime", "", "offPage", "/ttsvr/n/Placement-Registration/skypepi-9", "loggedPaged", MY_DETAILS);

		// When signed in, the servlet redirects to loggedPaged rather than offPage.
		assertEquals(MY_DETAILS, res.getRedirectedUrl());
		// peopleWithEmail joins every match with commas, so equality means the e-mail now belongs
		// to the signed-in person alone.
		assertEquals(id, peopleWithEmail(email));
		assertEquals("Sam", fetchPerson(id).getText("/Person/@FirstName"));
		String guardian = peopleWithEmail(guardianEmail);
		assertEquals("Grace", fetchPerson(guardian).getText("/Person/@FirstName"));
		// The guardian is recorded as a parent whose child is the applicant.
		assertEquals(id, xpc("pepi.ws.getParentChildRelations", "getParentChildRelations", "parentID", guardian)
				.getText("//Child/@ID"));
	}
}
