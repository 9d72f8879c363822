/*
 * Serves two kinds of request against a report data source and answers through the base Presenter
 * callback: with loadAll set it lists stored DTC scan records of the current language as report
 * entries, newest first; otherwise it uploads one scan record and returns what the source gave
 * back. The request carries the data source and the branch choice, and the response fills only the
 * fields of the branch taken.
 */
package com.ixteto.mobvdt.diagnose.report;

import android.util.Log;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.bean.ReportEntity;
import com.ixteto.baselibrary.data.bean.ScanRecord;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;
import com.ixteto.baselibrary.utils.LocaleSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportDtcItemUseCase extends Presenter<ReportDtcItemUseCase.ReportRequest, ReportDtcItemUseCase.ReportResult> {
    @Override
    protected void handleRequest(ReportRequest request) {
        if (request.loadAll) {
            List<ScanRecord> items = request.dataSource.loadDtcScanItem();
            Log.i("ReadWriteDtcItemFromDbT", "executeUseCase: " + items);
            List<ReportEntity> reportEntities = new ArrayList<>();
            for (ScanRecord item : items) {
                // Records whose language differs from the current locale, ignoring case, or is
                // null are skipped; each kept record costs one vehicle-info lookup by its stored
                // index.
                if (LocaleSettings.getLanguage().equalsIgnoreCase(item.getLanguage())) {
                    VehicleInfo vehicleInfo = request.dataSource.loadVehicleInfo(item.getVehicleInfoIndex());
                    ReportEntity reportEntity = new ReportEntity();
                    reportEntity.setId(item.getId());
                    reportEntity.setScanTime(item.getScanTime());
                    reportEntity.setVciCode(vehicleInfo.getVciCode());
                    reportEntity.setCarBrand(vehicleInfo.getCarBrand());
                    reportEntity.setCaryear(vehicleInfo.getCarYear());
                    reportEntities.add(reportEntity);
                }

            }
            Log.i("ReadWriteDtcItemFromDbT", "executeUseCase: " + reportEntities);
            // newest scan first
            Collections.sort(reportEntities, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByScanTime((ReportEntity) o1, (ReportEntity) o2);
                }

                int compareByScanTime(ReportEntity o1, ReportEntity o2) {
                    // The sign of compareTo is turned into -1 or 1 and flipped, giving descending
                    // order; equal times stay 0. Example: time a before b gives r < 0, turned into
                    // 1, so b sorts first.
                    int r = o1.getScanTime().compareTo(o2.getScanTime());
                    if (r != 0) {
                        if (r > 0) {
                            r = -1;
                        } else {
                            r = 1;
                        }

                    }
                    return r;
                }
            });
            ReportResult result = new ReportResult();
            result.entities = reportEntities;
            // The callback is called exactly once per request, in either branch.
            getCallback().onResponse(result);
        } else {
            ScanRecord saved = null;
            // Without a record nothing is uploaded; the response still has loaded set to true,
            // with a null record.
            if (request.record != null) {
                saved = request.dataSource.upLoadDtcScanItem(request.record);
            }
            ReportResult rslt = new ReportResult();
            rslt.loaded = true;
            rslt.record = saved;
            getCallback().onResponse(rslt);
        }
    }

    public static class ReportRequest implements Presenter.Request {
        ScanRecord record = null;
        /**
         * Chooses the handleRequest branch: true lists records, false uploads record.
         */
        boolean loadAll;
        IOperatorDatasInterface dataSource = null;


        public ReportRequest(boolean loadAll, IOperatorDatasInterface dataSource) {
            this.loadAll = loadAll;
            this.dataSource = dataSource;
        }

        public void setLoadAll(boolean l) {
            loadAll = l;
        }

        public void setRecord(ScanRecord r) {
            record = r;
        }
    }

    public static class ReportResult implements Presenter.Response {
        /**
         * Set to true only by the upload branch; entities is filled only by the listing branch.
         */
        boolean loaded;

        List<ReportEntity> entities = null;
        List<com.ixteto.baselibrary.data.bean.VehicleInfo> vehicleInfos = null;
        ScanRecord record;


        public ScanRecord getRecord() {
            return record;
        }

        public List<ReportEntity> getEntities() {
            return entities;
        }
    }

}
