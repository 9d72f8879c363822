/*
 * Declares presenter and view roles for a switch-list screen. The Presenter builds on
 * DiagnoseCheckContract.Presenter, through which MilStatusCheckPresenter also overrides
 * initDialog. MilStatusCheckPresenter uses this View2 to hide panels, set the title, bind its
 * adapter and show an error tip.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;
import com.ixteto.mobvdt.view.SwitchView;

import java.util.Map;

public interface SwitchListContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends DiagnoseCheckContract.Presenter {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        boolean handleMessage(Message message);

        void onStart();

        void onResume();

        void onPause();

        /**
         * MilStatusCheckPresenter uses it to drop its cached data and send escape.
         */
        void onExit();

        boolean onBackPressed();

        String getPresenterName();
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        void setSearchListVisibility(int visibility);

        void setStatusBarColor(int color);

        void setContentListVisibility(int visibility);

        void setBottomVisibility(int visibility);

        /**
         * Takes a resource id; MilStatusCheckPresenter passes R.string.communicate_with_car_error.
         */
        void setErrorTip(int resId);

        void setErrorTipVisibility(int visibility);

        void scrollToPosition(int position);

        /**
         * MilStatusCheckPresenter hides this only when its status map is null or empty.
         */
        void setRightVisibility(int visibility);

        void setBackVisibility(int visibility);

        void setTitle(String title);

        void setStartText(String text);

        void setStartEnabled(boolean enabled);

        void setAutoScanOpened(boolean opened);

        void setAutoScanListener(SwitchView.OnStateChangedListener listener);

        void setContentAdapter(ListAdapter adapter);

        void setListData(BaseListAdapter listData);

        void setContentScrollListener(AbsListView.OnScrollListener listener);

        void setStartClickListener(View.OnClickListener listener);

        void addSearchWatcher(TextWatcher watcher);

        void setSearchText(Editable editable);
    }
}
