/*
 * Saves a web enquiry in three steps: find or create the person it comes from, store their phone
 * and email, then record the enquiry against that person. All storage goes through remote search
 * and persist calls, and each call logs in again with the internal credentials. saveEnquiry drives
 * the flow. quickSearch looks up an existing person id by last name and email, savePerson writes
 * the person record and calls savePhone and saveEmail for the contact records, and
 * EnquiryRequestHandler stores the enquiry text. Each method reads its own values from the
 * request, so the methods pass each other only ids.
 */
package norbelio.skypepi.util;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcException;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.data.PersistData;
import norbelio.skypepi.requestHandlers.EnquiryRequestHandler;
import norbelio.skypepi.servlet.PersistServlet;

public class PersistUtil {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(PersistServlet.class);
	/**
	 * Marks a person not yet stored. savePhone and saveEmail return it unchanged without any
	 * remote call, so a new person is first saved with phone and email ids of "0".
	 */
	private static final String NEW_RECORD = "0";
	
	
	public void saveEnquiry(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DinaaException{
		try{
			// Search the user to validate whether a new record to be saved or old record to be updated
			String personId = "";
			personId = quickSearch(request, response);
			// An empty id means either no match was found or the search failed; in both cases a
			// new person is created.
			if(personId.equals("")){
				String newRecordId = "";
				// A new person takes two saves. The first, with id "0", only yields the new id.
				// The second, with that id, stores the phone and email and writes the person again
				// with their ids.
				newRecordId = persistNewPerson(request, response);
				personId = savePerson(newRecordId, request, response);
			}else{
				personId = savePerson(personId, request, response);
			}
			
			
			// When these fields are blank, the enquiry text defaults to empty and the course and
			// stream ids default to "0".
			EnquiryRequestHandler.savePersonEnquiry(request, response, personId, WebUtil.getParam(request, "enquiryText-enquiry", ""),
				WebUtil.getParam(request, "courseId", "0"), WebUtil.getParam(request, "streamId", "0"));
			
		}
		catch (XpcException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
	private String persistNewPerson(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DinaaException {
		return savePerson(NEW_RECORD, request, response);
	}
	
	/** Save the updated person record to database **/
	public String savePerson(String personId, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DinaaException {
		String id = "";
		
		try {
			String firstName = WebUtil.getParam(request, "firstname-enquiry", "");
			String surName = WebUtil.getParam(request, "lastname-enquiry", "");
			String phoneId = "";
			String emailId = "";
			String moc =  WebUtil.getParam(request, "moc", "");
			// The first two characters of moc are dropped, so "ab12" becomes "12". A value shorter
			// than two characters, including the empty default, throws and becomes empty.
			try {
				moc = moc.substring(2);
			}catch(Exception e) {
				moc = "";
			}
			
			
			if(personId.equals(NEW_RECORD)){
				/** No phone number yet ("0"): it is saved once the new person has an id (savePerson with that id) **/
				phoneId = savePhone(personId, request, response);
				/** No email address yet ("0"): it is saved once the new person has an id **/
				emailId = saveEmail(personId, request, response);
			}else{
				// For an existing person, the current primary phone and email ids are the starting
				// point, so blank enquiry fields leave them as they are.
				FetchPerson person = new FetchPerson();
				person.fetchPerson(Integer.parseInt(personId), "");
				phoneId = person.getPrimaryPhoneNumberID();
				emailId = person.getPrimaryEmailAddressID();				
				/** The enquiry's phone number and email address, when given, become the person's primary ones **/
				if(!"".equals(WebUtil.getParam(request, "phone-enquiry", ""))){
					phoneId = savePhone(personId, request, response);
				}
				if(!"".equals(WebUtil.getParam(request, "email-enquiry", ""))){
					emailId = saveEmail(personId, request, response);
				}
			}
			
			PersistData personData = new PersistData();
			String data = personData.getEnquiryPersonData(personId, firstName, surName, emailId,phoneId, moc);
			
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
					TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.persist", "persistPerson");
			xpc.attrib("data", data);
			
			XData output = xpc.run();
			// The service returns the id with a prefix, so "ID:42" becomes "42". An empty result
			// is treated as a failed save.
			id = output.getText("//id").replace("ID:", "");
			if(id.equals("")){
				throw new DinaaException("The person was not saved: " + output.getText("//ResponseDescription"));
			}
		} catch (Exception e) {
			// The DinaaException thrown above is also caught here, so its message reaches the
			// caller wrapped once more as "Error encountered: ...".
			logger.error("Error encountered: " + e, e);
			throw new DinaaException("Error encountered: " + e);
		}
		
		return id;
	}
	
	/** Save phone number record in database */
	public String savePhone(String parentId, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DinaaException {
		String phoneId = "";
		if(!parentId.equals(NEW_RECORD)){
			try {					
				FetchPerson person = new FetchPerson();
				person.fetchPerson(Integer.parseInt(parentId), "");
				// The existing primary phone id goes into the persist data along with the new
				// number, and the id the service returns replaces it.
				phoneId = person.getPrimaryPhoneNumberID();
				
				String phoneNumber = WebUtil.getParam(request, "phone-enquiry", "");
				
				PersistData phoneData = new PersistData();
				String data = phoneData.getEnquiryPhoneData(phoneId, parentId, phoneNumber);
				
				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
						TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.persist", "persistPhone");
				xpc.attrib("data", data);
				XData output = xpc.run();
				phoneId = output.getText("//id").replace("ID:", "");	
			}catch (Exception e) {
				// Failures are only printed. The method then returns the fetched primary id, or an
				// empty id if fetching the person failed, and savePerson carries on with that
				// value.
				e.printStackTrace();
			}
		}else {
			phoneId = NEW_RECORD;
		}
		return phoneId;
	}
	
	
	/** Save the email address record in database **/
	public String saveEmail(String parentId, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DinaaException {
		String emailId = "";
		
		if(!parentId.equals(NEW_RECORD)){
			try {				
				FetchPerson person = new FetchPerson();
				person.fetchPerson(Integer.parseInt(parentId), "");
				emailId = person.getPrimaryEmailAddressID();
				
				String email = WebUtil.getParam(request, "email-enquiry", "");
						
				PersistData emailData = new PersistData();				
				String data = emailData.getEnquiryEmailData(emailId, parentId, email);
				
				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(),
						TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.persist", "persistEmail");
				xpc.attrib("data", data);
				XData output = xpc.run();
				emailId = output.getText("//id").replace("ID:", "");	
			}catch (Exception e) {
				// As with the phone, a failure returns the fetched primary email id, or an empty
				// id if the fetch itself failed.
				e.printStackTrace();
			}
		}else {
			emailId = NEW_RECORD;
		}		
		return emailId;
	}
	
	
	
	/**
	 * Matching uses the last name and email only; the first name plays no part in it.
	 */
	private String quickSearch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, DinaaException {
		
		
		String quickSearchId = "";
		try{
			String name = WebUtil.getParam(request, "lastname-enquiry", "");
			String email = WebUtil.getParam(request, "email-enquiry", "");
			
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.quickSearch", "quickSearch");
			xpc.attrib("email", email);
			xpc.attrib("name", name);
			
			XData output = xpc.run();
			XNodes nodes = output.getNodes("/*/*/Table");
			nodes.first();
			// The last matching record's ID wins
			while (nodes.next()) {
				quickSearchId = nodes.getText("ID");
			}
		}catch (Exception e) {
			// Any failure is printed and yields an empty id, which saveEnquiry treats as no match.
			e.printStackTrace();
		}
		return quickSearchId;

	}
}
