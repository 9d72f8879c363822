/*
 * Keeps the PDF and data-record directories under a size limit by deleting their oldest entries;
 * it runs as a Presenter request and sends no callback. For each directory over maxCacheSize,
 * trimFiles deletes entries oldest first and records their base names in cacheNames. After the
 * data-record trim, deleteCachedFiles removes the Excel files whose base names match those
 * recorded names, so trimFiles must run before it.
 */
package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.utils.FileDeleteUtils;
import com.ixteto.baselibrary.utils.FileSizeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheCleanTask extends Presenter<CacheCleanTask.CacheCleanParams, Presenter.Response> {
    /**
     * 25 MiB, which is 26,214,400 bytes. A trim deletes half of this, 13,107,200 bytes.
     */
    public static long maxCacheSize = 1024 * 1024 * 25;

    /**
     * Holds the base names (text before the first dot) of the entries deleted by the latest
     * trimFiles call. The values are unused, so the map works as a set.
     */
    private Map<String, String> cacheNames = null;

    public static class CacheCleanParams implements Presenter.Request {
    }

    @Override
    protected void handleRequest(CacheCleanParams params) {
        // Lowers the priority of whatever thread is running this request.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        File dataRecordDir = new File(Util.getDataRecordPath());
        File excelDir = new File(Util.getExcelDirPath());
        File pdfDir = new File(Util.getPdfFilePath());

        if (pdfDir.exists()) {
            long pdfSize = FileSizeUtils.getSize(pdfDir);
            if (pdfSize > maxCacheSize) {//超过批量文件的最大容量
                if (cacheNames == null) {
                    cacheNames = new HashMap<String, String>();
                }
                // Cleared before each trim, so the Excel cleanup below sees only names from the
                // data-record trim and never from the PDF trim.
                cacheNames.clear();
                // The second argument is how much to delete, not the size to keep. Example: a 30
                // MiB directory loses its oldest entries until at least 12.5 MiB has gone, leaving
                // about 17.5 MiB or less.
                trimFiles(pdfDir, maxCacheSize / 2);
            }
        }

        if (dataRecordDir.exists()) {
            long dataCacheSize = FileSizeUtils.getSize(dataRecordDir);
            if (dataCacheSize > maxCacheSize) {//超过批量数据的最大容量
                if (cacheNames == null) {
                    cacheNames = new HashMap<String, String>();
                }
                cacheNames.clear();
                trimFiles(dataRecordDir, maxCacheSize / 2);

                // Excel files are removed only when the data records were trimmed, and only those
                // matching the deleted records.
                if (excelDir.exists()) {//把excel里面对应的文件删除
                    deleteCachedFiles(excelDir);
                }
            }
        }
    }

    private void trimFiles(File file, long desiredSize) {
        if (file != null) {
            File[] files = file.listFiles();
            List<File> cacheFiles = new ArrayList<File>();
            for (File file1 : files) {
                cacheFiles.add(file1);
            }
            // Sorted in ascending order of the date parsed from each name, so the loop meets the
            // oldest entries first. Names that fail to parse sort ahead of dated ones and are
            // deleted first.
            Collections.sort(cacheFiles, new FileDateComparator());
            long allSize = 0;
            for (File next : cacheFiles) {
                // The loop stops once the deleted byte count reaches the target. The entry that
                // crosses the target is still deleted, so slightly more than desiredSize can go.
                if (allSize >= desiredSize) {
                    break;
                } else {
                    if (next.isFile()) {
                        allSize += next.length();
                        String filename = next.getName();
                        // Example: "abc.tar.gz" is recorded as "abc". Requiring the dot index to
                        // be above 0 keeps a name that starts with a dot whole.
                        int indexOfDot = filename.indexOf('.');
                        if (indexOfDot > 0) {
                            filename = filename.substring(0, indexOfDot);
                        }
                        cacheNames.put(filename, "");
                        next.delete();
                    } else if (next.isDirectory()) {
                        // For a directory, the entry's own length and the size of its contents are
                        // both counted before the whole tree is deleted.
                        allSize += next.length();
                        allSize += FileSizeUtils.getSize(next);
                        FileDeleteUtils.deleteDirectory(next);
                        String filename = next.getName();
                        int indexOfDot = filename.indexOf('.');
                        if (indexOfDot > 0) {
                            filename = filename.substring(0, indexOfDot);
                        }
                        cacheNames.put(filename, "");
                    }
                }
            }
            //此处效果应该是从旧文件开始遍历，遍历到最新的文件
        }

    }

    /**
     * Deletes each file here whose name, cut at its first dot, is a key in cacheNames. Example: a
     * trimmed record "r1.dat" removes "r1.xls" but leaves "r1_a.xls".
     */
    private void deleteCachedFiles(File file) {
        if (file != null) {
            File[] files = file.listFiles();
            for (File next : files) {
                String filename = next.getName();
                int indexOfDot = filename.indexOf('.');
                if (indexOfDot > 0) {
                    filename = filename.substring(0, indexOfDot);
                }

                int lastLine = filename.lastIndexOf("_");
                if (lastLine > 0) {
                    int length = filename.length();
                    String dateString = filename.substring(lastLine + 1, length);
                }
                if (cacheNames.containsKey(filename)) {
                    next.delete();
                }
            }
        }
    }


    /**
     * The whole file name is parsed with the shared format. Each name is parsed on its own, so a
     * name that fails to parse does not stop the other from being parsed.
     */
    class FileDateComparator implements Comparator {

        /**
         * The Comparator is raw, so both arguments are cast to File. Sorting any other type would
         * throw ClassCastException.
         */
        public int compare(Object arg0, Object arg1) {
            return compareByDate((File) arg0, (File) arg1);
        }

        public int compareByDate(File file1, File file2) {
            int compareResult = -1;
            String fname1 = file1.getName();
            String fname2 = file2.getName();
            SimpleDateFormat formater = Util.getSimpleDataFormat();
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = formater.parse(fname1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                date2 = formater.parse(fname2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A name that does not parse sorts before one that does, and two such names compare
            // equal. Otherwise the names are ordered by epoch milliseconds, oldest first.
            if (date1 == null && date2 != null) {
                compareResult = -1;
            } else if (date1 != null && date2 == null) {
                compareResult = 1;
            } else if (date1 == null && date2 == null) {
                compareResult = 0;
            } else {
                long ll = date1.getTime();
                long l2 = date2.getTime();
                if (ll < l2) {
                    compareResult = -1;
                } else if (ll == l2) {
                    compareResult = 0;
                } else {
                    compareResult = 1;
                }
            }
            return compareResult;
        }
    }


}
