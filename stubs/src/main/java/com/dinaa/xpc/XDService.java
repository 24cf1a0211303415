// Stand-in for the page framework (com.dinaa.xpc): an XPC class working on XD documents.
package com.dinaa.xpc;

import com.norbelio.xdata.XD;
import com.norbelio.xdata.XDException;

/**
 * An XPC implementation on {@link XD} documents, registered by entity name in {@code xpc.properties}.
 */
public interface XDService {

	/**
	 * Run one call.
	 * @param credentials the caller's credentials
	 * @param input {@code <entity method="m"><name>value</name>...</entity>}
	 * @return the result, or null
	 * @throws XDException the call failed
	 */
	XD service(XpcSecurity credentials, XD input) throws XDException;
}
