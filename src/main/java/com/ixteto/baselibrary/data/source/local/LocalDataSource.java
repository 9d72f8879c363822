/*
 * Stores and reads diagnostic data in the local greenDAO database obtained from GreenDaoDBHelper.
 * Most lookups use a Query that is built once with placeholder values, kept in a field, copied per
 * thread with forCurrentThread and filled with setParameter. Slot 0 is the first where condition,
 * slot 1 the second, and so on. Upload methods look for a row with the same key columns and insert
 * only when none exists; only detail entries are updated in place. upLoadTroubleCodes also stores
 * the details of each newly inserted code, and loadByScanRecordIndex attaches details to the codes
 * it reads.
 */
package com.ixteto.baselibrary.data.source.local;

import android.content.Context;

import com.ixteto.baselibrary.data.bean.AppVersionInf;
import com.ixteto.baselibrary.data.bean.DTCItemDetail;
import com.ixteto.baselibrary.data.bean.ScanRecord;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.dao.DTCItemDetailDao;
import com.ixteto.baselibrary.data.dao.ScanRecordDao;
import com.ixteto.baselibrary.data.dao.TroubleCodeDao;
import com.ixteto.baselibrary.data.dao.TroubleCodeTypeDao;
import com.ixteto.baselibrary.data.dao.VehicleInfoDao;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LocalDataSource implements IOperatorDatasInterface {

    /**
     * Double-checked singleton; volatile publishes the fully built instance to threads that skip
     * the lock.
     */
    private static volatile LocalDataSource instance;

    private GreenDaoDBHelper daoHelper;

    /**
     * This and the query fields below start null and are built on first use; a greenDAO Query
     * belongs to the thread that built it, so every use goes through forCurrentThread.
     */
    private Query<DTCItemDetail> dtcDetailQuery = null;

    private Query<DTCItemDetail> dtcDetailQuery2 = null;

    private Query<VehicleInfo> vehicleInfoQuery = null;

    private Query<VehicleInfo> vehicleInfoQuery2 = null;

    private Query<TroubleCode> troubleCodeQuery = null;

    /**
     * Shared by loadByScanRecordIndex and deleteTroubleCodeByScanIndex; both filter trouble codes
     * on the scan record index alone.
     */
    private Query<TroubleCode> ScanIndexQuery = null;

    private Query<ScanRecord> dtcScanItem = null;

    private Query<TroubleCodeType> codeTypeQuery = null;

    private Query<TroubleCodeType> codeTypeQuery2 = null;

    private Query<TroubleCode> deleteQuery = null;

    private LocalDataSource(Context context){
        daoHelper = GreenDaoDBHelper.getInstance(context);
    }

    /**
     * Only the Context from the first call is used; later calls get the existing instance whatever
     * they pass.
     */
    public static IOperatorDatasInterface getInstance(Context context){
        if(instance == null){
            synchronized (LocalDataSource.class){
                if(instance == null){
                    instance = new LocalDataSource(context);
                }
            }
        }
        return instance;
    }


    @Override
    public List<DTCItemDetail> loadDTCItemDetails(long vehInfoIndex, String trbCde) {
        if(dtcDetailQuery == null){
            QueryBuilder<DTCItemDetail> dtcDeBuilder = daoHelper.getDtcItemDetailDao().queryBuilder();
            // eq(null) only reserves parameter slots; on each call setParameter fills slot 0 with
            // the vehicle index and slot 1 with the trouble code string.
            dtcDeBuilder.where(DTCItemDetailDao.Properties.VehicleInfoIndex.eq(null),
                    DTCItemDetailDao.Properties.TrbCde.eq(null));
            dtcDetailQuery = dtcDeBuilder.build();
        }

        Query<DTCItemDetail> dtcItemDetailQuery = dtcDetailQuery.forCurrentThread();
        dtcItemDetailQuery.setParameter(0,vehInfoIndex);
        dtcItemDetailQuery.setParameter(1,trbCde);
        // Returns an empty list, not null, when nothing matches.
        return  dtcItemDetailQuery.list();
    }

    @Override
    public void upLoadDtcItemDetail(List<DTCItemDetail> detailList) {
        // A null list is ignored; an empty list simply runs the loop zero times.
        if(detailList == null){
            return;
        }
        if(dtcDetailQuery2 == null){
            QueryBuilder<DTCItemDetail> builder = daoHelper.getDtcItemDetailDao().queryBuilder();
            // The match key is vehicle index, cause text and trouble code string, in that slot
            // order.
            builder.where(DTCItemDetailDao.Properties.VehicleInfoIndex.eq(null),
                    DTCItemDetailDao.Properties.CauseDescribe.eq(null),DTCItemDetailDao.Properties.TrbCde.eq(null));
            dtcDetailQuery2 = builder.build();
        }

        Query<DTCItemDetail> dtcItemDetailQuery = dtcDetailQuery2.forCurrentThread();
        for (int i = 0; i < detailList.size(); i++) {
            DTCItemDetail dtcItemDetail = detailList.get(i);
            dtcItemDetailQuery.setParameter(0,dtcItemDetail.getVehicleInfoIndex());
            dtcItemDetailQuery.setParameter(1,dtcItemDetail.getCauseDescribe());
            dtcItemDetailQuery.setParameter(2,dtcItemDetail.getTrbCde());
            // unique() gives null for no match and throws if several rows match, and such an
            // exception ends the loop for the remaining items.
            DTCItemDetail dtcItemDetailResult = dtcItemDetailQuery.unique();
            if(dtcItemDetailResult == null){
                daoHelper.getDtcItemDetailDao().insert(dtcItemDetail);
            }else {
                // On a match only the cause and the description are copied onto the stored row and
                // saved; other fields of the incoming item are not written.
                dtcItemDetailResult.setCauseDescribe(dtcItemDetail.getCauseDescribe());
                dtcItemDetailResult.setTrbCdeDes(dtcItemDetail.getTrbCdeDes());
                daoHelper.getDtcItemDetailDao().update(dtcItemDetailResult);
            }
        }

    }

    @Override
    public void deleteDtcItemDetail(DTCItemDetail dtcItemDetail) {

    }

    @Override
    public void deleteAllDtcItemDetails(long vehicleInfoIndex) {
        daoHelper.getDtcItemDetailDao().deleteAll();
    }

    @Override
    public void updateDtcItemdEtails(DTCItemDetail dtcItemDetail) {
        daoHelper.getDtcItemDetailDao().update(dtcItemDetail);
    }

    @Override
    public AppVersionInf loadAppVersionInf() {
        List<AppVersionInf> listInf = daoHelper.getAppVersionInfDao().loadAll();
        // upLoadAppVersionInf keeps at most one row in the table, so the first row is the current
        // version; an empty table gives null.
        if(listInf == null || listInf.size() == 0){
            return null;
        }
        return  listInf.get(0);
    }

    @Override
    public void upLoadAppVersionInf(AppVersionInf appVersionInf) {
        // Clearing the table before inserting keeps a single version row.
        daoHelper.getAppVersionInfDao().deleteAll();
        daoHelper.getAppVersionInfDao().insert(appVersionInf);
    }

    @Override
    public void deleteAppVersionInf(AppVersionInf appVersionInf) {
        daoHelper.getAppVersionInfDao().delete(appVersionInf);
    }

    @Override
    public List<TroubleCode> loadTroubleCodes() {
        return daoHelper.getTroubleCodeDao().loadAll();
    }

    @Override
    public void upLoadTroubleCodes(List<TroubleCode> troubleCodes) {
        // Null or empty input returns before any query is built.
        if(troubleCodes == null || troubleCodes.size()==0){
            return;
        }
        if(troubleCodeQuery== null){
            QueryBuilder<TroubleCode> builder = daoHelper.getTroubleCodeDao().queryBuilder();
            // A trouble code is identified by five columns, filled into slots 0 to 4 below:
            // vehicle index, code id, scan record index, system name and type id.
            builder.where(TroubleCodeDao.Properties.VehicleInfoIndex.eq(null),TroubleCodeDao.Properties.TroubleCodeId.eq(null),TroubleCodeDao.Properties.ScanRecordIndex.eq(null),
                    TroubleCodeDao.Properties.SystemName.eq(null),TroubleCodeDao.Properties.TroubleCodeTypeId.eq(null));
            troubleCodeQuery =  builder.build();
        }

        Query<TroubleCode> troubleCodeQuery_ =  troubleCodeQuery.forCurrentThread();
        for (TroubleCode troubleCode : troubleCodes) {
            troubleCodeQuery_.setParameter(0,troubleCode.getVehicleInfoIndex());
            troubleCodeQuery_.setParameter(1,troubleCode.getTroubleCodeId());
            troubleCodeQuery_.setParameter(2,troubleCode.getScanRecordIndex());
            troubleCodeQuery_.setParameter(3,troubleCode.getSystemName());
            troubleCodeQuery_.setParameter(4,troubleCode.getTroubleCodeTypeId());
            try{
                TroubleCode troubleCodeResult = troubleCodeQuery_.unique();
                // Existing codes are left untouched, and their detail entries are uploaded only
                // when the code itself is newly inserted.
                if(troubleCodeResult == null){
                    daoHelper.getTroubleCodeDao().insert(troubleCode);
                    List<DTCItemDetail> detailList = troubleCode.getDetailList();
                    if(detailList !=null){
                        upLoadDtcItemDetail(detailList);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void deleteTroubleCode(TroubleCode troubleCode) {
        if(troubleCode != null){
            daoHelper.getTroubleCodeDao().delete(troubleCode);
        }
    }

    @Override
    public VehicleInfo loadVehicleInfo(String vciCode, String carBrand, String carYear, String carMake, String language) {
        VehicleInfo vehicleInfo = null;
        // Any null criterion short-circuits to null without touching the database.
        if(vciCode == null || carBrand == null || carYear == null || carMake == null || language == null){
            return vehicleInfo;
        }
        if(vehicleInfoQuery == null){
            QueryBuilder<VehicleInfo> builder = daoHelper.getVehicleInfDao().queryBuilder();
            // Slot order is Language, CarBrand, CarMode, CarYear, VciCode; the carMake argument
            // goes into the CarMode slot.
            builder.where(VehicleInfoDao.Properties.Language.eq(null),VehicleInfoDao.Properties.CarBrand.eq(null),
                    VehicleInfoDao.Properties.CarMode.eq(null),VehicleInfoDao.Properties.CarYear.eq(null),VehicleInfoDao.Properties.VciCode.eq(null));
            vehicleInfoQuery = builder.build();
        }
        Query<VehicleInfo> vehicleInfoQuery_ = vehicleInfoQuery.forCurrentThread();
        vehicleInfoQuery_.setParameter(0,language);
        vehicleInfoQuery_.setParameter(1,carBrand);
        vehicleInfoQuery_.setParameter(2,carMake);
        vehicleInfoQuery_.setParameter(3,carYear);
        vehicleInfoQuery_.setParameter(4,vciCode);
        vehicleInfo = vehicleInfoQuery_.unique();
        return vehicleInfo;
    }

    @Override
    public VehicleInfo loadVehicleInfo(long id) {
        // Loads by primary key and gives null when no row has that id.
        return daoHelper.getVehicleInfDao().load(id);
    }

    @Override
    public void upLoadVehicleInfo(VehicleInfo vehicleInfo) {
        if(vehicleInfo == null){
            return;
        }
        // Shares vehicleInfoQuery with the lookup above; both build the same five-column filter,
        // so whichever runs first creates it.
        if(vehicleInfoQuery == null){
            QueryBuilder<VehicleInfo> builder = daoHelper.getVehicleInfDao().queryBuilder();
            builder.where(VehicleInfoDao.Properties.Language.eq(null),VehicleInfoDao.Properties.CarBrand.eq(null),
                    VehicleInfoDao.Properties.CarMode.eq(null),VehicleInfoDao.Properties.CarYear.eq(null),VehicleInfoDao.Properties.VciCode.eq(null));
            vehicleInfoQuery = builder.build();
        }
        Query<VehicleInfo> vehicleInfoQuery_ = vehicleInfoQuery.forCurrentThread();
        vehicleInfoQuery_.setParameter(0,vehicleInfo.getLanguage());
        vehicleInfoQuery_.setParameter(1,vehicleInfo.getCarBrand());
        vehicleInfoQuery_.setParameter(2,vehicleInfo.getCarMode());
        vehicleInfoQuery_.setParameter(3,vehicleInfo.getCarYear());
        vehicleInfoQuery_.setParameter(4,vehicleInfo.getVciCode());
        VehicleInfo vehicleInfoResult = vehicleInfoQuery_.unique();
        // A vehicle already stored with the same five fields is neither inserted again nor
        // updated.
        if(vehicleInfoResult == null){
            daoHelper.getVehicleInfDao().insert(vehicleInfo);
        }
    }

    @Override
    public void upLoadDtcScanItem(List<ScanRecord> list) {
        if(dtcScanItem == null){
            QueryBuilder<ScanRecord> builder = daoHelper.getScanRecordDao().queryBuilder();
            // The current time is only a placeholder; slot 0 is overwritten with each record's
            // scan time before the query runs.
            builder.where(ScanRecordDao.Properties.ScanTime.eq(System.currentTimeMillis()),ScanRecordDao.Properties.VehicleInfoIndex.eq(null));
            dtcScanItem = builder.build();
        }
        Query<ScanRecord> scanItemQuery = dtcScanItem.forCurrentThread();
        // A record is new when no stored row has the same scan time and vehicle index; records
        // that match are skipped.
        for (ScanRecord item : list) {
            scanItemQuery.setParameter(0,item.getScanTime());
            scanItemQuery.setParameter(1,item.getVehicleInfoIndex());
            ScanRecord scanItem = scanItemQuery.unique();
            if(scanItem == null){
                daoHelper.getScanRecordDao().insert(item);
            }
        }
    }

    @Override
    public ScanRecord upLoadDtcScanItem(ScanRecord item) {
        if(dtcScanItem == null){
            QueryBuilder<ScanRecord> builder = daoHelper.getScanRecordDao().queryBuilder();
            builder.where(ScanRecordDao.Properties.ScanTime.eq(System.currentTimeMillis()),ScanRecordDao.Properties.VehicleInfoIndex.eq(null));
            dtcScanItem = builder.build();
        }
        Query<ScanRecord> scanItemQuery = dtcScanItem.forCurrentThread();
        scanItemQuery.setParameter(0,item.getScanTime());
        scanItemQuery.setParameter(1,item.getVehicleInfoIndex());
        ScanRecord scanItemRe = scanItemQuery.unique();
        if(scanItemRe == null){
           // insert returns the row id the table assigned, and it is copied onto the item so
           // callers can link trouble codes to it. If a matching record already had id 7, the item
           // gets 7 and nothing is inserted.
           long id = daoHelper.getScanRecordDao().insert(item);
            item.setId(id);
        }else {
            item.setId(scanItemRe.getId());
        }
        return item;
    }

    @Override
    public List<ScanRecord> loadDtcScanItem() {
        return daoHelper.getScanRecordDao().loadAll();
    }

    @Override
    public void deleteAllRecordItem() {
        daoHelper.getScanRecordDao().deleteAll();
    }

    @Override
    public void uploadTroubleCodeType(List<TroubleCodeType> typeList) {
        QueryBuilder<TroubleCodeType> builder8=daoHelper.getTroubleCodeTypeDao().queryBuilder();
        builder8.where(TroubleCodeTypeDao.Properties.TroubleCodeTypeId.eq(null),TroubleCodeTypeDao.Properties.Language.eq(null)
                ,TroubleCodeTypeDao.Properties.TroubleCodeTypeName.eq(null));

        // Unlike most queries here, this one is rebuilt on every call and the field is
        // overwritten.
        codeTypeQuery = builder8.build();
        Query<TroubleCodeType> troubleCodeTypeQuery = codeTypeQuery.forCurrentThread();
        for (TroubleCodeType item : typeList) {
            troubleCodeTypeQuery.setParameter(0,item.getTroubleCodeTypeId());
            troubleCodeTypeQuery.setParameter(1,item.getLanguage());
            troubleCodeTypeQuery.setParameter(2,item.getTroubleCodeTypeName());
            // A type is skipped when a row with the same id, language and name exists, so one id
            // can appear once for each language or name.
            TroubleCodeType scanItem = troubleCodeTypeQuery.unique();
            if(scanItem == null){
                daoHelper.getTroubleCodeTypeDao().insert(item);
            }
        }
    }

    @Override
    public List<TroubleCodeType> loadTroubleCodeType(int baseTypeIndex) {
        QueryBuilder<TroubleCodeType> builder = daoHelper.getTroubleCodeTypeDao().queryBuilder();
        // Built fresh on each call; returns every type row with that id, for example one per
        // language.
        builder.where(TroubleCodeTypeDao.Properties.TroubleCodeTypeId.eq(null));
        codeTypeQuery2 = builder.build();
        Query<TroubleCodeType> typeQuery = codeTypeQuery2.forCurrentThread();
        typeQuery.setParameter(0,baseTypeIndex);
        return typeQuery.list();
    }

    @Override
    public List<TroubleCodeType> loadAllTroubleCodeType() {
        return daoHelper.getTroubleCodeTypeDao().loadAll();
    }

    @Override
    public List<TroubleCode> loadByScanRecordIndex(long scanRecordIndex) {
        if(ScanIndexQuery == null){
            QueryBuilder<TroubleCode> builder = daoHelper.getTroubleCodeDao().queryBuilder();
            // The value given here is replaced by setParameter below, so the cached query works
            // for any index.
            builder.where(TroubleCodeDao.Properties.ScanRecordIndex.eq(scanRecordIndex));
            ScanIndexQuery = builder.build();
        }
        Query<TroubleCode> troubleCodeQuery_ = ScanIndexQuery.forCurrentThread();
        troubleCodeQuery_.setParameter(0,scanRecordIndex);
        List<TroubleCode> list = troubleCodeQuery_.list();
        for (TroubleCode item : list) {
            // The detail key is the code id followed directly by the code name, e.g. an id
            // printing as P0300 and the name Misfire give P0300Misfire, looked up under the code's
            // vehicle index.
            item.setDTCItemDetail(loadDTCItemDetails(item.getVehicleInfoIndex(),item.getTroubleCodeId()+item.getTroubleCodeName()));
        }
        return troubleCodeQuery_.list();
    }

    @Override
    public void deleteAllTroubleCode() {
        daoHelper.getTroubleCodeDao().deleteAll();
    }

    @Override
    public void upTroubleCode(List<TroubleCode> troubleCodes) {
        // Delegates so that both names share the same duplicate check and detail upload.
        upLoadTroubleCodes(troubleCodes);
    }

    @Override
    public void deleteScanItemById(List<Long> scanItemIds) {
        for (int i = 0; i < scanItemIds.size(); i++) {
            // deleteByKey removes only the scan record row; trouble codes under it are removed
            // separately through deleteTroubleCodeByScanIndex.
            daoHelper.getScanRecordDao().deleteByKey(scanItemIds.get(i));
        }
    }

    @Override
    public void deleteTroubleCodeByScanIndex(List<Long> scanRecordIndexes) {
        for (int j = 0; j < scanRecordIndexes.size(); j++) {
            if(deleteQuery == null){
                QueryBuilder<TroubleCode> builder = daoHelper.getTroubleCodeDao().queryBuilder();
                builder.where(TroubleCodeDao.Properties.ScanRecordIndex.eq(scanRecordIndexes.get(j)));
                ScanIndexQuery = builder.build();
            }
            Query<TroubleCode> troubleCodeQuery_ = ScanIndexQuery.forCurrentThread();
            // Each index in the list is matched on its own, and every trouble code stored under it
            // is deleted row by row.
            troubleCodeQuery_.setParameter(0,scanRecordIndexes.get(j));
            List<TroubleCode> troubleCodes = troubleCodeQuery_.list();
            if(troubleCodes != null){
                for (int i = 0; i < troubleCodes.size(); i++) {
                    daoHelper.getTroubleCodeDao().delete(troubleCodes.get(i));
                }
            }
        }
    }
}
