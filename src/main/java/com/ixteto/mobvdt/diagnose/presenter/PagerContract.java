/*
 * Declares presenter and view roles for a paged screen. The Presenter inherits execute from
 * Executable and adds message handling, select-all, clear and action callbacks, and page
 * selection. View2, a Dispatcher typed on that Presenter, takes a PagerAdapter with a starting
 * index, a ListAdapter, tab titles as Spanned text, and many visibility and state setters.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.text.Spanned;
import android.view.View;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;
import com.ixteto.mobvdt.view.SlideUpDownLayout;

import java.util.List;
import java.util.Map;

public interface PagerContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessageTypes(Map<String, Integer> maps);
        boolean handleMessage(Message message);

        void resume();

        void pause();

        void toggleSelectAll();

        void onEscPressed();

        void reloadAfterClear();

        void onActionClick();

        void onClearClick();

        boolean onBackPressed();

        String getPresenterName();

        void setCurrentPage(int position);
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        void setSelectAllVisibility(int visibility);

        void setCleanTypeVisibility(int visibility);

        void setTabVisibility(int visibility);

        void setScanButtonVisibility(int visibility);

        void setPagerVisibility(int visibility);

        void setVinVisibility(int visibility);

        void setTroubleCodeVisibility(int visibility);

        void setScanItemTipVisibility(int visibility);

        void setListVisibility(int visibility);

        void setPagerAdapter(PagerAdapter adapter, int index);

        void setListAdapter(ListAdapter adapter);

        void setGiveUpTouchListener(SlideUpDownLayout.GiveUpTouchListener l);

        void setSelectAllText(@StringRes int resId);

        void setTitle(String title);

        void scrollToPosition(int position);

        void setTabTitles(List<Spanned> list);

        void setScanFinished(boolean finished);

        void setProgressVisibility(int visibility);

        void setVinText(String text);

        /**
         * The only View2 member that returns something, giving the presenter the view's content
         * View.
         */
        View getContentView();

        void startScanAnimation();

        void stopScanAnimation();

        void setScanCompleted(boolean completed);

        void setScanItemTip(String text);

        void setSlideUpEnabled(boolean enabled);

        void setTroubleCodeText(String text);

        void setVisibleTabCount(int count);

        void setCleanAllBackground(int bgResId);
    }
}
