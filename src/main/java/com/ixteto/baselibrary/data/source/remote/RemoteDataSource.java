/*
 * Gives callers an IOperatorDatasInterface through a singleton that is created lazily and shared
 * by the whole process. Callers see only the interface type that getInstance returns.
 */
package com.ixteto.baselibrary.data.source.remote;

import android.content.Context;

import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.DTCItemDetail;
import com.ixteto.baselibrary.data.bean.ScanRecord;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;

import java.util.List;

public class RemoteDataSource implements IOperatorDatasInterface {

    /**
     * Volatile so that threads skipping the synchronized block in getInstance still see a fully
     * constructed object.
     */
    private static volatile RemoteDataSource instance = null;

    /**
     * The context argument is not stored, so the instance holds no state.
     */
    private RemoteDataSource(Context ctx) {
    }

    /**
     * Double-checked locking keeps later calls lock-free. The first check runs without the lock,
     * and the second check under the class lock stops two racing first callers from each building
     * an instance. Only the first caller's context reaches the constructor; contexts passed on
     * later calls are ignored.
     */
    public static IOperatorDatasInterface getInstance(Context ctx) {
        if (instance == null) {
            synchronized (RemoteDataSource.class) {
                if (instance == null) {
                    instance = new RemoteDataSource(ctx);
                }
            }
        }
        return instance;
    }

    @Override
    public List<DTCItemDetail> loadDTCItemDetails(long scanRecordId, String troubleCode) {
        return null;
    }

    @Override
    public void upLoadDtcItemDetail(List<DTCItemDetail> dtcItemDetails) {

    }

    @Override
    public void deleteDtcItemDetail(DTCItemDetail dtcItemDetail) {

    }

    @Override
    public void deleteAllDtcItemDetails(long scanRecordId) {

    }

    @Override
    public void updateDtcItemdEtails(DTCItemDetail dtcItemDetail) {

    }

    @Override
    public AppVersionInf loadAppVersionInf() {
        return null;
    }

    @Override
    public void upLoadAppVersionInf(AppVersionInf versionInf) {

    }

    @Override
    public void deleteAppVersionInf(AppVersionInf versionInf) {

    }

    @Override
    public List<TroubleCode> loadTroubleCodes() {
        return null;
    }

    @Override
    public void upLoadTroubleCodes(List<TroubleCode> troubleCodes) {

    }

    @Override
    public void deleteTroubleCode(TroubleCode troubleCode) {

    }

    @Override
    public VehicleInfo loadVehicleInfo(String vin, String year, String mild,
                                       String diag, String banke) {
        return null;
    }

    @Override
    public VehicleInfo loadVehicleInfo(long vehicleId) {
        return null;
    }

    @Override
    public void upLoadVehicleInfo(VehicleInfo vehicleInfo) {

    }

    @Override
    public void upLoadDtcScanItem(List<ScanRecord> scanRecords) {

    }

    @Override
    public ScanRecord upLoadDtcScanItem(ScanRecord scanRecord) {
        return null;
    }

    @Override
    public List<ScanRecord> loadDtcScanItem() {
        return null;
    }

    @Override
    public void deleteAllRecordItem() {

    }

    @Override
    public void uploadTroubleCodeType(List<TroubleCodeType> troubleCodeTypes) {

    }

    @Override
    public List<TroubleCodeType> loadTroubleCodeType(int langId) {
        return null;
    }

    @Override
    public List<TroubleCodeType> loadAllTroubleCodeType() {
        return null;
    }

    @Override
    public List<TroubleCode> loadByScanRecordIndex(long scanRecordIndex) {
        return null;
    }

    @Override
    public void deleteAllTroubleCode() {

    }

    @Override
    public void upTroubleCode(List<TroubleCode> troubleCodes) {
    }

    @Override
    public void deleteScanItemById(List<Long> ids) {
    }

    @Override
    public void deleteTroubleCodeByScanIndex(List<Long> scanItemIndexs){

    }
}
