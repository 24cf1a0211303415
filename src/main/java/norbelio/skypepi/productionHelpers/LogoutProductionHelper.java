/*
 * Builds per-session page state: the login flag, the person, the language, parent and child data,
 * the preview links and a one-time first-login flag. On the first call in a session, the helper
 * stores itself in the session under a key derived from its class and fills its fields. Later
 * calls find that stored instance, point cachedHelper at it and return at once, so the page should
 * read values through getCachedHelper(). It can also redirect a user who is not logged in when the
 * page is marked as requiring authentication.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;
import com.dinaa.xpc.XpcSecurity;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.misc.JspHelper;
import norbelio.misc.TtConfig;
import norbelio.skypepi.bean.FetchPerson;
import norbelio.skypepi.util.BcCache;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdProductionHelper;
import norbelio.wbd.WbdSession;

/**
 * Production helper for the Logout page
 * 
 */
public class LogoutProductionHelper extends WbdProductionHelper {
	
	Logger logger = LoggerFactory.getLogger(LogoutProductionHelper.class);
	/**
	 * Compared case-sensitively with the authenticatePage property. Only "Yes" turns on the
	 * redirect for users who are not logged in.
	 */
	private static final String AUTH_YES = "Yes";
	private boolean isLoggedIn = false;
	private boolean isParent = false;
	private FetchPerson fetchPerson;
	private AltLang altLang;
	/**
	 * Redirect target, taken from the homeNavId property. The separate homeNavPointId is compared
	 * with the current page name so the home page does not redirect to itself.
	 */
	private String homeNavpoint;
	private String homeNavPointId;
	private String authenticatePage;
	private String language;
	private String	selectedChildId;
	private XData childData;
	private String previewReceiptNav;
	private String previewMarksGradesNav;
	private String isFirstTimeLoggedIn;
	/**
	 * Refers to this instance on the first call and to the session-stored instance afterwards, so
	 * it is set whenever preFetch has run.
	 */
	private LogoutProductionHelper cachedHelper;
	
  /**
   * The navigation properties are read once. A missing property leaves its field null, and a null
   * authenticatePage never equals AUTH_YES, so the redirect check stays off.
   */
  public LogoutProductionHelper(Properties prop) {
		super(prop);
		this.homeNavpoint	= prop.getProperty("homeNavId");
		this.homeNavPointId	= prop.getProperty("homeNavPointId");
		this.authenticatePage	=prop.getProperty("authenticatePage");
  }

