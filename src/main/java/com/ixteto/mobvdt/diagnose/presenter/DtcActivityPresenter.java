/*
 * Runs a vehicle trouble-code screen in three modes: choosing subsystems to scan, scanning, and
 * showing the codes found grouped by trouble-code type. User actions (action button, clear,
 * select-all, back) start a scan, open clear dialogs or forward to DTCJniInterface. Numbered
 * messages from that native layer reach handleMessage, which moves between modes, updates the view
 * and starts TaskDispatcher jobs that store code types, the scan record and the trouble codes. The
 * native scan-item, code-type and trouble-code lists feed both pages. On the result page, codes
 * are grouped into a map by type id, and pager fragments read that map lazily and are cached by
 * position.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ixteto.baselibrary.BaseFragment;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.ClearCodeType;
import com.ixteto.baselibrary.data.bean.ScanItem;
import com.ixteto.baselibrary.data.bean.ScanRecord;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.Presenter.Callback;
import com.ixteto.baselibrary.Presenter.Notification2;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.widget.msgbox.ClearDtcPopup;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.DtcSubsystemAdapter;
import com.ixteto.mobvdt.diagnose.adapter.ReportPagerAdapter;
import com.ixteto.mobvdt.diagnose.fragment.DtcCommonTypeFragment;
import com.ixteto.mobvdt.diagnose.fragment.DtcEnhancedFragment;
import com.ixteto.mobvdt.diagnose.report.ReportDtcItemUseCase;
import com.ixteto.mobvdt.diagnose.report.TroubleCodeTask;
import com.ixteto.mobvdt.diagnose.report.TroubleCodeTypeTask;
import com.ixteto.mobvdt.view.SlideUpDownLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the trouble-code screen. It keeps the activity and view for its lifetime, and all
 * state below is only changed from its own callbacks and handleMessage.
 */
public class DtcActivityPresenter implements PagerContract.Presenter {

    protected static final String TAG = DtcActivityPresenter.class.getSimpleName();

    private Activity activity;
    private PagerContract.View2 view;

    /**
     * Set from the intent in execute. Changes from 1 to 2 when a scan starts in onActionClick,
     * from 2 to 3 on message 7, and back to 1 in showScanPage and resetScan; onActionClick and
     * handleMessage branch on it.
     */
    private int mode = 1; // 1: select scan items, 2: scanning, 3: trouble code result

    /**
     * Filled once from DTCJniInterface.getScanItems the first time showScanPage finds items; later
     * calls reuse this list instead of refetching it.
     */
    private List<ScanItem> scanItems = null;
    private DtcSubsystemAdapter scanItemAdapter = null;
    private ReportPagerAdapter pagerAdapter = null;
    private ScanRecord scanRecord;

    private List<TroubleCode> troubleCodes = null;
    /**
     * Maps a trouble-code type id to the codes of that type. It is rebuilt by
     * groupTroubleCodesByType and read by showTroubleCodePage for tab counts and by createFragment
     * for page data.
     */
    private HashMap<Integer, List<TroubleCode>> troubleCodesByType = null;
    /**
     * Reused and cleared rather than replaced, because the pager's page provider reads this same
     * field for its page count.
     */
    private List<Spanned> typeTitles = null;

    /**
     * Sum of the per-type counts from the last showTroubleCodePage; onActionClick and onClearClick
     * show "nothing to clear" when it is zero.
     */
    private int troubleCodeCount = 0;
    /**
     * Pager position reported through setCurrentPage; touchListener uses it to pick the cached
     * fragment.
     */
    private int currentPage = 0;
    /**
     * Fragments keyed by pager position, created on first request in createFragment and then
     * reused with fresh arguments.
     */
    private HashMap<Integer, BaseFragment> fragmentCache = new HashMap<>();
    /**
     * Lets message 2 run execute only once; nearly every other handled message also sets it false,
     * so a later message 2 returns false.
     */
    private boolean firstLoad = true;

