package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.widget.BaseAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;

import java.util.Map;

/**
 * Contract for a plain list screen whose view shows a list, tip, progress, title, subtitle and
 * buttons.
 */
public interface BaseListContract {

    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        /**
         * Receives the codes put in registerMessages; true means the message was consumed.
         */
        boolean handleMessage(Message message);

        /**
         * Returns true when the presenter consumed the back press.
         */
        boolean onBackPressed();

        void onResume();
        void onStart();
        void onPause();
        void onStop();
        void onRefresh();
        void onEscClick();
        void onClear();

        void onSelect();

        String getPresenterName();

    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        void setAdapter(BaseAdapter adapter);

        void setListVisibility(int visibility);

        void setEmptyVisibility(int visibility);

        void setBottomVisibility(int visibility);

        void setButtonVisibility(int visibility);

        /**
         * Text setters take CharSequence, so styled text can be passed.
         */
        void setTipText(CharSequence text);

        void setTipVisible(boolean visible);

        void setProgressVisible(boolean visible);

        void setButtonText(CharSequence text);

        void setTitleText(CharSequence text);

        void setTitleVisible(boolean visible);

        void setSubtitleText(CharSequence text);

        void setSubtitleVisible(boolean visible);

        void setMessageText(CharSequence text);

        void clearList();
    }
}
