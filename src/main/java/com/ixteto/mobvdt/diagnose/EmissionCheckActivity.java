/*
 * Hosts one of three diagnostic check screens and picks the presenter from the intent's
 * "show_emission_or_exhaust_or_mil" extra. This activity is the passive view that presenter
 * drives. The presenter pushes state in through the SwitchListContract.View2 setters: the content
 * and search lists, the search bar, the start button, the auto-scan switch, the error tip and the
 * colours. In the other direction, the activity forwards lifecycle events, back presses, toolbar
 * clicks and bus messages to it. ensurePresenter builds the presenter lazily, so whichever entry
 * point runs first creates it; onDestroy tells it to exit and drops the reference.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MessageCodeMap;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;
import com.ixteto.baselibrary.widget.search.SearchBarView;
import com.ixteto.baselibrary.widget.search.base.SearchBar;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.DiagnoseCheckContract;
import com.ixteto.mobvdt.diagnose.presenter.EmissionCheckPresenter;
import com.ixteto.mobvdt.diagnose.presenter.ExhaustGasCheckPresenter;
import com.ixteto.mobvdt.diagnose.presenter.MilStatusCheckPresenter;
import com.ixteto.mobvdt.diagnose.presenter.SwitchListContract;
import com.ixteto.mobvdt.view.SwitchView;
import com.ixteto.mobvdt.view.TouchChangeTxtClrBtView;

import java.util.Map;

public class EmissionCheckActivity extends AbBaseActivity implements SwitchListContract.View2 {

    private ListView contentList;
    private ListView searchList;
    private TouchChangeTxtClrBtView startButton;
    private SwitchView autoScanSwitch;
    private RelativeLayout bottomLayout;
    private TextView errorTip;

    /**
     * Search bar wrapped around searchList; setBackVisibility toggles it together with the
     * v_back_bg view behind it.
     */
    private SearchBar listHelper;

    /**
     * Null until ensurePresenter or setPresenter assigns it, and null again after onDestroy; the
     * lifecycle forwards test for null, while the bus callbacks call ensurePresenter first.
     */
    private DiagnoseCheckContract.Presenter presenter = null;

    @Override
    public MessageBoxPresenter initToolbar() {
        return new MessageBoxPresenter() {
            @NonNull
            @Override
            public MessageCodeMap createCodeMap() {
                return msgBusCallback;
            }
        };
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_emission_check;
    }

    @Override
    protected void initViews() {
        initViews2();
        startPresenter();
        initPlaceholder();
    }

    @Override
    public void setPresenter(SwitchListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onRightClick() {
        // The right toolbar icon, made visible only when showType is 0, asks the presenter to open
        // its dialog.
        if (presenter != null)
            presenter.initDialog();
    }

    @Override
    protected void onResume() {
        // The presenter hears of resume and pause before the base class handles them.
        if (presenter != null)
            presenter.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (presenter != null)
            presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Exit is signalled once and the reference cleared, so the null-checked forwards do
        // nothing afterwards.
        if (presenter != null) {
            presenter.onExit();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        // Bus messages can reach this callback whenever the base class delivers them, so the
        // presenter is created on demand before the message is handed on; its boolean result is
        // returned unchanged.
        ensurePresenter();
        return presenter.handleMessage(msg);
    }

    @Override
    protected String getPageTag() {
        // The page tag comes from the presenter, so it differs per check type.
        ensurePresenter();
        return presenter.getPresenterName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> map) {
        ensurePresenter();
        // The presenter fills the base class's name-to-code map with the messages it wants to
        // receive.
        presenter.registerMessages(map);
    }

    @Override
    public void onBackPressed() {
        // A presenter that returns true has consumed the back press and the activity stays open.
        if (presenter != null && presenter.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null){
            titleView.setText(title);
        }
    }

    @Override
    public void setListData(BaseListAdapter listData) {
        // A null adapter is ignored rather than clearing the search list.
        if (listData != null && searchList != null)
            searchList.setAdapter(listData);
    }

    @Override
    public void setBackVisibility(int visibility) {
        // Nothing happens until listHelper has been built in initViews2.
        if (listHelper != null) {
            listHelper.setVisibility(visibility);
            findViewById(R.id.v_back_bg).setVisibility(visibility);
        }
    }

    @Override
    public void setSearchListVisibility(int visibility) {
        if (searchList != null) {
            searchList.setVisibility(visibility);
        }
    }

    @Override
    public void addSearchWatcher(TextWatcher watcher) {
        if (listHelper != null)
            listHelper.addTextChangedListener(watcher);
    }

    @Override
    public void setSearchText(Editable s) {
        listHelper.setSearchText(s);
    }

    @Override
    public void setRightVisibility(int visibility) {
        setRightContainerVisibility(visibility);
    }

    @Override
    public void setErrorTip(int msgId) {
        if (errorTip != null) {
            // The string resource is parsed as HTML, so markup in it shows as styled text in the
            // tip.
            Spanned msg = Html.fromHtml(getResources().getString(msgId));
            errorTip.setText(msg);
        }
    }

    @Override
    public void setErrorTipVisibility(int visibility) {
        if (errorTip != null) {
            errorTip.setVisibility(visibility);
        }
    }

    @Override
    public void setStatusBarColor(int color) {
        // Status bar and toolbar get the same colour so they read as one band.
        getWindow().setStatusBarColor(color);
        if (toolbarLayout != null) {
            toolbarLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void setContentListVisibility(int visibility) {
        if (contentList != null) {
            contentList.setVisibility(visibility);
        }
    }

    @Override
    public void setContentAdapter(ListAdapter adapter) {
        if (contentList != null) {
            contentList.setAdapter(adapter);
        }
    }

    @Override
    public void setContentScrollListener(AbsListView.OnScrollListener listener) {
        if (contentList != null) {
            contentList.setOnScrollListener(listener);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (contentList != null) {
            // Scrolls with animation instead of jumping to the row.
            contentList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void setBottomVisibility(int visibility) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setStartEnabled(boolean enabled) {
        if (startButton != null)
            startButton.setEnabled(enabled);
    }

    @Override
    public void setStartText(String text) {
        if (startButton != null)
            startButton.setText(text);
    }

    @Override
    public void setAutoScanOpened(boolean opened) {
        if (autoScanSwitch != null)
            autoScanSwitch.setOpened(opened);
    }

    @Override
    public void setAutoScanListener(SwitchView.OnStateChangedListener listener) {
        if (autoScanSwitch != null)
            autoScanSwitch.setOnStateChangedListener(listener);
    }

    @Override
    public void setStartClickListener(View.OnClickListener l) {
        if (startButton != null) {
            startButton.setOnClickListener(l);
        }
    }

    private void startPresenter() {
        ensurePresenter();
        presenter.execute();
    }

    private void ensurePresenter() {
        if (presenter == null) {
            // Reads the same extra as initViews2 with the same default of 0 when the intent or
            // extra is missing, so both agree on the check type.
            int showType = 0;
            Intent intent = getIntent();
            if (intent != null) {
                showType = intent.getIntExtra("show_emission_or_exhaust_or_mil", 0);
            }

            // 0: emission check, 1: exhaust gas check, otherwise MIL status
            if (showType == 0) {
                presenter = new EmissionCheckPresenter(this, this);
            } else if (showType == 1) {
                presenter = new ExhaustGasCheckPresenter(this, this);
            } else {
                // Only the MIL status check sets keep-screen-on on this window; this class never
                // clears it.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                presenter = new MilStatusCheckPresenter(this, this);
            }
        }
    }

    private void initViews2() {
        setLeftIcon(R.mipmap.tool_return);
        setRightIcon(R.mipmap.tool_queston_bt);
        setRightContainer2Visibility(View.GONE);

        startButton = (TouchChangeTxtClrBtView) findViewById(R.id.bt_start_scan);
        autoScanSwitch = (SwitchView) findViewById(R.id.sv_auto_scan);
        contentList = (ListView) findViewById(R.id.lv_content);
        searchList = (ListView) findViewById(R.id.lv_search);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlyt_bottom);
        errorTip = (TextView) findViewById(R.id.tv_error_tip);

        //设置按钮样式
        startButton.setNormalDrawableResId(R.drawable.first_page_bt_pressed);
        startButton.setPressedDrawableResId(R.drawable.emission_check_normal);
        startButton.setNormalTextColor(R.color.white_color);
        startButton.setPressedTextColor(R.color.black_color);

        // The search bar is built over the root layout and the search list, and stays hidden until
        // the presenter calls setBackVisibility.
        listHelper = new SearchBarView(rootLayout, searchList);
        listHelper.setVisibility(View.GONE);

        int showType;
        Intent intent = getIntent();
        if (intent != null) {
            showType = intent.getIntExtra("show_emission_or_exhaust_or_mil", 0);
        } else {
            showType = 0;
        }

        // 排放控制
        if (showType == 0) {
            // Only the emission check shows the right toolbar container; exhaust gas and any other
            // value hide it with INVISIBLE, which still keeps its layout space.
            setRightContainerVisibility(View.VISIBLE);
        } else if (showType == 1) {
            setRightContainerVisibility(View.INVISIBLE);
        } else {
            setRightContainerVisibility(View.INVISIBLE);
        }
    }

    private void initPlaceholder() {
    }

}
