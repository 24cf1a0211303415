/*
 * Declares the JAX-RPC service that reports the SOAP port's address and hands out that port,
 * either at that address or at a given URL.
 */
package com.WelroNex.WS;

public interface WSLookUpLists extends javax.xml.rpc.Service {
    public java.lang.String getWSLookUpListsSoapAddress();

    public WSLookUpListsSoap getWSLookUpListsSoap() throws javax.xml.rpc.ServiceException;

    public WSLookUpListsSoap getWSLookUpListsSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
