/*
 * Service contract for the forum web service: expose its SOAP address and hand out SkyForumSoap
 * ports, either at the default address or at a given URL.
 */
package com.WelroNex.WS.PEPi.Forum;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SkyForum extends Service {
    public String getSkyForumSoapAddress();

    public SkyForumSoap getSkyForumSoap() throws ServiceException;

    public SkyForumSoap getSkyForumSoap(URL portAddress) throws ServiceException;
}
