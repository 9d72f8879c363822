/*
 * Declares presenter and view roles for a single-list screen. The Presenter inherits execute from
 * Executable and adds message registration and handling, lifecycle and back-press hooks. View2, a
 * Dispatcher typed on that Presenter, only takes a ListAdapter, a title, an error tip resource id,
 * and list and tip visibility.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;

import java.util.Map;

public interface ListContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);
        boolean handleMessage(Message message);

        void onStop();
        void onPause();
        void onResume();

        boolean onBackPressed();

        String getPresenterName();
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        void setErrorTipText(int resId);

        void setContentListVisibility(int visibility);

        void setErrorTipVisibility(int visibility);

        void setTitleText(String title);

        void setContentAdapter(ListAdapter adapter);

    }
}
