/*
 * A three-tab screen (trouble codes, reports, data stream) whose content is run by a
 * ReportListContract.Presenter. The activity implements View2, so the presenter calls back to set
 * list adapters, list, tip and progress visibility, header state and the delete button.
 * ensurePresenter creates a TroubleCodePresenter the first time one is needed, unless setPresenter
 * has already supplied one. The base-class hooks for messages, the page tag and message
 * registration pass through to it. The ints 0, 1 and 2 name the three lists in setListAdapter,
 * setListVisibility and onItemSelected.
 */
package com.ixteto.mobvdt.diagnose;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.ReportListContract;
import com.ixteto.mobvdt.diagnose.presenter.TroubleCodePresenter;

import java.util.Map;

public class RepairReportActivity extends AbBaseActivity implements View.OnClickListener
        , ReportListContract.View2 {
    private ListView dtcList;
    private ListView reportList;
    private ListView datastreamList;
    private TextView dtcTab;
    private TextView reportTab;
    private TextView datastreamTab;
    private TextView deleteText;
    private TextView probTipText;
    private ProgressBar progressBar;
    private int selectedColor;
    private int normalColor;
    private ReportListContract.Presenter presenter;
    private View deleteButton;

    /**
     * Category codes shared with the presenter. They must match what the presenter sends to
     * setListAdapter and setListVisibility.
     */
    private static final int REPORT_DTC = 0;
    private static final int REPORT_REPORT = 1;
    private static final int REPORT_DATASTREAM = 2;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repare_report;
    }

    @Override
    protected void initViews() {
        initViews4();
        bindListeners();
        // Views are looked up before listeners are bound, and both happen before the default tab
        // is selected. This is because tab selection touches the tab views and may make the
        // presenter fill the lists.
        showDefaultTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean handleMessage2(Message message) {
        ensurePresenter();
        return presenter.handleMessage(message);
    }

    @Override
    protected String getPageTag() {
        ensurePresenter();
        return presenter.getPresenterName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> handlers) {
        ensurePresenter();
        presenter.registerMessages(handlers);
    }

    /**
     * Each delegating hook calls this first, so the presenter exists whichever hook the base
     * activity calls first.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            // use default presenter.
            presenter = new TroubleCodePresenter(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter is asked first. If it returns true, the press is consumed. With no
        // presenter, or when it returns false, the normal back behaviour runs.
        if (presenter == null || !presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onLeftClick() {
        // super is not called, so the toolbar back icon closes the screen only if the presenter's
        // onFinish does so.
        if (null != presenter) {
            presenter.onFinish();
        }
    }

    @Override
    protected void onRightClick() {
        if (null != presenter) {
            presenter.onNextStep();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dtc:
                selectDtcTab();
                break;
            case R.id.tv_report:
                selectReportTab();
                break;
            case R.id.tv_datastream:
                selectDatastreamTab();
                break;
            // The delete button is passed to the presenter's onRefresh. Any deletion is handled
            // there.
            case R.id.bt_delete:
                if (null != presenter) {
                    presenter.onRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if the tab is already selected, so clicking the active tab again does not
     * reload. This tab asks the presenter for loadReports.
     */
    private void selectDatastreamTab() {
        if (!datastreamTab.isSelected()) {
            clearTabSelection();
            datastreamTab.setSelected(true);
            datastreamTab.setTextColor(selectedColor);
            if (null != presenter) {
                presenter.loadReports();
            }
        }

    }

    /**
     * Selecting this tab calls showNoRepairReport rather than a load.
     */
    private void selectReportTab() {
        if (!reportTab.isSelected()) {
            clearTabSelection();
            reportTab.setSelected(true);
            reportTab.setTextColor(selectedColor);
            if (null != presenter) {
                presenter.showNoRepairReport();
            }
        }
    }

    private void selectDtcTab() {
        if (!dtcTab.isSelected()) {
            clearTabSelection();
            dtcTab.setSelected(true);
            dtcTab.setTextColor(selectedColor);
            if (null != presenter) {
                presenter.loadTroubleCodes();
            }
        }
    }

    /**
     * Resets all three tabs to unselected with the normal colour. Each select method calls this
     * before marking its own tab.
     */
    private void clearTabSelection() {
        dtcTab.setSelected(false);
        reportTab.setSelected(false);
        datastreamTab.setSelected(false);
        dtcTab.setTextColor(normalColor);
        reportTab.setTextColor(normalColor);
        datastreamTab.setTextColor(normalColor);
    }

    /**
     * The presenter is created before the trouble-code tab is selected. Otherwise the null check
     * in selectDtcTab would skip loadTroubleCodes on first display.
     */
    private void showDefaultTab() {
        ensurePresenter();
        selectDtcTab();
    }

    private void initViews4() {
        setLeftIcon(R.mipmap.tool_return);
        setRightIcon(R.mipmap.edit_normal);
        dtcTab = (TextView) findViewById(R.id.tv_dtc);
        reportTab = (TextView) findViewById(R.id.tv_report);
        datastreamTab = (TextView) findViewById(R.id.tv_datastream);
        dtcList = (ListView) findViewById(R.id.lv_dtc);
        reportList = (ListView) findViewById(R.id.lv_report);
        datastreamList = (ListView) findViewById(R.id.lv_datastream);
        probTipText = (TextView) findViewById(R.id.tv_prob_tip);
        progressBar = (ProgressBar) findViewById(R.id.prob_waiting);
        selectedColor = getResources().getColor(R.color.datastream_status_bar_color);
        normalColor = getResources().getColor(R.color.baselibrary_dark_white_color);
        deleteButton = findViewById(R.id.bt_delete);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        titleView.setText(R.string.repair_report);
        // Pads the title using a dimension resource and 81 dp converted to pixels for this device.
        setTitlePadding((int) getResources().getDimension(R.dimen.acti_datastream_setting_tv_name_height),
                DeviceUtils.dpToPx(this, 81f));
    }

    private void bindListeners() {
        dtcTab.setOnClickListener(this);
        reportTab.setOnClickListener(this);
        datastreamTab.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Only the report and data-stream lists have item listeners. Each passes its category code
        // so the presenter knows which list was tapped.
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                presenter.onItemSelected(view, position, REPORT_REPORT);
            }
        });
        datastreamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                presenter.onItemSelected(view, position, REPORT_DATASTREAM);
            }
        });
    }

    /**
     * The presenter drives the right-hand header. 1 shows the edit icon, 4 shows "select all", 5
     * shows "cancel all", and 6 hides it. Any other value leaves it unchanged.
     */
    @Override
    public void setHeaderState(int state) {
        if (state == 1) {
            setRightIcon(R.mipmap.edit_normal);
        } else if (state == 4) {
            setRightText(R.string.select_all);
        } else if (state == 5) {
            setRightText(R.string.cancel_all);
        } else if (state == 6) {
            setRightContainerVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setDeleteVisibility(int visibility) {
        if (null != deleteButton) {
            deleteButton.setVisibility(visibility);
        }
    }

    /**
     * Shows red text while deleting is allowed and the grey explanatory colour otherwise. The null
     * check allows this to be called before the views are looked up.
     */
    @Override
    public void setDeleteEnabled(boolean enabled) {
        if (null != deleteButton) {
            deleteButton.setEnabled(enabled);
            if (enabled) {
                deleteText.setTextColor(Color.RED);
            } else {
                deleteText.setTextColor(getResources().getColor(R.color.text_black_color_explain1));
            }
        }
    }

    /**
     * Lets a presenter install itself. ensurePresenter then keeps it and does not create the
     * default one.
     */
    @Override
    public void setPresenter(ReportListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * An unknown category code, or a list that has not been looked up yet, is ignored.
     */
    @Override
    public void setListAdapter(int category, BaseAdapter adapter) {
        if (category == REPORT_DTC && null != dtcList) {
            dtcList.setAdapter(adapter);
        } else if (category == REPORT_REPORT && null != reportList) {
            reportList.setAdapter(adapter);
        } else if (category == REPORT_DATASTREAM && null != datastreamList) {
            datastreamList.setAdapter(adapter);
        }
    }

    @Override
    public void setProbTipVisibility(int visibility) {
        if (null != probTipText) {
            probTipText.setVisibility(visibility);
        }
    }

    @Override
    public void setProbTipText(String string) {
        if (null != probTipText) {
            probTipText.setText(string);
        }
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        if (null != progressBar) {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Uses the same category codes as setListAdapter. Other values are ignored.
     */
    @Override
    public void setListVisibility(int category, int visibility) {
        if (category == REPORT_DTC && null != dtcList) {
            dtcList.setVisibility(visibility);
        } else if (category == REPORT_REPORT && null != reportList) {
            reportList.setVisibility(visibility);
        } else if (category == REPORT_DATASTREAM && null != datastreamList) {
            datastreamList.setVisibility(visibility);
        }
    }
}
