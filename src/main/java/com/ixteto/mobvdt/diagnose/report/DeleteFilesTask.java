/*
 * Deletes scan data in one of two modes chosen by deleteRecords. It either removes the database
 * rows for the given scan item IDs, or removes Excel-directory report files whose names match keys
 * of fileNames. No callback is sent in either mode.
 */
package com.ixteto.mobvdt.diagnose.report;

import android.util.Log;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DeleteFilesTask extends Presenter<DeleteFilesTask.DeleteFilesParams, Presenter.Response> {

    /**
     * The Excel directory path is resolved once, when the task object is created.
     */
    File excelDir = new File(Util.getExcelDirPath());

    public static class DeleteFilesParams implements Presenter.Request {

        /**
         * The constructor always overwrites this default with its own argument.
         */
        boolean deleteRecords = true;
        IOperatorDatasInterface dataOperator = null;
        HashMap<String, String> fileNames;
        List<Long> scanItemIds;

        public DeleteFilesParams(final boolean deleteRecord, final IOperatorDatasInterface paramIDatasOperator) {
            deleteRecords = deleteRecord;
            dataOperator = paramIDatasOperator;
        }

        public void setFileNames(final HashMap<String, String> paramFilesName) {
            this.fileNames = paramFilesName;
        }

        public void setDeleteRecords(final boolean paramIsDeleteRecord) {
            this.deleteRecords = paramIsDeleteRecord;
        }

        public void setScanItemIds(final List<Long> paramScanItemIds) {
            this.scanItemIds = paramScanItemIds;
        }

    }

    @Override
    protected void handleRequest(DeleteFilesParams params) {
        if(params.deleteRecords){
            // Scan items and their trouble codes are removed using the same ID list. scanItemIds
            // must be set before the task runs.
            params.dataOperator.deleteScanItemById(params.scanItemIds);
            params.dataOperator.deleteTroubleCodeByScanIndex(params.scanItemIds);
        }else{
            deleteMatchingFiles(excelDir, params.fileNames);
        }
    }

    private void deleteMatchingFiles(File file, HashMap<String, String> fileNames) {
        if (file != null && fileNames != null) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File next : files) {
                    String filename = next.getName();
                    // The key is the text between the last '&' and the last '.'; for example,
                    // "vin&model&brand&time.html" gives "time". A name with no '&' after its first
                    // character is compared whole, extension included.
                    int lastLine = filename.lastIndexOf("&");
                    if (lastLine > 0) {
                        filename = filename.substring(lastLine + 1, filename.lastIndexOf("."));
                    }
                    Log.i("tag", "deleteFiles: "+filename);
                    // Only the keys of fileNames matter; their values are never read.
                    if (fileNames.containsKey(filename)) {
                        next.delete();
                    }
                }
            }
        }
    }
}