	@Override
	public XData preFetch(UimData ud) throws Exception {
		// Keep the production helper in the session, so we can check
		// it the next time around.
		XpcSecurity credentials = ud.getCredentials(); 
		// The key is built from the fully qualified class name, so all instances of this class in
		// one session share one slot.
		String cachedHelperName = "productionHelper." +this.getClass().getName();
		Object previousHelper = WbdSession.getTemporaryObjectValue(
					credentials, cachedHelperName);
		if (previousHelper != null) {
			//	If we have already filled in the data, just move it across and return it.
			//	Production helpers can be confusing here. We work with the newly created
			//	one this time, for storage in the session, and the pre-stored one for the
			//	current runtime.
			setCachedHelper((LogoutProductionHelper) previousHelper);
			return null;
		}
		// Store this production helper in the session, in case we get called again.
		setCachedHelper(this);
		WbdSession.setTemporaryObjectValue(credentials, cachedHelperName, this);
		
		// Check if the user is authenticated
	    JspHelper jspHelper = (JspHelper) ud;
	    HttpServletRequest request = jspHelper.getRequest();
		HttpServletResponse response = jspHelper.getResponse();
	    int id=0;
	    try {
	    		// Any failure reading SIGN_ON_PARENT leaves id at 0, which skips the person lookup
	    		// below.
	    		id = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_PARENT, Integer.valueOf("0"));
	    }
	    catch (Exception e) {
	    		e.printStackTrace();
	    		id = 0;
	    }
	    // child id
	    try {
    		int childId = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.SIGN_ON_ID, Integer.valueOf("0"));
    		setChildId(childId+"");
	    }
	    catch (Exception e) {
    		e.printStackTrace();
    		id = 0;
	    }
	    
		if (id != 0) {
			fetchPerson = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.PERSON, new FetchPerson());
		    // The person is fetched again by id only when the session copy has a null or empty ID.
		    // It is then written back to the session so later requests reuse it.
		    if (fetchPerson.getID() == null || "".equals(fetchPerson.getID())) {
		    	fetchPerson = new FetchPerson();
	    		String personId = "";
				fetchPerson.fetchPerson(id,personId);
				WebUtil.setAttribute(request, DataBlockUtil.SESSION_VARIABLE.PERSON, fetchPerson);
			}
		}
		
		String isLoggedInSession = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "");
		if (isLoggedInSession.equals("true")) {
			this.isLoggedIn = true;
		}
		
		setAltLang(WebUtil.getAltLang(ud));
		setLanguage(WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.LANGUAGE, ""));
		
		// not login redirect to home page
		if(!this.isLoggedIn && AUTH_YES.equals(this.authenticatePage)) {
			// Reduces the URL to its last path segment without the extension. For example,
			// .../Home/skypepi-1.htm becomes skypepi-1, which is then compared with
			// homeNavPointId.
			String curNavId = request.getRequestURL().toString();
			curNavId = curNavId.substring(curNavId.lastIndexOf("/")+1);
			if (curNavId.lastIndexOf(".") >= 0) {
				curNavId = curNavId.substring(0, curNavId.lastIndexOf("."));
			}
			
			if(!curNavId.equals(this.homeNavPointId)) {
				// preFetch does not return after the redirect, so the remaining setup below still
				// runs.
				response.sendRedirect(this.homeNavpoint);
			}
		}
		
		// Check if login user is parent or not
		checkParentChildRelations(ud,id+"");
		//Load the cache to get the link preview receipt and marks/grades
		BcCache.initialiseIfNecessary();
		setPreviewReceiptNav(BcCache.getProperty("previewReceipt"));
		setPreviewMarksGradesNav(BcCache.getProperty("previewMarksGrades"));
		// This read must come before the attribute is cleared on the next line, or the value would
		// be lost.
		setIsFirstTimeLoggedIn(WebUtil.getAttributes(((JspHelper) ud).getRequest(),DataBlockUtil.SESSION_VARIABLE.FIRSTTIME_LOGGED, ""));
		//empty the value because we use it only on the first time
		WebUtil.setAttribute(((JspHelper) ud).getRequest(), DataBlockUtil.SESSION_VARIABLE.FIRSTTIME_LOGGED,null);

		return null;
	}

	/**
	 * Reads IS_PARENT from the session with false as the fallback, and queries child relations
	 * only when it is true. For non-parents, childData stays null.
	 */
	private void checkParentChildRelations(UimData ud, String parentId) {
		HttpServletRequest req = ((JspHelper) ud).getRequest();
		Boolean isParent = WebUtil.getAttributes(req, DataBlockUtil.SESSION_VARIABLE.IS_PARENT, false);
		setParent(isParent);
		if(isParent) {
			getParentChild(parentId);
		}
	}

	/**
	 * Logs in with internal credentials from TtConfig, runs the remote getParentChildRelations
	 * call with the parent id as text, and keeps the XData it returns. On any error it logs and
	 * leaves childData unchanged.
	 */
	private void getParentChild(String parentId) {
		try {
			XpcSecurity security = XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword());
			Xpc xpc = new Xpc(security);
			xpc.start("pepi.ws.getParentChildRelations", "getParentChildRelations");
			xpc.attrib("parentID", parentId);
			childData = xpc.run();
		} catch (Exception e) {
			logger.error(" - getParentChild() "+e.fillInStackTrace());
		}
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}
	
	public FetchPerson getFetchPerson() {
		return fetchPerson;
	}

	public AltLang getAltLang() {
		return altLang;
	}

	public void setAltLang(AltLang altLang) {
		this.altLang = altLang;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}

	public XData getChildData() {
		// Returns a new empty XData when nothing was fetched, so callers never receive null.
		return childData==null?new XData():childData;
	}

	public void setChildData(XData childData) {
		this.childData = childData;
	}

	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

	public String getChildId() {
		return selectedChildId;
	}

	public void setChildId(String childId) {
		this.selectedChildId = childId;
	}

	public String getPreviewMarksGradesNav() {
		return previewMarksGradesNav;
	}

	public void setPreviewMarksGradesNav(String previewMarksGradesNav) {
		this.previewMarksGradesNav = previewMarksGradesNav;
	}

	public String getPreviewReceiptNav() {
		return previewReceiptNav;
	}

	public void setPreviewReceiptNav(String previewReceiptNav) {
		this.previewReceiptNav = previewReceiptNav;
	}

	public String getIsFirstTimeLoggedIn() {
		return isFirstTimeLoggedIn;
	}

	public void setIsFirstTimeLoggedIn(String isFirstTimeLoggedIn) {
		this.isFirstTimeLoggedIn = isFirstTimeLoggedIn;
	}

	public LogoutProductionHelper getCachedHelper() {
		return cachedHelper;
	}

	public void setCachedHelper(LogoutProductionHelper cachedHelper) {
		this.cachedHelper = cachedHelper;
	}

	public static void main(String... args) {
  }
	
}
