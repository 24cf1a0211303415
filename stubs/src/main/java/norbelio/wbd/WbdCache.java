// Stand-in for the page framework (norbelio.wbd): the site configuration, read from WEB-INF/site.xml.
package norbelio.wbd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The site: properties, navpoints, widgets, read once from {@code /WEB-INF/site.xml} of the
 * servlet context the host servlet hands over, or else from the file
 * {@code src/main/webapp/WEB-INF/site.xml} under the working directory.
 * <pre>
 * &lt;site home="navpointId"&gt;
 *   &lt;property name value/&gt;                        site property (getProperty)
 *   &lt;navpoint id label [interceptor="class"]&gt;      navpoints nest
 *     &lt;property name value/&gt;                      Navpoint.getProperties()
 *     &lt;helper class&gt;&lt;param name value/&gt;...&lt;/helper&gt;   production helpers, in order
 *     &lt;widget id [class]&gt;                         widget (class: its controller)
 *       &lt;property name value/&gt;                    widget property
 *       &lt;handler name class/&gt;                     request handler, op=&lt;id&gt;.&lt;name&gt;
 *     &lt;/widget&gt;
 *     &lt;navpoint ...&gt;...&lt;/navpoint&gt;
 *   &lt;/navpoint&gt;
 *   &lt;widget id&gt;&lt;handler name class/&gt;&lt;/widget&gt;   widgets may stand anywhere
 * &lt;/site&gt;
 * </pre>
 */
public class WbdCache {

	private static final Logger logger = LoggerFactory.getLogger(WbdCache.class);

	/** The site file inside the web application. */
	static final String SITE_XML = "/WEB-INF/site.xml";
	/** The site file relative to the working directory (tests without a servlet container). */
	static final String SITE_XML_FILE = "src/main/webapp/WEB-INF/site.xml";

	private static ServletContext servletContext;
	private static boolean loaded;
	private static String home;
	private static Properties properties = new Properties();
	private static Map<String, Navpoint> navpoints = new HashMap<String, Navpoint>();
	private static Map<String, WbdWidget> widgets = new HashMap<String, WbdWidget>();

	private WbdCache() {
	}

	/**
	 * @param name a site property, e.g. "navSignIn"
	 * @return its value, null when site.xml does not set it
	 */
	public static String getProperty(String name) {
		load();
		return name == null ? null : properties.getProperty(name);
	}

	/**
	 * @param navpointId the navpoint id
	 * @param anyState not used
	 * @return the navpoint, null when site.xml has none with that id
	 */
	public static Navpoint findNavPoint(String navpointId, boolean anyState) {
		load();
		return navpointId == null ? null : navpoints.get(navpointId.trim());
	}

	// ---- for the host servlet ----

	/** Read site.xml from this servlet context (again). */
	static synchronized void init(ServletContext context) {
		servletContext = context;
		loaded = false;
		load();
	}

	/** @return the home navpoint id (site attribute {@code home}), null when unset */
	static String getHomeNavpointId() {
		load();
		return home;
	}

	/** @return the widget with this id anywhere in site.xml, or null */
	static WbdWidget findWidget(String widgetId) {
		load();
		return widgetId == null ? null : widgets.get(widgetId);
	}

	// ---- reading ----

	private static synchronized void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		String home = null;
		Properties properties = new Properties();
		Map<String, Navpoint> navpoints = new LinkedHashMap<String, Navpoint>();
		Map<String, WbdWidget> widgets = new LinkedHashMap<String, WbdWidget>();
		try (InputStream in = open()) {
			if (in == null) {
				logger.warn("No site.xml found ({} in the web application, or {}): the site is empty",
						SITE_XML, new File(SITE_XML_FILE).getAbsolutePath());
			} else {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				Document doc = f.newDocumentBuilder().parse(in);
				Element site = doc.getDocumentElement();
				home = attr(site, "home");
				for (Element e : children(site)) {
					if ("property".equals(e.getTagName())) {
						put(properties, e);
					} else if ("navpoint".equals(e.getTagName())) {
						readNavpoint(e, null, navpoints, widgets);
					} else if ("widget".equals(e.getTagName())) {
						readWidget(e, widgets);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Cannot read site.xml", e);
		}
		WbdCache.home = home;
		WbdCache.properties = properties;
		WbdCache.navpoints = navpoints;
		WbdCache.widgets = widgets;
		logger.info("site.xml: {} navpoints, {} widgets, home {}", navpoints.size(), widgets.size(), home);
	}

	private static InputStream open() throws Exception {
		if (servletContext != null) {
			InputStream in = servletContext.getResourceAsStream(SITE_XML);
			if (in != null) {
				return in;
			}
			String path = servletContext.getRealPath(SITE_XML);
			if (path != null && new File(path).isFile()) {
				return new FileInputStream(path);
			}
		}
		File file = new File(SITE_XML_FILE);
		return file.isFile() ? new FileInputStream(file) : null;
	}

	private static void readNavpoint(Element e, Navpoint parent, Map<String, Navpoint> navpoints,
			Map<String, WbdWidget> widgets) {
		Navpoint navpoint = new Navpoint(attr(e, "id"), attr(e, "label"), attr(e, "interceptor"));
		if (navpoint.getId() == null) {
			logger.warn("site.xml: navpoint without id ignored");
			return;
		}
		if (navpoints.put(navpoint.getId(), navpoint) != null) {
			logger.warn("site.xml: navpoint {} defined twice, the last one counts", navpoint.getId());
		}
		if (parent != null) {
			parent.addChild(navpoint);
		}
		for (Element c : children(e)) {
			String tag = c.getTagName();
			if ("property".equals(tag)) {
				put(navpoint.getProperties(), c);
			} else if ("helper".equals(tag)) {
				Properties params = new Properties();
				for (Element p : children(c)) {
					if ("param".equals(p.getTagName())) {
						put(params, p);
					}
				}
				navpoint.addHelper(attr(c, "class"), params);
			} else if ("widget".equals(tag)) {
				navpoint.addWidget(readWidget(c, widgets));
			} else if ("navpoint".equals(tag)) {
				readNavpoint(c, navpoint, navpoints, widgets);
			}
		}
	}

	private static WbdWidget readWidget(Element e, Map<String, WbdWidget> widgets) {
		Properties props = new Properties();
		Map<String, String> handlers = new LinkedHashMap<String, String>();
		for (Element c : children(e)) {
			if ("property".equals(c.getTagName())) {
				put(props, c);
			} else if ("handler".equals(c.getTagName())) {
				handlers.put(attr(c, "name"), attr(c, "class"));
			}
		}
		WbdWidget widget = new WbdWidget(attr(e, "id"), attr(e, "class"), props, handlers);
		if (widget.getId() != null && widgets.put(widget.getId(), widget) != null) {
			logger.warn("site.xml: widget {} defined twice, the last one counts", widget.getId());
		}
		return widget;
	}

	private static void put(Properties target, Element e) {
		String name = attr(e, "name");
		if (name != null) {
			target.setProperty(name, e.hasAttribute("value") ? e.getAttribute("value") : e.getTextContent());
		}
	}

	/** An attribute's trimmed value, null when absent or empty. */
	private static String attr(Element e, String name) {
		String v = e.getAttribute(name).trim();
		return v.isEmpty() ? null : v;
	}

	private static Iterable<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
