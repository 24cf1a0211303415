// Stand-in for the page framework (com.norbelio.xdata): the XML document XDService XPCs take and return.
package com.norbelio.xdata;

import com.dinaa.data.XData;
import com.dinaa.data.XDataException;

/**
 * An XML document for {@link com.dinaa.xpc.XDService}s, parsed when built.
 */
public class XD {

	private final XData data;

	/**
	 * Parse XML text.
	 * @param xml the XML text (blank: an empty document)
	 * @throws XDException the text is not well-formed XML
	 */
	public XD(String xml) throws XDException {
		data = new XData(xml);
		try {
			data.getRootType();
		} catch (XDataException e) {
			throw new XDException(e.getMessage());
		}
	}

	/**
	 * Text of the first node the XPath selects, the document element being the context node.
	 * A plain name that selects no element gives the document element's attribute of that
	 * name (so {@code getString("method")} reads the XPC method).
	 * @param xpath an XPath 1.0 expression
	 * @return the text, "" when nothing matches
	 */
	public String getString(String xpath) {
		try {
			String text = data.getText(xpath);
			if (text.isEmpty() && xpath.matches("[A-Za-z_][\\w.-]*")) {
				text = data.getText("@" + xpath);
			}
			return text;
		} catch (XDataException e) {
			return "";
		}
	}

	/**
	 * @return the document as XML text
	 */
	@Override
	public String toString() {
		try {
			return data.getXml();
		} catch (XDataException e) {
			return "";
		}
	}
}
