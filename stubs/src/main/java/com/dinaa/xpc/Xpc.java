// Stand-in for the page framework (com.dinaa.xpc): starts an XPC class by entity name (classpath /xpc.properties).
package com.dinaa.xpc;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dinaa.data.XData;
import com.norbelio.xdata.XD;

/**
 * One XPC call: {@code start(entity, method)}, {@code attrib(name, value)}..., {@code run()}.
 * The call is the element {@code <entity method="m"><name>value</name>...</entity>} (values as
 * text, never parsed); {@code run()} finds the entity's class in the classpath resource
 * {@code /xpc.properties} ({@code entity=fully.qualified.Class}) and calls
 * {@link XpcMethod#runMethod} or {@link XDService#service} on a new instance of it.
 */
public class Xpc {

	private static final Logger logger = LoggerFactory.getLogger(Xpc.class);

	/** Classpath resource mapping entity names to classes. */
	private static final String REGISTRY = "/xpc.properties";

	private static Properties registry;

	private final XpcSecurity credentials;
	private String entity;
	private Element elem;

	/**
	 * @param credentials the credentials the XPC classes are called with
	 */
	public Xpc(XpcSecurity credentials) {
		this.credentials = credentials;
	}

	/**
	 * Begin a call.
	 * @param entity the entity name registered in {@code xpc.properties}
	 * @param method the method, passed as attribute {@code method}
	 * @throws XpcException no XML parser
	 */
	public void start(String entity, String method) throws XpcException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			elem = doc.createElement(entity);
			elem.setAttribute("method", method);
			doc.appendChild(elem);
			this.entity = entity;
		} catch (Exception e) {
			throw failure("Cannot start XPC " + entity + "/" + method, e);
		}
	}

	/**
	 * Add a parameter, as child element {@code <name>value</name>}.
	 * @param name the parameter name
	 * @param value the value as text (null: empty)
	 */
	public void attrib(String name, String value) {
		Element child = elem.getOwnerDocument().createElement(name);
		child.setTextContent(value == null ? "" : value);
		elem.appendChild(child);
	}

	/**
	 * Add a number parameter, as {@link #attrib(String, String)}.
	 * @param name the parameter name
	 * @param value the value
	 */
	public void attrib(String name, int value) {
		attrib(name, String.valueOf(value));
	}

	/**
	 * Make the call.
	 * @return what the XPC class returned (null when it returned null)
	 * @throws XpcException unknown entity, or the XPC class failed
	 */
	public XData run() throws XpcException {
		String className = registry().getProperty(entity);
		if (className == null) {
			throw new XpcException("Unknown XPC entity: " + entity);
		}
		Object impl;
		try {
			impl = Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw failure("Cannot create XPC class " + className + " for " + entity, e);
		}
		logger.debug("XPC {}/{} -> {}", entity, elem.getAttribute("method"), className);
		try {
			if (impl instanceof XpcMethod) {
				return ((XpcMethod) impl).runMethod(credentials, elem);
			}
			if (impl instanceof XDService) {
				XD input = new XD(new XData(elem).getXml());
				XD output = ((XDService) impl).service(credentials, input);
				return output == null ? null : new XData(output.toString());
			}
		} catch (XpcException e) {
			throw e;
		} catch (Exception e) {
			throw failure("XPC " + entity + " failed", e);
		}
		throw new XpcException(className + " is neither an XpcMethod nor an XDService");
	}

	private static XpcException failure(String message, Exception cause) {
		XpcException e = new XpcException(message + ": " + cause);
		e.initCause(cause);
		return e;
	}

	/** The entity registry, read once. */
	private static synchronized Properties registry() {
		if (registry == null) {
			registry = new Properties();
			try (InputStream in = Xpc.class.getResourceAsStream(REGISTRY)) {
				registry.load(in);
			} catch (Exception e) {
				logger.error("Cannot read " + REGISTRY, e);
			}
		}
		return registry;
	}
}
