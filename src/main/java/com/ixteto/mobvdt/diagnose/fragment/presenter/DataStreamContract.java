package com.ixteto.mobvdt.diagnose.fragment.presenter;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixteto.baselibrary.Executable;

import java.util.List;

/**
 * The data stream tab of the home page: the live values the diagnosis program sends
 * (DataStreamJniInterface) shown as rows.
 */
public interface DataStreamContract {

    interface DataStreamView {
        void setPresenter(DataStreamPresenter presenter);

        /**
         * The tip and the button that lead to the VCI manager when no VCI is connected.
         */
        void setVciManagerTipVisibility(int visibility);

        void setTipVisibility(int visibility);

        void setProbTipText(String tip);

        void setProbTipVisibility(int visibility);

        /**
         * False when the view is not built yet.
         */
        boolean addFullscreenView(View view);

        void clearFullscreen();

        void addOnScrollListener(RecyclerView.OnScrollListener listener);

        void removeOnScrollListener(RecyclerView.OnScrollListener listener);

        RecyclerView getRecyclerView();

        LinearLayoutManager getLayoutManager();

        boolean isFragmentVisible();

        void setDatastreamAdapter(RecyclerView.Adapter adapter);
    }

    interface DataStreamPresenter extends Executable {
        void setView(DataStreamView view);

        /**
         * Called when the view is built.
         */
        void start();

        void onResume();

        void onPause();

        void onDestroy();

        void onVciManagerClick();

        /**
         * Bus messages of the home page while this tab is shown; true when consumed.
         */
        boolean handleMessage(Message message);

        /**
         * True when the tab used the back key itself.
         */
        boolean consumeBackPress();

        void onEditClick();

        void onShareClick();

        void onVciConnectChanged(boolean connected);

        /**
         * The window of rows on screen, as positions in getItemList().
         */
        int getFirstVisiblePosition();

        int getVisibleItemCount();

        /**
         * The rows the tab shows (DataStreamItemInfo).
         */
        List getItemList();
    }
}
