// Stand-in for the page framework (norbelio.wbd): answers op=<widgetId>.<handlerName> requests.
package norbelio.wbd;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dinaa.ui.UiModuleException;
import com.dinaa.ui.UimHelper;

/**
 * A request handler, registered for a widget in {@code site.xml} and reached with
 * {@code op=<widgetId>.<handlerName>}. It writes its own reply.
 */
public abstract class WbdRequestHandler {

	/** Logger of the concrete handler class. */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Handle a request.
	 * @param uh the request and response
	 * @param widgetId the widget the request is for
	 * @param method the handler name
	 * @return true when the request was answered
	 * @throws UiModuleException failure
	 * @throws ServletException failure
	 * @throws IOException failure
	 */
	public abstract boolean handler(UimHelper uh, String widgetId, String method)
			throws UiModuleException, ServletException, IOException;

	/**
	 * Handle a request outside the host: {@code handler(new UimHelper(request, response), null, null)}.
	 * @param request the request
	 * @param response the response
	 * @return what the handler returned
	 * @throws IOException failure (other failures wrapped)
	 */
	public boolean handler(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			return handler(new UimHelper(request, response), null, null);
		} catch (UiModuleException | ServletException e) {
			throw new IOException(e);
		}
	}
}
