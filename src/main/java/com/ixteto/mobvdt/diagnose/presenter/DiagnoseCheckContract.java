package com.ixteto.mobvdt.diagnose.presenter;

import android.os.Message;

import com.ixteto.baselibrary.Executable;

import java.util.Map;

/**
 * Contract for the check screens EmissionCheckActivity serves: the readiness check
 * (EmissionCheckPresenter) and the Mode 6 table (ExhaustGasCheckPresenter). Their view is the
 * activity's SwitchListContract.View2. The MIL status presenter comes in through
 * SwitchListContract.Presenter, which extends this one, so the activity drives all three alike.
 */
public interface DiagnoseCheckContract {

    interface Presenter extends Executable {
        void registerMessages(Map<String, Integer> messages);

        boolean handleMessage(Message msg);

        /**
         * The toolbar's help icon: opens the help dialog.
         */
        void initDialog();

        void onResume();

        void onPause();

        /**
         * The screen is going away: drops the data it holds and tells the program (its Esc).
         */
        void onExit();

        /**
         * True when Back is consumed; leaving is then up to the program.
         */
        boolean onBackPressed();

        /**
         * The screen's message bus client name: it must be the bridge's CLIENT_NAME.
         */
        String getPresenterName();
    }
}
