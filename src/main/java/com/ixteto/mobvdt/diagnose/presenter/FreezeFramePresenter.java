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

/**
 * Shows the freeze frame rows supplied by the native side.
 */
public class FreezeFramePresenter implements FreezeFrameContract.Presenter {

    private Activity activity;

    private List<FreezeFrameItem> freezeFrames = null;

    private FreezeFrameContract.View view;

    private FreezeFrameAdapter adapter = null;

    public FreezeFramePresenter(Activity activity, FreezeFrameContract.View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void execute() {
        freezeFrames = FreezeFrameJniInterface.getFreezeFrameDatas();
        // An adapter is set only when data exists. Otherwise the list waits for message 2.
        if (freezeFrames != null) {
            adapter = new FreezeFrameAdapter(activity, freezeFrames);
            view.setAdapter(adapter);

        }

        view.setTitle(FreezeFrameJniInterface.getStrTitleName());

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

        // Back is always consumed. Leaving is handed to the native side.
        FreezeFrameJniInterface.onEscClick();

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled;
        handled = false;

        switch (msg.what) {

        case 2:
            // Message 2 always replaces the adapter, then shows either the list or the empty
            // message depending on the data.
            freezeFrames = FreezeFrameJniInterface.getFreezeFrameDatas();
            adapter = new FreezeFrameAdapter(activity, freezeFrames);
            view.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (freezeFrames != null && freezeFrames.size() > 0) {
                view.setEmptyVisibility(View.GONE);
                view.setListVisibility(View.VISIBLE);
            } else {
                view.setListVisibility(View.GONE);
                view.setEmptyVisibility(View.VISIBLE);
                view.setEmptyMessage(R.string.not_exists_freeze_frame_data);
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
