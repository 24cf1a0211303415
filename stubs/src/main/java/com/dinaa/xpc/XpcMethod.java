// Stand-in for the page framework (com.dinaa.xpc): an XPC class that Xpc.run() calls by entity name.
package com.dinaa.xpc;

import org.w3c.dom.Element;

import com.dinaa.DinaaException;
import com.dinaa.data.XData;

/**
 * An XPC implementation, registered by entity name in {@code xpc.properties}.
 */
public interface XpcMethod {

	/**
	 * Run one call.
	 * @param credentials the caller's credentials
	 * @param elem {@code <entity method="m"><name>value</name>...</entity>}
	 * @return the result, or null
	 * @throws DinaaException the call failed
	 */
	XData runMethod(XpcSecurity credentials, Element elem) throws DinaaException;
}
