/*
 * Shows the freeze frame records from FreezeFrameJniInterface in a list with a title: execute()
 * shows what is available at start, and a code 2 message reloads the records and switches between
 * the list and a "no freeze frame data" tip. No message names are registered here.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.ixteto.baselibrary.data.bean.FreezeFrameItem;
import com.ixteto.baselibrary.diagnose.jniinterface.FreezeFrameJniInterface;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.FreezeFrameAdapter;

import java.util.List;
import java.util.Map;

public class FreezeFramePresenter implements ListContract.Presenter {

    private Activity activity;

    private List<FreezeFrameItem> freezeFrames = null;

    private ListContract.View2 view;

    private FreezeFrameAdapter adapter = null;

    public FreezeFramePresenter(Activity activity, ListContract.View2 view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void execute() {
        freezeFrames = FreezeFrameJniInterface.getFreezeFrameDatas();
        // No adapter is set at start when the native side has no records yet.
        if (freezeFrames != null) {
            adapter = new FreezeFrameAdapter(activity, freezeFrames);
            view.setContentAdapter(adapter);

        }

        view.setTitleText(FreezeFrameJniInterface.getStrTitleName());

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean onBackPressed() {

        // The escape goes to the native interface and the back press counts as handled.
        FreezeFrameJniInterface.onEscClick();

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled;
        handled = false;

        switch (msg.what) {

        case 2:
            // Code 2 builds a new adapter even for a null list, then shows the list only when it
            // has records; a null or empty list shows the tip instead; handled is true.
            freezeFrames = FreezeFrameJniInterface.getFreezeFrameDatas();
            adapter = new FreezeFrameAdapter(activity, freezeFrames);
            view.setContentAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (freezeFrames != null && freezeFrames.size() > 0) {
                view.setErrorTipVisibility(View.GONE);
                view.setContentListVisibility(View.VISIBLE);
            } else {
                view.setContentListVisibility(View.GONE);
                view.setErrorTipVisibility(View.VISIBLE);
                view.setErrorTipText(R.string.not_exists_freeze_frame_data);
            }
            handled = true;
            break;
        default:
            break;
        }

        return handled;
    }

    @Override
    public String getPresenterName() {

        return "com.ixteto.mobvdt.diagnose.presenter.FreezeFrameActivityPresenter";
    }

    @Override
    public void registerMessages(Map<String, Integer> messages) {

    }

}
