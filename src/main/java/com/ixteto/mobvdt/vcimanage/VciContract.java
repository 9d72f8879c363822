package com.ixteto.mobvdt.vcimanage;

import android.view.View;

import com.ixteto.mobvdt.vcimanage.adapter.DeviceListAdapter;

/**
 * The VCI manager screen: VciManagerActivity is the view, VciManagerPresenter the presenter.
 */
public interface VciContract {

    interface VciPresenter {

        /** Opens Bluetooth, starts listening for its events and binds the VCI check service. */
        void start();

        /** The screen came to the front: scan again if a scan was running. */
        void resumeDiscovery();

        /** The screen left the front: stop scanning. */
        void pauseDiscovery();

        void onDestroy();

        /** The refresh button: starts a scan, or stops the one running. */
        void onRefreshClick();

        /** Back: leaves the screen the way it was entered (enter_from_key). */
        void exit();
    }

    interface VciView {

        void setPresenter(VciPresenter presenter);

        /** The line under the connection state that tells the user what to do. */
        void showTip(String tip);

        void showConnected();

        void showDisconnected();

        void setRefreshText(int resId);

        void setEmptyText(int resId);

        /** The "searching" label of the scan bar. */
        void setRefreshVisibility(int visibility);

        /** The whole scan bar (label, spinner and refresh button). */
        void setProgressVisibility(int visibility);

        /** The spinner of the scan bar. */
        void setProgressBarVisibility(int visibility);

        /** The tip shown when the list is empty. */
        void setEmptyVisibility(int visibility);

        void setAdapter(DeviceListAdapter adapter);

        /**
         * A message dialog. A null listener just closes the dialog.
         *
         * @param cancelVisibility View.VISIBLE / GONE for the cancel button
         * @param ensureVisibility View.VISIBLE / GONE for the OK button
         */
        void showDialog(String title, String message, int cancelVisibility, int ensureVisibility,
                        View.OnClickListener cancelListener, View.OnClickListener ensureListener);
    }
}
