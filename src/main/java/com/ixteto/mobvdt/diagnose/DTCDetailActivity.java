/*
 * Shows the detail of one trouble code as a passive view for a BaseListContract presenter: VIN,
 * code and type text, a list of detail rows or a no-data message, and a bottom bar with previous,
 * next, report and more buttons plus a freeze-frame icon. ensurePresenter creates the presenter
 * lazily, because handleMessage2, getPageTag and onDataUpdated can be called before initViews.
 * initViews binds the views and then calls execute(). Clicks, messages and lifecycle callbacks are
 * forwarded to the presenter, which pushes state back through the View2 setters and can end the
 * screen through closePage.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.BaseListContract;
import com.ixteto.mobvdt.diagnose.presenter.TroubleCodeDetailPresenter;
import com.ixteto.mobvdt.view.TouchChangeTxtClrBtView;

import java.util.Map;

public class DTCDetailActivity extends AbBaseActivity implements View.OnClickListener, BaseListContract.View2 {

    private TextView vinText;
    private TextView codeText;
    private TextView codeText2;
    private TextView typeText;

    private TouchChangeTxtClrBtView btnPreview;
    private TouchChangeTxtClrBtView btnNext;
    private TouchChangeTxtClrBtView btnReport;
    private TouchChangeTxtClrBtView btnMore;

    private ImageView freezeFrameView;
    private ListView detailList;
    private RelativeLayout bottomNavLayout;
    private BaseListContract.Presenter presenter;
    private TextView noDataText;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dtc_detail;
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        ensurePresenter();
        return presenter.handleMessage(msg);
    }

    /**
     * The presenter is created at most once, and an instance already set through setPresenter is
     * kept.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new TroubleCodeDetailPresenter(this, this);
        }
    }

    @Override
    protected String getPageTag() {
        ensurePresenter();
        // The page tag is the presenter's name, so the presenter is ensured first.
        return presenter.getPresenterName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> parameterTransToTypeMap) {
        ensurePresenter();
        // The base class supplies the parameter-to-type map, which the presenter registers.
        presenter.registerMessages(parameterTransToTypeMap);
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen only while isLoadingMore() is false; with no presenter, back
        // does nothing at all.
        if (presenter != null) {
            if (!presenter.isLoadingMore()) {
                finish();
            }

        }
    }

    @Override
    protected void onRightClick() {
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onResume() {
        if (presenter != null) {
            presenter.onStart();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (presenter != null) {
            presenter.onStart();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Buttons are told apart by view id, and clicks are ignored until a presenter exists;
            // an id not listed falls through with no action.
            switch (v.getId()) {
                case R.id.tv_dtc_detail_next: {
                    presenter.showNextCode();
                    break;
                }
                case R.id.tv_dtc_detail_preview: {
                    presenter.showPreviousCode();
                    break;
                }
                case R.id.tv_dtc_detail_create_repare_report: {
                    presenter.onPause();
                    break;
                }
                case R.id.tv_dtc_detail_more: {
                    presenter.onStop();
                    break;
                }
                case R.id.tv_dtc_detail_freeze_frame: {
                    presenter.jumpToFreezeFrame();
                    break;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.mipmap.tool_return);
        setRightIcon(R.drawable.toolbar_share_selector);
        setRightContainer2Visibility(View.INVISIBLE);
        setRightContainerVisibility(View.INVISIBLE);

        vinText = findViewById(R.id.tv_dtc_detail_vin);
        typeText = findViewById(R.id.tv_dtc_detail_type);
        codeText = findViewById(R.id.tv_dtc_detail_code);
        codeText2 = findViewById(R.id.tv_dtc_detail_code2);
        noDataText = findViewById(R.id.tv_not_data);

        btnPreview = findViewById(R.id.tv_dtc_detail_preview);
        btnNext = findViewById(R.id.tv_dtc_detail_next);
        btnReport = findViewById(R.id.tv_dtc_detail_create_repare_report);
        btnMore = findViewById(R.id.tv_dtc_detail_more);
        freezeFrameView = findViewById(R.id.tv_dtc_detail_freeze_frame);
        detailList = findViewById(R.id.lv_detail_list);
        bottomNavLayout = findViewById(R.id.rlyt_dtc_detail_bottom_nav_layout);

        // All five controls share this activity as their click listener, and onClick routes them
        // by id.
        btnPreview.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        freezeFrameView.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        // Turning off all-caps keeps each label in the case its string resource gives it.
        btnPreview.setAllCaps(false);
        btnNext.setAllCaps(false);
        btnReport.setAllCaps(false);
        btnMore.setAllCaps(false);

        // The four text buttons get the same normal and pressed look through styleButton; the
        // freeze-frame image is not styled.
        styleButton(btnPreview);
        styleButton(btnNext);
        styleButton(btnReport);
        styleButton(btnMore);

        // The presenter may already exist from an early message or page-tag call; execute() runs
        // only after every view is bound, so its first updates land on real views.
        ensurePresenter();
        presenter.execute();
    }

    @Override
    public void setNextEnabled(boolean isEnabled) {
        if (btnNext != null) {
            btnNext.setEnabled(isEnabled);
        }
    }

    @Override
    public void setPreviewEnabled(boolean isEnabled) {
        if (btnPreview != null) {
            btnPreview.setEnabled(isEnabled);
        }
    }

    @Override
    public void setNextFlag(boolean hasNextFlag) {
        if (btnNext != null) {
            btnNext.setFlagEnable(hasNextFlag);
        }
    }

    @Override
    public void setPreviewFlag(boolean hasPreviewFlag) {
        if (btnPreview != null) {
            btnPreview.setFlagEnable(hasPreviewFlag);
        }
    }

    @Override
    public void setPresenter(BaseListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVinText(CharSequence vin) {
        if (vinText != null) {
            vinText.setText(vin);
        }
    }

    @Override
    public void setTitleText2(CharSequence trouble) {
        // The trouble title goes into the toolbar title view of the base class.
        if (titleView != null) {
            titleView.setText(trouble);
        }
    }

    @Override
    public void setCodeText(CharSequence code) {
        if (codeText != null) {
            codeText.setText(code);
        }
    }

    @Override
    public void setCodeText2(CharSequence code) {
        if (codeText2 != null) {
            codeText2.setText(code);
        }
    }

    @Override
    public void setTypeText(CharSequence type) {
        if (typeText != null) {
            typeText.setText(type);
        }
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (detailList != null) {
            detailList.setAdapter(adapter);
        }
    }

    @Override
    public void setCodeVisibility(int visibility) {
        if (codeText != null) {
            codeText.setVisibility(visibility);
        }
    }

    @Override
    public void setBottomNavVisibility(int visibility) {
        if (bottomNavLayout != null) {
            bottomNavLayout.setVisibility(visibility);
        }
    }

    @Override
    public void setFreezeFrameVisibility(int visibility) {
        if (freezeFrameView != null) {
            freezeFrameView.setVisibility(visibility);
        }
    }

    @Override
    public void setNoDataVisibility(int visibility) {
        if (noDataText != null) {
            noDataText.setVisibility(visibility);
            // The list always takes the opposite state: a VISIBLE message sets the list GONE, and
            // a GONE or INVISIBLE message makes the list VISIBLE. detailList is used without its
            // own null check.
            int dataVisibility = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;
            detailList.setVisibility(dataVisibility);
        }
    }

    @Override
    public void closePage() {
        // Lets the presenter end the screen without going through the back handling.
        finish();
    }

    /**
     * Text colors are passed as resource ids; the same four resources style the select-all button
     * on the scan screen.
     */
    private void styleButton(TouchChangeTxtClrBtView button) {
        button.setNormalDrawableResId(R.drawable.first_page_bt_normal);
        button.setPressedDrawableResId(R.drawable.first_page_bt_pressed);
        button.setNormalTextColor(R.color.text_blue_color);
        button.setPressedTextColor(R.color.white_color);
    }
}
