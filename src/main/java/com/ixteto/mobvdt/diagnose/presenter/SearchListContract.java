/*
 * Declares presenter and view roles for a list with a search box. GroupListPresenter implements
 * it, putting one adapter in the content list and a filterable one in the search list and swapping
 * which list is visible as the text changes. View2 has only setters and listener hooks, so the
 * view reports input back solely through the watcher and scroll listener it is handed.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;

import java.util.Map;

/**
 * @function 功能函数分组listView
 */
public interface SearchListContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        boolean handleMessage(Message message);

        void onStart();

        void onPause();

        void onEscClick();

        boolean onBackPressed();

        String getPresenterName();
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        void setSearchPanelVisibility(int visibility);

        void setSearchBarVisibility(int visibility);

        void setStatusBarColor(int color);

        void setTitleText(String title);
        void setContentAdapter(ListAdapter adapter);
        void setSearchAdapter(BaseListAdapter adapter);
        void setContentScrollListener(AbsListView.OnScrollListener listener);

        void setContentListVisibility(int visibility);

        void setSearchListVisibility(int visibility);

        void addSearchTextWatcher(TextWatcher watcher);

        /**
         * GroupListPresenter calls this with the box's own Editable after removing a trailing
         * newline.
         */
        void setSearchText(Editable editable);
    }
}
