// Stand-in for the lookup-list web service's Axis stub: answers from the in-memory PepiStore instead of calling the server.
package com.WelroNex.WS;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;

import com.WelroNex.WS.PEPi.PepiStore;

/**
 * Lookup-list port as both WSLookUpListsLocators create it; the endpoint and credentials are kept,
 * nothing is dialled. The project calls only getCountryList and getApplicationReferalSource, which
 * the store answers; the other methods of the port answer null.
 */
public class WSLookUpListsSoapStub extends Stub implements WSLookUpListsSoap {

	public WSLookUpListsSoapStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}

	/**
	 * This method and the other null-returning ones make no call at all, whereas the generated
	 * Axis stub sends each as a SOAP request and returns the decoded result.
	 */
	@Override
	public GetListCategoryItemsResponseGetListCategoryItemsResult getListCategoryItems(String listCategoryID) throws RemoteException {
		return null;
	}

	@Override
	public GetEnquiryRankListResponseGetEnquiryRankListResult getEnquiryRankList() throws RemoteException {
		return null;
	}

	@Override
	public GetEnquiryReferalSourceListsResponseGetEnquiryReferalSourceListsResult getEnquiryReferalSourceLists() throws RemoteException {
		return null;
	}

	@Override
	public GetDistinctStudyModesResponseGetDistinctStudyModesResult getDistinctStudyModes() throws RemoteException {
		return null;
	}

	@Override
	public String[] getAddressTypes() throws RemoteException {
		return null;
	}

	@Override
	public String[] getPhoneTypes() throws RemoteException {
		return null;
	}

	@Override
	public String[] getEmailTypes() throws RemoteException {
		return null;
	}

	@Override
	public String[] getPersonTitles() throws RemoteException {
		return null;
	}

	@Override
	public GetLocationsResponseGetLocationsResult getLocations() throws RemoteException {
		return null;
	}

	@Override
	public GetCountryListResponseGetCountryListResult getCountryList() throws RemoteException {
		return new GetCountryListResponseGetCountryListResult(PepiStore.any(PepiStore.get().getCountryList()));
	}

	@Override
	public String[] getIndigenousStatuses() throws RemoteException {
		return null;
	}

	@Override
	public String[] getEnglishProficiencies() throws RemoteException {
		return null;
	}

	@Override
	public String[] getApplicationCategories() throws RemoteException {
		return null;
	}

	@Override
	public String[] getStudyLoads() throws RemoteException {
		return null;
	}

	@Override
	public String[] getTACOfferModes() throws RemoteException {
		return null;
	}

	@Override
	public String[] getFeeMOPs() throws RemoteException {
		return null;
	}

	@Override
	public String[] getApplicationStatuses() throws RemoteException {
		return null;
	}

	@Override
	public String[] getOfferAcceptances() throws RemoteException {
		return null;
	}

	@Override
	public GetCitizenshipOptionsResponseGetCitizenshipOptionsResult getCitizenshipOptions() throws RemoteException {
		return null;
	}

	@Override
	public GetStudyReasonsResponseGetStudyReasonsResult getStudyReasons() throws RemoteException {
		return null;
	}

	@Override
	public String[] getApplicationReferalSource() throws RemoteException {
		return PepiStore.get().lookUp("ReferalSource");
	}

	@Override
	public GetDESTPriorEducationResponseGetDESTPriorEducationResult getDESTPriorEducation() throws RemoteException {
		return null;
	}

	@Override
	public GetAVETMISSPriorEducationResponseGetAVETMISSPriorEducationResult getAVETMISSPriorEducation() throws RemoteException {
		return null;
	}

	@Override
	public String[] getYears() throws RemoteException {
		return null;
	}

	@Override
	public GetEmploymentStatusesResponseGetEmploymentStatusesResult getEmploymentStatuses(Cohort cohort) throws RemoteException {
		return null;
	}

	@Override
	public GetNationalityOptionsResponseGetNationalityOptionsResult getNationalityOptions() throws RemoteException {
		return null;
	}

	@Override
	public GetUniversityOptionsResponseGetUniversityOptionsResult getUniversityOptions() throws RemoteException {
		return null;
	}
}
