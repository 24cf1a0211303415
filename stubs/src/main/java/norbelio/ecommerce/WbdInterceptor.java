// Stand-in for the page framework (norbelio.ecommerce): runs before a navpoint page (site.xml attribute interceptor).
package norbelio.ecommerce;

import java.io.IOException;

import javax.servlet.ServletException;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

/**
 * Runs before the page of each navpoint that names it in {@code site.xml}.
 */
public abstract class WbdInterceptor {

	/**
	 * Called before the page is built.
	 * @param uh the request and response
	 * @param navpointId the page's navpoint
	 * @return true when the request has been handled (the page is not built), false to carry on
	 * @throws UiModuleException failure
	 * @throws ServletException failure
	 * @throws IOException failure
	 */
	public abstract boolean intercept(UimHelper uh, String navpointId)
			throws UiModuleException, ServletException, IOException;
}
