/*
 * Gives callers one entry point for diagnostic data by implementing IOperatorDatasInterface and
 * passing every call straight to the local greenDAO source, returning its result unchanged. The
 * constructor fetches both data-source singletons, so all repository instances share the same
 * database helper and cached queries. No method adds checks, caching or threading of its own, so
 * null handling and duplicate rules are those of LocalDataSource.
 */
package com.ixteto.baselibrary.data.source;

import android.content.Context;

import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.DTCItemDetail;
import com.ixteto.baselibrary.data.bean.ScanRecord;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.source.local.LocalDataSource;
import com.ixteto.baselibrary.data.source.remote.RemoteDataSource;

import java.util.List;

public class VdtRepositity implements IOperatorDatasInterface {

    /**
     * Holds the LocalDataSource singleton; because the field is typed as the interface, another
     * implementation could be assigned here without touching the forwarding methods.
     */
    private IOperatorDatasInterface localSource;

    private IOperatorDatasInterface remoteSource;

    /**
     * The local source keeps only the first Context ever passed to it, so later constructions
     * reuse the database opened with that one.
     */
    public VdtRepositity(Context context){
        localSource = LocalDataSource.getInstance(context);
        remoteSource = RemoteDataSource.getInstance(context);
    }

    @Override
    public List<DTCItemDetail> loadDTCItemDetails(long vehInfoIndex, String trbCde) {
        // Both values must match a stored detail exactly; the local query gives an empty list when
        // nothing matches.
        return localSource.loadDTCItemDetails(vehInfoIndex,trbCde);
    }

    @Override
    public void upLoadDtcItemDetail(List<DTCItemDetail> detailList) {
        localSource.upLoadDtcItemDetail(detailList);
    }

    @Override
    public void deleteDtcItemDetail(DTCItemDetail dtcItemDetail) {
        localSource.deleteDtcItemDetail(dtcItemDetail);
    }

    @Override
    public void deleteAllDtcItemDetails(long vehicleInfoIndex) {
        localSource.deleteAllDtcItemDetails(vehicleInfoIndex);
    }

    @Override
    public void updateDtcItemdEtails(DTCItemDetail dtcItemDetail) {
        localSource.updateDtcItemdEtails(dtcItemDetail);
    }

    @Override
    public AppVersionInf loadAppVersionInf() {
        return localSource.loadAppVersionInf();
    }

    @Override
    public void upLoadAppVersionInf(AppVersionInf appVersionInf) {
        localSource.upLoadAppVersionInf(appVersionInf);
    }

    @Override
    public void deleteAppVersionInf(AppVersionInf appVersionInf) {
        localSource.deleteAppVersionInf(appVersionInf);
    }

    @Override
    public List<TroubleCode> loadTroubleCodes() {
        return localSource.loadTroubleCodes();
    }

    @Override
    public void upLoadTroubleCodes(List<TroubleCode> troubleCodes) {
        localSource.upLoadTroubleCodes(troubleCodes);
    }

    @Override
    public void deleteTroubleCode(TroubleCode troubleCode) {
        localSource.deleteTroubleCode(troubleCode);
    }

    @Override
    public VehicleInfo loadVehicleInfo(String vciCode, String carBrand, String carYear, String carMake, String language) {
        // Arguments are forwarded in the declared order; the local source reorders them for its
        // query and returns null if any is null.
        return localSource.loadVehicleInfo(vciCode,carBrand,carYear,carMake,language);
    }

    @Override
    public VehicleInfo loadVehicleInfo(long id) {
        return localSource.loadVehicleInfo(id);
    }

    @Override
    public void upLoadVehicleInfo(VehicleInfo vehicleInfo) {
        localSource.upLoadVehicleInfo(vehicleInfo);
    }

    @Override
    public void upLoadDtcScanItem(List<ScanRecord> dtcScanItems) {
        localSource.upLoadDtcScanItem(dtcScanItems);
    }

    @Override
    public ScanRecord upLoadDtcScanItem(ScanRecord dtcScanItem) {
        // Returns the same record with its id set, taken either from the new insert or from an
        // existing row with the same scan time and vehicle index.
        return localSource.upLoadDtcScanItem(dtcScanItem);
    }

    @Override
    public List<ScanRecord> loadDtcScanItem() {
        return localSource.loadDtcScanItem();
    }

    @Override
    public void deleteAllRecordItem() {
        localSource.deleteAllRecordItem();
    }

    @Override
    public void uploadTroubleCodeType(List<TroubleCodeType> loadTroubCodeType) {
        // Inserts each type not already stored with the same id, language and name.
        localSource.uploadTroubleCodeType(loadTroubCodeType);
    }

    @Override
    public List<TroubleCodeType> loadTroubleCodeType(int dtcScanItem) {
        return localSource.loadTroubleCodeType(dtcScanItem);
    }

    @Override
    public List<TroubleCodeType> loadAllTroubleCodeType() {
        return localSource.loadAllTroubleCodeType();
    }

    @Override
    public List<TroubleCode> loadByScanRecordIndex(long scanRecordIndex) {
        // Returns the trouble codes stored under the scan record index, after the local source has
        // looked up their detail entries.
        return localSource.loadByScanRecordIndex(scanRecordIndex);
    }

    @Override
    public void deleteAllTroubleCode() {
        localSource.deleteAllTroubleCode();
    }

    @Override
    public void upTroubleCode(List<TroubleCode> troubleCodes) {
        // Same effect as upLoadTroubleCodes, since the local source delegates one to the other.
        localSource.upTroubleCode(troubleCodes);
    }

    @Override
    public void deleteScanItemById(List<Long> scanItemIds) {
        localSource.deleteScanItemById(scanItemIds);
    }

    @Override
    public void deleteTroubleCodeByScanIndex(List<Long> findObjectsInBackground) {
        // Each list element is a scan record index; every trouble code stored under it is deleted.
        localSource.deleteTroubleCodeByScanIndex(findObjectsInBackground);
    }
}
