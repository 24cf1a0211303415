// Stand-in for the page framework (norbelio.wbd): a page of the site, as site.xml describes it.
package norbelio.wbd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A navpoint (page) of {@code WEB-INF/site.xml}: id, label, properties, child navpoints, and for
 * the host servlet its interceptor, production helpers and widgets. Equality is identity.
 */
public class Navpoint {

	private final String id;
	private final String label;
	private final String interceptor;
	private final Properties properties = new Properties();
	private final List<Navpoint> children = new ArrayList<Navpoint>();
	private final List<String> helperClasses = new ArrayList<String>();
	private final List<Properties> helperParams = new ArrayList<Properties>();
	private final List<WbdWidget> widgets = new ArrayList<WbdWidget>();

	Navpoint(String id, String label, String interceptor) {
		this.id = id;
		this.label = label == null ? "" : label;
		this.interceptor = interceptor;
	}

	/**
	 * @return the navpoint id, e.g. "skypepi-7"
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the label, e.g. "Course Navigator" ("" when none)
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the child navpoints, in site.xml order (never null)
	 */
	public List<Navpoint> getChildren() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return the navpoint's {@code <property name value>} entries
	 */
	public Properties getProperties() {
		return properties;
	}

	// ---- for WbdCache and the host servlet ----

	String getInterceptor() {
		return interceptor;
	}

	List<String> getHelperClasses() {
		return helperClasses;
	}

	List<Properties> getHelperParams() {
		return helperParams;
	}

	List<WbdWidget> getWidgets() {
		return widgets;
	}

	void addChild(Navpoint child) {
		children.add(child);
	}

	void addHelper(String className, Properties params) {
		helperClasses.add(className);
		helperParams.add(params);
	}

	void addWidget(WbdWidget widget) {
		widgets.add(widget);
	}
}
