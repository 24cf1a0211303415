/*
 * Builds the slides for a rotating banner. The constructor reads bannerAdsLocation, id and
 * grpBanner from the widget properties. preFetch finds the grpBanner navpoint, reads each child
 * navpoint's published page from disk and wraps it as a list item in slideContent. Each page is
 * stripped of its inner and ttPage opening divs and cut before the debug button and its last
 * closing div. It gets an onclick to the child's bannerLink when that link is set. When nothing
 * has been appended, slideContent gets a single item saying the selection is empty.
 */
package norbelio.skypepi.productionHelpers;

import com.dinaa.data.XData;
import com.dinaa.ui.UimData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norbelio.ecommerce.RoutingUIM;
import norbelio.repository.NorbeLio;
import norbelio.wbd.Navpoint;
import norbelio.wbd.WbdCache;
import norbelio.wbd.WbdProductionHelper;

public class RotatingBannerProductionHelper extends WbdProductionHelper {
	private static final Logger logger = LoggerFactory.getLogger(RotatingBannerProductionHelper.class);
	private String myBannerAds;
	private String isButton = "";
	private String widgetId = "";
	
	private StringBuffer buttonBanner = new StringBuffer();
	private StringBuffer slideContent = new StringBuffer();
	private String grpBanner;

	public RotatingBannerProductionHelper(Properties prop) {
		super(prop);
		// Only these three properties are read; isButton and the buttonBanner buffer keep their
		// initial values unless set from outside.
		setMyBannerAds(prop.getProperty("bannerAdsLocation"));
		setWidgetId(prop.getProperty("id"));
		setGrpBanner(prop.getProperty("grpBanner"));
	}
	
	
	public XData preFetch(UimData ud) throws Exception {
		String designPublishDir = NorbeLio.getWebappsDir();
		int i = 0;
		// A null navpoint, such as an unknown grpBanner, skips the loop and leads to the
		// empty-selection item.
		Navpoint navpoint = WbdCache.findNavPoint(grpBanner, false);
		
		if(navpoint != null){
			String url = "";
			i++;
			for(Navpoint bannerNavpoint :  navpoint.getChildren()){
				String bannerLink = (String) bannerNavpoint.getProperties().get("bannerLink");
				// The navpoint URL is appended to the webapps directory to form the path of the
				// published file.
				url = RoutingUIM.navpointUrl(ud, bannerNavpoint.getId(), null);
				
				try{
					BufferedReader br = new BufferedReader(new FileReader(designPublishDir + url));
					String line;
					String content = "";
					// Lines are joined with no separator, so the file's line breaks are dropped.
					while ((line = br.readLine()) != null)
						content += line;
					br.close();
					String link = "";
					// A null or empty bannerLink, or the literal text null in any case, gives a
					// slide with no onclick.
					if(!(bannerLink == null || bannerLink.equalsIgnoreCase("null") || bannerLink.isEmpty())){
						link = "onclick=\"location.href='" + bannerLink + "'\"";
					}
					
					String contFilt = content.replaceAll("<div class=\"inner\">","");
					contFilt = contFilt.replaceAll("<div id=\"ttPage\">","");
					
					try {
						// When the debug button is absent, lastIndexOf returns -1 and substring
						// throws; the empty catch then keeps the content uncut.
						contFilt = contFilt.substring(0, contFilt.lastIndexOf("<input type=\"button\" onclick=\"return doDebug()\" value=\"Debug\"/>"));
					} catch(Exception e) {}
					
					if(i == 0) {
						slideContent.append("\t<li><div " + link + "> \n");
						// Drops the last closing div and anything after it; content with no
						// closing div is used whole.
						slideContent.append("\t\t" + (contFilt.lastIndexOf("</div>") < 0 ? contFilt : contFilt.substring(0, contFilt.lastIndexOf("</div>"))) + " \n");
						slideContent.append("\t</div> </li>\n");
					} else {
						slideContent.append("\t<li><div "+ link +"> \n");
						slideContent.append("\t\t" + (contFilt.lastIndexOf("</div>") < 0 ? contFilt : contFilt.substring(0, contFilt.lastIndexOf("</div>"))) + " \n");
						slideContent.append("\t</div> </li>\n");
					}		
				}catch(IOException e){
					logger.error("Error: " + e);
				}
			}
		}
		// slideContent is a field that preFetch appends to without clearing, so this check also
		// sees content from earlier calls on the same helper.
		if(slideContent.toString().isEmpty()) {
			slideContent.append("\t<li><div> \n");
			slideContent.append("\t\tSelected Banner Ads is empty. \n");
			slideContent.append("\t</div> </li>\n");
		}
		return null;
	}


	/**
	 * @return the myBannerAds
	 */
	public String getMyBannerAds() {
		return myBannerAds;
	}


	/**
	 * @param myBannerAds the myBannerAds to set
	 */
	public void setMyBannerAds(String myBannerAds) {
		this.myBannerAds = myBannerAds;
	}


	/**
	 * @return the isButton
	 */
	public String getIsButton() {
		return isButton;
	}


	/**
	 * @param isButton the isButton to set
	 */
	public void setIsButton(String isButton) {
		this.isButton = isButton;
	}


	/**
	 * @return the buttonBanner
	 */
	public StringBuffer getButtonBanner() {
		return buttonBanner;
	}


	/**
	 * @param buttonBanner the buttonBanner to set
	 */
	public void setButtonBanner(StringBuffer buttonBanner) {
		this.buttonBanner = buttonBanner;
	}


	/**
	 * @return the slideContent
	 */
	public StringBuffer getSlideContent() {
		return slideContent;
	}


	/**
	 * @param slideContent the slideContent to set
	 */
	public void setSlideContent(StringBuffer slideContent) {
		this.slideContent = slideContent;
	}


	/**
	 * @return the widgetId
	 */
	public String getWidgetId() {
		return widgetId;
	}


	/**
	 * @param widgetId the widgetId to set
	 */
	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}


	/**
	 * @return the grpBanner
	 */
	public String getGrpBanner() {
		return grpBanner;
	}


	/**
	 * @param grpBanner the grpBanner to set
	 */
	public void setGrpBanner(String grpBanner) {
		this.grpBanner = grpBanner;
	}
}
