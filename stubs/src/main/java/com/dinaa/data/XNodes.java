// Stand-in for the page framework (com.dinaa.data): a cursor over the nodes an XPath selected.
package com.dinaa.data;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Nodes selected by {@link XData#getNodes(String)}. A new cursor, and one after
 * {@link #first()}, stands before the first node: {@code first(); while (next()) ...}.
 */
public class XNodes {

	private final List<Node> nodes;
	private int index = -1;

	XNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Rewind to before the first node.
	 */
	public void first() {
		index = -1;
	}

	/**
	 * Advance to the next node.
	 * @return whether there is a current node
	 */
	public boolean next() {
		if (index < nodes.size()) {
			index++;
		}
		return index < nodes.size();
	}

	/**
	 * @return the current (live) DOM node, null when there is none
	 */
	public Node getCurrentNode() {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	/**
	 * Text of the first node the XPath selects from the current node.
	 * @param xpath an XPath 1.0 expression, relative to the current node
	 * @return the text, "" when nothing matches or there is no current node
	 * @throws XDataException bad XPath
	 */
	public String getText(String xpath) throws XDataException {
		return XData.text(getCurrentNode(), xpath);
	}
}
