package norbelio.skypepi;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.dinaa.data.XData;
import com.dinaa.xpc.Xpc;
import com.dinaa.xpc.XpcLogin;

import norbelio.misc.TtConfig;
import norbelio.wbd.WbdHostServlet;

/**
 * Starts jobs the way the program does: pages and op= requests through the host servlet with
 * site.xml, the servlets through doPost, XPC methods through Xpc. One browser session per test.
 */
public abstract class PortalTestSupport {

	/**
	 * Shared by every test class in the JVM: startHost builds it only while it is null, so the
	 * host servlet and its site.xml are set up once.
	 */
	protected static WbdHostServlet host;

	/**
	 * A new session for each test instance. JUnit makes an instance per test method, so no sign-in
	 * or session attribute carries over between tests.
	 */
	protected MockHttpSession session = new MockHttpSession();

	@BeforeClass
	public static void startHost() throws Exception {
		if (host == null) {
			host = new WbdHostServlet();
			// Resources resolve from src/main/webapp on the file system, so the tests must run
			// from the project root.
			host.init(new MockServletConfig(new MockServletContext("src/main/webapp", new FileSystemResourceLoader())));
		}
	}

	/** A request to /ttsvr{pathInfo}, with name/value pairs as parameters. */
	protected MockHttpServletRequest request(String pathInfo, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ttsvr" + pathInfo);
		request.setServletPath("/ttsvr");
		request.setPathInfo(pathInfo);
		request.setSession(session);
		// Parameters are read in name/value pairs; a trailing name without a value is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		return request;
	}

	/** A page or op= request through the host servlet. */
	protected MockHttpServletResponse host(String pathInfo, String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		host.service(request(pathInfo, params), response);
		return response;
	}

	/** A servlet operation through its doPost (service dispatches POST to it). */
	protected MockHttpServletResponse post(HttpServlet servlet, String... params) throws Exception {
		// The servlet is called directly, so the URI is only its simple class name and no servlet
		// mapping is involved.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/" + servlet.getClass().getSimpleName());
		request.setSession(session);
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/** Signs in through the sign-in page's request handler. */
	protected MockHttpServletResponse signIn(String username, String password) throws Exception {
		return host("/n/Sign-In/skypepi-75", "op", "login.login", "username", username, "password", password);
	}

	/** Starts an XPC method as the code does, with name/value pairs as attribs. */
	protected static XData xpc(String entity, String method, String... attribs) throws Exception {
		// Each call logs in to XPC again with the internal login, apart from the browser session.
		Xpc xpc = new Xpc(XpcLogin.login("norbelio.admin", TtConfig.getInternalLoginName(), TtConfig.getInternalLoginPassword()));
		xpc.start(entity, method);
		for (int i = 0; i + 1 < attribs.length; i += 2) {
			xpc.attrib(attribs[i], attribs[i + 1]);
		}
		return xpc.run();
	}
}
