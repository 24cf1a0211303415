/*
 * Serves a signed-in user's details page. doPost reads the operation parameter and dispatches to a
 * handler that lists, adds, edits, deletes or marks as primary the user's addresses, phone numbers
 * and e-mail addresses, or that saves the user's name, birth date, gender or national ID. Most
 * handlers take the user id from the session, log into the remote Xpc service with the internal
 * account from TtConfig and run one call. They answer with true or false, an empty body, an HTML
 * table fragment or a redirect. Every edit, set-primary and delete handler first passes
 * refuseOthersRecord.
 */
package norbelio.skypepi.servlet;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.Address;
import norbelio.skypepi.bean.EmailAddress;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.bean.Person;
import norbelio.skypepi.bean.PhoneNumber;
import norbelio.skypepi.requestHandlers.PlacementRegistrationRequestHandler;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;

/**
 * No instance fields are declared, and every handler keeps its data in local variables, so
 * concurrent requests on one servlet instance share nothing except the static logger below.
 */
public class MyDetailsServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  /**
   * Shared by all handlers. Most handlers log the exceptions they catch only at debug level, so
   * their failures appear in the log only when debug logging is enabled for this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(MyDetailsServlet.class);

	public MyDetailsServlet() {
		super();
	}   	

  /**
   * Delegates to doPost, so every operation behaves the same whether its parameters arrive in a
   * query string or in a form body.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  	doPost(request, response);
  }

  /**
   * Single entry point. The operation parameter selects at most one handler through the if-else
   * chain. An operation name that matches no branch writes nothing, so the client receives an
   * empty reply with the container's default status.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			logger.debug("doPost() start...");
			
			// Set before the first getParameter call, because the container decodes request
			// parameters with the encoding in force when they are first read. Once that has
			// happened, later setCharacterEncoding calls no longer change how those parameters
			// decode.
			request.setCharacterEncoding("utf-8");
			// The raw parameter passes through XData.xmlFmt before it is compared, so each branch
			// name below must match the value exactly as xmlFmt returns it.
			String op = XData.xmlFmt( request.getParameter( "operation") );
			if(op.equals("saveNewAddress")){
				request.setCharacterEncoding("utf-8");
			  saveNewAddress(request, response);
			} else if(op.equals("saveEditAddress")){
				request.setCharacterEncoding("utf-8");
			  saveEditAddress(request, response);
			} else if(op.equals("getUserAddresses")){
        getUserAddresses(request, response);
      } else if(op.equals("setAddressAsPrimary")){
        setAddressAsPrimary(request, response);
      } else if(op.equals("deleteAddress")){
        deleteAddress(request, response);
      } else if(op.equals("saveNewPhoneNumber")){
        saveNewPhoneNumber(request, response);
      } else if(op.equals("saveEditPhoneNumber")){
        saveEditPhoneNumber(request, response);
      } else if(op.equals("getUserPhoneNumbers")){
        getUserPhoneNumbers(request, response);
      } else if(op.equals("setPhoneNumberAsPrimary")){
        setPhoneNumberAsPrimary(request, response);
      } else if(op.equals("deletePhoneNumber")){
        deletePhoneNumber(request, response);
      } else if(op.equals("saveNewEmailAddress")){
        saveNewEmailAddress(request, response);
      } else if(op.equals("saveEditEmailAddress")){
        saveEditEmailAddress(request, response);
      } else if(op.equals("getUserEmailAddresses")){
        getUserEmailAddresses(request, response);
      } else if(op.equals("setEmailAddressAsPrimary")){
        setEmailAddressAsPrimary(request, response);
      } else if(op.equals("deleteEmailAddress")){
        deleteEmailAddress(request, response);
      } else if(op.equals("saveDetails")){
      	saveDetails(request, response);
      } else if(op.equals("registerPlacement")){
      	request.setCharacterEncoding("utf-16");
        PlacementRegistrationRequestHandler handler = new PlacementRegistrationRequestHandler();
        handler.handler(request, response);
      } else if(op.equals("saveNationalId")){
      	saveNationalId(request, response);
      }
		} catch (Exception e) {
			logger.error("doPost() " + e.fillInStackTrace());  					
		}  finally{
			logger.debug("doPost() end...");
		}
	}   	
	
	
	/**
	 * Reads the English and Chinese name fields, the birth date parts and the gender from the
	 * form, fetches the signed-in person's record, writes the new values into its XML and persists
	 * that XML. It then fetches the person again by the id the persist call returns and stores
	 * that result in the session. The inner try catches a failure in any of these steps, so the
	 * redirect at the end still runs. The outer try catches only a failing redirect.
	 */
	private void saveDetails(HttpServletRequest request, HttpServletResponse response){
		logger.debug(" - saveDetails() start...");
		try {
			String navpointId = WebUtil.getParam(request, "navpointId", "");
			// A failing session lookup falls back to 0, the same value passed as the default, so a
			// missing sign-on id makes the fetch below ask for person 0.
			int id = 0;
			try {
				id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				id = 0;
			}
			try {
				WebUtil.getParam(request, "nameEnglishField", "");
			  String nameChineseField = WebUtil.getParam(request, "nameChineseField", "");
				XData.xmlFmt( request.getParameter("nameChineseField") ); 
			  
			  String firstName = WebUtil.getParam(request, "firstnameEnglishField", "");
				String middleName = WebUtil.getParam(request, "middlenameEnglishField", "");
				String lastName = WebUtil.getParam(request, "surnameEnglishField", "");
				
				// The alternate surname is read from the middlenameChineseField parameter. These
				// two values are what the persisted XML receives as AltFirstName and AltSurname.
				String firstNameCn = WebUtil.getParam(request, "firstnameChineseField", "");
				String lastNameCn = WebUtil.getParam(request, "middlenameChineseField", "");
				
				String dobMonth = WebUtil.getParam(request, "dobMonth", "");
				String dobDay = WebUtil.getParam(request, "dobDay", "");
				String dobYear = WebUtil.getParam(request, "dobYear", "");
				// Builds the birth date by plain concatenation, with no padding and no validation.
				// Year 1990, month 4 and day 7 give 1990-4-7T00:00:00, and three empty fields give
				// --T00:00:00.
				String dOB = dobYear + "-" + dobMonth + "-" + dobDay + "T" + "00:00:00";
				
				String gender = WebUtil.getParam(request, "gender", "");
				
				// Logs in with the internal account from TtConfig rather than with anything from
				// the user's session, then asks the fetchPerson operation for the signed-in id
				// with an empty alias.
				XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(security);
				xpc.start("pepi.ws.fetchPerson", "FetchPerson");
				xpc.attrib("id", id);
				xpc.attrib("alias", "");
				XData output = xpc.run();
				
				// The Person is seeded with both the fetched data and its XML text. The
				// setXmlValue calls below edit that XML, and getPersonXml is what is sent to the
				// persist call, so these edits are the changes that get saved.
				Person person = new Person();
				person.setPersonData(output);
				person.setPersonXml(output.getXml());
				
				person.setXmlValue("DOB", dOB);
				person.setXmlValue("Gender", gender);
				person.setXmlValue("FirstName", firstName);
				person.setXmlValue("Surname", lastName);
				person.setXmlValue("MiddleNames", middleName);
				person.setXmlValue("AltFirstName", firstNameCn);
				person.setXmlValue("AltSurname", lastNameCn);
				
				// The same values are also set as attributes, with one difference: here
				// AltFirstName and AltSurname both take the single combined Chinese name field,
				// while the XML above takes the separate first-name and surname fields.
				person.setAttribute("DOB", dOB);
				person.setAttribute("Gender", gender);
				person.setAttribute("FirstName", firstName);
				person.setAttribute("Surname", lastName);
				person.setAttribute("MiddleNames", middleName);
				person.setAttribute("AltFirstName", nameChineseField);
				person.setAttribute("AltSurname", nameChineseField);
				
				String personText = person.getData().toString();
				personText = new String(personText.getBytes(), "utf-8");
				// A second login supplies the security context for the persist call, and the Xpc
				// object used for the fetch is replaced by a new one.
				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
				xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.persist", "persistPerson");
				xpc.attrib("data", person.getPersonXml());
				output = xpc.run();
				
				// The persist reply carries the record id as text with an ID: prefix, so a reply
				// of ID:482 yields 482. parseInt on the next lines throws for an empty or
				// non-numeric result, which skips the session update but still reaches the
				// redirect.
				String ID = output.getText("//id").replace("ID:", "");
				
				FetchPerson fetchPerson = new FetchPerson();
				fetchPerson.fetchPerson(Integer.parseInt(ID), "");
				// The session copy is replaced with a fresh fetch, so later pages show the values
				// as they were stored after the save rather than as they were typed.
				WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.PERSON, fetchPerson);
			} catch (Exception e) {
				logger.debug(e.getMessage());
			}
		  // Runs whether or not the save succeeded. The user is sent on through WebUtil.localUrl
		  // with the navpointId and the home path, and no error message is passed along when the
		  // save failed.
		  response.sendRedirect(WebUtil.localUrl(navpointId, "/ttsvr/home"));
		} catch (Exception e) {
			logger.error(" - saveDetails() " + e.fillInStackTrace());  					
		} finally {
			logger.debug(" - saveDetails() end...");
		}
	}
	
	/**
	 * Follows the same fetch, edit, persist, refetch and redirect sequence as saveDetails, but
	 * through the student operations. The record is loaded with fetchStudent into the Person's
	 * student data, only its NationalID element is changed, and persistStudent saves it. The
	 * refreshed FetchPerson then replaces the person copy held in the session.
	 */
	private void saveNationalId(HttpServletRequest request, HttpServletResponse response){
		logger.debug("saveNationalId() start...");
		try {
			String navpointId = WebUtil.getParam(request, "navpointId", "");
			int id = 0;
			try {
				id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				id = 0;
			}
			try {
				String nationalId = WebUtil.getParam(request, "nationalId", "");
				
				XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
				Xpc xpc = new Xpc(security);
				// fetchStudent is paired with setStudentData here, in place of the FetchPerson
				// operation and setPersonData used in saveDetails, so the XML edited below is the
				// student form of the record.
				xpc.start("pepi.ws.fetchPerson", "fetchStudent");
				xpc.attrib("id", id);
				xpc.attrib("alias", "");
				XData output = xpc.run();
				
				Person person = new Person();
				person.setStudentData(output);
				person.setPersonXml(output.getXml());
				
				// Only this element is rewritten. Every other element in the XML keeps the value
				// it had when fetched just above.
				person.setXmlValue("NationalID", nationalId);
				
				String personText = person.getData().toString();
				personText = new String(personText.getBytes(), "utf-8");
				XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
				xpc = new Xpc(xpcSecurity);
				xpc.start("pepi.ws.persist", "persistStudent");
				xpc.attrib("data", person.getPersonXml());
				output = xpc.run();
				
				// As in saveDetails, the ID: prefix is stripped. A non-numeric result makes
				// parseInt throw, and that skips only the session refresh, not the redirect.
				String ID = output.getText("//id").replace("ID:", "");
				
				FetchPerson fetchPerson = new FetchPerson();
				fetchPerson.fetchPerson(Integer.parseInt(ID), "");
				WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.PERSON, fetchPerson);
			} catch (Exception e) {
				logger.debug(e.getMessage());
			}
		  response.sendRedirect(WebUtil.localUrl(navpointId, "/ttsvr/home"));
		} catch (Exception e) {
			logger.error("saveNationalId() " + e.fillInStackTrace());  					
		} finally {
			logger.debug("saveNationalId() end...");
		}
	}
	
	/**
	 * Creates a new address for the signed-in user. The Address carries the sign-on id as its
	 * parent, the form fields and the current time, but no ID of its own, which is what separates
	 * this call from saveEditAddress. The client receives true when the persist reply holds a
	 * non-empty id and false otherwise. On an exception, the error is logged and nothing is
	 * written.
	 */
	private void saveNewAddress(HttpServletRequest request, HttpServletResponse response){
		try {
			int parentId = 0;
			try {
				// The sign-on id becomes the parent of the new record. If the session lookup
				// throws, the parent falls back to 0.
				parentId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				parentId = 0;
			}
			String line1 = WebUtil.getParam(request, "line1", "");
			String line2 = WebUtil.getParam(request, "line2", "");
			String postCode = WebUtil.getParam(request, "postCode", "");
			String country = WebUtil.getParam(request, "country", "");
			String addressType = WebUtil.getParam(request, "addressType", "");
			
			Address address = new Address();
			address.setParentID(String.valueOf(parentId));
			address.setLine1(line1);
			address.setLine2(line2);
			address.setPostCode(postCode);
			// Updated is stamped on the server in DateUtil's web-service date format and is never
			// taken from the client.
			address.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
			address.setCountryID(country);
			address.setAddressType(addressType);
			
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistAddress");
      xpc.attrib("data", address.generateAddressDataPersist());
      XData output = xpc.run();
      // The reply's id text loses its ID: prefix, so ID:57 becomes 57, which counts as success. A
      // reply whose id text is empty yields false.
      String addressID = output.getText("//id").replace("ID:", "");
      
      boolean success = true;
      if(addressID == null || addressID.equals("")){
        success = false;
      }
      
      // println writes the boolean as the text true or false followed by a line separator, and
      // that is the whole response body the caller reads.
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(success);  
      out.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}
	
	/**
	 * Overwrites one of the user's addresses; the record id arrives in the addressId parameter.
	 * refuseOthersRecord must accept that id before any other field is read. Then an Address with
	 * that id, the sign-on id as parent and the edited fields is persisted. Only line1, post code,
	 * country and type are taken, matching the inputs the edit row in getUserAddresses renders, so
	 * line2 is not set. The reply is true or false, as in saveNewAddress.
	 */
	private void saveEditAddress(HttpServletRequest request, HttpServletResponse response){
		try {
			int parentId = 0;
			try {
				parentId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				parentId = 0;
			}
			String addressId = WebUtil.getParam(request, "addressId", "");
			// When the id is not one of the user's addresses, the helper has already written its
			// answer and closed the output. Returning here stops a second body from being written.
			if(refuseOthersRecord(request, response, "Addresses", addressId)){
				return;
			}
			String line1 = WebUtil.getParam(request, "line1", "");
			String postCode = WebUtil.getParam(request, "postCode", "");
			String country = WebUtil.getParam(request, "country", "");
			String addressType = WebUtil.getParam(request, "addressType", "");
			
			Address address = new Address();
			address.setID(addressId);
			address.setParentID(String.valueOf(parentId));
			address.setLine1(line1);
			address.setPostCode(postCode);
			address.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
			address.setCountryID(country);
			address.setAddressType(addressType);
			
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistAddress");
      xpc.attrib("data", address.generateAddressDataPersist());
      XData output = xpc.run();
      String addressID = output.getText("//id").replace("ID:", "");
      
      boolean success = true;
      if(addressID == null || addressID.equals("")){
        success = false;
      }
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(success);  
      out.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}
	
	/**
	 * Renders the user's addresses as an HTML table fragment. For each address it writes a visible
	 * row (address text, a primary radio, and Edit and Delete links) and then a hidden edit row
	 * (inputs, a country select and a Save link). The country list is fetched once and reused for
	 * every row. With no addresses, a pair of placeholder rows is written instead, and no count
	 * input is added.
	 */
	private void getUserAddresses(HttpServletRequest request, HttpServletResponse response){
		try {
      String languageCode = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
      
      String options = "";
      // Country loading has its own try block. If the lookup fails, the stack trace is printed and
      // options stays empty, so the table still renders, only with empty country selects.
      try {  
        XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
                            
        Xpc xpc = new Xpc(security);
        xpc.start("pepi.ws.lookUpList", "getCountryList");
        XData data = xpc.run();
        
        XNodes countryNode = data.getNodes("//Country");
        StringBuffer countryOptions = new StringBuffer();
        // The first option has an empty value. An address whose country id is empty therefore ends
        // up with this placeholder selected by the replace further down.
        countryOptions.append("<option value=\""+""+"\">Select Country</option>");
        countryNode.first();
        // Each Country node the iteration visits adds one option, with the node's ID as the value
        // and its Name as the label.
        while (countryNode.next()){
          countryOptions.append("<option value=\"").append(countryNode.getText("ID")).append("\">");
          countryOptions.append(countryNode.getText("Name")).append("</option>");
        }
        options = countryOptions.toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
			
			int userId = 0;
			try {
				userId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				userId = 0;
			}
			
			// The person and the address list come from a fresh fetch on every call, so the list
			// reflects changes made just before by the other operations.
			FetchPerson fetchPerson = new FetchPerson();
			fetchPerson.fetchPerson(userId, "");
			String primaryAddressID = fetchPerson.getPrimaryAddressID();
			Vector<Address> addresses = fetchPerson.getAddresses();
			
			StringBuffer userAddresses = new StringBuffer();
			userAddresses.append("<table class=\"table-list table-list-content\" cellpadding=\"0\" cellspacing=\"0\">\n");
			userAddresses.append("\t<tr class=\"list-header\">\n");	          
			userAddresses.append("\t\t<td class=\"table-header color-regular column-text lbl-address\">Address</td>\n");	          
			userAddresses.append("\t\t<td width=\"60px\" class=\"table-header color-regular column-date lbl-primary\">Primary</td>\n");	          
			userAddresses.append("\t\t<td width=\"110px\" class=\"table-header color-regular column-text lbl-action\" align=\"center\">Action</td>\n");
			userAddresses.append("\t</tr>\n");
			
			if(addresses.size() > 0){
				String id = "";
				String editor = "";
				String countryID = "";
				String line1 = "";
				String postCode = "";
				String completeAddress = "";
				String isPrimaryChecked = "";
				String classTag = "";
				String cid = "";
				String countryOption = "";
			  // addressesCnt numbers the rows from 1 and ties each visible row to its hidden edit
			  // row. The Edit link passes the count, the edit row's id is addressEditContainer
			  // plus the count, and the final value is written to the hidden totalAddressesCnt
			  // input.
			  int addressesCnt = 0;
			  for(int i = 0; i < addresses.size(); i++){
			  	Address address = addresses.get(i);
			  	id = address.getID();
			  	editor = address.getEditor();
			  	countryID = address.getCountryID();
			  	line1 = address.getLine1();
			  	postCode = address.getPostCode();
			  	// The displayed text joins line1 and the post code with a single space; line2 is
			  	// not shown. For line1 12 Main St and post code 4000, the cell reads 12 Main St
			  	// 4000.
			  	completeAddress = line1 + " " + postCode;
			  	
			  	isPrimaryChecked = "";
			  	// The radio is pre-checked only for the address whose id equals the person's
			  	// primary address id. All the radios share one name, so the browser keeps at most
			  	// one of them checked.
			  	if(id.equals(primaryAddressID)){
			  		isPrimaryChecked = "CHECKED=\"CHECKED\"";
			  	}
			  	addressesCnt++;
          // Row striping comes from the 1-based count: the first address gets list-odd-item, the
          // second gets list-even-item, and so on. Each hidden edit row reuses the class of its
          // visible row.
          classTag = ((addressesCnt%2) == 0) ? "list-even-item" : "list-odd-item"; 
          
				  userAddresses.append("<tr class=\"").append(classTag).append("\">\n");										
					userAddresses.append("\t<td class=\"table-data color-regular column-text\">").append(XData.htmlString(completeAddress)).append("</td>\n");										
					userAddresses.append("\t<td class=\"table-data color-regular column-date\">\n");										
					userAddresses.append("\t\t<input id=\"isPrimaryRadioButtonAddress").append(id).append("\" name=\"isPrimaryRadioButtonAddress\" value=\"").append(id).append("\" type=\"radio\" class=\"v-align-middle\" ").append(isPrimaryChecked).append(" onclick=\"MyDetails.setAddressAsPrimary();\"/>\n");								
					userAddresses.append("\t</td>\n");										
					userAddresses.append("\t<td class=\"table-data color-regular column-text\" align=\"center\">\n");										
					userAddresses.append("\t\t<img src=\"/ttsvr/skypepi/images/arrow-course-details.png\" class=\"v-align-middle\">\n");										
					userAddresses.append("\t\t<span class=\"regular-link-underline-light-blue\"><a href=\"javascript:MyDetails.editAddress('").append(addressesCnt).append("');\"><span class=\"body-text lbl-edit\">Edit</span></a></span>\n");
					// Delete is rendered only when the user has more than one address, so a user
					// with a single address sees no Delete link. The link passes the address id
					// and its editor value, which deleteAddress reads as id and editorID.
					if(addresses.size() > 1){
						userAddresses.append("\t\t&nbsp;&nbsp;\n");
            userAddresses.append("\t\t<img src=\"/ttsvr/skypepi/images/arrow-course-details.png\" class=\"v-align-middle\">\n");
            userAddresses.append("\t\t<span class=\"regular-link-underline-light-blue\"><a href=\"javascript:MyDetails.deleteAddress('").append(id).append("','").append(editor).append("');\"><span class=\"body-text lbl-delete\">Delete</span></a></span>\n");
					}
					userAddresses.append("\t</td>\n");										
					userAddresses.append("</tr>\n");										
					
          // The edit row starts hidden. Its id ends in the same count that the Edit link passes,
          // which ties the link to this row.
          userAddresses.append("<tr class=\"").append(classTag).append("\" id=\"addressEditContainer").append(addressesCnt).append("\" style=\"display: none;\">\n");                    
          userAddresses.append("\t<td colspan=\"5\">\n");                           
          userAddresses.append("\t\t<table>\n");                                                           
          userAddresses.append("\t\t\t<tr>\n");                                                                   
          userAddresses.append("\t\t\t\t<td class=\"table-data color-regular column-text lbl-address\">Address:</td>\n");             
          userAddresses.append("\t\t\t\t<td>\n");                                                                   
          userAddresses.append("\t\t\t\t\t<div class=\"form-input-medium-container\">\n");                       
          // The edit inputs are named by record id rather than by count, so address 57 gets
          // line157 and postCode57. The Save link passes the same id.
          userAddresses.append("\t\t\t\t\t\t<input id=\"line1").append(id).append("\" name=\"line1").append(id).append("\" class=\"form-input-medium\" type=\"text\" autocomplete=\"off\" value=\"").append(XData.htmlString(line1)).append("\"/>\n");                     
          userAddresses.append("\t\t\t\t\t</div>\n");                                                            
          userAddresses.append("\t\t\t\t</td>\n");
          userAddresses.append("\t\t              <td>\n");                                                                   
          userAddresses.append("\t\t\t\t\t\t<table width=\"\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");                                        
          userAddresses.append("\t\t                    <tr>");                                                               
          userAddresses.append("\t\t                      <td width=\"6\" class=\"button_l\" style=\"padding: 0px !important\">&nbsp;</td>");                                                               
          userAddresses.append("\t\t                      <td width=\"100\" class=\"button_m\" style=\"padding: 0px !important\"><a href=\"javascript:MyDetails.saveEditAddress('").append(id).append("');\" id=\"btnNext\"  class=\"lbl-save\" name=\"btnNext\">Save</a></td>");                 
          userAddresses.append("\t\t                      <td width=\"17\" class=\"button_r\" style=\"padding: 0px !important\">&nbsp;</td>");                                                               
          userAddresses.append("\t\t                    </tr>");                                                              
          userAddresses.append("\t\t                  </table>");
          userAddresses.append("\t\t              </td>");
          userAddresses.append("\t\t\t</tr>\n");                                                              
          userAddresses.append("\t\t\t<tr>\n");                                                                   
          userAddresses.append("\t\t\t\t<td class=\"table-data color-regular column-text lbl-country\">Country:</td>\n");                  
          userAddresses.append("\t\t\t\t<td colspan=\"2\">\n");                                                     
          userAddresses.append("\t\t\t\t\t<div>\n");                                                            
          // Mark the address's country as selected in the shared country option list
          cid = "value=\""+countryID+"\"";
          countryOption = options.replace(cid, cid+" selected=\"selected\"");
          userAddresses.append("\t<select id=\"country").append(id).append("\"  class=\"form-dropdown\" style=\"width: 280px\">");
          userAddresses.append(countryOption);
          userAddresses.append("</select>");                                                            
          userAddresses.append("\t\t\t\t\t</div>\n");
          userAddresses.append("\t\t\t\t</td>\n");
          userAddresses.append("\t\t\t</tr>\n");
          userAddresses.append("\t\t\t<tr>\n");
          userAddresses.append("\t\t\t\t<td class=\"table-data color-regular column-text lbl-postal\">Zip/Postal Code:</td>\n");
          userAddresses.append("\t\t\t\t<td colspan=\"2\">\n");
          userAddresses.append("\t\t\t\t\t<div class=\"form-input-small-container\">\n");
          userAddresses.append("\t\t\t\t\t\t<input id=\"postCode").append(id).append("\" name=\"postCode").append(id).append("\" class=\"form-input-small\" type=\"text\" autocomplete=\"off\" value=\"").append(XData.htmlString(postCode)).append("\"/>\n");
          userAddresses.append("\t\t\t\t\t</div>\n");
          userAddresses.append("\t\t\t\t</td>\n");
          userAddresses.append("\t\t\t</tr>\n");
          userAddresses.append("\t\t</table>\n");
          userAddresses.append("\t</td>\n");
          userAddresses.append("</tr>\n");
			  }
			  // Written only when at least one address exists. It carries the number of row pairs
			  // written above.
			  userAddresses.append("<input id=\"totalAddressesCnt\" name=\"totalAddressesCnt\" type=\"hidden\" value=\"").append(addressesCnt).append("\" />\n");
			}
			else{
				// With no addresses, two placeholder rows keep the odd and even striping. No edit
				// rows and no count input are written.
				userAddresses.append("\t<tr class=\"list-odd-item\">\n");
				userAddresses.append("\t\t<td colspan=\"5\" class=\"table-header color-regular column-text\">No Data to display</td>\n");
				userAddresses.append("\t</tr>\n");
				userAddresses.append("\t<tr class=\"list-even-item\">\n");
        userAddresses.append("\t\t<td colspan=\"5\" class=\"table-header color-regular column-text\"></td>\n");
        userAddresses.append("\t</tr>\n");				
			}
			userAddresses.append("</table>\n");
			
      ServletOutputStream out = response.getOutputStream();
      response.setHeader("Content-Type", "text/xml; charset=UTF-8");
      response.setContentType("text/html");
      out.println(userAddresses.toString());  
      out.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}	
	} 
	
	/**
	 * Makes one of the user's addresses primary by writing the whole person record back. After the
	 * ownership check, it fetches the person and builds a new Person whose fields all come from
	 * that fetch except three: Updated (now), ID (the sign-on id) and PrimaryAddressID (the
	 * requested id). generatePersonDataPersist produces the data sent to persistPerson. The reply
	 * is an empty body, and a failure also leaves the body empty.
	 */
	private void setAddressAsPrimary(HttpServletRequest request, HttpServletResponse response){
		try {
			int userId = 0;
			try {
				userId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				userId = 0;
			}
			String addressID = WebUtil.getParam(request, "id", "");
			if(refuseOthersRecord(request, response, "Addresses", addressID)){
				return;
			}
			
			// This is a second fetch of the same person, since refuseOthersRecord makes its own.
			// The ownership check and the copied values therefore come from separate reads.
			FetchPerson fetchPerson = new FetchPerson();
			fetchPerson.fetchPerson(userId, "");
			Person person = new Person();
			person.setEditor(fetchPerson.getEditor());
			person.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
			person.setID(String.valueOf(userId));
			person.setTFN(fetchPerson.getTFN());
			person.setABN(fetchPerson.getABN());
			person.setCorporateID(fetchPerson.getCorporateID());
			// The only value taken from the client: an id that refuseOthersRecord has just
			// confirmed as one of this person's addresses.
			person.setPrimaryAddressID(addressID);
			person.setPrimaryEmailAddressID(fetchPerson.getPrimaryEmailAddressID());
			person.setPrimaryPhoneNumberID(fetchPerson.getPrimaryPhoneNumberID());
			person.setPrimaryContactID(fetchPerson.getPrimaryContactID());
			person.setWebsiteAddress(fetchPerson.getWebsiteAddress());
			person.setHideVoidTransactions(fetchPerson.isHideVoidTransactions());
			person.setHideAllocatedTransactions(fetchPerson.isHideAllocatedTransactions());
			person.setStatus(fetchPerson.getStatus());
			person.setTerminated(fetchPerson.isTerminated());
			person.setReported(fetchPerson.isReported());
			person.setCompleted(fetchPerson.isCompleted());
			person.setBillingContactID(fetchPerson.getBillingContactID());
			person.setAccMgrID(fetchPerson.getAccMgrID());
			person.setAccCoordID(fetchPerson.getAccCoordID());
			person.setBillingAddressID(fetchPerson.getBillingAddressID());
			person.setRegionID(fetchPerson.getRegionID());
			person.setParentID(fetchPerson.getParentID());
			
			person.setTitle(fetchPerson.getTitle());
			person.setFirstName(fetchPerson.getFirstName());
			person.setMiddleNames(fetchPerson.getMiddleNames());
			person.setPreferredName(fetchPerson.getPreferredName());
			person.setSurname(fetchPerson.getSurname());
			person.setGender(fetchPerson.getGender());
			person.setDOB(fetchPerson.getDOB());
			person.setCountryOfBirth(fetchPerson.getCountryOfBirth());
			person.setPassportNo(fetchPerson.getPassportNo());
			person.setPassportExpires(fetchPerson.getPassportExpires());
			person.setVisaNo(fetchPerson.getVisaNo());
			person.setVisaStart(fetchPerson.getVisaStart());
			person.setVisaEnd(fetchPerson.getVisaEnd());
			person.setVisaType(fetchPerson.getVisaType());
			person.setCompanyName(fetchPerson.getCompanyName());
			person.setStaffTitle(fetchPerson.getStaffTitle());
			person.setLetterOfAchievement(fetchPerson.getLetterOfAchievement());
			person.setTranscriptPrinted(fetchPerson.getTranscriptPrinted());
			person.setPersonCompany(fetchPerson.getPersonCompany());
			person.setDeceased(fetchPerson.getDeceased());
			person.setDateDeceased(fetchPerson.getDateDeceased());
			person.setAllowableMOC(fetchPerson.getAllowableMOC());
			
			// The persist reply is not read, and the empty body below is written whether or not
			// the change was stored.
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistPerson");
      xpc.attrib("data", person.generatePersonDataPersist());
      xpc.run();
	    
      // Opening and closing the output without writing anything sends an empty reply.
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}	
	}
	
  /**
   * Deletes one address through the deleteAddress operation once the ownership check passes. The
   * editorID is taken from the request as sent; the list rows pass the address's own editor value.
   * It is forwarded unchanged, and the reply is an empty body whatever the delete call returns.
   */
  private void deleteAddress(HttpServletRequest request, HttpServletResponse response){
    try {
      String id = WebUtil.getParam(request, "id", "");
      String editorID = WebUtil.getParam(request, "editorID", "");
      if(refuseOthersRecord(request, response, "Addresses", id)){
        return;
      }
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.delete", "deleteAddress");
      xpc.attrib("id", id);
      xpc.attrib("editorID", editorID);
      xpc.run();
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    } 
  }
	
	
  /**
   * Mirrors saveNewAddress for phone numbers. A PhoneNumber is persisted with the sign-on id as
   * parent, the current time, the number and the phone type, but with no ID. The reply is true
   * when the returned id is non-empty.
   */
  private void saveNewPhoneNumber(HttpServletRequest request, HttpServletResponse response){
    try {
      int parentId = 0;
      try {
        parentId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        parentId = 0;
      }
      String number = WebUtil.getParam(request, "number", "");
      // The type is stored as sent. The edit select in getUserPhoneNumbers offers only Home,
      // Office and Mobile, but nothing here checks the value against those three.
      String phoneType = WebUtil.getParam(request, "phoneType", "");
      
      PhoneNumber phoneNumber = new PhoneNumber();
      phoneNumber.setParentID(String.valueOf(parentId));
      phoneNumber.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
      phoneNumber.setNumber(number);
      phoneNumber.setPhoneType(phoneType);
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistPhone");
      xpc.attrib("data", phoneNumber.generatePhoneNumberDataPersist()); 
      XData output = xpc.run();
      // A reply of ID:91 becomes 91 and counts as success. An empty id text gives false.
      String phoneId = output.getText("//id").replace("ID:", "");
      
      boolean success = true;
      if(phoneId == null || phoneId.equals("")){
        success = false;
      }
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(success);  
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    }
  }
	
  
  
  /**
   * Overwrites one of the user's phone numbers. Unlike saveEditAddress, the record id arrives in
   * the id parameter. After refuseOthersRecord accepts it, the form's number and type are
   * persisted with that id, the sign-on id as parent and a fresh timestamp. The reply is true or
   * false.
   */
  private void saveEditPhoneNumber(HttpServletRequest request, HttpServletResponse response){
    try {
      int parentId = 0;
      try {
        parentId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        parentId = 0;
      }
      String phoneNumberID = WebUtil.getParam(request, "id", "");
      if(refuseOthersRecord(request, response, "PhoneNumbers", phoneNumberID)){
        return;
      }
      String number = WebUtil.getParam(request, "number", "");
      String phoneType = WebUtil.getParam(request, "phoneType", "");
      
      PhoneNumber phoneNumber = new PhoneNumber();
      phoneNumber.setID(phoneNumberID);
      phoneNumber.setParentID(String.valueOf(parentId));
      phoneNumber.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
      phoneNumber.setNumber(number);
      phoneNumber.setPhoneType(phoneType);
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistPhone");
      xpc.attrib("data", phoneNumber.generatePhoneNumberDataPersist()); 
      XData output = xpc.run();
      String phoneId = output.getText("//id").replace("ID:", "");
      
      boolean success = true;
      if(phoneId == null || phoneId.equals("")){
        success = false;
      }
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(success);  
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    }
  }
  
	/**
	 * Renders the user's phone numbers as an HTML table fragment, built like getUserAddresses.
	 * Each number gets a visible row (number, type, a primary radio, and Edit and Delete links)
	 * followed by a hidden edit row (a number input, a type select and a Save link). No lookup
	 * call is needed beyond the person fetch, because the type choices are fixed in the markup.
	 */
	private void getUserPhoneNumbers(HttpServletRequest request, HttpServletResponse response){
		try {
			String languageCode = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
			
			int userId = 0;
			try {
        userId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        userId = 0;
      }
			
			FetchPerson fetchPerson = new FetchPerson();
      fetchPerson.fetchPerson(userId, "");
      String primaryPhoneNumberID = fetchPerson.getPrimaryPhoneNumberID();
      Vector<PhoneNumber> phoneNumbers = fetchPerson.getPhoneNumbers();
      
      StringBuffer userPhoneNumbers = new StringBuffer();
			userPhoneNumbers.append("<table class=\"table-list table-list-content\" cellpadding=\"0\" cellspacing=\"0\">\n");
			userPhoneNumbers.append("\t<tr class=\"list-header\">\n");	          
			userPhoneNumbers.append("\t\t<td width=\"300px\" class=\"table-header color-regular column-text\">Number</td>\n");	          
			userPhoneNumbers.append("\t\t<td class=\"table-header color-regular column-text\">Phone Type</td>\n");	          
			userPhoneNumbers.append("\t\t<td width=\"60px\" class=\"table-header color-regular column-date lbl-primary\">Primary</td>\n");	          
			userPhoneNumbers.append("\t\t<td width=\"110px\" class=\"table-header color-regular column-text lbl-action\" align=\"center\">Action</td>\n");
			userPhoneNumbers.append("\t</tr>\n");
			
			if(phoneNumbers.size() > 0){
				String id = "";
        String editor = "";
        String number = "";
        String phoneType = "";
        String isPrimaryChecked = "";
        String classTag = "";
        // phoneNumbersCnt plays the same role as the address count. It starts at 1, feeds the Edit
        // link and the phoneNumberEditContainer row id, and is written to totalPhoneNumbersCnt at
        // the end.
        int phoneNumbersCnt = 0;
        
        for(int i = 0; i < phoneNumbers.size(); i++){
        	PhoneNumber phoneNumber = phoneNumbers.get(i);
        	id = phoneNumber.getID();
        	editor = phoneNumber.getEditor();
        	number = phoneNumber.getNumber();
        	phoneType = phoneNumber.getPhoneType();
        	
        	isPrimaryChecked = "";
        	// Only the number whose id equals the person's primary phone number id starts checked.
        	// The radios share one name, so selecting another one unchecks it.
        	if(id.equals(primaryPhoneNumberID)){
        		isPrimaryChecked = "CHECKED=\"CHECKED\"";
	      	}
        	phoneNumbersCnt++;
          classTag = ((phoneNumbersCnt%2) == 0) ? "list-even-item" : "list-odd-item";
          
          userPhoneNumbers.append("<tr class=\"").append(classTag).append("\">\n");
          userPhoneNumbers.append("\t<td class=\"table-data color-regular column-text\">").append(XData.htmlString(number)).append("</td>\n");
          userPhoneNumbers.append("\t<td class=\"table-data color-regular column-text\">").append(XData.htmlString(phoneType)).append("</td>\n");                               
          userPhoneNumbers.append("\t<td class=\"table-data color-regular column-date\">\n");                           
          userPhoneNumbers.append("\t\t<input id=\"isPrimaryRadioButtonPhoneNumbers").append(id).append("\" name=\"isPrimaryRadioButtonPhoneNumbers\" value=\"").append(id).append("\" type=\"radio\" ").append(isPrimaryChecked).append(" class=\"v-align-middle\" onclick=\"MyDetails.setPhoneNumberAsPrimary();\"/>\n");
          userPhoneNumbers.append("\t</td>\n");                                      
          userPhoneNumbers.append("\t<td class=\"table-data color-regular column-text\" align=\"center\">\n");         
          userPhoneNumbers.append("\t\t<img src=\"/ttsvr/skypepi/images/arrow-course-details.png\" class=\"v-align-middle\">\n");
          userPhoneNumbers.append("\t\t<span class=\"regular-link-underline-light-blue\"><a href=\"javascript:MyDetails.editPhoneNumber('").append(phoneNumbersCnt).append("');\"><span class=\"body-text lbl-edit\">Edit</span></a></span>\n");
          // As with addresses, Delete appears only when there are at least two phone numbers. The
          // link passes the record id and its editor value.
          if(phoneNumbers.size() > 1){
            userPhoneNumbers.append("\t\t&nbsp;&nbsp;\n");
            userPhoneNumbers.append("\t\t<img src=\"/ttsvr/skypepi/images/arrow-course-details.png\" class=\"v-align-middle\">\n");
            userPhoneNumbers.append("\t\t<span class=\"regular-link-underline-light-blue\"><a href=\"javascript:MyDetails.deletePhoneNumber('").append(id).append("','").append(editor).append("');\"><span class=\"body-text lbl-delete\">Delete</span></a></span>\n");
          }
          userPhoneNumbers.append("\t</td>\n");
          userPhoneNumbers.append("</tr>\n");
          
          // The hidden edit row spans four columns, matching the four header cells of this table.
          userPhoneNumbers.append("<tr class=\"").append(classTag).append("\" id=\"phoneNumberEditContainer").append(phoneNumbersCnt).append("\" style=\"display: none;\">\n");
          userPhoneNumbers.append("\t<td colspan=\"4\">\n");                           
          userPhoneNumbers.append("\t\t<table>\n");                                                           
          userPhoneNumbers.append("\t\t\t<tr>\n");                                                                   
          userPhoneNumbers.append("\t\t\t\t<td class=\"body-text color-regular\">Number:</td>\n");                  
          userPhoneNumbers.append("\t\t\t\t<td>\n");                                                                   
          userPhoneNumbers.append("\t\t\t\t\t<div class=\"form-input-medium-container\">\n");                       
          // The input is named number plus the record id, for example number91, and the Save link
          // in the same row passes that same id.
          userPhoneNumbers.append("\t\t\t\t\t\t<input id=\"number").append(id).append("\" name=\"number").append(id).append("\" class=\"form-input-medium\" type=\"text\" autocomplete=\"off\" value=\"").append(XData.htmlString(number)).append("\"/>\n");                     
          userPhoneNumbers.append("\t\t\t\t\t</div>\n");                                                            
          userPhoneNumbers.append("\t\t\t\t</td>\n");
          userPhoneNumbers.append("\t\t              <td>\n");                                                                   
          userPhoneNumbers.append("\t\t\t\t\t\t<table width=\"\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");                                        
          userPhoneNumbers.append("\t\t                    <tr>");                                                               
          userPhoneNumbers.append("\t\t                      <td width=\"6\" class=\"button_l\" style=\"padding: 0px !important\">&nbsp;</td>");                                                               
          userPhoneNumbers.append("\t\t                      <td width=\"100\" class=\"button_m\" style=\"padding: 0px !important\"><a href=\"javascript:MyDetails.saveEditPhoneNumber('").append(id).append("');\" id=\"btnNext\"  class=\"lbl-save\" name=\"btnNext\">Save</a></td>");                 
          userPhoneNumbers.append("\t\t                      <td width=\"17\" class=\"button_r\" style=\"padding: 0px !important\">&nbsp;</td>");                                                               
          userPhoneNumbers.append("\t\t                    </tr>");                                                              
          userPhoneNumbers.append("\t\t                  </table>");
          userPhoneNumbers.append("\t\t              </td>");
          userPhoneNumbers.append("\t\t\t</tr>\n");                                                              
          userPhoneNumbers.append("\t\t\t<tr>\n");                                                                   
          userPhoneNumbers.append("\t\t\t\t<td class=\"body-text color-regular\">Phone Type:</td>\n");                  
          userPhoneNumbers.append("\t\t\t\t<td>\n");                                                     
          userPhoneNumbers.append("\t\t\t\t\t<div>");
          
          userPhoneNumbers.append("<select id=\"phoneType").append(id).append("\" name=\"phoneType").append(id).append("\" style=\"height: 30px; width: 150px; font-size: 14px; padding: 3px;\">");
          // An option is marked selected only when the stored type equals its text exactly, case
          // included. A stored type of home or Fax marks none, and the browser then shows the
          // first option, Home.
          userPhoneNumbers.append("<option value=\"Home\" ").append("Home".equals(phoneType) ? "selected=\"selected\"" : "").append(">Home</option>");
          userPhoneNumbers.append("<option value=\"Office\" ").append("Office".equals(phoneType) ? "selected=\"selected\"" : "").append(">Office</option>");
          userPhoneNumbers.append("<option value=\"Mobile\" ").append("Mobile".equals(phoneType) ? "selected=\"selected\"" : "").append(">Mobile</option>");
          userPhoneNumbers.append("</select>");
          userPhoneNumbers.append("\t\t\t\t\t</div>\n");                                                            
          userPhoneNumbers.append("\t\t\t\t</td>\n");
          userPhoneNumbers.append("\t\t\t</tr>\n");
          userPhoneNumbers.append("\t\t</table>\n");
          userPhoneNumbers.append("\t</td>\n");
          userPhoneNumbers.append("</tr>\n");
        }
        // Written only when at least one phone number exists, with the number of row pairs emitted
        // above.
        userPhoneNumbers.append("<input id=\"totalPhoneNumbersCnt\" name=\"totalPhoneNumbersCnt\" type=\"hidden\" value=\"").append(phoneNumbersCnt).append("\" />\n");
			}
			else{
				// With no phone numbers, two placeholder rows are written in place of data rows.
				// No edit rows and no count input are added.
				userPhoneNumbers.append("<tr class=\"list-odd-item\">\n");
        userPhoneNumbers.append("\t<td colspan=\"5\" class=\"table-header color-regular column-text\">No Data to display</td>\n");
        userPhoneNumbers.append("</tr>\n");
        userPhoneNumbers.append("<tr class=\"list-even-item\">\n");
        userPhoneNumbers.append("\t<td colspan=\"5\" class=\"table-header color-regular column-text\"></td>\n");
        userPhoneNumbers.append("</tr>\n");
			}
			userPhoneNumbers.append("</table>\n");
			
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(userPhoneNumbers.toString());  
      out.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}	
	}
	
	/**
	 * Performs the same whole-record rewrite as setAddressAsPrimary. Here PrimaryPhoneNumberID
	 * takes the requested id, while PrimaryAddressID and PrimaryEmailAddressID are copied from the
	 * fetch. The reply is an empty body.
	 */
	private void setPhoneNumberAsPrimary(HttpServletRequest request, HttpServletResponse response){
		try {
			int userId = 0;
			try {
				userId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
			} catch (Exception e) {
				userId = 0;
			}
			String phoneNumberID = WebUtil.getParam(request, "id", "");
			if(refuseOthersRecord(request, response, "PhoneNumbers", phoneNumberID)){
				return;
			}
			
			FetchPerson fetchPerson = new FetchPerson();
      fetchPerson.fetchPerson(userId, "");
      
      Person person = new Person();
      person.setEditor(fetchPerson.getEditor());
      person.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
      person.setID(String.valueOf(userId));
      person.setTFN(fetchPerson.getTFN());
      person.setABN(fetchPerson.getABN()); 
      person.setCorporateID(fetchPerson.getCorporateID());
      person.setPrimaryAddressID(fetchPerson.getPrimaryAddressID());
      person.setPrimaryEmailAddressID(fetchPerson.getPrimaryEmailAddressID());
      // The only value taken from the client besides those set by the server. refuseOthersRecord
      // has confirmed it as one of the person's phone numbers.
      person.setPrimaryPhoneNumberID(phoneNumberID);
      person.setPrimaryContactID(fetchPerson.getPrimaryContactID());
      person.setWebsiteAddress(fetchPerson.getWebsiteAddress());
      person.setHideVoidTransactions(fetchPerson.isHideVoidTransactions());
      person.setHideAllocatedTransactions(fetchPerson.isHideAllocatedTransactions());
      person.setStatus(fetchPerson.getStatus()); 
      person.setTerminated(fetchPerson.isTerminated());
      person.setReported(fetchPerson.isReported());
      person.setCompleted(fetchPerson.isCompleted());
      person.setBillingContactID(fetchPerson.getBillingContactID());
      person.setAccMgrID(fetchPerson.getAccMgrID());
      person.setAccCoordID(fetchPerson.getAccCoordID());
      person.setBillingAddressID(fetchPerson.getBillingAddressID());
      person.setRegionID(fetchPerson.getRegionID());
      person.setParentID(fetchPerson.getParentID()); 
      
      person.setTitle(fetchPerson.getTitle());
      person.setFirstName(fetchPerson.getFirstName());
      person.setMiddleNames(fetchPerson.getMiddleNames());
      person.setPreferredName(fetchPerson.getPreferredName());
      person.setSurname(fetchPerson.getSurname());
      person.setGender(fetchPerson.getGender());
      person.setDOB(fetchPerson.getDOB());
      person.setCountryOfBirth(fetchPerson.getCountryOfBirth());
      person.setPassportNo(fetchPerson.getPassportNo());
      person.setPassportExpires(fetchPerson.getPassportExpires());
      person.setVisaNo(fetchPerson.getVisaNo());
      person.setVisaStart(fetchPerson.getVisaStart());
      person.setVisaEnd(fetchPerson.getVisaEnd());
      person.setVisaType(fetchPerson.getVisaType());
      person.setCompanyName(fetchPerson.getCompanyName());
      person.setStaffTitle(fetchPerson.getStaffTitle());
      person.setLetterOfAchievement(fetchPerson.getLetterOfAchievement());
      person.setTranscriptPrinted(fetchPerson.getTranscriptPrinted());
      person.setPersonCompany(fetchPerson.getPersonCompany());
      person.setDeceased(fetchPerson.getDeceased()); 
      person.setDateDeceased(fetchPerson.getDateDeceased());
      person.setAllowableMOC(fetchPerson.getAllowableMOC());
			
			// As in the other set-primary handlers, the persist reply is ignored, and the same
			// empty body follows either way.
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistPerson");
      xpc.attrib("data", person.generatePersonDataPersist());
      xpc.run();
	    
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}	
	}
	
  /**
   * Deletes one phone number through the deletePhone operation once the ownership check passes. It
   * forwards id and editorID as sent and answers with an empty body.
   */
  private void deletePhoneNumber(HttpServletRequest request, HttpServletResponse response){
    try {
      String id = WebUtil.getParam(request, "id", "");
      String editorID = WebUtil.getParam(request, "editorID", "");
      if(refuseOthersRecord(request, response, "PhoneNumbers", id)){
        return;
      }
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.delete", "deletePhone");
      xpc.attrib("id", id);
      xpc.attrib("editorID", editorID);
      xpc.run();
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    } 
  }
	
  /**
   * Mirrors saveNewAddress for e-mail addresses, with one difference: Editor is also set, to the
   * sign-on id, as saveEditEmailAddress also does. The reply is true when the persist call returns
   * a non-empty id.
   */
  private void saveNewEmailAddress(HttpServletRequest request, HttpServletResponse response){
    try {
      int parentId = 0;
      try {
        parentId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        parentId = 0;
      }
      String emailAdd = WebUtil.getParam(request, "emailAdd", "");
      String emailType = WebUtil.getParam(request, "emailType", "");
      
      EmailAddress emailAddress = new EmailAddress();
      // The signed-in id fills both Editor and ParentID. When the session lookup fails, both
      // become 0.
      emailAddress.setEditor(String.valueOf(parentId));
      emailAddress.setParentID(String.valueOf(parentId));
      emailAddress.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
      emailAddress.setAddress(emailAdd);
      emailAddress.setEmailType(emailType);
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistEmail");
      xpc.attrib("data", emailAddress.generateEmailAddressDataPersist());
      XData output = xpc.run();
      // A reply of ID:7 becomes 7 and counts as success. An empty id text yields false.
      String emailAddressId = output.getText("//id").replace("ID:", "");
      
      boolean success = true;
      if(emailAddressId == null || emailAddressId.equals("")){
        success = false;
      }
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(success);  
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    }
  }
	
  
  /**
   * Overwrites one of the user's e-mail addresses after refuseOthersRecord accepts the id
   * parameter. The EmailAddress gets that id, the sign-on id as both editor and parent, the
   * current time, and the form's address and type. The reply is true or false, as for a new
   * address.
   */
  private void saveEditEmailAddress(HttpServletRequest request, HttpServletResponse response){
    try {
      int parentId = 0;
      try {
        parentId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        parentId = 0;
      }
      String emailAddID = WebUtil.getParam(request, "id", "");
      if(refuseOthersRecord(request, response, "EmailAddresses", emailAddID)){
        return;
      }
      String emailAdd = WebUtil.getParam(request, "emailAdd", "");
      String emailType = WebUtil.getParam(request, "emailType", "");
      
      EmailAddress emailAddress = new EmailAddress();
      emailAddress.setID(emailAddID);
      emailAddress.setEditor(String.valueOf(parentId));
      emailAddress.setParentID(String.valueOf(parentId));
      emailAddress.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
      emailAddress.setAddress(emailAdd);
      emailAddress.setEmailType(emailType);
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistEmail");
      xpc.attrib("data", emailAddress.generateEmailAddressDataPersist());
      XData output = xpc.run();
      String emailAddressId = output.getText("//id").replace("ID:", "");
      
      boolean success = true;
      if(emailAddressId == null || emailAddressId.equals("")){
        success = false;
      }
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(success);  
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    }
  }
  
  /**
   * Renders the e-mail addresses as a table fragment built like the other two lists. Its hidden
   * edit row holds only the address input and a Save link, with no control for the e-mail type.
   * The list comes from a fresh person fetch on each call.
   */
  private void getUserEmailAddresses(HttpServletRequest request, HttpServletResponse response){
    try {
      String languageCode = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, "");
      
      int userId = 0;
      try {
        userId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        userId = 0;
      }
      
      FetchPerson fetchPerson = new FetchPerson();
      fetchPerson.fetchPerson(userId, "");
      String primaryEmailAddressID = fetchPerson.getPrimaryEmailAddressID();
      Vector<EmailAddress> emailAddresses = fetchPerson.getEmailAddresses();
      
      StringBuffer userEmailAddresses = new StringBuffer();
      userEmailAddresses.append("<table class=\"table-list table-list-content\" cellpadding=\"0\" cellspacing=\"0\">\n");
      userEmailAddresses.append("\t<tr class=\"list-header\">\n");           
      userEmailAddresses.append("\t\t<td class=\"table-header color-regular column-text\">Email</td>\n");           
      userEmailAddresses.append("\t\t<td width=\"60px\" class=\"table-header color-regular column-date\">Primary</td>\n");           
      userEmailAddresses.append("\t\t<td width=\"110px\" class=\"table-header color-regular column-text\" align=\"center\">Action</td>\n");
      userEmailAddresses.append("\t</tr>\n");
      
      if(emailAddresses.size() > 0){
        String id = "";
        String editor = "";
        String emailAdd = "";
        String isPrimaryChecked = "";
        String classTag = "";
        // emailAddressesCnt numbers the rows from 1. It feeds the Edit link and the
        // emailAddressEditContainer row id, and its final value goes into totalEmailAddressesCnt.
        int emailAddressesCnt = 0;
        
        for(int i = 0; i < emailAddresses.size(); i++){
          EmailAddress emailAddress = emailAddresses.get(i);
          id = emailAddress.getID();
          editor = emailAddress.getEditor();
          emailAdd = emailAddress.getAddress();
          emailAddress.getEmailType();
          
          isPrimaryChecked = "";
          // Only the address whose id equals the person's primary e-mail address id starts
          // checked. The shared radio name keeps at most one checked.
          if(id.equals(primaryEmailAddressID)){
            isPrimaryChecked = "CHECKED=\"CHECKED\"";
          }
          emailAddressesCnt++;
          classTag = ((emailAddressesCnt%2) == 0) ? "list-even-item" : "list-odd-item";
                    
          userEmailAddresses.append("<tr class=\"").append(classTag).append("\">\n");
          userEmailAddresses.append("\t<td class=\"table-data color-regular column-text\">").append(XData.htmlString(emailAdd)).append("</td>\n");                                            
          userEmailAddresses.append("\t<td class=\"table-data color-regular column-date\">\n");                           
          userEmailAddresses.append("\t\t<input id=\"isPrimaryRadioButtonEmailAddresses").append(id).append("\" name=\"isPrimaryRadioButtonEmailAddresses\" value=\"").append(id).append("\" type=\"radio\" ").append(isPrimaryChecked).append(" class=\"v-align-middle\" onclick=\"MyDetails.setEmailAddressAsPrimary();\"/>\n");
          userEmailAddresses.append("\t</td>\n");                                      
          userEmailAddresses.append("\t<td class=\"table-data color-regular column-text\" align=\"center\">\n");         
          userEmailAddresses.append("\t\t<img src=\"/ttsvr/skypepi/images/arrow-course-details.png\" class=\"v-align-middle\">\n");
          userEmailAddresses.append("\t\t<span class=\"regular-link-underline-light-blue\"><a href=\"javascript:MyDetails.editEmailAddress('").append(emailAddressesCnt).append("');\"><span class=\"body-text lbl-edit\">Edit</span></a></span>\n");
          // Delete is written only when the person has at least two e-mail addresses. It passes
          // the record id and editor value that deleteEmailAddress reads.
          if(emailAddresses.size() > 1){
            userEmailAddresses.append("\t\t&nbsp;&nbsp;\n");
            userEmailAddresses.append("\t\t<img src=\"/ttsvr/skypepi/images/arrow-course-details.png\" class=\"v-align-middle\">\n");
            userEmailAddresses.append("\t\t<span class=\"regular-link-underline-light-blue\"><a href=\"javascript:MyDetails.deleteEmailAddress('").append(id).append("','").append(editor).append("');\"><span class=\"body-text lbl-delete\">Delete</span></a></span>\n");
          }
          userEmailAddresses.append("\t</td>\n");
          userEmailAddresses.append("</tr>\n");
          
          // The edit row starts hidden, and its id ends in the same 1-based count the Edit link
          // passes.
          userEmailAddresses.append("<tr class=\"").append(classTag).append("\" id=\"emailAddressEditContainer").append(emailAddressesCnt).append("\" style=\"display: none;\">\n");                    
          userEmailAddresses.append("\t<td colspan=\"4\">\n");                           
          userEmailAddresses.append("\t\t<table>\n");
          userEmailAddresses.append("\t\t\t<tr>\n");                                                                   
          userEmailAddresses.append("\t\t\t\t<td class=\"body-text color-regular\">Email:</td>\n");                  
          userEmailAddresses.append("\t\t\t\t<td>\n");                                                                   
          userEmailAddresses.append("\t\t\t\t\t<div class=\"form-input-medium-container\">\n");                       
          // The input is named emailAdd plus the record id, and the Save link passes the same id.
          userEmailAddresses.append("\t\t\t\t\t\t<input id=\"emailAdd").append(id).append("\" name=\"emailAdd").append(id).append("\" class=\"form-input-medium\" type=\"text\" autocomplete=\"off\" value=\"").append(XData.htmlString(emailAdd)).append("\"/>\n");                     
          userEmailAddresses.append("\t\t\t\t\t</div>\n");                                                            
          userEmailAddresses.append("\t\t\t\t</td>\n");
          userEmailAddresses.append("\t\t              <td>\n");                                                                   
          userEmailAddresses.append("\t\t\t\t\t\t<table width=\"\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");                                        
          userEmailAddresses.append("\t\t                    <tr>");                                                               
          userEmailAddresses.append("\t\t                      <td width=\"6\" class=\"button_l\" style=\"padding: 0px !important\">&nbsp;</td>");
          userEmailAddresses.append("\t\t                      <td width=\"100\" class=\"button_m\" style=\"padding: 0px !important\"><a href=\"javascript:MyDetails.saveEditEmailAddress('").append(id).append("');\" id=\"btnNext\" class=\"lbl-save\" name=\"btnNext\">Save</a></td>");
          userEmailAddresses.append("\t\t                      <td width=\"17\" class=\"button_r\" style=\"padding: 0px !important\">&nbsp;</td>");                                                               
          userEmailAddresses.append("\t\t                    </tr>");                                                              
          userEmailAddresses.append("\t\t                  </table>");
          userEmailAddresses.append("\t\t              </td>");
          userEmailAddresses.append("\t\t\t</tr>\n");                                                              
          userEmailAddresses.append("\t\t</table>\n");
          userEmailAddresses.append("\t</td>\n");
          userEmailAddresses.append("</tr>\n");
        }
        // Written only after at least one row has been emitted. It holds the total number of row
        // pairs.
        userEmailAddresses.append("<input id=\"totalEmailAddressesCnt\" name=\"totalEmailAddressesCnt\" type=\"hidden\" value=\"").append(emailAddressesCnt).append("\" />\n");
      }
      else{
        userEmailAddresses.append("<tr class=\"list-odd-item\">\n");
        userEmailAddresses.append("\t<td colspan=\"5\" class=\"table-header color-regular column-text\">No Data to display</td>\n");
        userEmailAddresses.append("</tr>\n");
        userEmailAddresses.append("<tr class=\"list-even-item\">\n");
        userEmailAddresses.append("\t<td colspan=\"5\" class=\"table-header color-regular column-text\"></td>\n");
        userEmailAddresses.append("</tr>\n");
      }
      userEmailAddresses.append("</table>\n"); 
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.println(userEmailAddresses.toString());  
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    } 
  } 
  
  
  /**
   * Performs the same whole-record rewrite as setAddressAsPrimary. Here PrimaryEmailAddressID
   * takes the requested id, and the other two primary ids are copied from the fetch. The reply is
   * an empty body.
   */
  private void setEmailAddressAsPrimary(HttpServletRequest request, HttpServletResponse response){
    try {
      int userId = 0;
      try {
        userId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
      } catch (Exception e) {
        userId = 0;
      }
      String emailAddressID = WebUtil.getParam(request, "id", "");
      if(refuseOthersRecord(request, response, "EmailAddresses", emailAddressID)){
        return;
      }
      
      FetchPerson fetchPerson = new FetchPerson();
      fetchPerson.fetchPerson(userId, "");
      
      Person person = new Person();
      person.setEditor(fetchPerson.getEditor());
      person.setUpdated(DateUtil.getCurrentDateTimeWSFormat());
      person.setID(String.valueOf(userId));
      person.setTFN(fetchPerson.getTFN());
      person.setABN(fetchPerson.getABN()); 
      person.setCorporateID(fetchPerson.getCorporateID());
      person.setPrimaryAddressID(fetchPerson.getPrimaryAddressID());
      // The only value taken from the client besides those set by the server. refuseOthersRecord
      // has accepted it as one of this person's e-mail addresses.
      person.setPrimaryEmailAddressID(emailAddressID);
      person.setPrimaryPhoneNumberID(fetchPerson.getPrimaryPhoneNumberID());
      person.setPrimaryContactID(fetchPerson.getPrimaryContactID());
      person.setWebsiteAddress(fetchPerson.getWebsiteAddress());
      person.setHideVoidTransactions(fetchPerson.isHideVoidTransactions());
      person.setHideAllocatedTransactions(fetchPerson.isHideAllocatedTransactions());
      person.setStatus(fetchPerson.getStatus()); 
      person.setTerminated(fetchPerson.isTerminated());
      person.setReported(fetchPerson.isReported());
      person.setCompleted(fetchPerson.isCompleted());
      person.setBillingContactID(fetchPerson.getBillingContactID());
      person.setAccMgrID(fetchPerson.getAccMgrID());
      person.setAccCoordID(fetchPerson.getAccCoordID());
      person.setBillingAddressID(fetchPerson.getBillingAddressID());
      person.setRegionID(fetchPerson.getRegionID());
      person.setParentID(fetchPerson.getParentID()); 
      
      person.setTitle(fetchPerson.getTitle());
      person.setFirstName(fetchPerson.getFirstName());
      person.setMiddleNames(fetchPerson.getMiddleNames());
      person.setPreferredName(fetchPerson.getPreferredName());
      person.setSurname(fetchPerson.getSurname());
      person.setGender(fetchPerson.getGender());
      person.setDOB(fetchPerson.getDOB());
      person.setCountryOfBirth(fetchPerson.getCountryOfBirth());
      person.setPassportNo(fetchPerson.getPassportNo());
      person.setPassportExpires(fetchPerson.getPassportExpires());
      person.setVisaNo(fetchPerson.getVisaNo());
      person.setVisaStart(fetchPerson.getVisaStart());
      person.setVisaEnd(fetchPerson.getVisaEnd());
      person.setVisaType(fetchPerson.getVisaType());
      person.setCompanyName(fetchPerson.getCompanyName());
      person.setStaffTitle(fetchPerson.getStaffTitle());
      person.setLetterOfAchievement(fetchPerson.getLetterOfAchievement());
      person.setTranscriptPrinted(fetchPerson.getTranscriptPrinted());
      person.setPersonCompany(fetchPerson.getPersonCompany());
      person.setDeceased(fetchPerson.getDeceased()); 
      person.setDateDeceased(fetchPerson.getDateDeceased());
      person.setAllowableMOC(fetchPerson.getAllowableMOC());
      
      // The persist reply is not examined; the empty body below is sent regardless.
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.persist", "persistPerson");
      xpc.attrib("data", person.generatePersonDataPersist());
      xpc.run();
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    } 
  }
  
  /**
   * Deletes one e-mail address through the deleteEmail operation once the ownership check passes.
   * It forwards id and editorID as sent and answers with an empty body.
   */
  private void deleteEmailAddress(HttpServletRequest request, HttpServletResponse response){
    try{
      String id = WebUtil.getParam(request, "id", "");
      String editorID = WebUtil.getParam(request, "editorID", "");
      if(refuseOthersRecord(request, response, "EmailAddresses", id)){
        return;
      }
      
      XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
      Xpc xpc = new Xpc(xpcSecurity);
      xpc.start("pepi.ws.delete", "deleteEmail");
      xpc.attrib("id", id);
      xpc.attrib("editorID", editorID);
      xpc.run();
      
      ServletOutputStream out = response.getOutputStream();
      response.setContentType("text/html");
      out.close();
    } catch (Exception e) {
      logger.debug(e.getMessage());
    } 
  }

	/*
	 * Refuses a record that is not one of the signed-in person's own addresses, phone numbers or
	 * e-mail addresses as PEPi returns them for the person (as the lists above show them): answers
	 * false, as a failed save does, and returns true; returns false for the person's own record.
	 */
	private boolean refuseOthersRecord(HttpServletRequest request, HttpServletResponse response, String type, String id) throws IOException {
		// A fresh fetch is made on each call, so ownership is judged against the stored record,
		// not against the person copy that saveDetails keeps in the session.
		FetchPerson fetchPerson = new FetchPerson();
		// The sign-on id is read here without the try-and-fallback the handlers use. An exception
		// from this lookup therefore propagates to the calling handler, whose catch logs it and
		// writes nothing.
		fetchPerson.fetchPerson(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0), "");
		// type names the collection to search; the handlers pass Addresses, PhoneNumbers or
		// EmailAddresses. An id missing from the request arrives here as the empty string, the
		// getParam default.
		if (fetchPerson.hasRecord(type, id)) {
			return false;
		}
		// The output is closed after the answer is written. Every caller returns as soon as this
		// method returns true, so nothing else reaches the response.
		ServletOutputStream out = response.getOutputStream();
		response.setContentType("text/html");
		out.println(false);
		out.close();
		return true;
	}
}
