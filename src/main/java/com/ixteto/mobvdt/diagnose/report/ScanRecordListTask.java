/*
 * Builds a RecordItem from each matching file name in the Excel directory and returns them sorted
 * through onResponse. If the directory is missing, it sends an ErrorInfo through onNotify instead.
 * If the listing is empty or unreadable, onResponse still fires, with reports left null.
 */
package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.mobvdt.data.bean.RecordItem;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the report files in the excel directory, named vin&model&brand&time.html, newest first.
 */
public class ScanRecordListTask extends Presenter<ScanRecordListTask.ReportListParams, ScanRecordListTask.ReportListResult> {

    public static class ReportListParams implements Request {
    }

    public static class ReportListResult implements Response {
        List<RecordItem> reports;

        public List<RecordItem> getReports() {
            return reports;
        }
    }

    /**
     * errorCode is never assigned and stays -1; only errorMessage is filled.
     */
    public static class ErrorInfo implements Notification2 {
        int errorCode = -1;
        String errorMessage = null;
    }

    @Override
    protected void handleRequest(ReportListParams params) {
        File excelDirFile = new File(Util.getExcelDirPath());
        if (excelDirFile.exists()) {
            String[] filePaths = excelDirFile.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    String[] Info = filename.split("&");
                    // Keeps any name containing ".html" anywhere that has at least four
                    // '&'-separated parts. Parts after the fourth are ignored when the item is
                    // built.
                    if (filename.contains(".html") && Info != null && Info.length >= 4) {
                        return true;
                    }
                    return false;
                }
            });
            if (filePaths != null && filePaths.length != 0) {
                List<RecordItem> scanRecords = new ArrayList<RecordItem>();
                String dateFormatString = "yyyy-MM-dd HH-mm-ss";
                // Fields in the time part are separated only by hyphens. Locale.US makes parsing
                // independent of the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString, Locale.US);
                for (String filePath : filePaths) {
                    String[] Info = filePath.split("&");
                    try {
                        if (Info != null && Info.length >= 4) {
                            RecordItem item = new RecordItem();
                            item.setVin(Info[0]);
                            item.setCarModel(Info[1]);
                            item.setBrand(Info[2]);

                            // Cuts the time part at its first dot, so "time.html" becomes "time".
                            // If that part has no dot, substring throws and the outer catch skips
                            // the file.
                            String timeText = Info[3].substring(0, Info[3].indexOf("."));
                            item.setTimeText(timeText);
                            // A time that does not parse still keeps the item, with a null date,
                            // and the sort places it after the dated items.
                            try {
                                item.setDate(sdf.parse(timeText));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            scanRecords.add(item);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Collections.sort(scanRecords, new Comparator() {

                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareRecords((RecordItem) arg0, (RecordItem) arg1);
                    }

                    // Gives -1 when the first argument's date is later, so newer records come
                    // first. A null date sorts after any real date, and two null dates compare
                    // equal.
                    public int compareRecords(RecordItem d2, RecordItem d1) {
                        int compareResult = -1;
                        if (d2.getDate() == null && d1.getDate() != null) {
                            compareResult = 1;
                        } else if (d2.getDate() != null && d1.getDate() == null) {
                            compareResult = -1;
                        } else if (d2.getDate() == null && d1.getDate() == null) {
                            compareResult = 0;
                        } else {
                            int result = d2.getDate().compareTo(d1.getDate());
                            if (result == 0) {
                                compareResult = 0;
                            } else if (result > 0) {
                                compareResult = -1;
                            } else {
                                compareResult = 1;
                            }
                        }
                        return compareResult;
                    }

                });
                ReportListResult reportListResult = new ReportListResult();
                reportListResult.reports = scanRecords;

                getCallback().onResponse(reportListResult);

            } else {
                // An empty listing gives a result whose reports are null, not an empty list.
                getCallback().onResponse(new ReportListResult());
            }

        } else {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.errorMessage = "存储数据流的路径不存在！";
            getCallback().onNotify(errorInfo);
        }

    }
}
