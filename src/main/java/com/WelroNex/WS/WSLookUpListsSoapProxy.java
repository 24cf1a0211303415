/*
 * Wraps the look-up lists port in a plain object that creates the Axis stub on demand and forwards
 * every service call to it. Setup asks a new WSLookUpListsLocator for the stub. It then either
 * pushes a caller-given endpoint onto the stub or reads the stub's default endpoint back into
 * _endpoint, so the field and the stub's endpoint property agree. setEndpoint also sets the stub's
 * username and password from BcCache. Each service method repeats setup when no stub exists yet,
 * then passes arguments and results through unchanged.
 */
package com.WelroNex.WS;

import norbelio.skypepi.util.BcCache;

public class WSLookUpListsSoapProxy implements com.WelroNex.WS.WSLookUpListsSoap {

  /**
   * Holds the endpoint address. It is either supplied by the caller or, when none was supplied,
   * read back from the freshly created stub.
   */
  private String                     _endpoint				= null;

    /**
     * The stub that every call is forwarded to. It stays null until setup returns a stub.
     */
    private com.WelroNex.WS.WSLookUpListsSoap wSLookUpListsSoap = null;

    /**
     * With no endpoint given, setup copies the locator's built-in address into _endpoint and
     * leaves the stub's credentials unset.
     */
    public WSLookUpListsSoapProxy() {
        _initWSLookUpListsSoapProxy();
    }

    /**
     * _endpoint is assigned before setup so the stub is created already pointing at it. The
     * following setEndpoint call sets the same address again and also applies the username and
     * password.
     */
    public WSLookUpListsSoapProxy(String endpoint) {
    	_endpoint = endpoint;
        _initWSLookUpListsSoapProxy();
        setEndpoint(_endpoint);
    }

    /**
     * Each attempt uses a new locator. A ServiceException is swallowed, and a null stub from the
     * locator is skipped, so the stub stays null and the next forwarding call tries again.
     */
    private void _initWSLookUpListsSoapProxy() {
        try {
            wSLookUpListsSoap = (new com.WelroNex.WS.WSLookUpListsLocator()).getWSLookUpListsSoap();
            if (wSLookUpListsSoap != null) {
                // When the caller supplied an address, the stub is overwritten with it; otherwise
                // _endpoint is filled in from the stub's own address property.
                if (_endpoint != null)
                    ((javax.xml.rpc.Stub)wSLookUpListsSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String)((javax.xml.rpc.Stub)wSLookUpListsSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
            }

        }
        catch (javax.xml.rpc.ServiceException serviceException) {}
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * The field is stored even when there is no stub yet. In that case a later setup copies only
     * the address onto the new stub, since the credentials are set only inside this method.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        // Sets the address, then the password and username, which BcCache supplies under the keys
        // "wsPassword" and "wsUsername".
        if (wSLookUpListsSoap != null) {
            ((javax.xml.rpc.Stub)wSLookUpListsSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
            ((javax.xml.rpc.Stub)wSLookUpListsSoap)._setProperty("javax.xml.rpc.security.auth.password", BcCache.getDecryptedProperty("wsPassword"));
            ((javax.xml.rpc.Stub)wSLookUpListsSoap)._setProperty("javax.xml.rpc.security.auth.username", BcCache.getDecryptedProperty("wsUsername"));
        }
    }

    /**
     * Gives direct access to the underlying stub after one setup attempt if there is none; the
     * result can still be null if that attempt fails.
     */
    public com.WelroNex.WS.WSLookUpListsSoap getWSLookUpListsSoap() {
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap;
    }

    /**
     * Every forwarding method follows this pattern: make one setup attempt if no stub exists, then
     * delegate. The argument and result pass through unchanged, and a RemoteException from the
     * stub reaches the caller as is.
     */
    public com.WelroNex.WS.GetListCategoryItemsResponseGetListCategoryItemsResult getListCategoryItems(java.lang.String listCategoryID) throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getListCategoryItems(listCategoryID);
    }

    public com.WelroNex.WS.GetEnquiryRankListResponseGetEnquiryRankListResult getEnquiryRankList() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getEnquiryRankList();
    }

    public com.WelroNex.WS.GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult getEnquiryReferalSourceLists() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getEnquiryReferalSourceLists();
    }

    public com.WelroNex.WS.GetDistinctStudyModesResponseGetDistinctStudyModesResult getDistinctStudyModes() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getDistinctStudyModes();
    }

    /**
     * Returns the stub's String array exactly as received; nothing is copied or filtered here.
     */
    public java.lang.String[] getAddressTypes() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getAddressTypes();
    }

    public java.lang.String[] getPhoneTypes() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getPhoneTypes();
    }

    public java.lang.String[] getEmailTypes() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getEmailTypes();
    }

    public java.lang.String[] getPersonTitles() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getPersonTitles();
    }

    public com.WelroNex.WS.GetLocationsResponseGetLocationsResult getLocations() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getLocations();
    }

    public com.WelroNex.WS.GetCountryListResponseGetCountryListResult getCountryList() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getCountryList();
    }

    public java.lang.String[] getIndigenousStatuses() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getIndigenousStatuses();
    }

    public java.lang.String[] getEnglishProficiencies() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getEnglishProficiencies();
    }

    public java.lang.String[] getApplicationCategories() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getApplicationCategories();
    }

    public java.lang.String[] getStudyLoads() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getStudyLoads();
    }

    /**
     * Delegates like the others; setup is retried here only when the stub is still null.
     */
    public java.lang.String[] getTACOfferModes() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getTACOfferModes();
    }

    public java.lang.String[] getFeeMOPs() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getFeeMOPs();
    }

    public java.lang.String[] getApplicationStatuses() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getApplicationStatuses();
    }

    public java.lang.String[] getOfferAcceptances() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getOfferAcceptances();
    }

    public com.WelroNex.WS.GetCitizenshipOptionsResponseGetCitizenshipOptionsResult getCitizenshipOptions() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getCitizenshipOptions();
    }

    public com.WelroNex.WS.GetStudyReasonsResponseGetStudyReasonsResult getStudyReasons() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getStudyReasons();
    }

    public java.lang.String[] getApplicationReferalSource() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getApplicationReferalSource();
    }

    public com.WelroNex.WS.GetDESTPriorEducationResponseGetDESTPriorEducationResult getDESTPriorEducation() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getDESTPriorEducation();
    }

    public com.WelroNex.WS.GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult getAVETMISSPriorEducation() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getAVETMISSPriorEducation();
    }

    public java.lang.String[] getYears() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getYears();
    }

    /**
     * The Cohort argument is forwarded to the stub without any checks.
     */
    public com.WelroNex.WS.GetEmploymentStatusesResponseGetEmploymentStatusesResult getEmploymentStatuses(com.WelroNex.WS.Cohort cohort) throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getEmploymentStatuses(cohort);
    }

    public com.WelroNex.WS.GetNationalityOptionsResponseGetNationalityOptionsResult getNationalityOptions() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getNationalityOptions();
    }

    /**
     * The last forwarding method; it uses the same lazy setup and passes the result through
     * unchanged.
     */
    public com.WelroNex.WS.GetUniversityOptionsResponseGetUniversityOptionsResult getUniversityOptions() throws java.rmi.RemoteException{
        if (wSLookUpListsSoap == null)
            _initWSLookUpListsSoapProxy();
        return wSLookUpListsSoap.getUniversityOptions();
    }


}
