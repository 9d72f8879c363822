/*
 * Writes a data stream recording to an HTML file as a table: a header with the VIN and ECU info, a
 * time axis, then two rows for each numeric item. handleRequest builds the file path from the
 * ReportData fields, writes the head, info section and time row in one write, then one write per
 * numeric item, and closes the table. The labels, column title and number of time columns come
 * from getModel(), while the items, path parts and format strings come from the request argument.
 * Errors are printed, and the writer is closed whenever it was opened.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.datastream.CurrentData;
import com.ixteto.baselibrary.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @desc  数据流 写入HTML 报告
 *
 */
public class HtmlReportWriter extends Presenter<HtmlReportWriter.ReportData, Presenter.Response> {
    public static int bufferSize = 0x3ffc;

    /**
     * Input for one report: the item list and path parts are set through the constructor, the rest
     * through setters; maxFormat and minFormat are String.format patterns applied to a double.
     */
    public static class ReportData implements Request {
        private List<CurrentData.ItemInfo> items;

        private String reportName;
        private String reportDir;
        private String vin;
        private String ecuInfo;
        private String reportTag;
        private String minFormat;
        private String maxFormat;
        private String columnTitle;
        /**
         * Last second on the time axis; the header gets maxSecond + 1 columns.
         */
        private int maxSecond;
        private long timestamp;
        private String titleLabel;
        private String valueLabel;

        public void setMaxSecond(int maxSecond) {
            this.maxSecond = maxSecond;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setMinFormat(String minFormat) {
            this.minFormat = minFormat;
        }

        public void setMaxFormat(String maxFormat) {
            this.maxFormat = maxFormat;
        }

        public void setColumnTitle(String columnTitle) {
            this.columnTitle = columnTitle;
        }

        public String getTitleLabel() {
            return titleLabel;
        }

        public void setTitleLabel(String titleLabel) {
            this.titleLabel = titleLabel;
        }

        public void setValueLabel(String valueLabel) {
            this.valueLabel = valueLabel;
        }

        public ReportData(List<CurrentData.ItemInfo> items, String reportName, String reportDir) {
            this.items = items;
            this.reportName = reportName;
            this.reportDir = reportDir;
        }

        public List<CurrentData.ItemInfo> getItems() {
            return items;
        }

        public String getReportName() {
            return reportName;
        }

        public String getReportDir() {
            return reportDir;
        }


        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getEcuInfo() {
            return ecuInfo;
        }

        public void setEcuInfo(String ecuInfo) {
            this.ecuInfo = ecuInfo;
        }

        public String getReportTag() {
            return reportTag;
        }

        public void setReportTag(String reportTag) {
            this.reportTag = reportTag;
        }

    }

