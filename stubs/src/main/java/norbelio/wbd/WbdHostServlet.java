// Stand-in for the page framework (norbelio.wbd): the host servlet at /ttsvr/* (pages, request handlers, generation).
package norbelio.wbd;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

import com.dinaa.ui.UimHelper;
import com.dinaa.xpc.XpcSecurity;

import norbelio.ecommerce.AutomaticUrlParametersMode;
import norbelio.ecommerce.RoutingUIM;
import norbelio.ecommerce.WbdInterceptor;
import norbelio.misc.JspHelper;
import norbelio.repository.NorbeLio;

/**
 * The host of the site, mapped at {@code /ttsvr/*}; it reads {@code WEB-INF/site.xml} through
 * {@link WbdCache}.
 * <ul>
 * <li>any path with {@code op=<widgetId>.<handlerName>}: the request handler site.xml registers
 * for that widget and name, {@code handler(new UimHelper(req, resp), widgetId, handlerName)};
 * it writes its own reply.</li>
 * <li>{@code /ttsvr/n/<Label>/<navpointId>}: the navpoint's interceptor (a {@code true} ends the
 * request), then each of its production helpers, {@code new X(Properties)} and
 * {@code preFetch(new JspHelper(..))} with the request seen as {@code .../<navpointId>.jsp};
 * if the response is still open, an HTML listing of each helper's readable properties (the
 * portal's own beans, collections and DOM nodes shown by their contents).</li>
 * <li>{@code /ttsvr/home}: redirect to the home navpoint.</li>
 * <li>{@code /ttsvr/skypepi/documents/<file>}: the file under
 * {@code NorbeLio.getWebappsDir() + "/ttsvr/skypepi/documents/"}.</li>
 * <li>{@code /ttsvr/generate/<navpointId>?mode=preview|design|production|controller}: the
 * navpoint's widgets run through their controllers; the generated text as text/plain.</li>
 * </ul>
 * Temporary objects of {@link WbdSession} are cleared at the end of each request.
 */
