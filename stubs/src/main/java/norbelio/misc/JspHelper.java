// Stand-in for the page framework (norbelio.misc): what production helpers get in preFetch.
package norbelio.misc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.dinaa.ui.UimData;

/**
 * The request and response of a page, given to production helpers' {@code preFetch}.
 */
public class JspHelper extends UimData {

	/**
	 * @param request the page request
	 * @param response its response
	 */
	public JspHelper(HttpServletRequest request, HttpServletResponse response) {
		super(request, response);
	}
}
