// Stand-in for the page framework (norbelio.wbd): the site configuration, read from WEB-INF/site.xml.
package norbelio.wbd;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The site: properties, navpoints, widgets, read from {@code /WEB-INF/site.xml} of the servlet
 * context when the host servlet starts (web.xml starts it with the application).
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
	private static final String SITE_XML = "/WEB-INF/site.xml";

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
		return properties.getProperty(name);
	}

	/**
	 * @param navpointId the navpoint id
	 * @param anyState not used
	 * @return the navpoint, null when site.xml has none with that id
	 */
	public static Navpoint findNavPoint(String navpointId, boolean anyState) {
		return navpointId == null ? null : navpoints.get(navpointId);
	}

	// ---- for the host servlet ----

	/** Read site.xml from this servlet context. */
	static synchronized void init(ServletContext context) {
		String home = null;
		Properties properties = new Properties();
		Map<String, Navpoint> navpoints = new LinkedHashMap<String, Navpoint>();
		Map<String, WbdWidget> widgets = new LinkedHashMap<String, WbdWidget>();
		try (InputStream in = context.getResourceAsStream(SITE_XML)) {
			Element site = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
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
		} catch (Exception e) {
			logger.error("Cannot read " + SITE_XML, e);
		}
		WbdCache.home = home;
		WbdCache.properties = properties;
		WbdCache.navpoints = navpoints;
		WbdCache.widgets = widgets;
		logger.info("site.xml: {} navpoints, {} widgets, home {}", navpoints.size(), widgets.size(), home);
	}

	/** @return the home navpoint id (site attribute {@code home}), null when unset */
	static String getHomeNavpointId() {
		return home;
	}

	/** @return the widget with this id anywhere in site.xml, or null */
	static WbdWidget findWidget(String widgetId) {
		return widgets.get(widgetId);
	}

	// ---- reading ----

	private static void readNavpoint(Element e, Navpoint parent, Map<String, Navpoint> navpoints,
			Map<String, WbdWidget> widgets) {
		Navpoint navpoint = new Navpoint(attr(e, "id"), attr(e, "label"), attr(e, "interceptor"));
		navpoints.put(navpoint.getId(), navpoint);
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
		widgets.put(widget.getId(), widget);
		return widget;
	}

	private static void put(Properties target, Element e) {
		target.setProperty(e.getAttribute("name"), e.getAttribute("value"));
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
