package com.ixteto.mobvdt.diagnose.fragment.presenter;

import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;

import com.ixteto.baselibrary.Executable;

/**
 * The home tab: a grid of the diagnosis program's menu items (HmPgMenuJniInterface).
 */
public interface HomeMenuContract {

    interface HomeMenuView {
        void setPresenter(HomeMenuPresenter presenter);

        /**
         * May come before the grid exists; the view applies it once it has one.
         */
        void setMenuAdapter(ListAdapter adapter);
    }

    interface HomeMenuPresenter extends Executable {
        void setView(HomeMenuView view);

        /**
         * Called when the view is built: fills the grid with the program's menu.
         */
        void start();

        void onResume();

        void onPause();

        /**
         * A tap on the grid cell at position.
         */
        void onMenuItemClick(View view, int position);

        /**
         * Bus messages of the home page while this tab is shown; true when consumed.
         */
        boolean handleMessage(Message message);

        /**
         * Bluetooth was switched on at the home page's request (request 4096, RESULT_OK).
         */
        void onActivityResult();

        void onVciConnectChanged(boolean connected);
    }
}
