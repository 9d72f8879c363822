/*
 * Runs a three-tab report screen. Tab 0 lists trouble codes fetched by ReportDtcItemUseCase into a
 * ReportAdapter, tab 1 only shows a no-repair-report tip, and tab 2 lists records fetched by
 * ScanRecordListTask into a DataStreamRecordAdapter. Both fetches run through TaskDispatcher, and
 * each callback compares currentTab with its own tab, so a late result stores its data but does
 * not change the visible tab. The header state (1 list, 4 selecting, 5 all selected, 6 empty) is
 * advanced by onNextStep, recomputed by updateButtons and reset by switchToList. Selection and
 * deletion act only on the adapter of currentTab.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.ReportEntity;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.Presenter.Callback;
import com.ixteto.baselibrary.Presenter.Notification2;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.data.bean.RecordItem;
import com.ixteto.mobvdt.diagnose.adapter.DataStreamRecordAdapter;
import com.ixteto.mobvdt.diagnose.fragment.adapter.ReportAdapter;
import com.ixteto.mobvdt.diagnose.report.ReportDtcItemUseCase;
import com.ixteto.mobvdt.diagnose.report.ScanRecordListTask;

import java.util.List;
import java.util.Map;

public class TroubleCodePresenter implements ReportListContract.Presenter {
    protected static final String TAG = TroubleCodePresenter.class.getSimpleName();

    private ReportListContract.View2 view;
    private Activity activity;
    /**
     * Null until the first successful tab 0 fetch; a non-empty list makes later loadTroubleCodes
     * calls skip fetching.
     */
    private List<ReportEntity> troubleCodes = null;
    private ReportAdapter troubleAdapter;
    /**
     * Built in the constructor, so setSelected can use it even if loadReports never ran.
     */
    private DataStreamRecordAdapter reportAdapter;
    /**
     * Records for tab 2 from ScanRecordListTask; like troubleCodes, a non-empty list is reused
     * instead of being fetched again.
     */
    private List<RecordItem> troubleAdapterData;

    /**
     * Last value passed to setSelected; loadReports reapplies it to reportAdapter each time tab 2
     * is shown.
     */
    private boolean showSelected = false;
    // 1: list, 4: selection mode, 5: all selected, 6: empty
    private int state = 6;
    /**
     * Holds 0, 1 or 2. It is set on entry by loadTroubleCodes, showNoRepairReport and loadReports,
     * and read by the fetch callbacks, applySelection, refreshTab and updateButtons.
     */
    private int currentTab = 0;
    public TroubleCodePresenter(Activity activity, ReportListContract.View2 view) {
        this.activity = activity;
        this.view = view;
        reportAdapter = new DataStreamRecordAdapter(activity, this);
    }


    @Override
    public void execute() {

    }

    @Override
    public void loadTroubleCodes() {
        currentTab = 0;

        // Fetches only when nothing is cached. On the first call the list is hidden and the
        // loading view shown until a callback arrives; a later call, after a fetch of say 3 codes,
        // shows the list at once.
        if(troubleCodes == null || troubleCodes.size() == 0){

            // On the first call troubleAdapter does not exist yet, so this falls to
            // showTroubleCodeState and sets state 6, since no codes are held.
            refreshTroubleCodeView();
            view.setListVisibility(0, View.GONE);
            view.setLoadingVisibility(View.VISIBLE);
            view.setProbTipVisibility(View.GONE);
            ReportDtcItemUseCase.ReportRequest reportRequest = new ReportDtcItemUseCase.ReportRequest(true,
                    new VdtRepositity(activity.getApplicationContext()));
            TaskDispatcher.getInstance().execute(new ReportDtcItemUseCase(), reportRequest,
                    new Callback<ReportDtcItemUseCase.ReportResult>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEvent(ReportDtcItemUseCase.ReportResult data) {
                            handleEvent(data);
                        }

                        @Override
                        public void onResponse(ReportDtcItemUseCase.ReportResult data) {
                            handleSuccess(data);
                        }

                        @Override
                        public void onNotify(Notification2 notification) {

                            if (currentTab != 0) {
                                return;
                            }
                            view.setLoadingVisibility(View.GONE);
                            view.setProbTipVisibility(View.VISIBLE);
                            view.setProbTipText(activity.getResources().getString(R.string.get_trouble_code_failed));
                            refreshTroubleCodeView();
                        }


                        protected void handleSuccess(ReportDtcItemUseCase.ReportResult data) {
                            troubleCodes = data.getEntities();
                            Log.i(TAG, "onSuccess: " + troubleCodes);
                            // A result arriving after the user left tab 0 still goes into
                            // troubleAdapter but leaves visibility untouched.
                            if (currentTab != 0) {
                                troubleAdapter.setReports(troubleCodes);
                                troubleAdapter.notifyDataSetChanged();
                                return;
                            }
                            // An empty result shows R.string.please_scan_trouble_code via
                            // checkTroubleCodeEmpty and leaves list 0 hidden.
                            if (!checkTroubleCodeEmpty()) {
                                view.setListVisibility(0, View.VISIBLE);
                                troubleAdapter.setReports(troubleCodes);
                                troubleAdapter.notifyDataSetChanged();
                                view.setLoadingVisibility(View.GONE);

                                refreshTroubleCodeView();
                            }
                        }

                        protected void handleEvent(ReportDtcItemUseCase.ReportResult data) {
                        }


                    });
        }else {
            view.setListVisibility(0, View.VISIBLE);
            refreshTroubleCodeView();
            view.setProbTipVisibility(View.GONE);
            view.setLoadingVisibility(View.GONE);
        }
        view.setListVisibility(1, View.GONE);
        view.setListVisibility(2, View.GONE);

        // Created once, on the first call, with the codes held at that moment, possibly null;
        // later results arrive through setReports in handleSuccess.
        if (troubleAdapter == null) {
            troubleAdapter = new ReportAdapter(activity, this);
            troubleAdapter.setReports(troubleCodes);
            troubleAdapter.setAllowSelection(true);
            view.setListAdapter(0, troubleAdapter);
        }
    }

    /**
     * In edit mode the header follows the selection through updateButtons; otherwise it depends
     * only on whether any codes are held.
     */
    public void refreshTroubleCodeView() {
        if ((troubleAdapter != null) && troubleAdapter.isEditMode()) {
            updateButtons();
        } else {
            showTroubleCodeState();
        }
    }
    /**
     * State 1 when at least one code is held, 6 for null or empty.
     */
    public void showTroubleCodeState() {

        if (troubleCodes != null && troubleCodes.size() > 0) {
            state = 1;
            view.setHeaderState(state);
        } else {
            state = 6;
            view.setHeaderState(state);
        }
    }

    public void showReportState() {

        if (troubleAdapterData != null && troubleAdapterData.size() > 0) {
            state = 1;
            view.setHeaderState(state);
        } else {
            state = 6;
            view.setHeaderState(state);
        }
    }

    /**
     * Returns true for a null or empty list. Either way it sets the tip's visibility, so each call
     * is both a check and a view update.
     */
    private boolean checkTroubleCodeEmpty() {
        boolean isEmpty = false;
        if (troubleCodes == null || troubleCodes.size() <= 0) {
            isEmpty = true;
            view.setProbTipVisibility(View.VISIBLE);
            view.setProbTipText(activity.getResources().getString(R.string.please_scan_trouble_code));
            view.setLoadingVisibility(View.GONE);
        } else {
            view.setProbTipVisibility(View.GONE);
        }
        return isEmpty;
    }
    @Override
    public void showNoRepairReport() {
        // Tab 1 loads nothing and leaves state and header untouched; only its list and a fixed tip
        // are shown.
        currentTab = 1;
        view.setListVisibility(0, View.GONE);
        view.setListVisibility(1, View.VISIBLE);
        view.setListVisibility(2, View.GONE);
        view.setLoadingVisibility(View.GONE);
        view.setProbTipVisibility(View.VISIBLE);
        view.setProbTipText(activity.getResources().getString(R.string.have_no_repair_report));
    }

    @Override
    public void loadReports() {
        currentTab = 2;

        if (troubleAdapterData == null || troubleAdapterData.size() == 0) {
            view.setListVisibility(2, View.GONE);
            view.setLoadingVisibility(View.VISIBLE);
            view.setProbTipVisibility(View.GONE);

            refreshReportView();
            final ScanRecordListTask task = new ScanRecordListTask();
            final ScanRecordListTask.ReportListParams params = new ScanRecordListTask.ReportListParams();
            TaskDispatcher.getInstance().execute(task, params, new Callback<ScanRecordListTask.ReportListResult>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEvent(ScanRecordListTask.ReportListResult data) {
                    handleEvent(data);
                }

                @Override
                public void onResponse(ScanRecordListTask.ReportListResult data) {
                    handleSuccess(data);
                }

                @Override
                public void onNotify(Notification2 notification) {
                    if (currentTab != 2) {
                        return;
                    }
                    view.setLoadingVisibility(View.GONE);
                    view.setProbTipVisibility(View.VISIBLE);
                    view.setProbTipText(activity.getResources().getString(R.string.datastream_datas_not_exists));
                    refreshReportView();
                }


                protected void handleSuccess(ScanRecordListTask.ReportListResult result) {
                    troubleAdapterData = result.getReports();
                    // The records are kept even when the user has left tab 2, so the next
                    // loadReports shows them without fetching.
                    if (currentTab != 2) {
                        return;
                    }
                    if (!checkReportEmpty()) {
                        view.setProbTipVisibility(View.GONE);
                        view.setListVisibility(2, View.VISIBLE);
                        // 适配器刷新
                        reportAdapter.setRecords(troubleAdapterData);
                        reportAdapter.notifyDataSetChanged();
                        view.setLoadingVisibility(View.GONE);
                        refreshReportView();
                    }
                }

                protected void handleEvent(ScanRecordListTask.ReportListResult result) {
                }


            });
        } else {
            view.setProbTipVisibility(View.GONE);
            view.setLoadingVisibility(View.GONE);
            view.setListVisibility(2, View.VISIBLE);
            refreshReportView();
        }
        view.setListVisibility(0, View.GONE);
        view.setListVisibility(1, View.GONE);
        if (reportAdapter == null) {
            reportAdapter = new DataStreamRecordAdapter(this.activity, this);
        }
        // Runs after either branch. The adapter gets the current selection mode and whatever
        // records are held, possibly null while a first fetch is still running, and is bound to
        // list 2.
        reportAdapter.setSelectionMode(showSelected);
        reportAdapter.notifyDataSetChanged();
        reportAdapter.setRecords(troubleAdapterData);
        view.setListAdapter(2, reportAdapter);
        reportAdapter.notifyDataSetChanged();
    }

    public void refreshReportView() {
        if ((reportAdapter != null) && reportAdapter.isSelectionMode()) {
            updateButtons();
        } else {
            showReportState();
        }
    }

    private boolean checkReportEmpty() {
        boolean isEmpty = false;
        if (troubleAdapterData == null || troubleAdapterData.size() == 0) {
            isEmpty = true;
            view.setProbTipVisibility(View.VISIBLE);
            view.setProbTipText(activity.getResources().getString(R.string.datastream_datas_not_exists));
            view.setLoadingVisibility(View.GONE);
        } else {
            view.setProbTipVisibility(View.GONE);
        }
        return isEmpty;
    }

    @Override
    public void onItemSelected(View view, int position, int id) {
    }

    /**
     * Tab 1 has no adapter, so nothing changes there.
     */
    private void applySelection(boolean selected, int currentTab) {
        if (currentTab == 0) {
            troubleAdapter.setAllSelected(selected);
        } else if (currentTab == 2) {
            reportAdapter.setAllSelected(selected);
        }
    }

    /**
     * Switches both adapters together, whatever the current tab; troubleAdapter is built in
     * loadTroubleCodes, so that must have run first.
     */
    public void setSelected(boolean showSelected) {
        troubleAdapter.setEditMode(showSelected);
        troubleAdapter.notifyDataSetChanged();
        reportAdapter.setSelectionMode(showSelected);
        reportAdapter.notifyDataSetChanged();
        this.showSelected = showSelected;
    }

    /**
     * Tab 0 deletes its selected codes and tab 2 confirms its pending deletion. Each then reruns
     * its empty check, so the tip appears when nothing is left; tab 1 does nothing.
     */
    private void refreshTab(int currentTab) {

        if (currentTab == 0) {
            troubleAdapter.deleteSelected();
            checkTroubleCodeEmpty();
        } else if (currentTab == 2) {
            reportAdapter.confirmDelete();
            checkReportEmpty();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false in state 1 or 6, leaving the press to the caller; in state 4 or 5 it
        // leaves selection mode and returns true. For example, from state 5 one press returns to
        // state 1 and a second press returns false.
        boolean finish = false;
        if ((state == 1) || (state == 6)) {
            finish = true;
        } else {
            switchToList();
        }
        return !finish;
    }

    private void switchToList() {
        // Forced to 1 even when the list is empty; the delete button is hidden and both adapters
        // leave edit mode.
        state = 1;

        view.setHeaderState(state);
        view.setDeleteVisibility(View.GONE);
        setSelected(false);
    }

    @Override
    public boolean handleMessage(Message message) {
       // registerMessages adds no ids, and every message is reported as not handled.
       return false;
    }
    @Override
    public String getPresenterName() {
        return TroubleCodePresenter.class.getName();
    }
    @Override
    public void registerMessages(Map<String, Integer> maps) {

    }

    @Override
    public void onFinish() {
        // Finishes the activity only when onBackPressed did not consume the call, which is in
        // state 1 or 6; in state 4 or 5 it only leaves selection mode.
        if (!onBackPressed()) {
            this.activity.finish();
        }
    }
    @Override
    public void onNextStep() {
        // Each call steps the header: 1 enters selection with the delete button shown, 4 selects
        // all in the current tab, and 5 clears them again; 6 matches no branch. updateButtons then
        // recomputes the state from the adapter.
        if (state == 1) {
            state = 4;

            view.setHeaderState(state);
            view.setDeleteVisibility(View.VISIBLE);
            this.setSelected(true);
        } else if (state == 4) {
            state = 5;
            applySelection(true, currentTab);
        } else if (state == 5) {
            state = 4;
            applySelection(false, currentTab);
        }
        updateButtons();
    }

    @Override
    public void updateButtons() {
        // Acts only while the current tab's adapter is in selection or edit mode, taking state 5
        // or 4 from its all-selected answer. Delete ends up enabled only when the adapter reports
        // a selection. Tab 1 changes nothing.
        if (currentTab == 2) {
            if (reportAdapter.isSelectionMode()) {
                if (reportAdapter.isAllSelected()) {
                    state = 5;
                    view.setHeaderState(state);
                } else {
                    state = 4;
                    view.setHeaderState(state);
                }
                view.setDeleteEnabled(false);
                if (reportAdapter.hasSelection()) {
                    view.setDeleteEnabled(true);
                }
            }
        } else if (currentTab == 0) {
            if (troubleAdapter.isEditMode()) {
                if (troubleAdapter.isAllSelected()) {
                    state = 5;
                    view.setHeaderState(state);
                    view.setDeleteEnabled(true);
                } else {
                    state = 4;
                    view.setHeaderState(state);
                }
                view.setDeleteEnabled(false);
                if (troubleAdapter.hasSelection()) {
                    view.setDeleteEnabled(true);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshTab(currentTab);
    }
}
