/*
 * Checks the session's logged-in flag before a navpoint is shown. intercept returns false to let
 * the request proceed and true once it has dealt with the request itself. Two fixed navpoints
 * always pass, a session flag of "true" passes, and any other request is routed to the home page.
 * A static map of custom sign-in navpoints can be reloaded from page data, and the static
 * tableLoaded flag can be reset.
 */
package norbelio.skypepi.interceptor;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;
import com.dinaa.data.XNodes;
import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.Xpc;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

import javax.servlet.ServletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.ecommerce.RoutingUIM;
import norbelio.ecommerce.WbdInterceptor;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.wbd.WbdCache;

public class LoginInterceptor extends WbdInterceptor {	
	static Logger logger = LoggerFactory.getLogger(LoginInterceptor.class);
	
	public static final String LOGIN_NAVPOINT = WbdCache.getProperty("navSignIn");
	public static final String DEF_PAGEDATA = "cusSignIn";
	
	public static final String VARIABLE_LOGIN_REDIRECT_URL = LoginInterceptor.class.getName()+"_loginRedirectUrl";
	
	private static HashSet<String> table = new HashSet<String>();
	private static Hashtable<String, String> hsCustomSignIn = new Hashtable<String, String>();
	private static boolean tableLoaded = false;
	
    public LoginInterceptor() {
    }
    
    // Lets logged-in users through; anyone else is sent to the home page.
    @Override
    public boolean intercept(UimHelper uh, String navpointId) throws UiModuleException, ServletException, IOException {
		// These two navpoints pass before the session is read, so they open even without a login.
		if (navpointId.equals("skypepi-75")) {	// In session navpoint
			return false;
		} 
    	if (navpointId.equals("skypepi-67")) {	// Link Request navpoint
    		return false;
    	}
		try {
			// The flag defaults to "false". Boolean.valueOf accepts only "true", ignoring case, so
			// any other text counts as not logged in.
			String isLogged = WebUtil.getAttributes(
							uh.getRequest(),
							DataBlockUtil.SESSION_VARIABLE.IS_LOGGED,
							"false");
			
			if(Boolean.valueOf(isLogged)) {
				return false;
			}
			else{
				RoutingUIM.gotoHome(uh);
			}
		} catch (Exception e) {
			logger.error("Error in "+getClass().getName()+
					": not checking for login:\n" , e);
		}
        // Reached after the home redirect or after an exception. On an exception nothing is
        // redirected, yet true is still returned.
        return true;
 
    }
    
    
    /**
     * Load the list of custom sign in navpoints into the hashtable.
     * @param uh
     * @throws DinaaException
     */
    private void loadCustomSignInNavPoints(UimHelper uh) throws DinaaException
    {
    	// Cleared first so navpoints dropped from page data do not remain. A navPoint that appears
    	// twice keeps its last signIn value.
    	hsCustomSignIn.clear();
		Xpc xpc = uh.getXpc();
	    xpc.start("norbelio.wbd.getPagedata","select");
	    xpc.attrib("pageDataSection", "cusSignIn");
	    xpc.attrib("pageDataNavPoint", LOGIN_NAVPOINT);
	    XData dataNav = xpc.run();
	    
    	XNodes customSign = dataNav.getNodes("//page");
    	while(customSign.next()){
    		hsCustomSignIn.put(customSign.getText("navPoint"), customSign.getText("signIn"));
    	}
    }
    

	/**
	 * Mark the cached table as no longer loaded.
	 */
	public void flushCache() {
		tableLoaded = false;
	}
}
