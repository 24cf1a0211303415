package norbelio.skypepi.servlet;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcException;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.data.PersistData;
import norbelio.skypepi.requestHandlers.EnquiryRequestHandler;
import norbelio.skypepi.util.WebUtil;

/**
 * Servlet implementation class PersistServlet
 */
public class PersistServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(PersistServlet.class);
	
	/**
	 * ID assigned to a new record.
	 */
	private static final String NEW_RECORD = "0";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests are handled exactly like POST, so the operation can be sent either as a
		// query string or as a form body.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String op = request.getParameter("op");

			// Set the header cache as no cache.
			response.setHeader("Cache-Control", "max-age=0,no-cache,no-store");

			// Only "saveEnquiry" gets past these checks, so the reflective call below can never
			// reach any other public method of this servlet.
			if (op == null) {
				throw new DinaaException("Parameter method is null.");
			}
			if (!op.equals("saveEnquiry")) {
				throw new DinaaException("Parameter method is unknown.");
			}

			// Invoke the operation named by the "op" parameter (saveEnquiry).
			this.getClass().getMethod(op, HttpServletRequest.class, HttpServletResponse.class).invoke(this, request, response);
		} catch (Exception e) {
			logger.error("Error encountered: " + e.fillInStackTrace());
			// Method.invoke wraps whatever the invoked method throws in an
			// InvocationTargetException, so the cause holds the real message.
			Throwable cause = (e.getCause() != null) ? e.getCause() : e;
			// Failures are reported in the response body as "failed~" plus the message; the HTTP
			// status is not changed.
			response.getWriter().print("failed~" + cause.getMessage());
		}
	}

	// - Save the Enquiry details ----------------------------------------------------
	public void saveEnquiry(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, DinaaException {
		try {

			// Persist person
			String personId = "";
			// An empty result means no match, and also that the search failed, because quickSearch
			// swallows its own exceptions.
			personId = quickSearch(request, response);
			if (personId.equals("")) {
				String newRecordId = "";
				// A new person is saved twice. The first save with NEW_RECORD only yields an ID,
				// because phone and email are skipped for "0". The second save, with the real ID,
				// stores the phone and email against it.
				newRecordId = persistNewPerson(request, response);
				personId = savePerson(newRecordId, request, response);
			} else {
				personId = savePerson(personId, request, response);
			}

			// Persist the enquiry record (data) for that person
			EnquiryRequestHandler.savePersonEnquiry(request, response, personId, WebUtil.getParam(request, "enquiryText", ""),
					WebUtil.getParam(request, "courseId", "0"), WebUtil.getParam(request, "streamId", "0"));

		} catch (XpcException e) {
			e.printStackTrace();
			throw e;
		}
	}

	// - Persist the details of a newly added person ---------------------------------
	private String persistNewPerson(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, DinaaException {
		return savePerson(NEW_RECORD, request, response);
	}

	// - Save the details of a person ------------------------------------------------
	public String savePerson(String personId, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, DinaaException {

		String id = "";

		try {

			String firstName = WebUtil.getParam(request, "firstName", "");
			String surName = WebUtil.getParam(request, "surName", "");

			String phoneId = "";
			String emailId = "";

			// A new record gets "0" for its phone and email IDs and makes no remote calls; they
			// are attached on the follow-up save.
			if (personId.equals(NEW_RECORD)) {
				// Persist phone
				phoneId = savePhone(personId, request, response);
				// Persist email
				emailId = saveEmail(personId, request, response);
			} else {
				// Fetch primary phone
				FetchPerson person = new FetchPerson();
				// A non-numeric ID throws NumberFormatException here; the catch below turns it
				// into a DinaaException.
				person.fetchPerson(Integer.parseInt(personId), "");
				phoneId = person.getPrimaryPhoneNumberID(); // Primary phone
															// number
				emailId = person.getPrimaryEmailAddressID(); // Primary email
				// The enquiry's phone and email, when given, become the person's primary ones
				if (!"".equals(WebUtil.getParam(request, "phoneNumber", ""))) {
					phoneId = savePhone(personId, request, response);
				}
				if (!"".equals(WebUtil.getParam(request, "email", ""))) {
					emailId = saveEmail(personId, request, response);
				}
			}
			PersistData personData = new PersistData();

			// get the enquiry person data
			String data = personData.getEnquiryPersonData(personId, firstName, surName, emailId, phoneId, "");

			// Each remote call logs in again with the internal account, and no session is shared
			// between calls.
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
					TtConfig.getInternalLoginPassword());

			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistPerson");
			xpc.attrib("data", data);
			XData output = xpc.run();
			// The service returns the ID with an "ID:" prefix; an empty result after stripping
			// means nothing was saved.
			id = output.getText("//id").replace("ID:", "");
			if (id.equals("")) {
				throw new DinaaException("The person was not saved: " + output.getText("//ResponseDescription"));
			}

		} catch (Exception e) {
			// Every failure, including the empty-ID check above, is rethrown as a DinaaException
			// whose message embeds the original one.
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		return id;
	}

	// - Save the phone number of the person -----------------------------------------
	public String savePhone(String parentId, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, DinaaException {
		String phoneId = "";
		// With NEW_RECORD this returns "0" and persists nothing. Any failure is only printed, so
		// the caller gets whatever phoneId held at that point.
		if (!parentId.equals(NEW_RECORD)) {
			// if it is not the newly added record- then persist the phone
			// details, updating the person's primary phone record
			try {
				// Fetch phone detail of the person
				FetchPerson person = new FetchPerson();
				person.fetchPerson(Integer.parseInt(parentId), "");
				phoneId = person.getPrimaryPhoneNumberID(); // Primary phone
															// number

				String phoneNumber = WebUtil.getParam(request, "phoneNumber", "");

				// get the enquiry phone data
				PersistData phoneData = new PersistData();
				// The existing primary phone ID is passed in, so the enquiry's number is written
				// onto that record.
				String data = phoneData.getEnquiryPhoneData(phoneId, parentId, phoneNumber);

				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
						TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.persist", "persistPhone");
				xpc.attrib("data", data);

				XData output = xpc.run();
				phoneId = output.getText("//id").replace("ID:", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			phoneId = NEW_RECORD;
		}
		return phoneId;
	}

	// - Save the email address of the person ----------------------------------------
	public String saveEmail(String parentId, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, DinaaException {

		String emailId = "";
		// Same contract as savePhone: "0" for NEW_RECORD, and failures are printed and not thrown.
		if (!parentId.equals(NEW_RECORD)) {

			try {
				// Fetch email detail of the person
				FetchPerson person = new FetchPerson();
				person.fetchPerson(Integer.parseInt(parentId), "");
				emailId = person.getPrimaryEmailAddressID(); // Primary email

				String email = WebUtil.getParam(request, "email", "");

				// get the enquiry email data
				PersistData emailData = new PersistData();
				String data = emailData.getEnquiryEmailData(emailId, parentId, email);

				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
						TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.persist", "persistEmail");
				xpc.attrib("data", data);

				XData output = xpc.run();
				emailId = output.getText("//id").replace("ID:", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// it is the newly added record
			emailId = NEW_RECORD;
		}
		return emailId;
	}

	// - Search if the user already exists -------------------------------------------
	private String quickSearch(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException, DinaaException {

		String quickSearchId = "";

		try {

			// A match is looked up by surname and email only; the first name plays no part.
			String name = WebUtil.getParam(request, "surName", "");
			String email = WebUtil.getParam(request, "email", "");

			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
					TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.quickSearch", "quickSearch");
			xpc.attrib("email", email);
			xpc.attrib("name", name);
			XData output = xpc.run();

			XNodes nodes = output.getNodes("/*/*/Table");
			nodes.first();
			// When several rows match, the ID from the last row visited is kept.
			while (nodes.next()) {
				quickSearchId = nodes.getText("ID");
			}

		} catch (Exception e) {
			// Search errors are swallowed, which makes saveEnquiry treat the person as new.
			e.printStackTrace();
		}
		return quickSearchId;
	}
}
