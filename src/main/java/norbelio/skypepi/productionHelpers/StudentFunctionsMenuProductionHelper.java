/*
 * Builds the state for a student functions menu. preFetch reads the code-of-conduct flag from the
 * session, resolves a forum login link, derives from it whether the forum is available, and
 * records the alternate language and a stage value from the cache. getSkyForumLink first checks a
 * session cache. Only for a person with a forum account does it call the pepi.ws.skyForum service
 * for a login-token link, then caches the result in the session. The getters fall back to "#" for
 * an empty link and the setter to "2" for an empty stage.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdProductionHelper;

public class StudentFunctionsMenuProductionHelper extends WbdProductionHelper {
    static Logger logger = LoggerFactory.getLogger(StudentFunctionsMenuProductionHelper.class);
    
    private boolean hasForumAccount;
    private AltLang altLang;
    private String forumLink;
    private String pepiStage;
	private String cocAccepted;
	
    public StudentFunctionsMenuProductionHelper(Properties params){
		super(params);
	}
	
	@Override
	public XData preFetch(UimData ud) throws Exception {
		HttpServletRequest request = ((JspHelper)ud).getRequest();
		
		// Kept as a string, defaulting to "false" when the session holds no value.
		cocAccepted = WebUtil.getAttributes(request,DataBlockUtil.SESSION_VARIABLE.COC_ACCEPTED, "false");
    	setForumLink(getSkyForumLink(ud));
    	// The forum counts as available only when a non-empty link came back, so a missing account
    	// or any failure in getSkyForumLink, both of which yield "", marks it unavailable.
    	if(forumLink == null || forumLink.equals("")){
    		setHasForum(false);
    	}else{
    		setHasForum(true);
    	}
    	setAltLang( WebUtil.getAltLang(ud));
    	setPepiStage(WbdCache.getProperty("pepiStage"));
		
		return null;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}

	public String getForumLink() {
		// A null or empty link is returned as "#", so the link target is never blank.
		return (this.forumLink != null && !"".equals(this.forumLink))?this.forumLink:"#";
	}

	public void setForumLink(String forumLink) {
		this.forumLink = forumLink;
	}

	public static String getSkyForumLink(UimData ud){
    	try{
    	
    	HttpServletRequest req = null; 
    	// Any UimData that is not a JspHelper is cast to UimHelper; a type that is neither raises
    	// ClassCastException, which the outer catch logs before returning "".
    	if(ud instanceof JspHelper){
    		req = ((JspHelper)ud).getRequest();
    	}else{
    		req = ((UimHelper)ud).getRequest();
    	}
    	String forumLink = WebUtil.getAttributes(req,DataBlockUtil.SESSION_VARIABLE.FORUM_LINK, "");
    	// A link already stored in the session is reused, so the service is called at most once
    	// per session while that value stays non-empty.
    	if(!forumLink.equals("")){
    		return forumLink;
    	}
    	String ID = WebUtil.getAttributes(req,DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID,"0");
    	boolean hasForumAccount = false;
    	FetchPerson person = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.PERSON,new FetchPerson());
    	if(person instanceof FetchPerson && person.isHasForumAccount() ){
    		hasForumAccount = true;
    	}
    	// Without a forum account no service call is made and "" is returned.
    	if(!hasForumAccount){
    		return "";
    	}
		Xpc xpc = ud.getXpc();
		xpc.start("pepi.ws.skyForum", "getUserLoginToken");
		xpc.attrib("ID", ID);
		XData data = xpc.run();
		String link = data.getText("//link");
		// Caches the link so later calls return it from the session check above.
		WebUtil.setAttribute(req,DataBlockUtil.SESSION_VARIABLE.FORUM_LINK, link);
		return link;
    	}catch(Exception e){
    		// Every exception, including a failed service call, is logged and ends in the ""
    		// fallback below.
    		logger.error("getSkyForumLink() "+e.fillInStackTrace());
    	}
    	return "";
    }

	public String getPepiStage() {
		return pepiStage;
	}

	public void setPepiStage(String pepiStage) {
		// A null or empty stage value from the cache becomes "2".
		this.pepiStage = (pepiStage != null && !"".equals(pepiStage))?pepiStage:"2";
	}

	public boolean isHasForum() {
		return hasForumAccount;
	}

	public void setHasForum(boolean hasForum) {
		this.hasForumAccount = hasForum;
	}

	public String getCocAccepted() {
		return cocAccepted;
	}

	public void setCocAccepted(String cocAccepted) {
		this.cocAccepted = cocAccepted;
	}
}
