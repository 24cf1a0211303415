/*
 * Service contract for the lookup-lists web service: expose its SOAP address and hand out port
 * stubs typed by the com.WelroNex.WS port interface.
 */
package com.WelroNex.WS.PEPi.lookUpList;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface WSLookUpLists extends Service {
    public String getWSLookUpListsSoapAddress();

    public com.WelroNex.WS.WSLookUpListsSoap getWSLookUpListsSoap() throws ServiceException;

    public com.WelroNex.WS.WSLookUpListsSoap getWSLookUpListsSoap(URL portAddress) throws ServiceException;
}
