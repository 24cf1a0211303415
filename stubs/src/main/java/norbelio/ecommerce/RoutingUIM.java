// Stand-in for the page framework (norbelio.ecommerce): navpoint URLs and the way home.
package norbelio.ecommerce;

import java.io.IOException;

import com.dinaa.ui.UimData;
import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import norbelio.wbd.Navpoint;
import norbelio.wbd.WbdCache;

/**
 * URLs of navpoint pages: {@code /ttsvr/n/<Label with spaces as ->/<navpointId>}.
 */
public class RoutingUIM {

	private RoutingUIM() {
	}

	/**
	 * Redirect to the home page ({@code /ttsvr/home}, which redirects to the home navpoint).
	 * @param uh the request and response
	 * @throws IOException the redirect failed
	 */
	public static void gotoHome(UimHelper uh) throws IOException {
		uh.getResponse().sendRedirect("/ttsvr/home");
	}

	/**
	 * @param ud the request (not used)
	 * @param navpointId the navpoint
	 * @param mode parameters to add (none are added; may be null)
	 * @return {@code /ttsvr/n/<Label>/<navpointId>}; the label is the id for an unknown navpoint
	 */
	public static String navpointUrl(UimData ud, String navpointId, AutomaticUrlParametersMode mode) {
		return url(navpointId);
	}

	/**
	 * @param credentials the user (not used)
	 * @param navpointId the navpoint
	 * @param mode parameters to add (none are added; may be null)
	 * @return {@code /ttsvr/n/<Label>/<navpointId>}; the label is the id for an unknown navpoint
	 */
	public static String navpointUrl(XpcSecurity credentials, String navpointId, AutomaticUrlParametersMode mode) {
		return url(navpointId);
	}

	private static String url(String navpointId) {
		Navpoint navpoint = WbdCache.findNavPoint(navpointId, false);
		String label = navpoint == null || navpoint.getLabel().isEmpty() ? navpointId : navpoint.getLabel();
		return "/ttsvr/n/" + label.replace(' ', '-') + "/" + navpointId;
	}
}
