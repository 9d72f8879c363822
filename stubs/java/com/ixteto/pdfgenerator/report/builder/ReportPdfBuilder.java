package com.ixteto.pdfgenerator.report.builder;

import android.app.Activity;

import com.ixteto.baselibrary.data.bean.ReportEntity;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.mobvdt.R;
import com.ixteto.pdfgenerator.core.pdf.PdfGenerator;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's report builder in com.ixteto.pdfgenerator (not served): the PDF of one
 * saved scan. It holds the vehicle (brand, year, VIN, scan time) and then each group as the report
 * screen lists it (code type or system) with its codes: code, name and system.
 */
public class ReportPdfBuilder extends PdfGenerator {
    private static final int CODE_INDENT = 16;

    private final Activity activity;
    private final ReportEntity report;
    private final List<String> groupNames;
    private final HashMap<String, List<TroubleCode>> codesByGroup;

    public ReportPdfBuilder(Activity activity, ReportEntity report, List<String> groupNames,
                            HashMap<String, List<TroubleCode>> codesByGroup, String pdfPath) {
        super(pdfPath);
        this.activity = activity;
        this.report = report;
        this.groupNames = groupNames;
        this.codesByGroup = codesByGroup;
    }

    @Override
    protected void fill() {
        setDocumentTitle("Vehicle diagnostic report");
        addLine(STYLE_TITLE, 0, "Vehicle diagnostic report");

        addLine(STYLE_HEADING, 0, "Vehicle");
        addLine(STYLE_TEXT, 0, "Brand: " + orDefault(report.getCarBrand(), activity.getString(R.string.car_brand_unknown)));
        addLine(STYLE_TEXT, 0, "Year: " + orDefault(report.getCaryear(), "-"));
        addLine(STYLE_TEXT, 0, "VIN: " + orDefault(report.getVciCode(), activity.getString(R.string.vin_code_unknown)));
        if (report.getScanTime() != null) {
            addLine(STYLE_TEXT, 0, "Scan time: "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(report.getScanTime()));
        }

        int total = 0;
        if (groupNames != null && codesByGroup != null) {
            for (String group : groupNames) {
                List<TroubleCode> codes = codesByGroup.get(group);
                total += codes == null ? 0 : codes.size();
            }
        }
        addLine(STYLE_HEADING, 0, "Trouble codes: " + total);
        if (groupNames == null) {
            return;
        }
        for (String group : groupNames) {
            List<TroubleCode> codes = codesByGroup == null ? null : codesByGroup.get(group);
            int count = codes == null ? 0 : codes.size();
            addLine(STYLE_HEADING, 0, group + " (" + count + ")");
            if (count == 0) {
                addLine(STYLE_TEXT, CODE_INDENT, "No codes");
                continue;
            }
            for (TroubleCode code : codes) {
                addLine(STYLE_TEXT, CODE_INDENT, code.getTroubleCodeId() + "   " + code.getTroubleCodeName());
                if (code.getSystemName() != null && !code.getSystemName().equals(group)) {
                    addLine(STYLE_TEXT, CODE_INDENT * 2, "System: " + code.getSystemName());
                }
            }
        }
    }

    private static String orDefault(String value, String fallback) {
        if (value == null || value.trim().length() == 0) {
            return fallback;
        }
        return value;
    }
}
