// Stand-in for the page framework (norbelio.wbd): one widget placed on a page, with its properties and request handlers.
package norbelio.wbd;

import java.util.Map;
import java.util.Properties;

/**
 * A widget of {@code site.xml}: its id, controller class, configured properties and request
 * handlers; during generation also the properties its controller defines in {@code init}.
 */
public class WbdWidget {

	private final String id;
	private final String className;
	private final Properties configured;
	private final Map<String, String> handlers;
	/** Defaults of the properties the controller defined. */
	private final Properties defined = new Properties();
	private Class<?> controllerClass;

	WbdWidget(String id, String className, Properties configured, Map<String, String> handlers) {
		this.id = id;
		this.className = className;
		this.configured = configured;
		this.handlers = handlers;
	}

	/**
	 * Define an editable property (text or navpoint).
	 * @param property the property
	 */
	public void defineProperty(WbdProperty property) {
		defined.setProperty(property.getName(), property.getDefault());
	}

	/**
	 * Define a navpoint property shown in debug mode.
	 * @param property the property
	 */
	public void defineDebugProperty(WbdNavPointProperty property) {
		defineProperty(property);
	}

	/**
	 * @param generator the generation
	 * @param name a property
	 * @return the value set in site.xml, else the defined default (null when not defined)
	 */
	public String getFinalProperty(WbdGenerator generator, String name) {
		return configured.getProperty(name, defined.getProperty(name));
	}

	/**
	 * @param name a property
	 * @param dflt returned when site.xml does not set it
	 * @return the value set in site.xml, else dflt
	 */
	public String getProperty(String name, String dflt) {
		return configured.getProperty(name, dflt);
	}

	/**
	 * @param generator the generation
	 * @param handlerName the handler's name in site.xml
	 * @return the {@code op} value that reaches the handler: {@code <widgetId>.<handlerName>}
	 */
	public String getRequestHandlerId(WbdGenerator generator, String handlerName) {
		return id + "." + handlerName;
	}

	// ---- for WbdCache, the host servlet and the render helpers ----

	/** A fresh copy for one generation (no defined properties yet). */
	WbdWidget copy() {
		return new WbdWidget(id, className, configured, handlers);
	}

	String getId() {
		return id;
	}

	String getClassName() {
		return className;
	}

	/** @return the request handler class for this name, or null */
	String getHandlerClass(String handlerName) {
		return handlers.get(handlerName);
	}

	/** @return the defined defaults overlaid with the configured values */
	Properties getAllProperties() {
		Properties all = new Properties();
		all.putAll(defined);
		all.putAll(configured);
		return all;
	}

	Class<?> getControllerClass() {
		return controllerClass;
	}

	void setControllerClass(Class<?> controllerClass) {
		this.controllerClass = controllerClass;
	}
}
