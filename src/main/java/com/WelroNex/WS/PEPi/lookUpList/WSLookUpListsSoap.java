/*
 * Remote port interface listing the lookup operations of the service, one method per SOAP
 * operation, each able to fail with RemoteException. Results come either as String[] or as
 * response-result wrapper types declared in com.WelroNex.WS.
 */
package com.WelroNex.WS.PEPi.lookUpList;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface WSLookUpListsSoap extends Remote {
    /**
     * Takes a category string; getEmploymentStatuses is the only other operation with a parameter.
     */
    public com.WelroNex.WS.GetListCategoryItemsResponseGetListCategoryItemsResult getListCategoryItems(String category) throws RemoteException;
    public com.WelroNex.WS.GetEnquiryRankListResponseGetEnquiryRankListResult getEnquiryRankList() throws RemoteException;
    public com.WelroNex.WS.GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult getEnquiryReferalSourceLists() throws RemoteException;
    public com.WelroNex.WS.GetDistinctStudyModesResponseGetDistinctStudyModesResult getDistinctStudyModes() throws RemoteException;
    /**
     * Plain String[] results like this one need no wrapper type.
     */
    public String[] getAddressTypes() throws RemoteException;
    public String[] getPhoneTypes() throws RemoteException;
    public String[] getEmailTypes() throws RemoteException;
    public String[] getPersonTitles() throws RemoteException;
    public com.WelroNex.WS.GetLocationsResponseGetLocationsResult getLocations() throws RemoteException;
    public com.WelroNex.WS.GetCountryListResponseGetCountryListResult getCountryList() throws RemoteException;
    public String[] getIndigenousStatuses() throws RemoteException;
    public String[] getEnglishProficiencies() throws RemoteException;
    public String[] getApplicationCategories() throws RemoteException;
    public String[] getStudyLoads() throws RemoteException;
    public String[] getTACOfferModes() throws RemoteException;
    public String[] getFeeMOPs() throws RemoteException;
    public String[] getApplicationStatuses() throws RemoteException;
    public String[] getOfferAcceptances() throws RemoteException;
    public com.WelroNex.WS.GetCitizenshipOptionsResponseGetCitizenshipOptionsResult getCitizenshipOptions() throws RemoteException;
    public com.WelroNex.WS.GetStudyReasonsResponseGetStudyReasonsResult getStudyReasons() throws RemoteException;
    public String[] getApplicationReferalSource() throws RemoteException;
    public com.WelroNex.WS.GetDESTPriorEducationResponseGetDESTPriorEducationResult getDESTPriorEducation() throws RemoteException;
    public com.WelroNex.WS.GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult getAVETMISSPriorEducation() throws RemoteException;
    public String[] getYears() throws RemoteException;
    /**
     * Takes a com.WelroNex.WS.Cohort; all other operations except getListCategoryItems take no
     * arguments.
     */
    public com.WelroNex.WS.GetEmploymentStatusesResponseGetEmploymentStatusesResult getEmploymentStatuses(com.WelroNex.WS.Cohort cohort) throws RemoteException;
    public com.WelroNex.WS.GetNationalityOptionsResponseGetNationalityOptionsResult getNationalityOptions() throws RemoteException;
    public com.WelroNex.WS.GetUniversityOptionsResponseGetUniversityOptionsResult getUniversityOptions() throws RemoteException;
}
