/*
 * Declares presenter and view roles for a report screen whose lists are addressed by tab index.
 * TroubleCodePresenter implements the Presenter, using tabs 0, 1 and 2, and drives setHeaderState
 * with state values 1, 4, 5 and 6. View2 has only setters, so every change is pushed from
 * presenter to view.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.ixteto.baselibrary.Dispatcher;
import com.ixteto.baselibrary.Executable;

import java.util.Map;

public interface ReportListContract {
    // Presenter:表现层逻辑交互定义接口
    interface Presenter extends Executable {
        // Implements Executable 继承接口execute方法
        void registerMessages(Map<String, Integer> maps);

        boolean handleMessage(Message message);

        boolean onBackPressed();

        String getPresenterName();

        void onFinish();

        void onRefresh();

        void onNextStep();

        void updateButtons();

        void loadTroubleCodes();

        void showNoRepairReport();

        void loadReports();

        void onItemSelected(View view, int position, int id);
    }

    // View2:View层逻辑交互定义接口
    interface View2 extends Dispatcher<Presenter> {

        /**
         * TroubleCodePresenter sets adapters for tabs 0 and 2 only; tab 1 is only shown or hidden.
         */
        void setListAdapter(int tab, BaseAdapter reportAdapter);

        void setProbTipText(String text);

        void setDeleteEnabled(boolean enabled);

        void setListVisibility(int tabIndex, int visibility);

        void setHeaderState(int state);

        void setDeleteVisibility(int visibility);

        void setProbTipVisibility(int visibility);

        void setLoadingVisibility(int visibility);
    }

}
