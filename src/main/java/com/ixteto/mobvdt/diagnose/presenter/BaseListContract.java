/*
 * Declares the two halves of a list screen with stepping between items: a Presenter that inherits
 * execute from Executable and adds message registration and handling, lifecycle callbacks,
 * showNextCode, showPreviousCode and jumpToFreezeFrame, and a View2 that is a Dispatcher typed on
 * that Presenter. View2 has only setters and closePage, so every change is pushed from the
 * presenter to the view and nothing is read back.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.widget.BaseAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;

import java.util.Map;

public interface BaseListContract {

    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        boolean handleMessage(Message message);

        boolean isLoadingMore();

        void onResume();
        void onStart();
        void onPause();
        void onStop();
        void showNextCode();
        void showPreviousCode();
        void onDestroy();

        void jumpToFreezeFrame();

        String getPresenterName();

    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        /**
         * The only way the presenter hands list contents to the view; any BaseAdapter subclass
         * fits.
         */
        void setAdapter(BaseAdapter adapter);

        void setCodeVisibility(int visibility);

        void setNoDataVisibility(int visibility);

        void setBottomNavVisibility(int visibility);

        void setFreezeFrameVisibility(int visibility);

        void setVinText(CharSequence text);

        void setNextEnabled(boolean enabled);

        void setPreviewEnabled(boolean enabled);

        void setCodeText2(CharSequence text);

        void setTitleText2(CharSequence text);

        void setNextFlag(boolean hasNext);

        void setCodeText(CharSequence text);

        void setPreviewFlag(boolean hasPreview);

        void setTypeText(CharSequence text);

        void closePage();
    }
}
