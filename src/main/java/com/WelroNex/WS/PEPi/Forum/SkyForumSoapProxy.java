/*
 * Wraps a lazily created SkyForumSoap stub from SkyForumLocator and keeps _endpoint in step with
 * the stub's endpoint property. With an explicit endpoint, the constructor pushes that endpoint
 * onto the stub and then calls setEndpoint, which also attaches the username and password read
 * from BcCache. The no-argument constructor instead copies the stub's default address into
 * _endpoint and attaches no credentials. The getter and getUserLoginToken re-run initialisation
 * while the stub is still null.
 */
package com.WelroNex.WS.PEPi.Forum;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import norbelio.skypepi.util.BcCache;

public class SkyForumSoapProxy implements SkyForumSoap {

    private String _endpoint = null;
    private SkyForumSoap skyForumSoap = null;

    public SkyForumSoapProxy() {
        _initSkyForumSoapProxy();
    }

    public SkyForumSoapProxy(String endpoint) {
        _endpoint = endpoint;
        _initSkyForumSoapProxy();
        setEndpoint(_endpoint);
    }

    /**
     * If the locator yields null or throws ServiceException, skyForumSoap stays null and the next
     * getter or call tries again.
     */
    private void _initSkyForumSoapProxy() {
        try {
            skyForumSoap = (new SkyForumLocator()).getSkyForumSoap();
            if (skyForumSoap != null) {
                if (_endpoint != null)
                    ((Stub) skyForumSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((Stub) skyForumSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
            }

        }
        catch (ServiceException e) {
        }
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * Credentials are re-read from BcCache on every call, and nothing is set on the stub while it
     * is null.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        if (skyForumSoap != null) {
            ((Stub) skyForumSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
            ((Stub) skyForumSoap)._setProperty("javax.xml.rpc.security.auth.password", BcCache.getDecryptedProperty("wsPassword"));
            ((Stub) skyForumSoap)._setProperty("javax.xml.rpc.security.auth.username", BcCache.getDecryptedProperty("wsUsername"));
        }
    }

    public SkyForumSoap getSkyForumSoap() {
        if (skyForumSoap == null)
            _initSkyForumSoapProxy();
        return skyForumSoap;
    }

    public WSResponse getUserLoginToken(int PEPiUserID) throws RemoteException {
        if (skyForumSoap == null)
            _initSkyForumSoapProxy();
        return skyForumSoap.getUserLoginToken(PEPiUserID);
    }


}
