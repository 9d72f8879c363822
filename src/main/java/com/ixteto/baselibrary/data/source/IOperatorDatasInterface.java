/*
 * Declares the data operations for vehicle diagnostics: trouble codes and their detail entries,
 * trouble-code types, scan records, vehicle descriptions and a single app-version record.
 * VdtRepositity implements it by forwarding every call to LocalDataSource. LocalDataSource also
 * implements it, over a greenDAO database, so callers depend only on this contract.
 */
package com.ixteto.baselibrary.data.source;

import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.DTCItemDetail;
import com.ixteto.baselibrary.data.bean.ScanRecord;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;

import java.util.List;

public interface IOperatorDatasInterface {
    List<DTCItemDetail> loadDTCItemDetails(long vehicleInfoIndex, String trbCde);

    void upLoadDtcItemDetail(List<DTCItemDetail> detailList);

    void deleteDtcItemDetail(DTCItemDetail dtcItemDetail);

    void deleteAllDtcItemDetails(long vehicleInfoIndex);

    void updateDtcItemdEtails(DTCItemDetail dtcItemDetail);

    AppVersionInf loadAppVersionInf();

    void upLoadAppVersionInf(AppVersionInf appVersionInf);

    void deleteAppVersionInf(AppVersionInf appVersionInf);

    List<TroubleCode> loadTroubleCodes();

    void upLoadTroubleCodes(List<TroubleCode> troubleCodes);

    void deleteTroubleCode(TroubleCode troubleCode);

    /**
     * The local implementation returns null when any of the five strings is null; otherwise it
     * looks up the one row that matches all of them.
     */
    VehicleInfo loadVehicleInfo(String vciCode, String carBrand, String carYear, String carMake, String language);

    VehicleInfo loadVehicleInfo(long id);

    void upLoadVehicleInfo(VehicleInfo vehicleInfo);

    /**
     * The list form inserts each record not already stored under the same scan time and vehicle
     * index, and returns nothing.
     */
    void upLoadDtcScanItem(List<ScanRecord> dtcScanItems);
    /**
     * @return 返回扫描记录，包含插入表之后的自增id
     */
    ScanRecord upLoadDtcScanItem(ScanRecord dtcScanItem);

    List<ScanRecord> loadDtcScanItem();

    void deleteAllRecordItem();

    void uploadTroubleCodeType(List<TroubleCodeType> loadDtcScanItem);

    /**
     * The local implementation matches the int against the trouble-code type id column and returns
     * every row with that id.
     */
    List<TroubleCodeType> loadTroubleCodeType(int dtcScanItem);

    List<TroubleCodeType> loadAllTroubleCodeType();

    List<TroubleCode> loadByScanRecordIndex(long scanRecordIndex);

    void deleteAllTroubleCode();

    void upTroubleCode(List<TroubleCode> troubleCodes);

    void deleteScanItemById(List<Long> scanItemIds);

    void deleteTroubleCodeByScanIndex(List<Long> findObjectsInBackground);
}
