/*
 * Builds Axis client stubs for the forum service's single SkyForumSoap port. The endpoint address
 * and the port's WSDD service name are mutable fields that are read whenever a stub is created, so
 * a setter must run before the stub it should affect is made. getSkyForumSoap() parses the stored
 * address and delegates to getSkyForumSoap(URL). The generic JAX-RPC getPort and
 * setEndpointAddress overloads route by interface type or by port local name onto the same stub
 * constructor and address setter.
 */
package com.WelroNex.WS.PEPi.Forum;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class SkyForumLocator extends Service implements SkyForum {

    public SkyForumLocator() {
    }


    public SkyForumLocator(EngineConfiguration config) {
        super(config);
    }

    public SkyForumLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for SkyForumSoap
    private String SkyForumSoap_address = "http://ws-host.example:8181/Webservices/SkyForum.asmx";

    public String getSkyForumSoapAddress() {
        return SkyForumSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String SkyForumSoapWSDDServiceName = "SkyForumSoap";

    /**
     * Used as the port name on stubs made by getSkyForumSoap(URL) and getPort(Class).
     */
    public String getSkyForumSoapWSDDServiceName() {
        return SkyForumSoapWSDDServiceName;
    }

    public void setSkyForumSoapWSDDServiceName(String name) {
        SkyForumSoapWSDDServiceName = name;
    }

    public SkyForumSoap getSkyForumSoap() throws ServiceException {
       URL endpoint;
        try {
            // A malformed stored address becomes a ServiceException here, before any stub is
            // built.
            endpoint = new URL(SkyForumSoap_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getSkyForumSoap(endpoint);
    }

    public SkyForumSoap getSkyForumSoap(URL portAddress) throws ServiceException {
        try {
            // If constructing the stub raises AxisFault, this method returns null instead of
            // throwing, so callers must test the result.
            SkyForumSoapStub _stub = new SkyForumSoapStub(portAddress, this);
            _stub.setPortName(getSkyForumSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setSkyForumSoapEndpointAddress(String address) {
        // Only stubs created after this call use the new address; stubs already handed out keep
        // the URL they were built with.
        SkyForumSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // True for SkyForumSoap itself and any subtype. Any Throwable in this block, such as a
            // malformed stored address or a null argument, is rethrown wrapped in a
            // ServiceException.
            if (SkyForumSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                SkyForumSoapStub _stub = new SkyForumSoapStub(new URL(SkyForumSoap_address), this);
                _stub.setPortName(getSkyForumSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // With no port name, the choice rests only on the interface type.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName with any namespace and the local name
        // SkyForumSoap gets the default stub. Unlike getPort(Class), this path can return null on
        // AxisFault.
        if ("SkyForumSoap".equals(inputPortName)) {
            return getSkyForumSoap();
        }
        else  {
            // Other names still need a SkyForumSoap-compatible interface, or getPort throws before
            // the cast; the stub is then relabelled with the caller's QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://WelroNex.com/WS/PEPi", "SkyForum");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Built on the first call and reused afterwards; it holds one QName.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://WelroNex.com/WS/PEPi", "SkyForumSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Only the exact name SkyForumSoap is accepted; any other value, null included, throws.
if ("SkyForumSoap".equals(portName)) {
            setSkyForumSoapEndpointAddress(address);
        }
        else
        { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // portName must be non-null; only its local part is passed on.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
