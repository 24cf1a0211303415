// Stand-in for the SkyForum web service's Axis stub: answers from the in-memory PepiStore instead of calling the server.
package com.WelroNex.WS.PEPi.Forum;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

import com.WelroNex.WS.PEPi.PepiStore;

/**
 * SkyForum port as SkyForumLocator creates it; the endpoint and credentials are kept, nothing is dialled.
 */
public class SkyForumSoapStub extends Stub implements SkyForumSoap {

	public SkyForumSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}

	/**
	 * @return data = a forum link carrying the person's token, or message "There is an error: ..."
	 */
	@Override
	public WSResponse getUserLoginToken(int PEPiUserID) throws RemoteException {
		com.WelroNex.WS.PEPi.WSResponse r = PepiStore.get().forumLink(PEPiUserID);
		return new WSResponse(r.getData(), r.getMessage());
	}
}
