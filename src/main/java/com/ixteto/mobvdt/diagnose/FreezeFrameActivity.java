/*
 * Shows a freeze-frame list and leaves its content to a FreezeFramePresenter, which fills the view
 * through the ListContract.View2 setters for the list adapter, the error tip and the title.
 * Lifecycle events, message handling and back presses are forwarded to the presenter. The
 * presenter is created lazily by whichever entry point needs it first.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.FreezeFramePresenter;
import com.ixteto.mobvdt.diagnose.presenter.ListContract;

import java.util.Map;

public class FreezeFrameActivity extends AbBaseActivity implements ListContract.View2 {
    private TextView errorTipView;
    private ListView  contentList;
    private ListContract.Presenter presenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onStop();
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        ensurePresenter();
        return presenter.handleMessage(msg);
    }

    /**
     * handleMessage2, getPageTag, onDataUpdated and initViews all go through this, so whichever
     * runs first creates the single instance and the rest reuse it.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            this.presenter = new FreezeFramePresenter(this, this);
        }
    }

    @Override
    protected String getPageTag() {
        ensurePresenter();
        return presenter.getPresenterName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> messageMap) {
        ensurePresenter();
        presenter.registerMessages(messageMap);
    }

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freeze_frame;
    }

    @Override
    protected void initViews() {
        errorTipView = (TextView) findViewById(R.id.tv_error_tip);
        contentList  = (ListView) findViewById(R.id.lv_content);

        titleView.setText(getResources().getString(R.string.Freeze_Frame));
        setRightContainerVisibility(View.INVISIBLE);
        setRightContainer2Visibility(View.INVISIBLE);
        setLeftIcon(R.mipmap.tool_return);

        ensurePresenter();
        // Starts the presenter's work only after the views are bound, since its setters write to
        // contentList and errorTipView.
        presenter.execute();
    }


    @Override
    protected void onLeftClick() {
        // Routes the toolbar's back icon through onBackPressed so the presenter can consume it as
        // well.
        onBackPressed();
    }

    @Override
    public void setPresenter(ListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setContentAdapter(ListAdapter adapter) {
        if (contentList != null) {
            contentList.setAdapter(adapter);
        }
    }

    @Override
    public void setContentListVisibility(int visibility) {
        if (contentList != null) {
            contentList.setVisibility(visibility);
        }
    }

    @Override
    public void setErrorTipVisibility(int visibility) {
        if (errorTipView != null) {
            errorTipView.setVisibility(visibility);
        }
    }

    @Override
    public void setErrorTipText(int resId) {
        if (errorTipView != null) {
            // The string resource is parsed as HTML, so markup in it shows as formatting.
            Spanned text = Html.fromHtml(this.getResources().getString(resId));
            errorTipView.setText(text);
        }
    }

    @Override
    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance at the press; only when it returns false does the
        // default back handling run.
        if(!presenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The presenter is notified before the base class handles resume, and likewise for pause
        // below.
        presenter.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }
}
