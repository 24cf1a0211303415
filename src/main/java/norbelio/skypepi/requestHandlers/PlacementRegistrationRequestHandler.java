/*
 * Handles the posted placement-test registration form. It first checks that every existing record
 * ID in the form belongs to the signed-on person or to their linked contact. It then saves the
 * person, address, email, phones, and an application with one interview per session placement
 * event. If the age is under 17, it also saves education and a contact person linked to the
 * student, and it ends with two enquiries. Each record save fetches a template with ID "0", fills
 * it through Person and submits it to a persist call. A "failed" reply becomes a DinaaException,
 * which the request handler turns into a plain "failed~" reply; success ends in a redirect.
 */
package norbelio.skypepi.requestHandlers;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.Person;
import norbelio.skypepi.bean.PhoneNumber;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdRequestHandler;

public class PlacementRegistrationRequestHandler extends WbdRequestHandler {

	Logger logger = LoggerFactory.getLogger(PlacementRegistrationRequestHandler.class);

	/**
	 * This UI-widget entry point does no work and returns false; registration is handled only by
	 * the servlet-request overload below.
	 */
	@Override
	public boolean handler(UimHelper uh, String widgetId, String method) throws UiModuleException, ServletException, IOException {
		return false;
	}

	/**
	 * Runs the ownership checks, the ordered saves and the reply. Every exception is caught
	 * inside, so the caller always gets false, and the client gets either a redirect or the
	 * failure text.
	 */
	@Override
	public boolean handler(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Zero stands for "no signed-on user". It chooses the redirect target in the finally block
		// and is the owner ID passed to the ownership checks.
		int id = 0;
		String personId;
		boolean saved = false;
		try{
			id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0).intValue();
		}catch(Exception ex){
			id = 0;
		}

