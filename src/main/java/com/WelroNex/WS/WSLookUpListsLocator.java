/*
 * Creates Axis client stubs for the look-up lists SOAP port and holds the endpoint address and
 * port name they are built with. getWSLookUpListsSoap() turns the stored address string into a URL
 * and passes it to the URL overload. That overload builds a WSLookUpListsSoapStub tied to this
 * locator and gives it the stored port name. The generic getPort and setEndpointAddress methods
 * use the same stub creation and address field, and they match the single port by its local name.
 * Both values are read each time a stub is created, so a change applies to the next stub handed
 * out.
 */
package com.WelroNex.WS;

public class WSLookUpListsLocator extends org.apache.axis.client.Service implements com.WelroNex.WS.WSLookUpLists {

    /**
     * Uses the Axis default engine configuration.
     */
    public WSLookUpListsLocator() {
    }


    public WSLookUpListsLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets Axis load the service from a WSDL location under the given service QName instead of
     * relying only on the built-in address.
     */
    public WSLookUpListsLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for WSLookUpListsSoap
    private java.lang.String WSLookUpListsSoap_address = "http://lookup-service.example:8181/Webservices/LookUpLists.asmx";

    @Override
	public java.lang.String getWSLookUpListsSoapAddress() {
        return WSLookUpListsSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String WSLookUpListsSoapWSDDServiceName = "WSLookUpListsSoap";

    /**
     * This name is stamped on every stub that getWSLookUpListsSoap(URL) and getPort(Class) create
     * from now on.
     */
    public java.lang.String getWSLookUpListsSoapWSDDServiceName() {
        return WSLookUpListsSoapWSDDServiceName;
    }

    public void setWSLookUpListsSoapWSDDServiceName(java.lang.String name) {
        WSLookUpListsSoapWSDDServiceName = name;
    }

    /**
     * Reads the current address at call time, so an earlier setWSLookUpListsSoapEndpointAddress
     * call takes effect here. A malformed address surfaces as a ServiceException that wraps the
     * MalformedURLException.
     */
    @Override
	public WSLookUpListsSoap getWSLookUpListsSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(WSLookUpListsSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getWSLookUpListsSoap(endpoint);
    }

    /**
     * On an AxisFault while the stub is built, this returns null instead of throwing, so callers
     * must check the result for null.
     */
    @Override
	public WSLookUpListsSoap getWSLookUpListsSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            WSLookUpListsSoapStub _stub = new WSLookUpListsSoapStub(portAddress, this);
            _stub.setPortName(getWSLookUpListsSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Only the field changes here; the new address is used by the next getWSLookUpListsSoap() or
     * getPort(Class) call.
     */
    public void setWSLookUpListsSoapEndpointAddress(java.lang.String address) {
        WSLookUpListsSoap_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    @Override
	public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts WSLookUpListsSoap itself or any subtype of it; any other interface falls
            // through to the ServiceException below.
            if (com.WelroNex.WS.WSLookUpListsSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                WSLookUpListsSoapStub _stub = new WSLookUpListsSoapStub(new java.net.URL(WSLookUpListsSoap_address), this);
                _stub.setPortName(getWSLookUpListsSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    @Override
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to matching by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace is ignored; a QName with any namespace
        // and local part "WSLookUpListsSoap" takes this branch.
        if ("WSLookUpListsSoap".equals(inputPortName)) {
            return getWSLookUpListsSoap();
        }
        else  {
            // For any other port name, the stub is looked up by interface and then relabelled with
            // the caller's QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    @Override
	public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://WelroNex.com/WS", "WSLookUpLists");
    }

    /**
     * Built lazily on the first getPorts() call and then reused; it holds the single port QName.
     */
    private java.util.HashSet ports = null;

    @Override
	@SuppressWarnings("unchecked")
	public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://WelroNex.com/WS", "WSLookUpListsSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
	public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Requires an exact, case-sensitive match on the port name; any other name leaves the
        // address unchanged and throws.
        if ("WSLookUpListsSoap".equals(portName)) {
            setWSLookUpListsSoapEndpointAddress(address);
        }
        else
         {
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
	public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the QName's local part is passed on, so its namespace plays no part in the match.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
