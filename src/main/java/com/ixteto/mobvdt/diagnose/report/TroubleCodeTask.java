/*
 * Loads or saves trouble codes through the IOperatorDatasInterface carried in the params, choosing
 * by loadMode, and answers through onEvent in both modes. Load mode returns the codes of one scan
 * record with their detail lists attached. Save mode writes the given list and reports success.
 */
package com.ixteto.mobvdt.diagnose.report;

import android.util.Log;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;

import java.util.List;

/**
 * 故障码
 */
public class TroubleCodeTask extends Presenter<TroubleCodeTask.TroubleCodeParams, TroubleCodeTask.TroubleCodeResult> {

    public static class TroubleCodeParams implements Request {
        /**
         * True loads the codes for scanRecordIndex; false saves troubleCodesToSave.
         */
        boolean loadMode;
        IOperatorDatasInterface dataOperator = null;
        List<TroubleCode> troubleCodesToSave = null;
        /**
         * Read only in load mode, so set it through setScanRecordIndex before the task runs.
         */
        long scanRecordIndex;

        public long getScanRecordIndex() {
            return scanRecordIndex;
        }

        public void setScanRecordIndex(final long paramScanRecordIndex) {
            this.scanRecordIndex = paramScanRecordIndex;
        }

        public TroubleCodeParams(final boolean paramLoadMode, final IOperatorDatasInterface paramIDatasOperator) {
            loadMode = paramLoadMode;
            dataOperator = paramIDatasOperator;
        }

        public void setLoadMode(final boolean paramLoadAll) {
            this.loadMode = paramLoadAll;
        }

        public void setTroubleCodesToSave(final List<TroubleCode> paramTroubleCodes) {
            this.troubleCodesToSave = paramTroubleCodes;
        }

    }

    public static class TroubleCodeResult implements Response {
        List<TroubleCode> troubleCodes = null;
        boolean success;

        public List<TroubleCode> getTroubleCodes() {
            return troubleCodes;
        }
    }


    @Override
    protected void handleRequest(final TroubleCodeParams params) {
        if (params.loadMode) {
            Log.i("ReadWriteDtcFromDbTask","executeUseCase: "+ params.dataOperator.loadTroubleCodes());

            // The list may be null. The loop is then skipped and the result carries null.
            List<TroubleCode> troubleCodes = params.dataOperator.loadByScanRecordIndex(params.getScanRecordIndex());

            Log.i("ReadWriteDtcFromDbTask","dtcItems: "+ troubleCodes);

            if (troubleCodes != null) {
                for (TroubleCode item : troubleCodes) {
                    // Details are looked up by the code's vehicle info index and the value of
                    // getTroubleCodeId() + getTroubleCodeName(). They are set on the same objects,
                    // so the returned list holds the enriched codes.
                    List itemDetails = params.dataOperator.loadDTCItemDetails(item.getVehicleInfoIndex(),
                            item.getTroubleCodeId() + item.getTroubleCodeName());
                    Log.i("ReadWriteDtcFromDbTask","itemDetails: "+ itemDetails);
                    item.setDTCItemDetail(itemDetails);
                }
            }

            // In load mode success stays false, so callers read getTroubleCodes instead.
            TroubleCodeResult troubleCodeResult = new TroubleCodeResult();
            troubleCodeResult.troubleCodes = troubleCodes;
            getCallback().onEvent(troubleCodeResult);
        } else {
            if (params.troubleCodesToSave != null) {
                params.dataOperator.upTroubleCode(params.troubleCodesToSave);
            }
            TroubleCodeResult troubleCodeResult = new TroubleCodeResult();
            // Reports success even when troubleCodesToSave was null and nothing was written.
            troubleCodeResult.success = true;
            getCallback().onEvent(troubleCodeResult);
        }
    }

}
