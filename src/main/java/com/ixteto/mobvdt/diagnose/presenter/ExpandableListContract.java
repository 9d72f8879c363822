package com.ixteto.mobvdt.diagnose.presenter;

import android.content.Intent;
import android.os.Message;
import android.widget.ExpandableListAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;

import java.util.Map;

/**
 * @function 可展开listView
 */
public interface ExpandableListContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        /**
         * Receives results of activities started from this screen.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Receives the codes put in registerMessages; returns whether this presenter consumed the
         * message.
         */
        boolean handleMessage(Message message);

        void onResume();
        void onPause();
        boolean onBackPressed();
        void onEscClick();
        void onSelect();
        void onSave();
        void onRefresh();
        String getPresenterName();
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {

        /**
         * Visibility setters take View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        void setListVisibility(int visibility);

        void setProgressVisibility(int visibility);

        void setEmptyVisibility(int visibility);

        void setTipText(String text);

        /**
         * Each adapter is passed with the tab index it belongs to.
         */
        void setExpandableAdapter(ExpandableListAdapter adapter, int tabIndex);

        void setProgressVisible(boolean visible);

        void setTitle(String title);

        void setTitleVisibility(int visibility);

        void setButtonVisibility(int visibility);

        void setCheckEnabled(boolean enabled);
    }
}
