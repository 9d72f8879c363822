package com.ixteto.mobvdt.diagnose.fragment.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.diagnose.fragment.adapter.MenuAdapter;
import com.ixteto.mobvdt.vcimanage.VciManagerActivityForHome;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the menu the diagnosis program built (HmPgMenuJniInterface.AddMenuItem) and hands a tap on
 * a cell to the program as that item's menu id.
 */
public class HomeMenuPresenterImpl implements HomeMenuContract.HomeMenuPresenter {

    private static final String TAG = HomeMenuPresenterImpl.class.getSimpleName();

    /**
     * The program's repair report item. The reports are the app's own records, so the app opens
     * their screen itself (the program has no screen for it).
     */
    private static final int MENU_ID_REPAIR_REPORT = 2;
    private static final String REPAIR_REPORT_ACTIVITY = "com.ixteto.mobvdt.diagnose.RepairReportActivity";

    private HomeMenuContract.HomeMenuView view;
    private Activity activity;
    private MenuAdapter menuAdapter;

    /**
     * While paused, a changed menu is only noted and shown on the next resume.
     */
    private boolean resumed = false;
    private boolean menuChanged = false;

    public HomeMenuPresenterImpl(HomeMenuContract.HomeMenuView view, Activity activity) {
        this.activity = activity;
        setView(view);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setView(HomeMenuContract.HomeMenuView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void start() {
        if (menuAdapter == null && activity != null) {
            menuAdapter = new MenuAdapter(activity);
        }
        refreshMenu();
        if (view != null && menuAdapter != null) {
            view.setMenuAdapter(menuAdapter);
        }
    }

    /**
     * Executed as a task, the presenter reloads the program's menu into the grid.
     */
    @Override
    public void execute() {
        refreshMenu();
    }

    @Override
    public void onResume() {
        resumed = true;
        if (menuChanged) {
            refreshMenu();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onMenuItemClick(View view, int position) {
        MenuItem item = menuAdapter == null ? null : menuAdapter.getMenuItem(position);
        if (item == null || item.getMenuId() == -1) {
            return;
        }
        Logger.info(TAG, "menu click: position " + position + ", id " + item.getMenuId());
        HmPgMenuJniInterface.onMenuItemClick(item.getMenuId());
        if (item.getMenuId() == MENU_ID_REPAIR_REPORT && activity != null) {
            Intent intent = new Intent();
            intent.setClassName(activity, REPAIR_REPORT_ACTIVITY);
            activity.startActivity(intent);
        }
    }

    /**
     * 5 (the program shows its menu) and 2 (the program is back at its menu) bring the grid in
     * line with the program's items.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message == null) {
            return false;
        }
        switch (message.what) {
            case 2:
            case 5:
                if (resumed) {
                    refreshMenu();
                } else {
                    menuChanged = true;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Bluetooth is on now, as the launch screen does it: on to the VCI manager.
     */
    @Override
    public void onActivityResult() {
        if (activity != null) {
            Intent intent = new Intent(activity, VciManagerActivityForHome.class);
            intent.putExtra("enter_from_key", 1);
            activity.startActivity(intent);
        }
    }

    /**
     * The program may change its menu with the link to the car, so the grid is read again.
     */
    @Override
    public void onVciConnectChanged(boolean connected) {
        refreshMenu();
    }

    private void refreshMenu() {
        menuChanged = false;
        if (menuAdapter == null) {
            return;
        }
        // The adapter drops the data stream item (id 8, the data stream tab) from the list it is
        // given, so it gets a copy and the program's own list keeps the item.
        List<MenuItem> items = HmPgMenuJniInterface.getMenuItems();
        menuAdapter.setMenuItems(items == null ? new ArrayList<MenuItem>() : new ArrayList<MenuItem>(items));
        menuAdapter.notifyDataSetChanged();
    }
}