		try {
			//Excute block code to save person, contact, test application and referal information
			//Only new records, the person's own and their contact's own are saved
			String contactId = WebUtil.getParam(request, "personContactId", "0");
			// The checks short-circuit at the first record that is not owned, and any ID of "0"
			// passes without a lookup. The guard's phone and email IDs are checked against
			// contactId, not the signed-on ID. They must therefore belong to the contact whose
			// link to the person isOwnContact confirms. For example, with signed-on ID 10 and
			// addressId 55, person 10's fetched Addresses must list record 55.
			if (!this.isOwnRecord(id+"", "Addresses", WebUtil.getParam(request, "addressId", "0"))
					|| !this.isOwnRecord(id+"", "EmailAddresses", WebUtil.getParam(request, "emailId", "0"))
					|| !this.isOwnRecord(id+"", "PhoneNumbers", WebUtil.getParam(request, "mobileId", "0"))
					|| !this.isOwnRecord(id+"", "PhoneNumbers", WebUtil.getParam(request, "regTelephoneId", "0"))
					|| !this.isOwnContact(id+"", contactId)
					|| !this.isOwnRecord(contactId, "PhoneNumbers", WebUtil.getParam(request, "regGuardTelephoneId", "0"))
					|| !this.isOwnRecord(contactId, "EmailAddresses", WebUtil.getParam(request, "regGuardEmailId", "0"))) {
				// The throw is caught by this method's own catch, so the client gets the failure
				// text. Because all checks run before any save, nothing has been written at this
				// point.
				throw new DinaaException("A record of another person was given");
			}
			// The ID returned from the persist reply becomes the owner of every record saved after
			// this. Each later save depends on it, which is why the person is saved first.
			personId = this.savePerson(request, response, id+"");
			// The steps run one after another, and an exception stops the rest. Records already
			// persisted by earlier steps are not undone in this method.
			this.persistAddress(request, response, personId);
			this.savePersonEmail(request, response, personId);
			this.savePersonPhones(request, response, personId);
			this.saveApplications(request, response, personId);
			// A missing age defaults to -1. A non-numeric value throws NumberFormatException,
			// which reaches the catch after the person, address, email, phones and application
			// have already been saved.
			Integer age = Integer.parseInt(WebUtil.getParam(request, "personAge", "-1"));
			// The guard branch runs only for a real age below 17. For example, 16 enters, 17
			// skips, and the -1 default skips; any other negative value also enters.
			if(age < 17 && age != -1){
				this.persistEducation(request, response, personId);
				String personContactId = WebUtil.getParam(request, "personContactId", "0");
				// The contact is saved under the form's contact ID, which is "0" for a new
				// contact. The returned ID then replaces that value, so the phone, email and link
				// steps that follow attach to the saved contact.
				personContactId = this.saveContactPerson(request, response, personContactId);
				this.saveContactPhones(request, response, personContactId);
				this.saveContactsEmail(request, response, personContactId);
				// Links the contact to the student. This needs both IDs, which is why it runs
				// after the student and the contact have both been saved.
				this.savePersonContacts(request, response, personId, personContactId);
				// Persists the student's form fields once more, now addressed by the returned
				// personId rather than the sign-on ID.
				this.savePerson(request, response, personId);
			}
			String regComments = request.getParameter("regComments");
			String regTestDayTime = request.getParameter("regTestDayTime");
			// Saves two enquiries for the same person, the first holding the free-text comments
			// and the second the chosen test day and time.
			EnquiryRequestHandler.savePersonEnquiry(request, response, personId, regComments, "0", "0");
			EnquiryRequestHandler.savePersonEnquiry(request, response, personId, regTestDayTime, "0", "0");
			// The flag is set only after every step has returned. Any exception above leaves it
			// false, so the finally block sends the failure text.
			saved = true;
		}
		catch (final Exception e) {
			// Only the message is logged and the exception is not rethrown, so the finally block
			// alone decides what the client receives.
			logger.error(e.getLocalizedMessage());
		} finally{
			// The request parameter named loggedPaged, spelled as it stands, is the page used for
			// signed-on users; offPage is used for visitors whose ID is 0.
			String offPage = request.getParameter("offPage");
			String loggedPage = request.getParameter("loggedPaged");
			if(!saved) {
				// On failure the body is "failed~" followed by a message. The writer is flushed
				// and closed, so no redirect is attempted on this path.
				response.setContentType("text/html");
				PrintWriter writer = response.getWriter();
				writer.print("failed~Your registration could not be saved");
				writer.flush();
				writer.close();
			} else if(id==0)
				response.sendRedirect(WebUtil.localUrl(offPage, "/ttsvr/home"));
			else
				response.sendRedirect(WebUtil.localUrl(loggedPage, "/ttsvr/home"));
		}