public class WbdHostServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(WbdHostServlet.class);

	private static final String PAGE_PREFIX = "/n/";
	private static final String GENERATE_PREFIX = "/generate/";
	private static final String DOCUMENTS_PREFIX = "/skypepi/documents/";

	/**
	 * Hand the servlet context to {@link WbdCache}, which reads site.xml from it.
	 */
	@Override
	public void init() throws ServletException {
		WbdCache.init(getServletContext());
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		serve(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		serve(request, response);
	}

	private void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (request.getCharacterEncoding() == null) {
			request.setCharacterEncoding("UTF-8");
		}
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		WbdSession.clear();
		try {
			String op = request.getParameter("op");
			if (op != null && !op.trim().isEmpty()) {
				requestHandler(request, response, op.trim());
			} else if ("/home".equals(path)) {
				home(response);
			} else if (path.startsWith(PAGE_PREFIX)) {
				page(request, response, lastSegment(path));
			} else if (path.startsWith(GENERATE_PREFIX)) {
				generate(request, response, lastSegment(path));
			} else if (path.startsWith(DOCUMENTS_PREFIX)) {
				document(response, path.substring(DOCUMENTS_PREFIX.length()));
			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "No page at /ttsvr" + path);
			}
		} finally {
			WbdSession.clear();
		}
	}

	// ---- op=<widgetId>.<handlerName> ----

	private void requestHandler(HttpServletRequest request, HttpServletResponse response, String op)
			throws IOException {
		int dot = op.indexOf('.');
		String widgetId = dot < 0 ? op : op.substring(0, dot);
		String handlerName = dot < 0 ? "" : op.substring(dot + 1);
		WbdWidget widget = WbdCache.findWidget(widgetId);
		String className = widget == null ? null : widget.getHandlerClass(handlerName);
		if (className == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No request handler for op=" + op);
			return;
		}
		try {
			WbdRequestHandler handler = (WbdRequestHandler) Class.forName(className).getDeclaredConstructor().newInstance();
			boolean handled = handler.handler(new UimHelper(request, response), widgetId, handlerName);
			logger.debug("op={} -> {} returned {}", op, className, handled);
		} catch (Exception e) {
			failure(response, "Request handler " + className + " for op=" + op + " failed", e);
		}
	}

	// ---- /ttsvr/home ----

	private void home(HttpServletResponse response) throws IOException {
		String home = WbdCache.getHomeNavpointId();
		if (home == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "site.xml names no home navpoint");
			return;
		}
		response.sendRedirect(RoutingUIM.navpointUrl((XpcSecurity) null, home,
				AutomaticUrlParametersMode.NO_AUTOMATIC_URL_PARAMETERS));
	}

	// ---- /ttsvr/n/<Label>/<navpointId> ----

	private void page(final HttpServletRequest request, HttpServletResponse response, final String navpointId)
			throws IOException {
		Navpoint navpoint = WbdCache.findNavPoint(navpointId, false);
		if (navpoint == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No navpoint " + navpointId);
			return;
		}
		if (navpoint.getInterceptor() != null) {
			try {
				WbdInterceptor interceptor = (WbdInterceptor) Class.forName(navpoint.getInterceptor())
						.getDeclaredConstructor().newInstance();
				if (interceptor.intercept(new UimHelper(request, response), navpointId)) {
					return;
				}
			} catch (Exception e) {
				failure(response, "Interceptor " + navpoint.getInterceptor() + " of " + navpointId + " failed", e);
				return;
			}
		}

		// the helpers see the request as after the forward to the generated page
		HttpServletRequest pageRequest = new HttpServletRequestWrapper(request) {
			@Override
			public String getRequestURI() {
				return asJsp(super.getRequestURI(), navpointId);
			}

			@Override
			public StringBuffer getRequestURL() {
				return new StringBuffer(asJsp(super.getRequestURL().toString(), navpointId));
			}
		};
		JspHelper jspHelper = new JspHelper(pageRequest, response);
		List<String> classes = navpoint.getHelperClasses();
		List<Object> helpers = new ArrayList<Object>();
		List<String> errors = new ArrayList<String>();
		for (int i = 0; i < classes.size(); i++) {
			Object helper = null;
			String error = null;
			try {
				Properties params = new Properties();
				params.putAll(navpoint.getHelperParams().get(i));
				helper = Class.forName(classes.get(i)).getConstructor(Properties.class).newInstance(params);
				((WbdProductionHelper) helper).preFetch(jspHelper);
			} catch (Exception e) {
				Throwable cause = unwrap(e);
				logger.error("Production helper " + classes.get(i) + " of " + navpointId + " failed", cause);
				error = String.valueOf(cause);
			}
			helpers.add(helper);
			errors.add(error);
		}
		if (response.isCommitted()) {
			return;
		}
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print("<html><body>\n");
		for (int i = 0; i < classes.size(); i++) {
			String name = classes.get(i);
			out.print("<h2>" + name.substring(name.lastIndexOf('.') + 1) + "</h2>");
			if (errors.get(i) != null) {
				out.print("<p>error: " + errors.get(i) + "</p>\n");
			}
			if (helpers.get(i) != null) {
				out.print("<table>");
				for (Method getter : getters(helpers.get(i).getClass())) {
					out.print("<tr><td>" + propertyName(getter) + "</td><td>" + value(getter, helpers.get(i))
							+ "</td></tr>\n");
				}
				out.print("</table>\n");
			}
		}
		out.print("</body></html>\n");
		out.flush();
	}

	/** The URI or URL cut after the navpoint id, plus ".jsp". */
	private static String asJsp(String uri, String navpointId) {
		int i = uri.lastIndexOf(navpointId);
		return (i < 0 ? uri : uri.substring(0, i + navpointId.length())) + ".jsp";
	}

	/** Public no-arg instance getters getX/isX (not getClass), by name. */
	private static List<Method> getters(Class<?> c) {
		List<Method> getters = new ArrayList<Method>();
		for (Method m : c.getMethods()) {
			String n = m.getName();
			if (m.getParameterCount() == 0 && m.getReturnType() != void.class
					&& !Modifier.isStatic(m.getModifiers()) && !"getClass".equals(n)
					&& ((n.startsWith("get") && n.length() > 3) || (n.startsWith("is") && n.length() > 2))) {
				getters.add(m);
			}
		}
		getters.sort(Comparator.comparing(Method::getName));
		return getters;
	}

	/** getFooBar/isFooBar -> fooBar (getURL -> URL). */
	private static String propertyName(Method getter) {
		String n = getter.getName();
		String p = n.substring(n.startsWith("get") ? 3 : 2);
		if (p.length() > 1 && Character.isUpperCase(p.charAt(0)) && Character.isUpperCase(p.charAt(1))) {
			return p;
		}
		return Character.toLowerCase(p.charAt(0)) + p.substring(1);
	}

	private static String value(Method getter, Object helper) {
		try {
			return render(getter.invoke(helper), 0);
		} catch (InvocationTargetException e) {
			return "error: " + e.getCause().getMessage();
		} catch (Exception e) {
			return "error: " + e.getMessage();
		}
	}

	/**
	 * A value as text: DOM nodes as XML; collections and maps element by element; the portal's
	 * own beans (not production helpers) without a toString of their own as
	 * {@code Name{property=value, ...}}; anything else by its toString.
	 */
	private static String render(Object v, int depth) throws Exception {
		if (v instanceof Node) {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource((Node) v), new StreamResult(out));
			return out.toString();
		}
		if (v == null || depth > 3) {
			return String.valueOf(v);
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof Collection) {
			for (Object e : (Collection<?>) v) {
				b.append(b.length() == 0 ? "" : ", ").append(render(e, depth + 1));
			}
			return "[" + b + "]";
		}
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(render(e.getValue(), depth + 1));
			}
			return "{" + b + "}";
		}
		if (!v.getClass().getName().startsWith("norbelio.skypepi.") || v instanceof WbdProductionHelper
				|| v.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
			return String.valueOf(v);
		}
		for (Method getter : getters(v.getClass())) {
			b.append(b.length() == 0 ? "" : ", ").append(propertyName(getter)).append('=');
			try {
				b.append(render(getter.invoke(v), depth + 1));
			} catch (InvocationTargetException e) {
				b.append("error: ").append(e.getCause());
			}
		}
		return v.getClass().getSimpleName() + "{" + b + "}";
	}

	// ---- /ttsvr/generate/<navpointId>?mode=... ----

	private void generate(HttpServletRequest request, HttpServletResponse response, String navpointId)
			throws IOException {
		Navpoint navpoint = WbdCache.findNavPoint(navpointId, false);
		if (navpoint == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No navpoint " + navpointId);
			return;
		}
		WbdGenerator.GenerationMode mode = null;
		String modeName = request.getParameter("mode");
		for (WbdGenerator.GenerationMode m : WbdGenerator.GenerationMode.values()) {
			if (m.name().equalsIgnoreCase(modeName)) {
				mode = m;
			}
		}
		if (mode == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"mode must be preview, design, production or controller");
			return;
		}
		WbdGenerator generator = new WbdGenerator(mode);
		UimHelper uh = new UimHelper(request, response);
		StringBuilder head = new StringBuilder();
		StringBuilder body = new StringBuilder();
		for (WbdWidget configured : navpoint.getWidgets()) {
			WbdWidget widget = configured.copy();
			try {
				Class<?> c = Class.forName(configured.getClassName());
				widget.setControllerClass(c);
				WbdWidgetController controller = (WbdWidgetController) c.getDeclaredConstructor().newInstance();
				controller.init(widget);
				CodeInserterList codeInserters = new CodeInserterList();
				controller.getCodeInserters(generator, widget, uh, codeInserters);
				String label = controller.getLabel(widget);
				controller.getSizeInfo(generator, widget);
				WbdRenderHelper rh = new WbdRenderHelper();
				if (mode == WbdGenerator.GenerationMode.PREVIEW) {
					controller.renderForPreview(generator, widget, uh, rh);
				} else if (mode == WbdGenerator.GenerationMode.DESIGN) {
					controller.renderForDesigner(generator, widget, uh, rh);
				} else {
					controller.renderForJSP(generator, widget, uh, rh);
				}
				for (CodeInserter inserter : codeInserters.getInserters()) {
					head.append(inserter.getCode()).append('\n');
				}
				body.append("<!-- widget ").append(widget.getId()).append(": ").append(label).append(" -->\n");
				body.append(rh.getOutput());
			} catch (Exception e) {
				failure(response, "Generating widget " + widget.getId() + " of " + navpointId + " failed", e);
				return;
			}
		}
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print(head);
		out.print(body);
		out.flush();
	}

	// ---- /ttsvr/skypepi/documents/<file> ----

	private void document(HttpServletResponse response, String name) throws IOException {
		File dir = documentsDir().getCanonicalFile();
		File file = new File(dir, name).getCanonicalFile();
		if (name.isEmpty() || !file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No document " + name);
			return;
		}
		String type = getServletContext().getMimeType(file.getName());
		response.setContentType(type == null ? "application/octet-stream" : type);
		response.setContentLengthLong(file.length());
		try (OutputStream out = response.getOutputStream()) {
			Files.copy(file.toPath(), out);
		}
	}

	private static File documentsDir() {
		return new File(NorbeLio.getWebappsDir() + NorbeLio.getWebapp() + DOCUMENTS_PREFIX);
	}

	// ---- helpers ----

	/** The last non-empty segment of a path. */
	private static String lastSegment(String path) {
		String p = path;
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** What went wrong inside a constructor or method called by reflection, else the exception. */
	private static Throwable unwrap(Exception e) {
		return e instanceof InvocationTargetException ? e.getCause() : e;
	}

	/** Log a failure; answer 500 with the message as text when nothing was sent yet. */
	private static void failure(HttpServletResponse response, String message, Exception e) throws IOException {
		Throwable cause = unwrap(e);
		logger.error(message, cause);
		if (!response.isCommitted()) {
			response.reset();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(message + ": " + cause);
			out.flush();
		}
	}
}