    @Override
    protected synchronized void handleRequest(ReportData request) {
        if (request == null) {
            return;
        }
        final List<CurrentData.ItemInfo> items = request.getItems();

        // Name and directory are required; a null VIN, tag or ECU info is not checked and appears
        // as the text null in the file name.
        if (request.getReportName() == null || request.getReportDir() == null) {
            return;
        }

        // For dir /r, VIN V1, tag T, ECU E and name N the path becomes /r/V1&T&E&N.xlsx, turned
        // into /r/V1&T&E&N.html on the next line; replace changes every .xlsx in the path,
        // including any inside the parts.
        String reportFullName = request.getReportDir() + File.separator + request.getVin() + "&"
                + request.getReportTag() + "&" + request.getEcuInfo() + "&" + request.getReportName() + ".xlsx";
        reportFullName = reportFullName.replace(".xlsx", ".html");
        File f = new File(reportFullName);

        // Missing parent directories are created so the FileWriter can open the file.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        FileWriter fw = null;

        try {
            fw = new FileWriter(f);
            StringBuffer sb = new StringBuffer();
            sb.append("<!Doctype html>\n");
            sb.append("<html>\n");
            sb.append("<head>\n" + "<meta charset=\"utf-8\">\n" + "<style type=\"text/css\">\n");
            sb.append("            div.title_nav{\n" +
                    "                float:right;\n" +
                    "            }\n" +
                    "            table{\n" +
                    "                border-collapse:collapse;\n" +
                    "                width:100%;\n" +
                    "            }\n" +
                    "            tr.tr_white{\n" +
                    "                bgcolor:#ffffff;\n" +
                    "            }\n" +
                    "            tr.tr_gray{\n" +
                    "                bgcolor:#efefef;\n" +
                    "            }\n");
            sb.append("</style>\n" + "</head>\n");
            sb.append("<body>\n<header>\n<nav>\n<br>\n<br>\n<a><b>MaxiAP</b></a>\n");
            sb.append("<div align=\"right\" class=\"title_nav\"><a><b>Vehicle diagnostic report</b></a></div>\n");
            sb.append("</nav>\n<p></p>\n<hr style=\"clear:both\" width=\"100%\">\n");
            sb.append("</header>");
            sb.append("<section>\n<p><b>Vehicle info</b></p>\n<p><b>");
            sb.append("VIN:" + request.getVin());
            sb.append("</b></p>");
            sb.append("<p><b>" + getModel().getTitleLabel() + ":" + request.getEcuInfo()
                    + "   " + getModel().valueLabel + ":" + request.getReportTag() + "</b></p>");
            sb.append(" </section>\n");
            sb.append("<table border=\"1\">\n");
            sb.append("<tr class=\"tr_white\">\n<td align=\"center\">" + getModel().columnTitle + "</td>\n<td align=\"left\"></td>\n");
            // Formatting in UTC makes Date(i*1000) read as elapsed time, not a local clock time;
            // for maxSecond 75 the columns run 00:00, 00:01 up to 01:15. The minutes wrap after
            // 59:59 because the pattern has no hours.
            SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            int length = getModel().maxSecond;
            for (int i = 0; i <= length; i++) {
                sb.append("<td align=\"center\">" + format.format(new Date(i * 1000)) + "</td>\n");
            }
            sb.append("</tr>\n");

            fw.write(sb.toString());
            StringBuffer sb2 = new StringBuffer();

            // Row colour follows the item's index in the full list, so skipped items still shift
            // the gray and white alternation; numeric items at positions 0 and 2 both get gray.
            for (int i = 0; i < items.size(); i++) {
                final CurrentData.ItemInfo info = items.get(i);
                if (!info.isDigit()) {
                    continue;
                }
                // An empty unit adds nothing; unit km/h on name Speed gives Speed(km/h).
                String unitStr = StringUtils.isEmpty(info.getUnit()) ? "" : "(" + info.getUnit() + ")";
                String name = info.getName() + unitStr;


                double max = info.getMax();
                double min = info.getMin();

                // With a format such as %.1f, a max of 12.345 prints as 12.3.
                String peakValueStr1 = String.format(request.maxFormat, max);
                String peakValueStr2 = String.format(request.minFormat, min);
                String value = info.getHtmlStringBuild();
                String tr = "";

                if (i % 2 == 0) {
                    tr = "<tr bgcolor=\"#efefef\">\n";
                } else {
                    tr = "<tr bgcolor=\"#ffffff\">\n";
                }

                sb2.append(tr);

                // The name cell spans both rows of the item: the first row holds the minimum
                // followed by the cells from getHtmlStringBuild, the second holds the maximum.
                sb2.append("<td align=\"center\" rowspan=\"2\">" + name + "</td>\n");

                sb2.append("<td align=\"left\">" + peakValueStr2 + "</td>\n");
                sb2.append(value);
                sb2.append("</tr>\n");

                sb2.append(tr + "<td align=\"left\">" + peakValueStr1 + "</td></tr>\n");
                // Each item is written as soon as it is built and the buffer replaced, so only one
                // item's markup is held at a time.
                fw.write(sb2.toString());
                sb2 = new StringBuffer();
            }

            // The closing tags are written even when the list has no numeric items, leaving a
            // table with only the time header.
            sb2.append("</table>");
            sb2.append("</body>\n");
            sb2.append("</html>\n");
            fw.write(sb2.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here flushes what was already written even when an item throws part way, so
            // the file keeps the rows before the failure.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
