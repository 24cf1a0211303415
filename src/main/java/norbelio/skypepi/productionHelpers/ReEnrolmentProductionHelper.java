/*
 * Prepares the re-enrolment page. preFetch fetches the streams offered to the signed-in person for
 * re-enrolment and keeps each Stream element. It looks up the person's credit balance and records
 * the show/hide toggle, the alternate-language object, the session language and the full name. Any
 * exception in preFetch is logged and rethrown, so a failure stops the page. getStreamName and
 * getSessionTimes are called by the page per stream. getStreamName logs in with the internal
 * credentials and searches current online course streams by ID; getSessionTimes passes its
 * arguments to DateUtil.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.misc.JspHelper;
import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class ReEnrolmentProductionHelper extends WbdProductionHelper {
	
	/**
	 * Used both as the default for the alternate request parameter and as the value it is compared
	 * with.
	 */
	private static final String ALTERNATE = "Hide";

	Logger logger = LoggerFactory.getLogger(ReEnrolmentProductionHelper.class);
	
	private List<Element> elementStreams;
	
	private AltLang altLang;
	/**
	 * Holds the opposite of the requested state, set in preFetch.
	 */
	private String alternate;
	private String language;
	private String personCredit;
	private String fullName;
	
	public ReEnrolmentProductionHelper(Properties prop) {
		super(prop);
	}
	
	public XData preFetch(UimData ud) throws Exception {
		
		try {
			
			// Get the session details
			JspHelper uh = (JspHelper) ud;
			HttpServletRequest request = uh.getRequest();
			
			int id = 0;
			try {
				id = WebUtil.getAttributes(request,
						DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0).intValue();
			} catch (Exception ex) {
				id = 0;
			}
			
			// This local shadows the field; it holds the raw request value, defaulting to Hide.
			String alternate = WebUtil
					.getParam(request, "alternate", ReEnrolmentProductionHelper.ALTERNATE);

			XData reEnrolmentSchedule = new XData();
			try {
				Xpc xpc = ud.getXpc();
				xpc.start("pepi.ws.getStreamsForReEnrolment",
						"getStreamsForReEnrolment");
				// The stream lookup is keyed by the sign-on ID, which is 0 when none could be
				// read.
				xpc.attrib("id", id);
				reEnrolmentSchedule = xpc.run();
				System.out.println(reEnrolmentSchedule.getXml());
			} catch (Exception ex) {
				throw ex;
			}
			
			// Rebuilt on each call; holds the DOM Element of each Stream node, in the order the
			// nodes are returned.
			elementStreams  = new ArrayList<Element>();
			XNodes nodes = reEnrolmentSchedule.getNodes("Stream");
			nodes.first();
			while(nodes.next()){
				Element e = (Element) nodes.getCurrentNode();
				elementStreams.add(e);
			}

			// The balance is stored in personCredit by this call, and the page reads it from that
			// field.
			getPersonCredit(ud, id + "");
			
			// Flips the state: a request value of Hide, or none, stores Show, and any other value
			// stores Hide.
			setAlternate(ALTERNATE.equals(alternate) ? "Show" : "Hide");
			 // altLang must be set before the full-name lookup below, which uses its current
			 // language code.
			 setAltLang(WebUtil.getAltLang(ud));
			 
			setLanguage(WebUtil
					.getAttributes(request,	
							DataBlockUtil.SESSION_VARIABLE.LANGUAGE, ""));
			
			 FetchPerson person = new FetchPerson();
			 person.fetchPerson(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0).intValue(), "");
			 setFullName(person.getFullName(getAltLang().getCurrentLangCode()));
			return null;
		} catch (Exception ex) {
			logger.error(" - preFetch() " + ex, ex);
			throw ex;
		}
	}
	
	

	

	/**
	 * @return the elementStreams
	 */
	public List<Element> getElementStreams() {
		return elementStreams;
	}



	/**
	 * @param elementStreams the elementStreams to set
	 */
	public void setElementStreams(List<Element> elementStreams) {
		this.elementStreams = elementStreams;
	}



	/**
	 * @return the altLang
	 */
	public AltLang getAltLang() {
		return altLang;
	}

	/**
	 * @param altLang the altLang to set
	 */
	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	/**
	 * @param sId the stream ID to look up
	 * @return the name of the stream, or an empty string if it is not found
	 */
	public String getStreamName(String sId) {
		
		// Stays empty when no stream matches or when the login or lookup throws.
		String streamName = "";
		
		try {
		
			XpcSecurity xpcSecurity = XpcLogin.login("norbelio.admin",
					TtConfig.getInternalLoginName(),
					TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(xpcSecurity);
			xpc.start("pepi.ws.getOnlineCourseStreams",
					"GetOnlineCourseStreamsFiltered");
			// Only an EndDate of today filters the search; courseID, discipline and location are
			// sent empty.
			xpc.attrib("EndDate", DateUtil.getCurrentDate());
			xpc.attrib("courseID", "");
			xpc.attrib("discipline", "");
			xpc.attrib("location", "");
			XData data = xpc.run();
			
			XNodes nodes = data.getNodes("//Stream");
			nodes.first();
			while(nodes.next()){
				// Exact string match; the first matching stream ends the loop.
				if (nodes.getText("StreamID").equals(sId)){
					streamName = nodes.getText("StreamName");
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	
		return streamName;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * @return the alternate
	 */
	public String getAlternate() {
		return alternate;
	}

	/**
	 * @param alternate the alternate to set
	 */
	public void setAlternate(String alternate) {
		this.alternate = alternate;
	}
	
	/**
	 * 
	 * @param startTime
	 * @param duration
	 * @return the session times
	 */
	public String getSessionTimes(String startTime, String duration) {
		return DateUtil.getSessionTimes(startTime, duration);
	}
	
	
	/**
	 * Looks up the person's balance, using "0" when it is missing or the lookup fails.
	 * @param ud
	 * @param id
	 */
	private String getPersonCredit(UimData ud, String id) {
		logger.debug("getPersonCredit() start...");
		
		try {
			
			Xpc xpc = ud.getXpc();
			xpc.start("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails");
			xpc.attrib("id", id);

			XData data = xpc.run();

			// A root type of failed gives a credit of 0. Otherwise the Balance attribute of the
			// DetailAndBalance node is used.
			if ("failed".equals(data.getRootType())) {
				personCredit = "0";
			} else {
				XNodes nodes = data.getNodes("//DetailAndBalance");
				nodes.next();
				Element e = (Element) nodes.getCurrentNode();
				String balance = e.getAttribute("Balance");

				// The instanceof test holds for any non-null value, so this is an empty-string
				// test. DOM getAttribute returns an empty string for a missing attribute, so a
				// missing Balance also gives 0. A Balance of 150.00 is stored as is.
				if (balance instanceof String && "".equals(balance)) {
					personCredit = "0";
				} else {
					personCredit = balance;
				}
			}
		} catch (Exception ex) {
			// Any exception in the call or in reading the node, such as a missing
			// DetailAndBalance, falls back to a credit of 0.
			logger.error("getPersonCredit() " + ex.fillInStackTrace());
			personCredit = "0";
		} finally {
			logger.debug("getPersonCredit() end...");
		}

		return personCredit;
	}

	/**
	 * @return the personCredit
	 */
	public String getPersonCredit() {
		return personCredit;
	}

	/**
	 * @param personCredit the personCredit to set
	 */
	public void setPersonCredit(String personCredit) {
		this.personCredit = personCredit;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
