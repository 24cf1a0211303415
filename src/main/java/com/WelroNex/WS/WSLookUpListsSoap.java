/*
 * Defines the remote operations of the look-up lists SOAP port that the stub, the proxy and
 * callers share. Each operation takes no arguments or a single one and returns one look-up list.
 * The list comes either as a plain String array or as an operation-specific result type. Every
 * operation declares RemoteException, which is how transport and SOAP faults reach callers.
 */
package com.WelroNex.WS;

/**
 * Webservice to pull look-up list data from PEPI
 */
public interface WSLookUpListsSoap extends java.rmi.Remote {

    /**
     * The only operation that is keyed by a caller-supplied string; it selects which category's
     * items are returned.
     */
    public GetListCategoryItemsResponseGetListCategoryItemsResult getListCategoryItems(java.lang.String listCategoryID) throws java.rmi.RemoteException;
    public GetEnquiryRankListResponseGetEnquiryRankListResult getEnquiryRankList() throws java.rmi.RemoteException;
    public GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult getEnquiryReferalSourceLists() throws java.rmi.RemoteException;
    public GetDistinctStudyModesResponseGetDistinctStudyModesResult getDistinctStudyModes() throws java.rmi.RemoteException;
    /**
     * This and the other String[] operations return bare value lists with no per-entry structure
     * beyond the string itself.
     */
    public java.lang.String[] getAddressTypes() throws java.rmi.RemoteException;
    public java.lang.String[] getPhoneTypes() throws java.rmi.RemoteException;
    public java.lang.String[] getEmailTypes() throws java.rmi.RemoteException;
    public java.lang.String[] getPersonTitles() throws java.rmi.RemoteException;
    /**
     * Operations that return a ...Result type give back a structured response object rather than a
     * String array; its content is defined by that generated type.
     */
    public GetLocationsResponseGetLocationsResult getLocations() throws java.rmi.RemoteException;
    public GetCountryListResponseGetCountryListResult getCountryList() throws java.rmi.RemoteException;
    public java.lang.String[] getIndigenousStatuses() throws java.rmi.RemoteException;
    public java.lang.String[] getEnglishProficiencies() throws java.rmi.RemoteException;
    public java.lang.String[] getApplicationCategories() throws java.rmi.RemoteException;
    public java.lang.String[] getStudyLoads() throws java.rmi.RemoteException;
    public java.lang.String[] getTACOfferModes() throws java.rmi.RemoteException;
    public java.lang.String[] getFeeMOPs() throws java.rmi.RemoteException;
    public java.lang.String[] getApplicationStatuses() throws java.rmi.RemoteException;
    public java.lang.String[] getOfferAcceptances() throws java.rmi.RemoteException;
    public GetCitizenshipOptionsResponseGetCitizenshipOptionsResult getCitizenshipOptions() throws java.rmi.RemoteException;
    public GetStudyReasonsResponseGetStudyReasonsResult getStudyReasons() throws java.rmi.RemoteException;
    public java.lang.String[] getApplicationReferalSource() throws java.rmi.RemoteException;
    public GetDESTPriorEducationResponseGetDESTPriorEducationResult getDESTPriorEducation() throws java.rmi.RemoteException;
    public GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult getAVETMISSPriorEducation() throws java.rmi.RemoteException;
    public java.lang.String[] getYears() throws java.rmi.RemoteException;
    /**
     * Unlike the other list operations, it is filtered by a Cohort argument that is passed through
     * to the service.
     */
    public GetEmploymentStatusesResponseGetEmploymentStatusesResult getEmploymentStatuses(com.WelroNex.WS.Cohort cohort) throws java.rmi.RemoteException;
    public GetNationalityOptionsResponseGetNationalityOptionsResult getNationalityOptions() throws java.rmi.RemoteException;
    public GetUniversityOptionsResponseGetUniversityOptionsResult getUniversityOptions() throws java.rmi.RemoteException;
}
