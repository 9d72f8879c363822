package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;
import com.ixteto.baselibrary.widget.ItemClickSupport;
import com.ixteto.mobvdt.view.SwitchView;

import java.util.Map;

/**
 * Contract for a list screen with switch, search box, header and footer; MilStatusCheckPresenter
 * drives it.
 */
public interface SwitchListContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        boolean handleMessage(Message message);

        /**
         * MilStatusCheckPresenter starts the native check here.
         */
        void onStart();

        void onResume();

        void onPause();

        void onEscClick();

        boolean onBackPressed();

        String getPresenterName();
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        void setTipVisibility(int visibility);

        void setHeaderVisibility(int visibility);

        void setFooterVisibility(int visibility);

        void setListVisibility(int visibility);

        /**
         * Takes a string resource id; MilStatusCheckPresenter passes the communication-error text.
         */
        void setEmptyText(int resId);

        void setButtonVisibility(int visibility);

        void setSwitchVisibility(int visibility);

        void setSearchVisibility(int visibility);

        void setTitleVisibility(int visibility);

        void setTitle(String title);

        void setSubtitle(String subtitle);

        void setEnabled(boolean enabled);

        void setChecked(boolean checked);

        void setSwitchListener(SwitchView.OnStateChangedListener listener);

        void setListAdapter(ListAdapter adapter);

        void setItemClickListener(ItemClickSupport.OnItemClickListener listener);

        void setScrollListener(AbsListView.OnScrollListener listener);

        void setClickListener(View.OnClickListener listener);

        void addTextWatcher(TextWatcher watcher);

        void setSearchText(Editable editable);
    }
}
