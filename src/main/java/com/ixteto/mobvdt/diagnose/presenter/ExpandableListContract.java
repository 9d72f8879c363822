/*
 * Declares presenter and view roles for a screen built on an ExpandableListAdapter. The Presenter
 * inherits execute from Executable and adds message handling, activity-result and lifecycle hooks,
 * click handlers and refreshButtons. View2, a Dispatcher typed on that Presenter, exposes only
 * setters and showCarsList, so every change is pushed from presenter to view.
 */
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
         * Has the same parameters as Android's Activity.onActivityResult, so an activity can
         * forward its own call unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean handleMessage(Message message);

        void onResume();
        void onPause();
        boolean onBackPressed();
        void onTitleBackClick();
        void onSelectCarClick();
        void onScanVinClick();
        void onInputVinClick();
        void refreshButtons();
        void onDestroy();
        String getPresenterClassName();
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {

        void setCarsInfVisibility(int visibility);

        void setLoadingVisibility(int visibility);

        void setTipsVisibility(int visibility);

        void setEnhancedTip(String tipStr);

        /**
         * The adapter is passed with its group count; that many groups are expanded.
         */
        void showCarsList(ExpandableListAdapter adapter, int groupCount);

        void setEnhancedTipVisibility(int visibility);

        void showTitle(String titleStr);

        void setTopVinButtonsVisibility(int visibility);

        void setInputVinEnabled(boolean enable);

        void setScanVinEnabled(boolean enable);

        void setSelectCarEnabled(boolean enable);

    }
}
