/*
 * Prepares the page that confirms a re-enrolment in a chosen stream. preFetch records the stream
 * id in the session and loads the person's account balance. It then asks the re-enrolment service
 * for the streams open to the signed-on id and keeps only the Stream elements whose ID matches the
 * chosen stream. Finally it stores the alt-lang and the person's full name in the current
 * language. The page reads these values through getters and formats session times through
 * DateUtil.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;

import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.DateUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;

public class ConcludeAndConfirmProductionHelper extends WbdProductionHelper{

	Logger logger = LoggerFactory.getLogger(ConcludeAndConfirmProductionHelper.class);
	
	private String streamsId;
	private ArrayList<Element> elementStreams;
	private AltLang altLang;
	private String fullName;
	private String personCredit;
	
	public ConcludeAndConfirmProductionHelper(Properties prop) {
		super(prop);
		
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {
		
		JspHelper uh = (JspHelper) ud;
		HttpServletRequest request = uh.getRequest();
		
		// The stream chosen on the re-enrolment page (?streamId=..), else the one chosen before
		WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.STREAM_ID, WebUtil.getParam(request, "streamId", WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.STREAM_ID, "")));
		// Read back from the session, so it holds the value just stored. With neither a parameter
		// nor a session value it is empty, and no stream matches it.
		streamsId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.STREAM_ID, "");
		
		// Get the signOnId from the session
		int id = 0;
		try {
			id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0);
		} catch (Exception e) {
			id = 0;
		}
		// Fills personCredit as a side effect; the returned value is not used here.
		getPersonCredit(ud, id + "");
		
		// Starts empty so that, if the service call throws, the walk below finds no streams
		// instead of failing.
		XData reEnrolmentSchedule = new XData();
		try {
			Xpc xpc = ud.getXpc();
			xpc.start("pepi.ws.getStreamsForReEnrolment", "getStreamsForReEnrolment");
			xpc.attrib("id", id);
			reEnrolmentSchedule = xpc.run();
		} catch (Exception e) {
			logger.error(" - preFetch() " + e.fillInStackTrace());
		}
		
		elementStreams = new ArrayList<>();
		
		// The match compares ID text exactly. For example, a chosen id "12" keeps only elements
		// whose ID is "12", so several matching elements are all kept.
		XNodes nodes = reEnrolmentSchedule.getNodes("Stream");
		nodes.first();
		while(nodes.next()) {
			Element element = (Element) nodes.getCurrentNode();
			String ID = element.getAttribute("ID");
			if( ID.equals(streamsId)) {
				elementStreams.add(element);
			}
		}
		
		setAltLang(WebUtil.getAltLang(ud));
		FetchPerson person = new FetchPerson();
		person.fetchPerson(
				WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, 0), "");
		
		setFullName( person.getFullName(getAltLang().getCurrentLangCode()));

			
		return null;
	}

	public String getStreamsId() {
		return streamsId;
	}

	public ArrayList<Element> getElementStreams() {
		return elementStreams;
	}

	public void setElementStreams(ArrayList<Element> elementStreams) {
		this.elementStreams = elementStreams;
	}

	
	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
	
	public String getSessionTimes(String startTime, String duration) {
		return DateUtil.getSessionTimes(startTime, duration);
	}

	/**
	 * Sets personCredit to "0" in three cases: the service reports failed, the Balance attribute
	 * is empty, or any exception occurs, such as a missing DetailAndBalance node. Otherwise it
	 * keeps the balance text as given.
	 */
	private String getPersonCredit(UimData ud, String id) {
		
		logger.debug("getPersonCredit() start...");

		try {
			Xpc xpc = ud.getXpc();
			xpc.start("pepi.ws.getEntityFinancialDetails", "getEntityFinancialDetails");
			xpc.attrib("id", id);
			XData data = xpc.run();
			
			if ("failed".equals(data.getRootType())) { // web service is not working
				this.personCredit = String.valueOf(0);
			} else {
				XNodes nodes = data.getNodes("//DetailAndBalance");
				// Only the first DetailAndBalance node is read.
				nodes.next();
				Element e = (Element) nodes.getCurrentNode();
				String balance = e.getAttribute("Balance");
				
				if(balance instanceof String && "".equals(balance)) {
					this.personCredit =  String.valueOf(0);
				} else {
					this.personCredit = balance;
				}
				
			}
			
		} catch (Exception e) {
			logger.error("getPersonCredit() " + e.fillInStackTrace());
			this.personCredit = String.valueOf(0);
		} finally {
			logger.debug("getPersonCredit() end...");
		}
		return this.personCredit;
	}
	
	public String getPersonCredit() {
		return this.personCredit;
	}
	
	public void setPersonCredit(String personCredit) {
		this.personCredit = personCredit;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
}
