/*
 * Shows the trouble codes saved with one scan report as an expandable list grouped by code type or
 * system, and turns that list into a PDF on request. Loading runs as two chained background tasks:
 * trouble code types first, then the report's codes. The grouping step needs both results. That
 * step fills groupNames and codesByGroup, which the list adapter and the PDF builder share. The
 * PDF button only does something after loading has set pdfFilePath and groupNames; until then the
 * button press returns without effect. Tapping a code hands a detail-screen intent to the message
 * bus instead of starting that screen directly.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.ReportEntity;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.widget.msgbox.LoadingDialog;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.fragment.adapter.ExpandableCodeAdapter;
import com.ixteto.mobvdt.diagnose.report.ClearPdfTask;
import com.ixteto.mobvdt.diagnose.report.TroubleCodeTask;
import com.ixteto.mobvdt.diagnose.report.TroubleCodeTypeTask;
import com.ixteto.mobvdt.imageupload.AnimatedExpandableListView;
import com.ixteto.pdfgenerator.report.builder.ReportPdfBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDetailActivity extends AbBaseActivity {
    /**
     * Directory where generated reports are written. The file name inside it is built in
     * loadTroubleCodes.
     */
    public static final String pdfDirPath = LibInfoTool.SCAN_PATH + File.separator + "data" + File.separator + "Pdf" + File.separator;
    private AnimatedExpandableListView listView;
    private ExpandableCodeAdapter codeAdapter;
    private HashMap<String, List<TroubleCode>> codesByGroup;
    /**
     * Stays null until the trouble code task delivers its result. The child click handler casts it
     * to ArrayList, so the task must return an ArrayList or the cast throws.
     */
    private List<TroubleCode> troubleCodes = null;
    private List<TroubleCodeType> codeTypes;
    private List<String> groupNames;
    private ReportEntity report;
    private String pdfFilePath;
    /**
     * Lower limit compared directly with Util.getSDcardFreeSpace() in generatePdf. Below it, no
     * PDF is built and a toast is shown instead.
     */
    public int minFreeSpaceMb = 2;
    private LoadingDialog progressDialog;
    /**
     * Set in the PDF task's onStart and read in onEvent to log how long generation took.
     */
    long pdfStartTime;

    @Override
    protected void setTitleText(CharSequence titleText) {
        super.setTitleText(titleText);
    }

    @Override
    protected void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    protected void setToolbarVisibility(int visibility) {
        super.setToolbarVisibility(visibility);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    /**
     * The right toolbar text is set to the create-PDF label in initViews, so this button triggers
     * generation or reopens an existing file.
     */
    @Override
    protected void onRightClick() {
        generatePdf();
    }

    @Override
    protected boolean handleMessage2(Message message) {
        return false;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> data) {

    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.report_detail;
    }

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.report_record_title));
        setLeftIcon(R.mipmap.tool_return);
        setRightText(R.string.create_pdf);
        progressDialog = new LoadingDialog(ReportDetailActivity.this, R.style.baselibrary_search_dialog_style);
        progressDialog.setRemindVisibility(View.VISIBLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.generating));
        listView = (AnimatedExpandableListView) findViewById(R.id.repotdetail_content);
        listView.setChildIndicator(null);
        // Starts the asynchronous load. The adapter is attached later, inside the task callback,
        // so the list stays empty until both tasks finish.
        loadTroubleCodes();
        listView.setGroupIndicator(null);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Only groups that hold codes get the animated expand and collapse. Returning true
                // consumes the click so the default expansion does not run as well. Empty groups
                // return false and fall through to default handling.
                List<TroubleCode> codes = codesByGroup.get(groupNames.get(groupPosition));
                if (codes != null && codes.size() > 0) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation(groupPosition);
                    }
                    return true;
                }
                return false;
            }

        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Passes the tapped code together with the full code and type lists, so the detail
                // screen can browse beyond the one selected code.
                TroubleCode tcode = (TroubleCode) codeAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.DTCDetailActivity");
                intent.putExtra("dtc_code", tcode);
                intent.putExtra("dtc_data_item_type", tcode.getTroubleCodeIndex());
                intent.putExtra("dis_freezeframe_bt", false);
                intent.putParcelableArrayListExtra("LIST_DTC", (ArrayList<? extends Parcelable>) troubleCodes);
                intent.putParcelableArrayListExtra("LIST_DTC_TYPE", (ArrayList<? extends Parcelable>) codeTypes);
                // The intent travels as message what=4 to the topmost message-bus client's
                // callback. If no client is registered, nothing opens, but the click is still
                // reported as handled.
                Message message = new Message();
                message.what = 4;
                message.obj = intent;
                MessageBoxPresenter messageBoxPresenter = MsgBusManager.getInstance().getTopClient();
                if (messageBoxPresenter != null) {
                    MsgBusManager.getInstance().dispatchMessage(message, messageBoxPresenter.getCallback());
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Types are loaded before codes because grouping maps type ids to localized type names. The
     * code task is started only from inside the type task's onEvent, so the two never run out of
     * order.
     */
    public void loadTroubleCodes() {
        TroubleCodeTypeTask.TroubleCodeTypeParams params = new TroubleCodeTypeTask.TroubleCodeTypeParams(true, new VdtRepositity(this));
        TaskDispatcher.getInstance().execute(new TroubleCodeTypeTask(), params, new Presenter.Callback<TroubleCodeTypeTask.TroubleCodeTypeResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(TroubleCodeTypeTask.TroubleCodeTypeResult result) {

            }

            @Override
            public void onEvent(TroubleCodeTypeTask.TroubleCodeTypeResult result) {
                codeTypes = result.getTroubleCodeTypes();
                // The long extra "scanrecord" (default 0) selects which scan's codes to load. The
                // parcelable "scanrecord_item" supplies the report metadata for the PDF.
                long scanTime = getIntent().getLongExtra("scanrecord", 0);
                Bundle bundle = getIntent().getExtras();
                report = bundle.getParcelable("scanrecord_item");
                // File name is car year, brand and formatted scan time joined by underscores. The
                // same report therefore always maps to the same path, which lets generatePdf reuse
                // an existing file.
                String pdfFileName = report.getCaryear() + "_" + report.getCarBrand() + "_" +
                        Util.getSimpleDataFormat().format(report.getScanTime()) + ".pdf";
                pdfFilePath = pdfDirPath + pdfFileName;

                TroubleCodeTask.TroubleCodeParams params = new TroubleCodeTask.TroubleCodeParams(true, new VdtRepositity(ReportDetailActivity.this));
                params.setLoadMode(true);
                params.setScanRecordIndex(scanTime);
                TaskDispatcher.getInstance().execute(new TroubleCodeTask(), params, new Presenter.Callback<TroubleCodeTask.TroubleCodeResult>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(TroubleCodeTask.TroubleCodeResult result) {

                    }

                    @Override
                    public void onEvent(TroubleCodeTask.TroubleCodeResult result) {
                        Logger.log("ReportDetailActivity", "Succeed!" + result.getTroubleCodes());
                        troubleCodes = result.getTroubleCodes();
                        // With no codes, the PDF button is hidden. Grouping still runs, so the
                        // type-based groups appear with no children.
                        if (troubleCodes == null || troubleCodes.size() <= 0) {
                            setRightContainerVisibility(View.INVISIBLE);
                        }
                        codesByGroup = new HashMap<String, List<TroubleCode>>();
                        groupNames = new ArrayList<String>();
                        List<String> packageNames = new ArrayList<String>();
                        String old_mark = null;
                        // Code types with id up to 2 form the leading groups; other codes are grouped by system name
                        for (TroubleCodeType type : codeTypes) {
                            if (LocaleSettings.getLanguage().equalsIgnoreCase(
                                    type.getLanguage()) && type.getTroubleCodeTypeId() <= 2) {
                                packageNames.add(type.getTroubleCodeTypeName());
                            }
                        }
                        // Codes with type id 2 or less are named after their type's name in the
                        // current language, falling back to the system name when no matching type
                        // exists. They are added to groupNames here only when that name is not
                        // already a package name. All other codes are grouped by system name in
                        // first-seen order, and a code already in its group list is not added
                        // again.
                        if (troubleCodes != null && troubleCodes.size() > 0) {
                            for (TroubleCode code : troubleCodes) {
                                int md = code.getTroubleCodeTypeId();
                                if (md <= 2) {
                                    old_mark = code.getSystemName();
                                    for (TroubleCodeType type : codeTypes) {
                                        if (md == type.getTroubleCodeTypeId() && LocaleSettings.getLanguage().equalsIgnoreCase(type.getLanguage())) {
                                            old_mark = type.getTroubleCodeTypeName();
                                            break;
                                        }
                                    }
                                } else {
                                    old_mark = code.getSystemName();
                                }
                                if (!groupNames.contains(old_mark) && (md > 2 || !packageNames.contains(old_mark))) {
                                    groupNames.add(old_mark);
                                }

                                List<TroubleCode> codeList = codesByGroup.get(old_mark);

                                if (codeList == null) {
                                    codeList = new ArrayList<TroubleCode>();
                                    codesByGroup.put(old_mark, codeList);
                                }
                                if (!codeList.contains(code)) {
                                    codeList.add(code);
                                }
                            }
                        }
                        // Inserting each package name at index i puts them ahead of the system
                        // groups in their original order. Example: packageNames [A, B] and
                        // groupNames [Engine] become [A, B, Engine]. Package groups are present
                        // even when they hold no codes.
                        for (int i = 0; i < packageNames.size(); i++) {
                            groupNames.add(i, packageNames.get(i));
                        }
                        codeAdapter = new ExpandableCodeAdapter(groupNames, codesByGroup, ReportDetailActivity.this);
                        listView.setAdapter(codeAdapter);
                        // Opens the first group, which is the first type-based group whenever at
                        // least one such type exists in the current language.
                        listView.expandGroup(0);
                    }

                    @Override
                    public void onNotify(Presenter.Notification2 notification2) {

                    }
                });
            }

            @Override
            public void onNotify(Presenter.Notification2 notification2) {

            }
        });

    }

    /**
     * If a PDF for this report already exists at pdfFilePath, it is opened without being rebuilt.
     * Otherwise it is built on a background task only when free space reaches minFreeSpaceMb. The
     * builder receives the same groupNames and codesByGroup the list shows, so the PDF follows the
     * on-screen grouping.
     */
    public void generatePdf() {
        if (pdfFilePath == null || groupNames == null) {
            return;
        }
        File file = new File(pdfFilePath);

        double freeSpace = Util.getSDcardFreeSpace();

        if (file.exists()) {
            openPdfView();
        } else if (freeSpace >= minFreeSpaceMb) {
            ClearPdfTask.ClearPdfParams params = new ClearPdfTask.ClearPdfParams(new ReportPdfBuilder(this, report, groupNames, codesByGroup, pdfFilePath));
            TaskDispatcher.getInstance().execute(new ClearPdfTask(), params, new Presenter.Callback<ClearPdfTask.ClearPdfResult>() {
                @Override
                public void onStart() {
                    pdfStartTime = System.currentTimeMillis();
                    progressDialog.show();
                }

                @Override
                public void onResponse(ClearPdfTask.ClearPdfResult result) {

                }

                // The viewer opens before the dialog is dismissed. The loading dialog cannot be
                // cancelled, so it blocks the screen until this callback runs.
                @Override
                public void onEvent(ClearPdfTask.ClearPdfResult result) {
                    openPdfView();
                    Log.i("ReportDetailActivity", "PdfTime:  " + (System.currentTimeMillis() - pdfStartTime));
                    progressDialog.dismiss();
                }

                @Override
                public void onNotify(Presenter.Notification2 notification2) {

                }
            });
        } else {
            Toast.makeText(ReportDetailActivity.this, getResources().getString(R.string.space_not_enough), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the viewer through its action string and passes the path as the "filepath" extra.
     */
    private void openPdfView() {
        Intent intent = new Intent("com.ixteto.mobvdt.diagnose.PdfViewActivity");
        intent.putExtra("filepath", pdfFilePath);
        startActivity(intent);
    }

}
