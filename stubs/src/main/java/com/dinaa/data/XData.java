// Stand-in for the page framework (com.dinaa.data): an XML document queried by XPath (JDK DOM and javax.xml.xpath).
package com.dinaa.data;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An XML document. XPaths are evaluated with the document element as context node
 * ({@code "id"} is a child of the root, {@code "//id"} anywhere, {@code "/a/b"} absolute).
 * Text that cannot be parsed makes an XData whose queries throw {@link XDataException};
 * blank text makes an empty document.
 */
public class XData {

	/** The declaration {@link #getXml()} starts with. */
	private static final String XML_DECLARATION = "<?xml version=\"1.0\"?>";

	private static final ThreadLocal<DocumentBuilder> BUILDER = new ThreadLocal<DocumentBuilder>();
	private static final ThreadLocal<XPath> XPATH = new ThreadLocal<XPath>();

	/** Reports parse errors only by throwing them. */
	private static final ErrorHandler QUIET = new ErrorHandler() {
		public void warning(SAXParseException e) {
		}

		public void error(SAXParseException e) throws SAXException {
			throw e;
		}

		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}
	};

	/** The document, null when the source text could not be parsed. */
	private Document doc;
	/** The source text, kept when it could not be parsed. */
	private String source;
	/** Why the source text could not be parsed. */
	private String parseError;

	/**
	 * An empty document: no nodes, every text "".
	 */
	public XData() {
		doc = newDocument();
	}

	/**
	 * Parse XML text. Never throws: a parse error surfaces at the first query.
	 * @param xml the XML text (null or blank: an empty document)
	 */
	public XData(String xml) {
		parse(xml);
	}

	/**
	 * Parse XML text, as {@link #XData(String)}.
	 * @param xml the XML text
	 */
	public XData(StringBuffer xml) {
		parse(xml.toString());
	}

	/**
	 * Copy an element (deeply) as the document element of a new document.
	 * @param node the element
	 */
	public XData(Node node) {
		doc = newDocument();
		doc.appendChild(doc.importNode(node, true));
	}

	/**
	 * Text of the first node the XPath selects.
	 * @param xpath an XPath 1.0 expression, relative to the document element
	 * @return the text, "" when nothing matches (never null)
	 * @throws XDataException unparsable document or bad XPath
	 */
	public String getText(String xpath) throws XDataException {
		return text(context(), xpath);
	}

	/**
	 * The nodes the XPath selects, positioned before the first.
	 * @param xpath an XPath 1.0 expression, relative to the document element
	 * @return the nodes, empty when nothing matches (never null)
	 * @throws XDataException unparsable document or bad XPath
	 */
	public XNodes getNodes(String xpath) throws XDataException {
		return new XNodes(nodes(context(), xpath));
	}

	/**
	 * The document as text.
	 * @return {@code <?xml version="1.0"?>} followed by the document element
	 * @throws XDataException unparsable document
	 */
	public String getXml() throws XDataException {
		checkParsed();
		Node root = doc.getDocumentElement();
		return XML_DECLARATION + (root == null ? "" : serialize(root));
	}

	/**
	 * @return the tag of the document element, "" for an empty document
	 * @throws XDataException unparsable document
	 */
	public String getRootType() throws XDataException {
		checkParsed();
		Node root = doc.getDocumentElement();
		return root == null ? "" : root.getNodeName();
	}

	/**
	 * @return {@code "XData: DOM(D):"} followed by {@link #getXml()} (the source text if unparsable)
	 */
	@Override
	public String toString() {
		try {
			return "XData: DOM(D):" + getXml();
		} catch (XDataException e) {
			return source;
		}
	}

	/**
	 * Escape text for XML content.
	 * @param s the text
	 * @return the text with {@code & < >} escaped, "" for null
	 */
	public static String xmlFmt(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Escape text for HTML.
	 * @param s the text
	 * @return the text with {@code & < > " '} escaped, "" for null
	 */
	public static String htmlString(String s) {
		if (s == null) {
			return "";
		}
		return xmlFmt(s).replace("\"", "&quot;").replace("'", "&#39;");
	}

	// ---- used by XNodes ----

	/** Text of the first node selected from the context node, "" when none. */
	static String text(Node context, String xpath) throws XDataException {
		if (context == null) {
			return "";
		}
		List<Node> list = nodes(context, xpath);
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	// ---- internals ----

	/** Nodes selected from the context node. */
	private static List<Node> nodes(Node context, String xpath) throws XDataException {
		List<Node> result = new ArrayList<Node>();
		try {
			NodeList list = (NodeList) xpath().evaluate(xpath, context, XPathConstants.NODESET);
			for (int i = 0; i < list.getLength(); i++) {
				result.add(list.item(i));
			}
		} catch (XPathExpressionException e) {
			throw new XDataException("Bad XPath '" + xpath + "': " + e.getMessage());
		}
		return result;
	}

	private void parse(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			doc = newDocument();
			return;
		}
		try {
			doc = builder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			doc = null;
			source = xml;
			parseError = e.getMessage();
		}
	}

	private void checkParsed() throws XDataException {
		if (doc == null) {
			throw new XDataException("Unparsable XML (" + parseError + "): " + source);
		}
	}

	/** The document element, or the document when it has none. */
	private Node context() throws XDataException {
		checkParsed();
		Node root = doc.getDocumentElement();
		return root == null ? doc : root;
	}

	private static Document newDocument() {
		return builder().newDocument();
	}

	private static DocumentBuilder builder() {
		DocumentBuilder b = BUILDER.get();
		if (b == null) {
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(false);
				f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				b = f.newDocumentBuilder();
				// no parse errors on stderr: they surface as XDataException
				b.setErrorHandler(QUIET);
			} catch (Exception e) {
				throw new IllegalStateException("No XML parser", e);
			}
			BUILDER.set(b);
		}
		return b;
	}

	private static XPath xpath() {
		XPath x = XPATH.get();
		if (x == null) {
			x = XPathFactory.newInstance().newXPath();
			XPATH.set(x);
		}
		return x;
	}

	private static String serialize(Node node) throws XDataException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			t.setOutputProperty(OutputKeys.INDENT, "no");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new XDataException("Cannot write XML: " + e.getMessage());
		}
	}
}