    public DtcActivityPresenter(Activity activity, PagerContract.View2 view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void execute() {
        // Missing activity or intent leaves mode at its default of 1. A mode of 2, or any value
        // other than 1 and 3, shows no page here.
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null)
                mode = intent.getIntExtra("intent_from_flag", 1);
        }

        if (mode == 1) {
            showScanPage();
        } else if(mode == 3) {
            showTroubleCodePage();
        }
    }

    @Override
    public void resume() {
        // Refreshes VIN text and vehicle-info storage on each resume, but only while the subsystem
        // selection page is shown.
        if (mode == 1)
            loadVehicleInfo();
    }

    @Override
    public void pause() {
    }

    @Override
    public void onEscPressed() {
        DTCJniInterface.onEscClick();
    }

    /**
     * In mode 1, checks the VCI connection first and then a non-empty selection, and only then
     * starts the scan and prepares the scan record that message 7 later stores. In mode 3, it
     * shows a confirmation dialog that clears every trouble code. Mode 2 does nothing, so taps
     * during a scan are ignored.
     */
    @Override
    public void onActionClick() {
        if (mode == 1) { // scan mode
            if (scanItemAdapter != null) { // sub system list view is initialized.
                List<ScanItem> items = scanItemAdapter.getCheckedItems();
                // The connection is tested before the selection, so a disconnected tool shows the
                // connection tip even when nothing is checked.
                if(!HmPgMenuJniInterface.isVCIConnected()) {
                    showTipDialog(activity.getResources().getString(R.string.vci_is_not_connect_tip3));
                }
                else if (items == null || items.size() == 0) {
                    showTipDialog(activity.getResources().getString(R.string.please_select_subsystem_of_needing_scan ));
                } else {
                    view.setProgressVisibility(View.VISIBLE);
                    scanItemAdapter.setScanMode(true);
                    view.setSelectAllVisibility(View.INVISIBLE);
                    scanItemAdapter.resetStatus();

                    // The native side is given the checked items before startScanning, so it scans
                    // only those subsystems.
                    DTCJniInterface.setScaningItem(items);
                    DTCJniInterface.startScanning();
                    mode = 2;

                    view.setSlideUpEnabled(false);
                    view.startScanAnimation();

                    // The record takes the vehicle id that loadVehicleInfo stored, plus the
                    // current time and language. It stays in memory until message 7 hands it to
                    // ReportDtcItemUseCase.
                    scanRecord = new ScanRecord();
                    scanRecord.setVehicleInfoIndex(DTCJniInterface.getVehicleInfo().getId());
                    scanRecord.setScanTime(new Date());
                    scanRecord.setLanguage(LocaleSettings.getLanguage());
                }
            }
        } else if (mode == 3) {//reportmode
            if (!HmPgMenuJniInterface.isVCIConnected()) {
                showTipDialog(activity.getResources().getString(R.string.vci_is_not_connect_tip3));
                return;
            } else if (commonDialog == null) {
                commonDialog = new MessageBoxDialog(activity);
                commonDialog.setCancelVisibility(View.GONE);
                commonDialog.setEnsureVisibility(View.VISIBLE);
            }

            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            // Captured so the confirm listener acts on the count at the moment the dialog was
            // built, not on a later value of the field.
            final int count = troubleCodeCount;
            commonDialog.setEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    if (count != 0) {
                        // The native call returns the first type being cleared, and the progress
                        // dialog shows its name. Later types arrive through message 260, and
                        // message 257 ends the sequence.
                        ClearCodeType clearCodeType = DTCJniInterface.clearAllTroubleCode();
                        showClearingDialog(0, DTCJniInterface.getClearCodeTypeList().size(), clearCodeType);
                    }
                }
            });
            // With zero codes, the same dialog becomes a plain notice, and its confirm button only
            // dismisses because the listener checks count.
            if (count != 0) {
                commonDialog.setEnsureText(activity.getResources().getString(R.string.clear_text));
                commonDialog.setTitle(activity.getResources().getString(R.string.clear_dtc_tip_title));
                commonDialog.setMessage(activity.getResources().getString(R.string.clear_dtc_warning));
            } else {
                commonDialog.setTitle(activity.getResources().getString(R.string.baselibrary_dialog_title_tip));
                commonDialog.setMessage(activity.getResources().getString(R.string.no_dtc_can_clean));
                commonDialog.setEnsureText(activity.getResources().getString(R.string.ok_button));
            }
            commonDialog.showInActivity(activity);
            commonDialog.setCanceledOnTouchOutside(true);
        }
    }

    private MessageBoxDialog commonDialog;

    /**
     * Builds a new one-button dialog per call, whose OK button just dismisses it.
     */
    private void showTipDialog(String msg) {
        final MessageBoxDialog dialog = new MessageBoxDialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.baselibrary_dialog_title_tip));
        dialog.setMessage(msg);
        dialog.setItems(null, null);
        dialog.setEnsureText(activity.getResources().getString(R.string.ok_button));
        dialog.setEnsureVisibility(View.VISIBLE);
        dialog.setCancelVisibility(View.GONE);
        dialog.setBottomVisibility(View.VISIBLE);
        dialog.setEnsureClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showInActivity(activity);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Created on the first clear click with codes present, then reused; its confirm listener
     * clears the type chosen in the popup.
     */
    private ClearDtcPopup clearTypePopup;

    @Override
    public void onClearClick() {
        if(!HmPgMenuJniInterface.isVCIConnected()) {
            showTipDialog(activity.getResources().getString(R.string.vci_is_not_connect_tip3));
        }
        else if (troubleCodeCount != 0) {
            if (clearTypePopup == null) {
                clearTypePopup = new ClearDtcPopup(activity);
                clearTypePopup.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clearTroubleCodeByType returns the type being cleared, which names the
                        // wait text, just as clearAllTroubleCode does in onActionClick.
                        ClearCodeType clearCodeType = DTCJniInterface.clearTroubleCodeByType();
                        showClearingDialog(0, DTCJniInterface.getClearCodeTypeList().size(), clearCodeType);
                    }
                });
            }
            // Dismissed before showAtLocation so a repeated click shows the popup again instead of
            // calling show on one already visible.
            if (clearTypePopup.isShowing()) {
                clearTypePopup.dismiss();
            }
            clearTypePopup.showAtLocation(view.getContentView(), Gravity.BOTTOM, 0, 20);
        } else {
            if (commonDialog == null) {
                commonDialog = new MessageBoxDialog(activity);
                commonDialog.setCancelVisibility(View.GONE);
                commonDialog.setEnsureVisibility(View.VISIBLE);
            }

            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            }

            commonDialog.setEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });

            commonDialog.setTitle(activity.getResources().getString(R.string.baselibrary_dialog_title_tip));
            commonDialog.setMessage(activity.getResources().getString(R.string.no_dtc_can_clean));
            commonDialog.setEnsureText(activity.getResources().getString(R.string.ok_button));

            commonDialog.showInActivity(activity);
            commonDialog.setCanceledOnTouchOutside(true);
        }
    }

    private MessageBoxDialog progressDialog;

    /**
     * One progress dialog is reused for every clear. All buttons and the title are hidden, so only
     * message 257 or a new call closes it. Its wait text starts with the given type's name, and
     * messages 260 and 32 update it. The window is sized to the screen width after showing.
     */
    private void showClearingDialog(int waitTime, int timeOut, ClearCodeType clearCodeType) {
        if (progressDialog == null) {
            progressDialog = new MessageBoxDialog(activity);
            progressDialog.setCancelVisibility(View.GONE);
            progressDialog.setEnsureVisibility(View.GONE);
            progressDialog.setBottomVisibility(View.GONE);
            progressDialog.setTitle(null);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.showInActivity(activity);
        progressDialog.setMode(1285);
        String tip = String.format(activity.getString(R.string.dtc_wait_tip), clearCodeType.getClearTypeName());
        progressDialog.setWaitText(tip);
        progressDialog.restartProgressAnimation();
        int screenWidth = DeviceUtils.getScreenWidth(activity);
        progressDialog.applyWindowLayout(screenWidth);
    }

    @Override
    public void reloadAfterClear() {
        DTCJniInterface.clearDatas();// clear datas
        showScanPage();
    }

    @Override
    public void toggleSelectAll() {
        if (scanItemAdapter != null) {
            scanItemAdapter.setAllChecked(!scanItemAdapter.isAllChecked());
            if (scanItemAdapter.isAllChecked()) {
                view.setSelectAllText(R.string.cancel_all);
            } else {
                view.setSelectAllText(R.string.select_all);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        DTCJniInterface.onEscClick();
        return true;
    }

    @Override
    public void setCurrentPage(int position) {
        this.currentPage = position;
    }

    /**
     * Returns true when the message was handled. It returns false for null, unknown codes and 256,
     * for message 2 after the first load, and in message 7 when there are no code types or no scan
     * was running. Codes 2 and 32 are handled here but not listed in registerMessageTypes.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null)
            return false;

        boolean ret = true;
        switch (msg.what) {
            // First delivery runs execute and clears firstLoad; any later message 2 is reported as
            // not handled.
            case 2:
                if(firstLoad)
                {
                    execute();
                    firstLoad=false;
                    return true;

                }
                return false;
            // Scan finished. The result page is drawn first, so it appears even when the method
            // returns early. Code types are uploaded next. The scan record and codes are stored
            // only if a scan started from this screen was running (mode 2).
            case 7: {
                // scan finished: show the trouble code page and store the results
                firstLoad=false;
                showTroubleCodePage();
                List<TroubleCodeType> codeTypes = DTCJniInterface.getTrCodeTypeList();
                if (codeTypes == null || codeTypes.size() <= 0) {
                    return false;
                }
                TroubleCodeTypeTask.TroubleCodeTypeParams typeParams = new TroubleCodeTypeTask.TroubleCodeTypeParams(false, new VdtRepositity(activity));
                typeParams.setTypesToUpload(codeTypes);
                TaskDispatcher.getInstance().execute(new TroubleCodeTypeTask(), typeParams, null);
                // scanRecord is only built in onActionClick, which is what sets mode 2, so this
                // guard keeps a finish message from storing a record that was never prepared.
                if (mode != 2) {
                    return false;
                }
                mode = 3;
                if (scanItemAdapter != null) {
                    scanItemAdapter.setScanMode(false);
                }
                ReportDtcItemUseCase.ReportRequest recordParams = new ReportDtcItemUseCase.ReportRequest(false, new VdtRepositity(activity));
                recordParams.setLoadAll(false);
                recordParams.setRecord(scanRecord);
                TaskDispatcher.getInstance().execute(new ReportDtcItemUseCase(), recordParams, new Callback<ReportDtcItemUseCase.ReportResult>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onNotify(Notification2 s) {

                        }

                        @Override
                        public void onResponse(ReportDtcItemUseCase.ReportResult o) {
                            onScanRecordResult(o);
                        }

                        public void onScanRecordEvent(ReportDtcItemUseCase.ReportResult s)
                        {

                        }

                        public void onScanRecordResult(ReportDtcItemUseCase.ReportResult o) {
                            // The record returned by the use case carries its stored id. Each code
                            // is stamped with that id before TroubleCodeTask saves it, which links
                            // the codes to this scan.
                            ScanRecord record = o.getRecord();
                            troubleCodes = DTCJniInterface.getTroubleCodeList();
                            for (TroubleCode code : troubleCodes) {
                                code.setScanRecordIndex(record.getId());
                            }
                            Logger.log(TAG,"handleMsgBusMessage: " + String.valueOf(troubleCodes));
                            if (troubleCodes != null && troubleCodes.size() > 0) {
                                TroubleCodeTask.TroubleCodeParams codeParams = new TroubleCodeTask.TroubleCodeParams(false, new VdtRepositity(activity.getApplicationContext()));
                                codeParams.setTroubleCodesToSave(troubleCodes);
                                codeParams.setLoadMode(false);
                                TaskDispatcher.getInstance().execute(new TroubleCodeTask(), codeParams, null);
                            }
                        }
                        @Override
                        public void onEvent(ReportDtcItemUseCase.ReportResult s) {
                            onScanRecordEvent(s);
                        }
                    }
                );
                return true;
            }
            // Shows the subsystem now being scanned in the progress dialog's wait text.
            case 32:
                firstLoad=false;
                if(msg.obj != null && msg.obj instanceof ScanItem){
                    ScanItem item = (ScanItem)msg.obj;
                    String tip = String.format(activity.getResources().getString(R.string.dtc_scanning_name),item.getScanName());
                    progressDialog.setWaitText(tip);
                }
                break;
            // Per-subsystem progress while scanning. The text shows the message string, the list
            // scrolls to the item whose position findPosition returns for that string, and rows
            // are redrawn with their new status.
            case 6:
                firstLoad=false;
                if (scanItemAdapter != null && scanItemAdapter.isScanMode()) {
                    if (msg.obj != null && msg.obj instanceof String && view != null) {
                        view.setTroubleCodeText((String) msg.obj);
                        int position = scanItemAdapter.findPosition((String) msg.obj);
                        view.scrollToPosition(position);
                    }
                    scanItemAdapter.notifyDataSetChanged();
                }
                break;
            // A stopped scan goes back to selection mode through resetScan without reloading the
            // subsystem list.
            case 258:
                resetScan();
                break;
            // Clearing one type succeeded; returning false leaves the message unconsumed.
            case 256:
                ret = false;
                break;
            // The native side names the next item, and the presenter hands it straight back to
            // start scanning it.
            case 259:
                firstLoad = false;
                Logger.log(TAG,"-----MSG_DTC_SCANING_NEXT-1");
                //scan next item.
                if(msg.obj != null && msg.obj instanceof ScanItem){
                    Logger.log(TAG,"-----MSG_DTC_SCANING_NEXT-2");
                    ScanItem scanItem = (ScanItem)msg.obj;
                    DTCJniInterface.startScanningNextItem(scanItem);
                }
                break;

            // Continues a multi-type clear with the given type and shows that type's name in the
            // progress dialog.
            case 260:
                firstLoad=false;
                Logger.log(TAG,"-----MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE-1");
                if(msg.obj != null && msg.obj instanceof ClearCodeType) {
                    ClearCodeType clearType =  (ClearCodeType)msg.obj;
                    DTCJniInterface.clearNextTroubleCodeType(clearType);
                    DTCJniInterface.getCurClearCodeIndex();
                    String tip = String.format(activity.getString(R.string.dtc_wait_tip),clearType.getClearTypeName());
                    progressDialog.setWaitText(tip);
                    Logger.log(TAG,"-----MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE-2 =name "+clearType.getClearTypeName());
                }
                Logger.log(TAG,"-----MSG_DTC_CLEAR_NEXT_TROUBLE_CODE_TYPE-3");
                break;

            // All clearing done: the progress dialog closes, and the result page is rebuilt from
            // the native lists.
            case 257:
                firstLoad = false;
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                showTroubleCodePage();
                break;

            // Rescan: the result page is redrawn and scanning restarts with the native side's
            // current selection, while mode stays unchanged.
            case 261:
                showTroubleCodePage();
                firstLoad = false;
                DTCJniInterface.startScanning();
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    @Override
    public String getPresenterName() {
        return "com.ixteto.mobvdt.diagnose.presenter.DtcActivityPresenter";
    }

    @Override
    public void registerMessageTypes(Map<String, Integer> collector) {
        collector.put("MsgSubSystemScanStateUpdate", 6);
        collector.put("MsgSubSystemScanFinished", 7);
        collector.put("MsgDtcClearTypeCodeSucceed", 256);
        collector.put("MsgDtcClearAllCodeSucceed", 257);

        collector.put("MsgDtcScanningNext", 259);
        collector.put("MsgDtcScaningStop", 258);

        collector.put("MsgDtcClearNextTroubleCodeType", 260);
        collector.put("MsgDtcReScanTroubleCode", 261);
    }

    /**
     * Puts the view into selection layout, sets mode 1 and refreshes vehicle info. With no native
     * scan items, it drops the adapter and list, which turns onActionClick and toggleSelectAll
     * into no-ops. Otherwise it caches the list the first time, starting a TroubleCodeTask with
     * default parameters whose response only logs, and shows every item checked.
     */
    private void showScanPage() {
        if (view != null) {
            mode = 1;
            view.setTitle(DTCJniInterface.getStrTitleName());
            view.setTabVisibility(View.GONE);
            view.setPagerVisibility(View.GONE);
            view.setScanItemTipVisibility(View.VISIBLE);
            view.setProgressVisibility(View.VISIBLE);
            view.setTroubleCodeText("");
            view.setScanButtonVisibility(View.GONE);
            view.setCleanTypeVisibility(View.GONE);
            view.setCleanAllBackground(R.mipmap.dtc_start_scan);

            view.setListVisibility(View.INVISIBLE);
            view.setScanFinished(false);
            view.stopScanAnimation();

            view.setSlideUpEnabled(false);
            view.setScanItemTipVisibility(View.VISIBLE);
            view.setGiveUpTouchListener(null);

            loadVehicleInfo();

            List<ScanItem> subSystems = DTCJniInterface.getScanItems();
            if (subSystems == null || subSystems.size() == 0) {
                scanItemAdapter = null;
                this.scanItems = null;
                view.setScanItemTipVisibility(View.GONE);
                view.setSelectAllVisibility(View.GONE);
                view.setSelectAllVisibility(View.GONE);
            } else {
                view.setScanItemTipVisibility(View.VISIBLE);
                view.setScanItemTip(activity.getResources().getString(R.string.select_scan_item));
                view.setSelectAllVisibility(View.VISIBLE);
                view.setSelectAllVisibility(View.VISIBLE);
                if (this.scanItems == null) {
                    this.scanItems = DTCJniInterface.getScanItems();
                    TroubleCodeTask.TroubleCodeParams troubleCodeParams = new TroubleCodeTask.TroubleCodeParams(false,new VdtRepositity(activity.getApplicationContext()));
                    TroubleCodeTask troubleCodeTask = new TroubleCodeTask();
                    TaskDispatcher.getInstance().execute(troubleCodeTask, troubleCodeParams, new Callback<TroubleCodeTask.TroubleCodeResult>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onNotify(Notification2 s) {

                            }

                            @Override
                            public void onResponse(TroubleCodeTask.TroubleCodeResult o) {
                                onTroubleCodeResult(o);
                            }

                            public void onTroubleCodeEvent(TroubleCodeTask.TroubleCodeResult s)
                            {

                            }

                            public void onTroubleCodeResult(TroubleCodeTask.TroubleCodeResult o) {
                                Logger.log(TAG,"--------write--SubSytemDatas--To DB --Succeed!");
                            }
                            @Override
                            public void onEvent(TroubleCodeTask.TroubleCodeResult s) {
                                onTroubleCodeEvent(s);
                            }
                        }
                    );
                }
                if (scanItemAdapter == null)
                    scanItemAdapter = new DtcSubsystemAdapter(activity, view);
                scanItemAdapter.setItems(this.scanItems);
                // Everything starts checked, so the label is set to cancel-all to match.
                scanItemAdapter.setAllChecked(true);
                view.setSelectAllText(R.string.cancel_all);

                view.setListAdapter(scanItemAdapter);
                view.setListVisibility(View.VISIBLE);
                // Invalidation makes the list redraw every row, since the adapter may be reused
                // with old rows.
                scanItemAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * A blank VIN clears the VIN text. If the native vehicle info has no id, it is uploaded, read
     * back by VCI code, brand, year, model and language to get the stored row with its id, and
     * passed to the native side. The later getVehicleInfo().getId() in onActionClick depends on
     * this.
     */
    private void loadVehicleInfo() {
        String vinCodeStr = CarsInfJniInterface.getVinCode();
        if (StringUtils.isEmpty(vinCodeStr)) {
            view.setVinText("");
        } else {
            view.setVinText(vinCodeStr);
        }

        //get if has VehicleInfo
        VehicleInfo vehicleInfo = DTCJniInterface.getVehicleInfo();
        if(vehicleInfo.getId() == null) {
            //save VehicleInfo
            //get VehicleInfo id
            //set VehicleInfo to DTCJniInterface
            IOperatorDatasInterface iOperatorDatasInterface = new VdtRepositity(activity);
            iOperatorDatasInterface.upLoadVehicleInfo(vehicleInfo);
            VehicleInfo vehicleInfo1 = iOperatorDatasInterface.loadVehicleInfo(vehicleInfo.getVciCode(), vehicleInfo.getCarBrand(), vehicleInfo.getCarYear(), vehicleInfo.getCarMode(), vehicleInfo.getLanguage());
            DTCJniInterface.setVehicleInfo(vehicleInfo1);
        }
    }

    /**
     * Switches to the result layout and enables slide-up with touchListener. It then regroups the
     * native codes, builds one tab title per type from its count and name, and sums the total. The
     * pager adapter is made once; its provider reads typeTitles and createFragment.
     */
    private void showTroubleCodePage() {
        if(view != null) {
            view.setTitle(DTCJniInterface.getClearDtcTitleName());
            view.setSelectAllVisibility(View.GONE);
            view.setTabVisibility(View.VISIBLE);
            view.setPagerVisibility(View.VISIBLE);
            view.setProgressVisibility(View.VISIBLE);
            view.setScanItemTipVisibility(View.GONE);
            view.setScanItemTipVisibility(View.GONE);
            view.setScanButtonVisibility(View.VISIBLE);
            view.setCleanTypeVisibility(View.VISIBLE);

            view.setListVisibility(View.GONE);
            view.setSelectAllVisibility(View.GONE);
            view.setScanFinished(true);
            view.setCleanAllBackground(R.mipmap.dtc_start_scan);
            view.stopScanAnimation();
            view.setSlideUpEnabled(true);
            view.setGiveUpTouchListener(touchListener);

            troubleCodes = DTCJniInterface.getTroubleCodeList();
            groupTroubleCodesByType();

            if (typeTitles == null) {
                typeTitles = new ArrayList<Spanned>();
            } else {
                typeTitles.clear();
            }
            // The total is rebuilt from zero each time. For example, one type with 2 codes and one
            // with none gives two titles formatted with 2 and 0, and a total of 2.
            troubleCodeCount = 0;
            List<TroubleCodeType> codeTypes = DTCJniInterface.getTrCodeTypeList();
            int num = 0;
            Spanned title;
            for (TroubleCodeType type : codeTypes) {
                List<TroubleCode> list = troubleCodesByType.get(type.getTroubleCodeTypeId());
                if (list == null) {
                    num = 0;
                } else {
                    num = list.size();
                }
                title = Html.fromHtml(String.format(activity.getResources().getString(R.string.confirm_text), num, type.getTroubleCodeTypeName()));
                typeTitles.add(title);
                troubleCodeCount += num;
            }
            String tips = String.format(activity.getResources().getString(R.string.sum_dtc_num_tip), troubleCodeCount);
            view.setTroubleCodeText(tips);

            view.setVisibleTabCount(typeTitles.size());
            view.setTabTitles(typeTitles);
            // The adapter is created on the first call only; later calls reuse it and rely on
            // notifyDataSetChanged to pick up the new titles and data.
            if (pagerAdapter == null)
                pagerAdapter = new ReportPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager(), new ReportPagerAdapter.PageProvider() {

                    @Override
                    public int getPageCount() {
                        return typeTitles.size();
                    }

                    @Override
                    public Fragment getPage(int position) {
                        return createFragment(position);
                    }
                });

            // start on page 3 unless scan item 0x10 was selected
            boolean isCas = true;
            List<ScanItem> selectScanItems = DTCJniInterface.getSelectedScanItemList();
            if(selectScanItems != null) {
                for(ScanItem scanItem: selectScanItems) {
                    if(scanItem.getScanItemId() == 0x10)
                        isCas = false;
                }
            }

            // A null selection list keeps isCas true, so the pager opens at index 3.
            if(isCas)
                view.setPagerAdapter(pagerAdapter, 3);
            else
                view.setPagerAdapter(pagerAdapter, 0);

            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for positions past the type list. Type id 3 gets DtcEnhancedFragment with the
     * system names and that type's codes; other types get DtcCommonTypeFragment with the type id
     * and codes. Arguments are rebuilt on every call, so a cached fragment gets the latest
     * grouping. The list casts hold because groupTroubleCodesByType stores ArrayList values.
     */
    private Fragment createFragment(int position) {
        if (position >= DTCJniInterface.getTrCodeTypeList().size()) {
            return null;
        }

        Fragment fragment;
        Bundle b = new Bundle();
        TroubleCodeType cacheType = DTCJniInterface.getTrCodeTypeList().get(position);
        if (cacheType.getTroubleCodeTypeId() == 3) {
            fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = new DtcEnhancedFragment();
                fragmentCache.put(position, (BaseFragment) fragment);
            }
            b.putStringArrayList("subsystem_list", (ArrayList<String>)DTCJniInterface.getSystemNames());
            b.putParcelableArrayList("dtcdatas_list", (ArrayList<TroubleCode>) troubleCodesByType.get(cacheType.getTroubleCodeTypeId()));
        } else {
            fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = new DtcCommonTypeFragment();
                fragmentCache.put(position, (BaseFragment) fragment);
            }
            b.putInt("fragement_type", cacheType.getTroubleCodeTypeId());
            b.putParcelableArrayList("datas_list", (ArrayList<TroubleCode>) troubleCodesByType.get(cacheType.getTroubleCodeTypeId()));
        }
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Returns the onBackPressed result of the fragment cached at currentPage, or false when none
     * was created yet. SlideUpDownLayout gets this result from onGiveUpTouch.
     */
    private SlideUpDownLayout.GiveUpTouchListener touchListener = new SlideUpDownLayout.GiveUpTouchListener() {

        @Override
        public boolean onGiveUpTouch(MotionEvent event) {
            BaseFragment fragment = fragmentCache.get(currentPage);
            boolean flag = false;
            if (fragment != null) {
                flag = fragment.onBackPressed();
                Logger.log(TAG, "giveDownTouchEventListen flag=" + flag);
            }
            return flag;
        }
    };

    /**
     * Returns to selection mode without touching the list contents. The adapter leaves scan mode,
     * select-all shows again, and the scan animation stops.
     */
    private void resetScan() {
        firstLoad = false;
        mode = 1;
        view.setTroubleCodeText("");
        view.setCleanAllBackground(R.mipmap.dtc_start_scan);
        if (scanItemAdapter != null) {
            scanItemAdapter.setScanMode(false);
            view.setSelectAllVisibility(View.VISIBLE);
        }
        view.stopScanAnimation();
        view.setScanCompleted(false);
    }

    /**
     * Reuses the map. If troubleCodes is null, the map is left as it was. Otherwise each type gets
     * a list, possibly empty, holding the codes whose type id matches, and codes of types not in
     * the list are left out. For example, codes of types 1, 1, 3 with types [1, 3] give {1: two
     * codes, 3: one code}.
     */
    private void groupTroubleCodesByType() {
        if (troubleCodesByType == null) {
            troubleCodesByType = new HashMap<Integer, List<TroubleCode>>();
        }
        if (troubleCodes != null) {
            troubleCodesByType.clear();
            List<TroubleCodeType> codeTypes = DTCJniInterface.getTrCodeTypeList();
            List<TroubleCode> curList;
            for (TroubleCodeType type : codeTypes) {
                // A type id that appears twice in the type list reuses its first list, and
                // matching codes are appended again.
                curList = troubleCodesByType.get(type.getTroubleCodeTypeId());
                if (curList == null) {
                    curList = new ArrayList<TroubleCode>();
                    troubleCodesByType.put(type.getTroubleCodeTypeId(), curList);
                }
                for (TroubleCode code : troubleCodes) {
                    if (code.getTroubleCodeTypeId() == type.getTroubleCodeTypeId()) {
                        curList.add(code);
                    }
                }
            }
        }
    }
}
