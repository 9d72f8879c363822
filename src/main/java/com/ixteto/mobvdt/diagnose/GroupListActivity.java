/*
 * Hosts a searchable group list whose logic lives in a GroupListPresenter created in initViews.
 * The presenter drives the screen through the SearchListContract.View2 setters: both list
 * adapters, visibility of the lists, search bar and backdrop, status bar and toolbar colour, and
 * search text. The search bar wraps the root layout and the search list and starts hidden.
 * Lifecycle and back events go to the presenter while it exists. onDestroy ends it and clears the
 * reference, after which back presses fall through to the default behaviour.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MessageCodeMap;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;
import com.ixteto.baselibrary.widget.search.SearchBarView;
import com.ixteto.baselibrary.widget.search.base.SearchBar;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.GroupListPresenter;
import com.ixteto.mobvdt.diagnose.presenter.SearchListContract;

import java.util.Map;

public class GroupListActivity extends AbBaseActivity implements SearchListContract.View2 {

    private ListView contentList = null;
    private ListView searchList = null;
    private TextView errorTipView = null;
    private SearchBar searchPanel = null;
    private SearchListContract.Presenter presenter = null;

    @Override
    protected int getThemeColor() {
        return this.getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;
    }

    @Override
    protected void initViews() {
        this.setLeftIcon(R.mipmap.tool_return);

        contentList = (ListView) findViewById(R.id.lv_content);
        searchList = (ListView) findViewById(R.id.lv_search);
        errorTipView = (TextView) findViewById(R.id.tv_error_tip);

        // The bar is built around rootLayout and searchList, so searchList must already be bound;
        // it stays hidden until the presenter asks for it.
        this.searchPanel = new SearchBarView(rootLayout, this.searchList);
        this.searchPanel.setVisibility( View.GONE );

        // Constructed after all views are bound, because execute can call the View2 setters
        // straight away.
        this.presenter = new GroupListPresenter(this, this);
        this.presenter.execute();
    }

    @Override
    public MessageBoxPresenter initToolbar() {
        // The message box uses the activity's msgBusCallback as its code map.
        return new MessageBoxPresenter() {
            @NonNull
            @Override
            public MessageCodeMap createCodeMap() {
                return GroupListActivity.this.msgBusCallback;
            }
        };
    }

    @Override
    protected void onLeftClick() {
        this.onBackPressed();
    }

    @Override
    protected void onResume() {
        if (this.presenter != null) {
            this.presenter.onStart();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (this.presenter != null) {
            this.presenter.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (this.presenter != null) {
            // onEscClick is the presenter's final step here; clearing the field afterwards makes
            // the null checks in onResume, onPause and onBackPressed skip it.
            this.presenter.onEscClick();
            this.presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (this.presenter != null) {
            // A true result means the presenter handled the press and the activity stays open.
            if (this.presenter.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * This method, getPageTag and onDataUpdated read presenter without a null check, so they rely
     * on initViews having run and onDestroy not having cleared it yet.
     */
    @Override
    protected boolean handleMessage2(Message msg) {
        return this.presenter.handleMessage(msg);
    }

    @Override
    protected String getPageTag() {
        return this.presenter.getPresenterName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> messageMap) {
        this.presenter.registerMessages(messageMap);
    }

    @Override
    public void setPresenter(SearchListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTitleText(String text) {
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    @Override
    public void setSearchAdapter(BaseListAdapter adapter) {
        // A null adapter is ignored; the adapter goes to searchList, the list the search bar was
        // built with.
        if (adapter != null && this.searchPanel != null) {
            this.searchList.setAdapter(adapter);
        }
    }

    @Override
    public void setSearchPanelVisibility(int visibility) {
        if (this.searchPanel != null) {
            this.searchPanel.setVisibility(visibility);
            // Unlike setSearchBarVisibility, this also shows or hides the v_back_bg view together
            // with the panel.
            findViewById(R.id.v_back_bg).setVisibility(visibility);
        }
    }

    @Override
    public void setSearchBarVisibility(int visibility) {
        if (this.searchPanel != null) {
            this.searchPanel.setVisibility(visibility);
        }
    }

    @Override
    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor needs API level 21 or later; the toolbar is recoloured to
        // match.
        getWindow().setStatusBarColor(color);
        if (this.toolbarLayout != null) {
            this.toolbarLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void setContentListVisibility(int visibility) {
        if (this.contentList != null) {
            this.contentList.setVisibility(visibility);
        }
    }

    @Override
    public void setContentScrollListener(AbsListView.OnScrollListener l) {
        if (this.contentList != null) {
            this.contentList.setOnScrollListener(l);
        }
    }

    @Override
    public void setSearchListVisibility(int visibility) {
        if (this.searchList != null) {
            this.searchList.setVisibility(visibility);
        }
    }

    @Override
    public void setContentAdapter(ListAdapter adapter) {
        if (this.contentList != null) {
            this.contentList.setAdapter(adapter);
        }
    }

    @Override
    public void addSearchTextWatcher(TextWatcher textWatcher) {
        if (this.searchPanel != null) {
            this.searchPanel.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void setSearchText(Editable editable) {
        if (this.searchPanel != null) {
            this.searchPanel.setSearchText(editable);
        }
    }
}
