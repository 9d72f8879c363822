/*
 * Drives an emission check screen: execute() shows the title and a list adapter built from the
 * emission data of EmissionJniInterface, and wires the start/stop button and the auto-scan switch,
 * which both start a check through the scanning flag that EmissionJniInterface holds. Progress
 * then comes back as messages: code 2 loads the data if none is held yet, 256 scrolls to the item
 * now being checked and redraws, and 257 ends the check. The adapter, emissionData and
 * checkingItemId are shared between the click handlers and handleMessage.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.ixteto.baselibrary.data.bean.EmissionCheckItem;
import com.ixteto.baselibrary.diagnose.jniinterface.EmissionJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.utils.SettingsStore;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.EmissionCheckAdapter;
import com.ixteto.mobvdt.diagnose.dialog.EmissionCheckDialog;
import com.ixteto.mobvdt.view.SwitchView;

import java.util.List;
import java.util.Map;

public class EmissionCheckPresenter implements DiagnoseCheckContract.Presenter {

    private static final String TAG = EmissionCheckPresenter.class.getSimpleName();

    private Activity activity;

    private SwitchListContract.View2 view;
    /**
     * Null until a code 2 message loads it; execute() and onExit() set it back to null so that the
     * next code 2 message builds a fresh adapter.
     */
    private Map<String, List<EmissionCheckItem>> emissionData = null;

    private EmissionCheckDialog dialog;

    private EmissionCheckAdapter adapter = null;

    /**
     * Id of the item the list last scrolled to; -1 means none, so the first progress update of a
     * new check scrolls.
     */
    private int checkingItemId = -1;

    private int checkedCount = 0;

    private int totalCount = 0;

    public EmissionCheckPresenter(Activity activity, SwitchListContract.View2 view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void execute() {
        view.setTitle(EmissionJniInterface.getStrTitleName());
        view.setBackVisibility(View.GONE);
        // Clearing the data here makes the first code 2 message replace the adapter built just
        // below, even when one was built.
        emissionData = null;
        // With no data yet no adapter is set; the click and switch handlers check the adapter for
        // null before resetting its status.
        if (EmissionJniInterface.getEmissionCheckDatas() != null) {
            adapter = new EmissionCheckAdapter(activity);
            adapter.setData(EmissionJniInterface.getEmissionCheckDatas(), EmissionJniInterface.getGroupNameList());
            view.setContentAdapter(adapter);
        }
        view.setContentListVisibility(View.VISIBLE);
        view.setStartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a scan is running stops it. The scanning flag is set before the
                // check starts.
                if (!EmissionJniInterface.isScaning()) {
                    EmissionJniInterface.setIsScaning(true);
                    view.setStartText(activity.getResources().getString(R.string.stop_detect));
                    if (adapter != null) {
                        adapter.resetStatus();
                    }
                    EmissionJniInterface.onStartCheck();
                } else {
                    EmissionJniInterface.onStopcheck();
                    view.setStartText(activity.getResources().getString(R.string.start_detect));
                }
            }
        });

        // The auto-scan choice is kept in SettingsStore under "is_auto_scan"; while it is on, the
        // manual start button is disabled.
        boolean isAutoScan = SettingsStore.getInstance().getBoolean("is_auto_scan");
        view.setAutoScanOpened(isAutoScan);
        view.setStartEnabled(!isAutoScan);
        // The listener is attached after setAutoScanOpened, so restoring the saved state above
        // does not reach onSwitchOn through this listener.
        view.setAutoScanListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onSwitchOn(SwitchView switchView) {
                // Turning the switch on starts a check at once with the same steps as the start
                // button, but it leaves the start button text unchanged and disables the button.
                EmissionJniInterface.setIsScaning(true);
                if (adapter != null) {
                    adapter.resetStatus();
                }
                SettingsStore.getInstance().putBoolean("is_auto_scan", true);
                EmissionJniInterface.onStartCheck();
                view.setStartEnabled(false);
            }

            @Override
            public void onSwitchOff(SwitchView switchView) {
                // Turning the switch off only stores the choice and re-enables the button; a
                // running check goes on.
                SettingsStore.getInstance().putBoolean("is_auto_scan", false);
                view.setStartEnabled(true);
            }
        });

        view.setContentScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The bottom bar is shown only while the native side reports a connected VCI.
        if (HmPgMenuJniInterface.isVCIConnected()) {
            view.setBottomVisibility(View.VISIBLE);
        } else {
            view.setBottomVisibility(View.GONE);
        }
    }

    @Override
    public void initDialog() {
        dialog = new EmissionCheckDialog(activity);
        dialog.showForActivity(activity);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onExit() {
        emissionData = null;
        EmissionJniInterface.onEscClick();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled here once the escape has been passed to
        // the native interface.
        EmissionJniInterface.onEscClick();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled;
        handled = false;
        switch (msg.what) {
        case 2: {
            // Data is loaded only while none is held, so later code 2 messages keep the current
            // adapter; handled stays false for this code.
            if (emissionData == null || emissionData.size() <= 0) {
                emissionData = EmissionJniInterface.getEmissionCheckDatas();
                adapter = new EmissionCheckAdapter(activity);
                adapter.setData(emissionData, EmissionJniInterface.getGroupNameList());
                view.setContentAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
            break;
        case 256: {
            Logger.debug(TAG,"-------MSG_CHEKING_UPDATE----");
            // The list scrolls only during a scan and only when the item id changes, for example
            // updates for ids 5, 5, 7 scroll twice; instanceof also rejects a null obj.
            if (EmissionJniInterface.isScaning() && adapter != null && msg.obj != null && msg.obj instanceof EmissionCheckItem) {
                EmissionCheckItem checkItem = (EmissionCheckItem) msg.obj;
                int itemId = (checkItem).getItemId();

                if (itemId != checkingItemId) {
                    checkingItemId = itemId;
                    int position = adapter.positionOfItemId(checkingItemId);
                    view.scrollToPosition(position);
                }

            }
            // The redraw happens even when no scan is running, so status changes still show.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
            handled = true;
            break;
        case 257: {
            Logger.debug(TAG,"-0------MSG_CHECK_OVER----");
            // Resetting the id to -1 makes the next check scroll to its first reported item;
            // handled stays false for this code.
            checkingItemId = -1;
            view.setStartText(activity.getResources().getString(R.string.start_detect));
        }
            break;

        default:
            break;
        }

        return handled;
    }

    @Override
    public String getPresenterName() {
        return "com.ixteto.mobvdt.diagnose.presenter.EmissionCheckActvityPresenter";
    }

    @Override
    public void registerMessages(Map<String, Integer> messages) {
        // These names map to the codes handled in handleMessage; code 2 is not registered here.
        messages.put("MsgCheckingUpdate", 256);
        messages.put("MsgCheckOver", 257);
    }
}
