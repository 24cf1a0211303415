// Stand-in for the lookup-list web service's Axis stub: answers from the in-memory PepiStore instead of calling the server.
package com.WelroNex.WS;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

import com.WelroNex.WS.PEPi.PepiStore;

/**
 * Lookup-list port as both WSLookUpListsLocators create it; the endpoint and credentials are kept,
 * nothing is dialled. Countries and the String lists come from the store (seeded: AddressType, PhoneType,
 * EmailType, PersonTitle, ReferalSource; the others are empty); the other result types are empty data sets.
 */
public class WSLookUpListsSoapStub extends Stub implements WSLookUpListsSoap {

	public WSLookUpListsSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}

	@Override
	public GetListCategoryItemsResponseGetListCategoryItemsResult getListCategoryItems(String listCategoryID) throws RemoteException {
		return new GetListCategoryItemsResponseGetListCategoryItemsResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetEnquiryRankListResponseGetEnquiryRankListResult getEnquiryRankList() throws RemoteException {
		return new GetEnquiryRankListResponseGetEnquiryRankListResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult getEnquiryReferalSourceLists() throws RemoteException {
		return new GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetDistinctStudyModesResponseGetDistinctStudyModesResult getDistinctStudyModes() throws RemoteException {
		return new GetDistinctStudyModesResponseGetDistinctStudyModesResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public String[] getAddressTypes() throws RemoteException {
		return PepiStore.get().lookUp("AddressType");
	}

	@Override
	public String[] getPhoneTypes() throws RemoteException {
		return PepiStore.get().lookUp("PhoneType");
	}

	@Override
	public String[] getEmailTypes() throws RemoteException {
		return PepiStore.get().lookUp("EmailType");
	}

	@Override
	public String[] getPersonTitles() throws RemoteException {
		return PepiStore.get().lookUp("PersonTitle");
	}

	@Override
	public GetLocationsResponseGetLocationsResult getLocations() throws RemoteException {
		return new GetLocationsResponseGetLocationsResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetCountryListResponseGetCountryListResult getCountryList() throws RemoteException {
		return new GetCountryListResponseGetCountryListResult(PepiStore.any(PepiStore.get().getCountryList()));
	}

	@Override
	public String[] getIndigenousStatuses() throws RemoteException {
		return PepiStore.get().lookUp("IndigenousStatuses");
	}

	@Override
	public String[] getEnglishProficiencies() throws RemoteException {
		return PepiStore.get().lookUp("EnglishProficiencies");
	}

	@Override
	public String[] getApplicationCategories() throws RemoteException {
		return PepiStore.get().lookUp("ApplicationCategories");
	}

	@Override
	public String[] getStudyLoads() throws RemoteException {
		return PepiStore.get().lookUp("StudyLoads");
	}

	@Override
	public String[] getTACOfferModes() throws RemoteException {
		return PepiStore.get().lookUp("TACOfferModes");
	}

	@Override
	public String[] getFeeMOPs() throws RemoteException {
		return PepiStore.get().lookUp("FeeMOPs");
	}

	@Override
	public String[] getApplicationStatuses() throws RemoteException {
		return PepiStore.get().lookUp("ApplicationStatuses");
	}

	@Override
	public String[] getOfferAcceptances() throws RemoteException {
		return PepiStore.get().lookUp("OfferAcceptances");
	}

	@Override
	public GetCitizenshipOptionsResponseGetCitizenshipOptionsResult getCitizenshipOptions() throws RemoteException {
		return new GetCitizenshipOptionsResponseGetCitizenshipOptionsResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetStudyReasonsResponseGetStudyReasonsResult getStudyReasons() throws RemoteException {
		return new GetStudyReasonsResponseGetStudyReasonsResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public String[] getApplicationReferalSource() throws RemoteException {
		return PepiStore.get().lookUp("ReferalSource");
	}

	@Override
	public GetDESTPriorEducationResponseGetDESTPriorEducationResult getDESTPriorEducation() throws RemoteException {
		return new GetDESTPriorEducationResponseGetDESTPriorEducationResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult getAVETMISSPriorEducation() throws RemoteException {
		return new GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public String[] getYears() throws RemoteException {
		return PepiStore.get().lookUp("Years");
	}

	@Override
	public GetEmploymentStatusesResponseGetEmploymentStatusesResult getEmploymentStatuses(Cohort cohort) throws RemoteException {
		return new GetEmploymentStatusesResponseGetEmploymentStatusesResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetNationalityOptionsResponseGetNationalityOptionsResult getNationalityOptions() throws RemoteException {
		return new GetNationalityOptionsResponseGetNationalityOptionsResult(PepiStore.any("<NewDataSet/>"));
	}

	@Override
	public GetUniversityOptionsResponseGetUniversityOptionsResult getUniversityOptions() throws RemoteException {
		return new GetUniversityOptionsResponseGetUniversityOptionsResult(PepiStore.any("<NewDataSet/>"));
	}
}
