/*
 * Drives a MIL status check on a switch-list view. execute hides the bottom bar, search list and
 * back button, sets the title, and binds a MilStatusAdapter when MILStatusCheckJniInterface
 * already has data. Message 5 starts the check through onStart. The first message 2 rebuilds the
 * adapter from fresh data and shows either the list or an error tip, and later 2s and 256s only
 * redraw it. Back and onExit both send escape to the same interface, and onExit also drops the
 * cached map.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixteto.baselibrary.data.bean.MILStatusItem;
import com.ixteto.baselibrary.diagnose.jniinterface.MILStatusCheckJniInterface;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.MilStatusAdapter;

import java.util.List;
import java.util.Map;

/**
 * @function 车灯状态检查
 */
public class MilStatusCheckPresenter implements SwitchListContract.Presenter {
    private static final String TAG = MilStatusCheckPresenter.class.getSimpleName();

    private SwitchListContract.View2 view;
    private Activity activity;

    /**
     * Status items keyed by string, handed to milAdapter through setData together with the group
     * list from the same interface.
     */
    private Map<String, List<MILStatusItem>> milStatusDatas = null;
    private MilStatusAdapter milAdapter = null;
    /**
     * Set on the first message 2 and never cleared, so only that first message rebuilds the
     * adapter for the life of this presenter.
     */
    private boolean checking = false;

    public MilStatusCheckPresenter(Activity activity, SwitchListContract.View2 view){
        this.activity = activity;
        this.view = view;
    }
    @Override
    public void registerMessages(Map<String, Integer> maps) {

        // Ids 257 and 256, which handleMessage switches on, are registered under these names.
        maps.put("MsgMilCheckOver", 257);
        maps.put("MsgMilCheckingUpdate", 256);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            // MsgShow: the program has opened this screen and now waits in Show, so the check
            // starts here.
            case 5:
                onStart();
                return true;
            case 2:
                // The adapter built here replaces any made by execute, and is created even when
                // the fetched map is null.
                if (!checking){
                    checking = true;

                    milStatusDatas = MILStatusCheckJniInterface.getMilStatusDatas();
                    List<String> listGroup = MILStatusCheckJniInterface.getListGroup();

                    milAdapter = new MilStatusAdapter(this.activity);
                    milAdapter.setData(milStatusDatas, listGroup);
                    Log.i(TAG, "starter: " + milStatusDatas);
                    view.setContentAdapter(milAdapter);
                    view.setContentListVisibility(View.VISIBLE);

                    // The list was just made visible; a null or empty map hides it again together
                    // with the right view and shows R.string.communicate_with_car_error instead.
                    if (milStatusDatas != null && milStatusDatas.size() > 0){
                        view.setContentListVisibility(View.VISIBLE);
                        view.setErrorTipVisibility(View.GONE);
                    }else{
                        view.setContentListVisibility(View.GONE);
                        view.setRightVisibility(View.GONE);
                        view.setErrorTipVisibility(View.VISIBLE);
                        view.setErrorTip(R.string.communicate_with_car_error);
                    }
                }else{
                    // milAdapter is non-null here because the first pass created it
                    // unconditionally.
                    milAdapter.notifyDataSetChanged();
                }
                break;
            case 256: // MIL checking update
                Logger.log(TAG,"----handleMsgBusMessage----MSG_MIL_CHECKING_UPDATE---");

                // Returns true only when an adapter exists; otherwise it falls through to false.
                if (milAdapter != null){
                    milAdapter.notifyDataSetChanged();
                    return true;
                }

                break;
            case 257: // MIL check over
                Logger.log(TAG,"----handleMsgBusMessage----MSG_MIL_CHECK_OVER---");
                Toast.makeText(activity,"----MSG_MIL_CHECK_OVER--",Toast.LENGTH_LONG).show();
                return true;
            default:
                break;
        }
        // Message 2 also ends here, so it reports false even after updating the view.
        return false;
    }

    @Override
    public void execute() {
        view.setBottomVisibility(View.GONE);
        view.setTitle(MILStatusCheckJniInterface.getStrTitleName());
        view.setSearchListVisibility(View.GONE);
        view.setBackVisibility(View.GONE);
        milStatusDatas = MILStatusCheckJniInterface.getMilStatusDatas();
        // Unlike message 2, no adapter is made when the map is null, and the list is left as it
        // was.
        if (milStatusDatas != null){
            milAdapter = new MilStatusAdapter(activity);
            milAdapter.setData(milStatusDatas, MILStatusCheckJniInterface.getListGroup());
            Log.i(TAG, "starter: " + milStatusDatas);
            view.setContentAdapter(milAdapter);
            view.setContentListVisibility(View.VISIBLE);
        }
        view.setContentScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onStart() {

        // Reached from message 5 in handleMessage.
        MILStatusCheckJniInterface.onStartCheck();
    }

    @Override
    public void initDialog() {
        // The MIL status screen has no help page: its help icon stays hidden.
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean onBackPressed() {
        MILStatusCheckJniInterface.onEscClick();
        return true;
    }

    @Override
    public void onExit() {
        milStatusDatas = null;
        // Clears the cached map before sending escape; milAdapter and checking are left as they
        // are.
        MILStatusCheckJniInterface.onEscClick();;
    }

    @Override
    public String getPresenterName() {
        return "com.ixteto.mobvdt.diagnose.presenter.MilStatusCheckPresenter";
    }
}
