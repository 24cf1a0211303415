/*
 * Builds Axis client stubs for the lookup-lists service's single port, declared against the
 * com.WelroNex.WS service and port types. The endpoint address and the port's WSDD service name
 * are mutable fields that are read whenever a stub is created, so setters affect only later stubs.
 * getWSLookUpListsSoap() parses the address and delegates to the URL overload. The JAX-RPC getPort
 * overloads select a stub by interface type or by port local name, and setEndpointAddress routes
 * the one known port name to the address setter.
 */
package com.WelroNex.WS.PEPi.lookUpList;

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

public class WSLookUpListsLocator extends Service implements com.WelroNex.WS.WSLookUpLists {

    public WSLookUpListsLocator() {
    }


    public WSLookUpListsLocator(EngineConfiguration config) {
        super(config);
    }

    public WSLookUpListsLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for WSLookUpListsSoap
    private String WSLookUpListsSoap_address = "http://ws-host.example:8181/Webservices/LookUpLists.asmx";

    public String getWSLookUpListsSoapAddress() {
        return WSLookUpListsSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String WSLookUpListsSoapWSDDServiceName = "WSLookUpListsSoap";

    /**
     * Used as the port name on stubs made by getWSLookUpListsSoap(URL) and getPort(Class).
     */
    public String getWSLookUpListsSoapWSDDServiceName() {
        return WSLookUpListsSoapWSDDServiceName;
    }

    public void setWSLookUpListsSoapWSDDServiceName(String name) {
        WSLookUpListsSoapWSDDServiceName = name;
    }

    public com.WelroNex.WS.WSLookUpListsSoap getWSLookUpListsSoap() throws ServiceException {
       URL endpoint;
        try {
            // A malformed stored address is reported as a ServiceException before any stub exists.
            endpoint = new URL(WSLookUpListsSoap_address);
        }
        catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getWSLookUpListsSoap(endpoint);
    }

    public com.WelroNex.WS.WSLookUpListsSoap getWSLookUpListsSoap(URL portAddress) throws ServiceException {
        try {
            // An AxisFault from the stub constructor yields null rather than an exception, so
            // callers must check the result.
            com.WelroNex.WS.WSLookUpListsSoapStub _stub = new com.WelroNex.WS.WSLookUpListsSoapStub(portAddress, this);
            _stub.setPortName(getWSLookUpListsSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    public void setWSLookUpListsSoapEndpointAddress(String address) {
        // Read only when a stub is created; existing stubs keep their URL.
        WSLookUpListsSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches the com.WelroNex.WS port interface or any subtype. Any Throwable here,
            // including a bad stored address or a null argument, becomes a ServiceException.
            if (com.WelroNex.WS.WSLookUpListsSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                com.WelroNex.WS.WSLookUpListsSoapStub _stub = new com.WelroNex.WS.WSLookUpListsSoapStub(new URL(WSLookUpListsSoap_address), this);
                _stub.setPortName(getWSLookUpListsSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        // Reached when the interface is not compatible with the port type.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Compares the local part only, so the namespace is ignored. This branch may return null
        // on AxisFault, where getPort(Class) would throw.
        if ("WSLookUpListsSoap".equals(inputPortName)) {
            return getWSLookUpListsSoap();
        }
        else  {
            // Any other name still requires a compatible interface, and the returned stub is
            // relabelled with the given QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        // A new QName is built on each call.
        return new QName("http://WelroNex.com/WS", "WSLookUpLists");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // The one-entry port set is created on first use and reused afterwards.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://WelroNex.com/WS", "WSLookUpListsSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Exact, case-sensitive match; every other name, null included, is rejected with a
// ServiceException.
if ("WSLookUpListsSoap".equals(portName)) {
            setWSLookUpListsSoapEndpointAddress(address);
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
        // Needs a non-null QName; the namespace is dropped and only the local part is matched.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
