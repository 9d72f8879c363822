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

/**
 * Contract for a paged, tabbed screen. The view forwards user actions to Presenter, and Presenter
 * drives the view through View2.
 */
public interface PagerContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);
        /**
         * Receives the codes put in registerMessages; true means the message was consumed.
         */
        boolean handleMessage(Message message);

        void onResume();

        void onPause();

        void onStop();

        void onEscClick();

        void onRefresh();

        void onConfirm();

        void onCancel();

        boolean onBackPressed();

        String getPresenterName();

        /**
         * Called with the index of the tab the user selected.
         */
        void onTabSelected(int position);
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {
        /**
         * Every int visibility argument here takes View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        void setCheckVisibility(int visibility);

        void setClearVisibility(int visibility);

        void setTabVisibility(int visibility);

        void setBottomVisibility(int visibility);

        void setPagerVisibility(int visibility);

        void setHeaderVisibility(int visibility);

        void setFooterVisibility(int visibility);

        void setNavVisibility(int visibility);

        void setContentVisibility(int visibility);

        void setPagerAdapter(PagerAdapter adapter, int index);

        void setListAdapter(ListAdapter adapter);

        void setTouchListener(SlideUpDownLayout.GiveUpTouchListener l);

        /**
         * Takes a string resource id, not the text itself.
         */
        void setStatusText(@StringRes int resId);

        void setTitle(String title);

        void setCurrentTab(int position);

        void setSpannedTexts(List<Spanned> list);

        void setLoading(boolean loading);

        void setProgressVisibility(int visibility);

        void setTipText(String text);

        View getContentView();

        void hideContent();

        void hideProgress();

        void setAllSelectable(boolean selectable);

        void setButtonText(String text);

        void setButtonEnabled(boolean enabled);

        void setMessage(String message);

        void setStateVisibility(int visibility);

        void setMenuVisibility(int visibility);
    }
}
