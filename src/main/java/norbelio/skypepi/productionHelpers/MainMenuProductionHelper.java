package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.misc.AltLang;
import com.dinaa.ui.UimData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.ecommerce.RoutingUIM;
import norbelio.misc.JspHelper;
import norbelio.skypepi.util.DataBlockUtil;
import norbelio.skypepi.util.WebUtil;
import norbelio.skypepi.util.WidgetUtil;
import norbelio.wbd.Navpoint;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdProductionHelper;

/**
 * Generic production helper for producing a navigation menu
 * from a navpoint with children for each of the
 * main menu items. The tabs use the child navpoint labels.
 * <code>
 * <cs:pph name="MainMenu" handler="norbelio.skypepi.productionHelpers.MainMenuProductionHelper">
 * 		<cs:param name="navpointId" value="skypepi-1"/>
 * 	<cs:param name="currentNavpointId" value="[current.previous.nav]"/>
 * </cs:pph>
 * </code>
 * 
 */
public class MainMenuProductionHelper extends WbdProductionHelper {
	private static final Logger logger = LoggerFactory.getLogger(MainMenuProductionHelper.class);
	
	private String navpointId = "";
	
	private String currentNavpointId = "";
	
	/**
	 * Stays null when navpointId matches no navpoint, so getMenu can return null.
	 */
	private StringBuffer menu = null;
	
	/**
	 * Constructor
	 * @param params Parameter handed by WBD to the HTML helper
	 */
	public MainMenuProductionHelper(Properties params) {
		super(params);
		// Set the navpoint id.
		this.navpointId = params.getProperty("navpointId");		
		// When this parameter is absent it is null, and preFetch then takes the menu navpoint's
		// first child as the current one.
		this.currentNavpointId = params.getProperty("currentNavpointId");		
	}

	@Override
	public XData preFetch(UimData ud) throws Exception {

		JspHelper jspHelper = (JspHelper) ud;
		HttpServletRequest request = jspHelper.getRequest();
		jspHelper.getResponse();
		
		// Is the user logged into the system?
		boolean isLoggedIn = false;
		// Only the exact session string "true" counts as logged in.
		String isLoggedInSession = WebUtil.getAttributes(request, DataBlockUtil.SESSION_VARIABLE.IS_LOGGED, "");
		if (isLoggedInSession.equals("true")) {
			isLoggedIn = true;
		}
		
		try {
			Navpoint navpoint = WbdCache.findNavPoint(this.navpointId, false);
			Navpoint currentNavpoint = null;
			if(this.currentNavpointId!=null) {
				currentNavpoint = WbdCache.findNavPoint(this.currentNavpointId, false);
			}else {
				currentNavpoint = WidgetUtil.getFirstChild(navpoint);
			}
			
			// An unknown navpointId produces no menu at all rather than an error.
			if(navpoint != null) {
				menu = new StringBuffer();
				menu.append("\n");
				menu.append("<table>\n");
				menu.append("\t<tr>\n");
				menu.append("\t\t<td>\n");
				menu.append("\t\t<div class=\"mainMenu-container\">\n");
				menu.append("\t\t\t<table width=\"960px\" cellspacing=\"0\" cellpadding=\"0\">\n");
				menu.append("\t\t\t\t<tr>\n");
				
				// A tab is highlighted only when it equals the navpoint WidgetUtil resolves from
				// the children and the current navpoint.
				Navpoint selectedTab = WidgetUtil.getParentNavpoint(navpoint.getChildren(), currentNavpoint);
				
				for (Navpoint child : navpoint.getChildren()) {
					String id = child.getId();
					String url = RoutingUIM.navpointUrl(ud, child.getId(), null);
					boolean isSelected = (child.equals(selectedTab));
					
					// If the user hasn't logged in, modify the Course Navigator link
					if(!isLoggedIn && id.equals("skypepi-7")) {
						url = "/ttsvr/n/Course-Navigator/skypepi-4";
						if(isSelected) {
							isSelected = true;
						}
					}
					// Translate labels
			    	String navpointLabel = child.getLabel().toUpperCase();
			    	AltLang lang = WebUtil.getAltLang(ud);
					navpointLabel = lang.getString(navpointLabel, null, "");

					// The selected tab keeps the selected class. The other tabs switch to it only
					// while the mouse is over them.
					if(isSelected) {
						menu.append("\t\t\t\t\t<td align=\"center\" class=\"menu-item-selected\"><span class=\"menu-link\"><a href=\""+url+"\"><span class=\"sublabel-text\">"+navpointLabel+"</span></a></span></td>\n");	
					} else {				
						menu.append("\t\t\t\t\t<td align=\"center\" class=\"menu-item\" onmouseover=\"this.setAttribute('class', 'menu-item-selected');\" onmouseout=\"this.setAttribute('class','menu-item');\"><span class=\"menu-link\"><a href=\""+url+"\"><span class=\"sublabel-text\">"+navpointLabel+"</span></a></span></td>\n");
					}
				}
				menu.append("\t\t\t\t</tr>\n");
				menu.append("\t\t\t</table>\n");	
				menu.append("\t\t</div>\n");
				menu.append("\t\t</td>\n");
				menu.append("\t</tr>\n");
				menu.append("</table>\n");
			}
		}catch (Exception e) {
			// Logged and rethrown so the page framework still sees the failure.
			logger.error(" - preFetch() " + e, e);
			throw e;
		}
		
		return null;
	}

	/**
	 * Get the navpoint id of this HTML helper.
	 * @return The navigation point id.
	 */
	public String getNavpointId() {
		return navpointId;
	}
	
	/**
	 * Get the generated menu HTML.
	 * for tag ${plugin.mainMenu.menu}
	 * @return The menu HTML, or null if it was not built.
	 */
	public StringBuffer getMenu() {
		return menu;
	}

	
}