		return false;
	}

	/*
	 * Save phones
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void savePersonPhones(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		// Saves the mobile number first, then the home number, each under its own form ID, where
		// "0" means a new record. If the mobile save throws, the home save is not attempted, and
		// the error is rewrapped with this method's name.
		logger.debug("savePersonPhones(" + personId + ") start...");

		try {
			String mobile = request.getParameter("regMobile");
			String mobileId = WebUtil.getParam(request, "mobileId", "0");
			String home =request.getParameter("regTelephone");
			String homeId =  WebUtil.getParam(request, "regTelephoneId", "0");
			this.persistPhone(request, response, personId, mobile, mobileId, PhoneNumber.PhoneType.MOBILE);
			this.persistPhone(request, response, personId, home, homeId, PhoneNumber.PhoneType.HOME);
		} catch (final Exception e) {
			logger.error(" - savePersonPhones() " + e.fillInStackTrace());
			throw new DinaaException(" - savePersonPhones() " + e.getMessage());
		} finally {
			logger.debug("enclosing_method() end...");
		}
	}

	/*
	 * Save contact phones
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void saveContactPhones(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		// The personId received here is the contact's ID from saveContactPerson. Only the guard's
		// home telephone is saved, and it uses the HOME phone type.
		logger.debug("saveContactPhones(" + personId + ") start...");
		try {
			String home =request.getParameter("regGuardTelephone");
			String homeId =  WebUtil.getParam(request, "regGuardTelephoneId", "0");
			this.persistPhone(request, response, personId, home, homeId, PhoneNumber.PhoneType.HOME);
		} catch (final Exception e) {
			logger.error(" - saveContactPhones() " + e.fillInStackTrace());
			throw new DinaaException(" - saveContactPhones() " + e.getMessage());
		} finally {
			logger.debug("saveContactPhones() end...");
		}
	}

	/*
	 * Save persons information
	 * @param request Request Data
	 * @param response Response Data
	 * @param id Person ID of the person being stored.
	 */
	private String savePerson(final HttpServletRequest request, final HttpServletResponse response, String id) throws DinaaException {
		// Reads the applicant's names, alias, birth date parts and gender from the form, then
		// delegates the fetch-modify-persist work to persistPerson. It returns the ID from the
		// persist reply.
		logger.debug("savePerson(" + id + ") start...");
		try {
			String regFamiliyNameEn = request.getParameter("regFamiliyNameEn");
			String regFamiliyNameCn = request.getParameter("regFamiliyNameCn");
			String regFirstNameEn = request.getParameter("regFirstNameEn");
			String regFirstNameCn = request.getParameter("regFirstNameCn");
			String regAliasEn = request.getParameter("regAliasEn");
			String dobMon = request.getParameter("dobMonth");
			String dobDay = request.getParameter("dobDay");
			String dobYear = request.getParameter("dobYear");
			// The birth date is assembled as year-month-day followed by midnight. For example,
			// dobYear=2008, dobMonth=03, dobDay=15 gives "2008-03-15T00:00:00". The parts are not
			// padded or validated here, and a missing part becomes the text null in the string.
			String regDOB = dobYear + "-" + dobMon + "-" + dobDay + "T00:00:00";
			String regGender = request.getParameter("regGender");
			return this.persistPerson(request, response, id, regFirstNameEn, regFamiliyNameEn,
					regFirstNameCn, regFamiliyNameCn, regAliasEn, regDOB, regGender);
		} catch (final Exception e) {
			logger.error(" - savePerson() " + e.fillInStackTrace());
			throw new DinaaException(" - savePerson() " + e.getMessage());
		} finally {
			logger.debug("saveContactPerson() end...");
		}
	}

	/*
	 * Save contact personal information
	 * @param request Request Data
	 * @param response Response Data
	 * @param id Person ID of the person being stored.
	 */
	private String saveContactPerson(final HttpServletRequest request, final HttpServletResponse response, String id) throws DinaaException {
		// Uses the guard's name fields with a fixed birth date, the gender "Unspecified" and an
		// empty alias, because the form does not collect these for the contact. The id is the
		// form's contact ID, "0" when the contact is new.
		logger.debug("saveContactPerson(" + id + ") start...");
		try {
			String regFamiliyNameEn = request.getParameter("regGuardFamilyNameEn");
			String regFamiliyNameCn = request.getParameter("regGuardFamilyNameCn");
			String regFirstNameEn = request.getParameter("regGuardFirstNameEn");
			String regFirstNameCn = request.getParameter("regGuardFirstNameCn");
			String dob = "0001-01-01T00:00:00";
			String gender = "Unspecified";
			return this.persistPerson(request, response, id, regFirstNameEn, regFamiliyNameEn,
					regFirstNameCn, regFamiliyNameCn, "", dob, gender);

		} catch (final Exception e) {
			logger.error(" - saveContactPerson() " + e.fillInStackTrace());
			throw new DinaaException(" - saveContactPerson() " + e.getMessage());
		} finally {
			logger.debug("savePersonEmail() end...");
		}
	}

	/*
	 * Save emails
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void savePersonEmail(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		logger.debug("savePersonEmail(" + personId + ") start...");
		try {
			// The email ID defaults to "0" when absent. The ownership check has already confirmed
			// any other value as one of the person's own email records.
			String regEmail = request.getParameter("regEmail");
			String regEmailId = WebUtil.getParam(request, "emailId", "0");
			this.persistEmail(request, response, personId, regEmail, regEmailId);
		} catch (final Exception e) {
			logger.error(" - savePersonEmail() " + e.fillInStackTrace());
			throw new DinaaException(" - savePersonEmail() " + e.getMessage());
		} finally {
			logger.debug("savePersonEmail() end...");
		}
	}

	/*
	 * Save contact emails
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void saveContactsEmail(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		logger.debug("saveContactsEmail(" + personId + ") start...");
		try {
			// The personId received here is the saved contact's ID, so the guard email is stored
			// on the contact rather than on the student.
			String regGuardEmail = request.getParameter("regGuardEmail");
			String regGuardEmailId = WebUtil.getParam(request, "regGuardEmailId", "0");
			this.persistEmail(request, response, personId, regGuardEmail, regGuardEmailId);
		} catch (final Exception e) {
			logger.error(" - saveContactsEmail() " + e.fillInStackTrace());
			throw new DinaaException(" - saveContactsEmail() " + e.getMessage());
		} finally {
			logger.debug("saveContactsEmail() end...");
		}
	}

	/*
	 * Save application
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void saveApplications(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		logger.debug("saveApplications(" + personId + ") start...");
		try {
			// The application is persisted first because its returned ID is needed by every
			// interview record.
			String applicationId = this.persistApplication(request, response, personId);
			String placementTestEvents = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.PLACEMENT_EVENTS, "");
			// The events are a comma-separated session attribute, and each piece becomes one
			// interview. For example, "12,15" creates interviews for events "12" and "15". An
			// empty attribute splits into one empty string, so exactly one interview is attempted,
			// with an empty EventID.
			String[] events = placementTestEvents.split(",");
			for (String event : events) {
				this.persistApplicationInterview(request, response, personId, event, applicationId);
			}
		} catch (final Exception e) {
			logger.error(" - saveApplications() " + e.fillInStackTrace());
			throw new DinaaException(" - saveApplications() " + e.getMessage());
		}
		// This end message is logged only on success, since there is no finally block here.
		logger.debug("saveApplications() end...");
	}

	@SuppressWarnings("unused")
	private void savePersonContacts(final HttpServletRequest request, final HttpServletResponse response, String personId, String parentId) throws DinaaException {
		try {
			logger.debug("savePersonContacts(" + personId + "," + parentId + ") start...");
			Person person = new Person();
			// Starts from the fixed template from personContactsData. Only ID and ParentID are
			// overwritten; every other attribute is sent as the template has it.
			person.setData(this.personContactsData(), "Person");
			person.setAttribute("ID", parentId);
			person.setAttribute("ParentID", personId);

			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			// Fetches the student's full record so that the contact element can be placed into its
			// PersonContacts node, and the whole student record persisted with it.
			xpc.start("pepi.ws.fetchPerson", "FetchPerson");
			xpc.attrib("id", personId);
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person personContacts= new Person();
			personContacts.setPersonData(output);
			personContacts.setNodeValue("PersonContacts", person.getData().toString());
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistPerson");
			xpc.attrib("data", personContacts.getData().toString());
			output = xpc.run();
			// Only a root type of "failed" counts as an error here. Unlike persistPerson, this
			// method does not require a "Person" root on the fetch.
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
		} catch (Exception e) {
			logger.error(" - persistAddress() " + e.fillInStackTrace());
			throw new DinaaException(" - savePersonContacts() " + e.getMessage());
		}
	}

	/*
	 * Save person information
	 * @param request Request Data
	 * @param response Response Data
	 * @param id Person ID of the person being stored.
	 */
	private String persistPerson(final HttpServletRequest request, final HttpServletResponse response,
			String id, String regFirstNameEn, String regFamiliyNameEn,
			String regFirstNameCn, String regFamiliyNameCn, String regAliasEn,
			String regDOB, String regGender) throws DinaaException {
		// Fetches the current record for the id, overwrites seven fields on its XML, and persists
		// the result. Each of the two calls logs in separately with the internal credentials from
		// TtConfig.
		try{
			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "FetchPerson");
			xpc.attrib("id", id);
			xpc.attrib("alias", "");
			XData output = xpc.run();
			// A fetch that does not return a Person root is treated as an error, and its
			// ResponseDescription text becomes the exception message.
			if (!"Person".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
			Person person= new Person();
			person.setPersonData(output);
			person.setPersonXml(output.getXml());

			// Only these seven values are replaced; every other field of the fetched record is
			// persisted as it came back.
			person.setXmlValue("DOB", regDOB);
			person.setXmlValue("Gender", regGender);
			person.setXmlValue("FirstName", regFirstNameEn);
			person.setXmlValue("Surname", regFamiliyNameEn);
			person.setXmlValue("AltFirstName", regFirstNameCn);
			person.setXmlValue("AltSurname", regFamiliyNameCn);
			person.setXmlValue("PreferredName", regAliasEn);

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistPerson");
			xpc.attrib("data", person.getPersonXml());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}

			// The persist reply carries the ID with an "ID:" prefix, which is stripped off. For
			// example, "ID:4521" returns "4521".
			String ID = output.getText("//id").replace("ID:", "");
			logger.debug("persistPerson() PersonID:"+ID);

			return ID;
		}catch(Exception ex){
			logger.error(ex.getLocalizedMessage());
			throw new DinaaException(" - persistPerson() " + ex.getMessage());
		}
	}

	/*
	 * Save email address
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void persistEmail(final HttpServletRequest request, final HttpServletResponse response,
			String personId, String emailAddress, String emailId) throws DinaaException {
		try {
			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "fetchPersonEmail");
			// Fetching with ID "0" yields a blank email template that is filled from the form. The
			// ID attribute set below decides which email record is written.
			xpc.attrib("id", "0");
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person person= new Person();
			person.setEmailData(output);
			person.setAttribute("Address", emailAddress);
			person.setAttribute("ParentID", personId);
			person.setAttribute("ID", emailId);

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistEmail");
			xpc.attrib("data", person.getData().toString());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
		} catch (Exception e) {
			logger.error(" - persistAddress() " + e.fillInStackTrace());
			throw new DinaaException(" - persistEmail() " + e.getMessage());
		}
	}

	/*
	 * Save Student Address
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void persistAddress(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		try{
			// The address is stored as a single Line1 value, with State blank and a fixed
			// CountryID. The addressId defaults to "0" when absent.
			String regAddress =  request.getParameter("regAddress");
			String regAddressId = WebUtil.getParam(request, "addressId", "0");
			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "fetchPersonAddress");
			xpc.attrib("id", "0");
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person person= new Person();
			person.setAddressData(output);
			person.setAttribute("Line1",regAddress);
			person.setAttribute("State","");
			person.setAttribute("CountryID","202");
			person.setAttribute("ParentID", personId);
			person.setAttribute("ID",regAddressId);

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistAddress");
			xpc.attrib("data", person.getData().toString());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
		}catch(Exception ex){
			logger.error(" - persistAddress() " + ex.fillInStackTrace());
			throw new DinaaException(" - persistAddress() " + ex.getMessage());
		}
	}

	/*
	 * Save phone
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void persistPhone(final HttpServletRequest request, final HttpServletResponse response,
			String personId, String number, String phoneId, PhoneNumber.PhoneType phoneType) throws DinaaException {
		try{
			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "fetchPersonPhone");
			xpc.attrib("id", "0");
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person person= new Person();
			person.setPhoneData(output);
			person.setAttribute("Number",number);
			person.setAttribute("ParentID",personId);
			// The stored type is the string the PhoneType enum constant gives through
			// getPhoneType, so the same method serves both mobile and home numbers.
			person.setAttribute("PhoneType",phoneType.getPhoneType());
			person.setAttribute("ID",phoneId);

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistPhone");
			xpc.attrib("data", person.getData().toString());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
		}catch(Exception ex){
			logger.error(" - persistAddress() " + ex.fillInStackTrace());
			throw new DinaaException(" - persistPhone() " + ex.getMessage());
		}
	}

	/*
	 * Save Student Education
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void persistEducation(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		try{
			// School and class are copied as given, and a missing parameter is passed on as null.
			// Unlike the other record saves, no ID attribute is set, so the fetched template's ID
			// is kept as it is.
			String school = request.getParameter("regCurrentSchool");
			String clazz = request.getParameter("regCurrentClass");

			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "fetchPersonEducationHxItem");
			xpc.attrib("id", "0");
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person person= new Person();
			person.setEducationData(output);
			person.setAttribute("Institution", school);
			person.setAttribute("Class", clazz);
			person.setAttribute("ParentID", personId);

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistEducation");
			xpc.attrib("data", person.getData().toString());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
		}catch(Exception ex){
			logger.error(" - persistAddress() " + ex.fillInStackTrace());
			throw new DinaaException(" - persistEducation() " + ex.getMessage());
		}
	}

	/*
	 * Save Student Application
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private String persistApplication(final HttpServletRequest request, final HttpServletResponse response, String personId) throws DinaaException {
		try{
			// The course comes from a session attribute and defaults to an empty string; the
			// referral source comes from the form.
			String courseId = WebUtil.getAttributes(request,DataBlockUtil.SESSION_VARIABLE.COURSE_ID, "");

			String referalSource = WebUtil.getParam(request, "sourceReferal", "");
			SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
			// Today's date uses the server's default time zone and is fixed at midnight. For
			// example, it gives "2024-05-01T00:00:00" on that day, and the same value serves as
			// both StartDate and ApplicationDate.
			String today =df.format(new Date(System.currentTimeMillis())) + "T00:00:00";

			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "fetchPersonApplication");
			xpc.attrib("id", "0");
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person person= new Person();
			person.setApplicationData(output);
			person.setAttribute("CourseID", courseId);
			// The applicant is set as both the student and the parent of the application record.
			person.setAttribute("StudentID", personId);
			person.setAttribute("ParentID", personId);
			person.setAttribute("StartDate", today);
			person.setAttribute("ApplicationDate", today);
			person.setAttribute("ReferalSource", referalSource);

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistApplication");
			xpc.attrib("data", person.getData().toString());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}

			// The new application's ID is taken from the reply with the "ID:" prefix removed, and
			// saveApplications passes it to each interview.
			String ID = output.getText("//id").replace("ID:", "");

			return ID;
		}catch(Exception ex){
			logger.error(" - persistAddress() " + ex.fillInStackTrace());
			throw new DinaaException(" - persistApplication() " + ex.getMessage());
		}
	}

	/*
	 * Save Student Interview
	 * @param request Request Data
	 * @param response Response Data
	 * @param personId Person ID of the person being stored.
	 */
	private void persistApplicationInterview(final HttpServletRequest request,
			final HttpServletResponse response, String personId, String eventId, String applicationId) throws DinaaException {
		try{
			SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
			// Each interview is dated today at midnight, using the same date format as the
			// application.
			String interviewDate =df.format(new Date(System.currentTimeMillis()));

			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.fetchPerson", "fetchPersonApplicationInterview");
			xpc.attrib("id", "0");
			xpc.attrib("alias", "");
			XData output = xpc.run();
			Person person = new Person();
			person.setApplicationInterviewData(output);
			// Ties the interview to its application, its event and the person; the Editor
			// attribute is a fixed value.
			person.setAttribute("ApplicationID", applicationId);
			person.setAttribute("EventID", eventId);
			person.setAttribute("PersonID", personId);
			person.setAttribute("Editor", "137386");
			person.setAttribute("InterviewDateTime", interviewDate + "T00:00:00");

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistApplicationInterview");
			xpc.attrib("data", person.getData().toString());
			output = xpc.run();
			if ("failed".equals(output.getRootType())) {
				throw new DinaaException(output.getText("//ResponseDescription"));
			}
		}catch(Exception ex){
			logger.error(" - persistAddress() " + ex.fillInStackTrace());
			throw new DinaaException(" - persistApplicationInterview() " + ex.getMessage());
		}
	}

	/*
	 * Whether a record ID is "0" (a new record) or that of one of the person's own records
	 * @param personId Person ID of the owner
	 * @param records Person element listing the records: Addresses, PhoneNumbers or EmailAddresses
	 * @param recordId ID of the record to be saved
	 */
	private boolean isOwnRecord(String personId, String records, String recordId) throws Exception {
		// An ID of "0" passes without any lookup. Otherwise personId must parse as an integer, or
		// NumberFormatException reaches the handler as a failure. The fetched person is then asked
		// whether recordId appears among the records of the named kind.
		if ("0".equals(recordId)) {
			return true;
		}
		FetchPerson person = new FetchPerson();
		person.fetchPerson(Integer.parseInt(personId), "");
		return person.hasRecord(records, recordId);
	}

	/*
	 * Whether a contact ID is "0" (a new contact) or that of a contact (parent) of the person
	 * @param personId Person ID of the person being stored.
	 * @param contactId Person ID of the contact
	 */
	private boolean isOwnContact(String personId, String contactId) throws Exception {
		// An ID of "0" passes as a new contact. Otherwise the contact's parent-child relations are
		// fetched, and the check succeeds only if one of its Child nodes has an @ID equal to
		// personId. For example, a contact with children 10 and 11 passes for person 10 and fails
		// for person 12.
		if ("0".equals(contactId)) {
			return true;
		}
		XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
		Xpc xpc = new Xpc(security);
		xpc.start("pepi.ws.getParentChildRelations", "getParentChildRelations");
		xpc.attrib("parentID", contactId);
		XNodes children = xpc.run().getNodes("//Child");
		while (children.next()) {
			if (personId.equals(children.getText("@ID"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Person Contacts
	 */
	private XData personContactsData(){
		// Returns a complete Person element that serves as the contact entry template.
		// savePersonContacts replaces its ID and ParentID, and the remaining attributes and empty
		// child elements are sent exactly as written.
		return new XData("<Person Editor=\"137386\" Updated=\"2011-11-09T10:58:10.073\" ID=\"141134\" TFN=\"\" ABN=\"\" CorporateID=\"\" PrimaryAddressID=\"0\" PrimaryEmailAddressID=\"0\" PrimaryPhoneNumberID=\"0\" PrimaryContactID=\"0\" WebsiteAddress=\"\" HideVoidTransactions=\"true\" HideAllocatedTransactions=\"true\" Status=\"65536\" Terminated=\"false\" Reported=\"false\" Completed=\"false\" BillingContactID=\"0\" AccMgrID=\"0\" AccCoordID=\"0\" BillingAddressID=\"0\" RegionID=\"3cbbb6f4-c575-4e14-bd9e-ef99e64b4a59\" ParentID=\"141135\" Title=\"Mr\" FirstName=\"A\" MiddleNames=\"\" PreferredName=\"\" Surname=\"Parent\" Gender=\"Male\" DOB=\"0001-01-01T00:00:00\" CountryOfBirth=\"202\" PassportNo=\"\" PassportExpires=\"0001-01-01T00:00:00\" VisaNo=\"\" VisaStart=\"0001-01-01T00:00:00\" VisaEnd=\"0001-01-01T00:00:00\" VisaType=\"\" CompanyName=\"\" StaffTitle=\"\" LetterOfAchievement=\"0001-01-01T00:00:00\" TranscriptPrinted=\"0001-01-01T00:00:00\" PersonCompany=\"\" Deceased=\"false\" DateDeceased=\"0001-01-01T00:00:00\" AllowableMOC=\"\"> <Addresses /> <PhoneNumbers /> <EmailAddresses /> <VisaDetailsPrevEd /> <VisaAppLodgeDate>0001-01-01T00:00:00</VisaAppLodgeDate> <VisaExpiryDate>0001-01-01T00:00:00</VisaExpiryDate> <PassportIssueState /> <VisaRequired>false</VisaRequired> <SOBatchID>0</SOBatchID> <PracticalExperience>false</PracticalExperience> <PersonContacts /> <EmergencyContacts /> <EducationHistory /> <EmploymentHistory /> <ProductionHistory /> <Enquiries /> </Person>");
	}
}
