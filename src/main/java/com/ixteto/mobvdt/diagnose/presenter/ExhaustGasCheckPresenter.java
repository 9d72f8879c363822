/*
 * Shows exhaust gas check results as a grouped list plus a search list, both filled from the same
 * data of ExhaustGasCheckJniInterface: normalAdapter backs the full list and filterAdapter the
 * search results. A text watcher on the search box switches between the two lists and feeds the
 * text to filterAdapter. execute() builds both adapters from the data available at start; a code 2
 * message reloads title and data into both and picks between the list and an error tip, and code
 * 256 redraws both adapters as values change.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;

import com.ixteto.baselibrary.data.bean.ExhaustGasCheckItem;
import com.ixteto.baselibrary.diagnose.jniinterface.ExhaustGasCheckJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.ExhaustGasCheckAdapter;
import com.ixteto.mobvdt.diagnose.dialog.EmissionCheckDialog;

import java.util.List;
import java.util.Map;

public  class ExhaustGasCheckPresenter implements DiagnoseCheckContract.Presenter {

    private static final String TAG = ExhaustGasCheckPresenter.class.getSimpleName();


    private Activity activity;

    private SwitchListContract.View2 view;

    private ExhaustGasCheckAdapter filterAdapter;

    private ExhaustGasCheckAdapter normalAdapter;

    private EmissionCheckDialog dialog;

    private boolean filterEnabled = false;

    /**
     * Maps each group item to its child items; the same map is given to both adapters.
     */
    private Map<ExhaustGasCheckItem, List<ExhaustGasCheckItem>> gasCheckData;

    public ExhaustGasCheckPresenter(Activity activity, SwitchListContract.View2 view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void execute() {
        String title = ExhaustGasCheckJniInterface.getStrTitle();

        // An empty native title falls back to the string resource.
        view.setTitle(StringUtils.isEmpty(title)
            ? activity.getResources().getString(R.string.exhaust_gas_check_title_name) : title);
        view.setBackVisibility(View.VISIBLE);
        view.setBottomVisibility(View.GONE);
        view.setRightVisibility(View.GONE);
        view.setStatusBarColor(activity.getResources().getColor(R.color.datastream_status_bar_color));

        view.addSearchWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box goes back to the full list; the empty text is still passed to
                // filterAdapter so its filter follows the box.
                if (s == null || "".equals(s.toString())) {
                    view.setSearchListVisibility(View.GONE);
                    view.setContentListVisibility(View.VISIBLE);
                    if (filterAdapter != null) {
                        filterAdapter.filterItems(s);
                    }

                    return;
                }
                String text = s.toString();
                if (text.length() > 0) {
                    // Only the last character is tested: a trailing newline, such as from Enter,
                    // is deleted and the shortened text written back, so "CO\n" becomes "CO" and
                    // no filtering runs for that change.
                    char c[] = text.substring(text.length() - 1, text.length()).toCharArray();
                    if (c != null && c.length > 0) {
                        if (c[0] == '\n') {
                            s.delete(text.length() - 1, text.length());
                            view.setSearchText(s);
                            return;
                        }
                    }
                    // Any other non-empty text shows the search list in place of the full list and
                    // filters it.
                    view.setSearchListVisibility(View.VISIBLE);
                    view.setContentListVisibility(View.GONE);
                    if (filterAdapter != null) {
                        filterAdapter.filterItems(s);
                    }

                }
            }
        });

        // The boolean makes one adapter the search-list adapter and the other the full list.
        filterAdapter = new ExhaustGasCheckAdapter(activity, true);
        normalAdapter = new ExhaustGasCheckAdapter(activity, false);

        gasCheckData = ExhaustGasCheckJniInterface.getGasCheckDatas();
        // With no data at start neither adapter is attached; a later code 2 message attaches them.
        if (gasCheckData != null) {
            filterAdapter.setData(gasCheckData, ExhaustGasCheckJniInterface.getGroupNames());
            filterAdapter.setSelectedItem(ExhaustGasCheckJniInterface.getZeroRows());
            normalAdapter.setData(gasCheckData, ExhaustGasCheckJniInterface.getGroupNames());
            normalAdapter.setSelectedItem(ExhaustGasCheckJniInterface.getZeroRows());
            view.setContentAdapter(normalAdapter);
            view.setListData(filterAdapter);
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
        // Dropping the map leaves no data held once the screen is left.
        gasCheckData = null;
        ExhaustGasCheckJniInterface.onEscClick();
    }

    @Override
    public boolean onBackPressed() {
        // The escape is passed to the native interface and the back press is reported as handled.
        ExhaustGasCheckJniInterface.onEscClick();
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled;
        handled = false;

        switch (msg.what) {

        case 2: {

            String title = ExhaustGasCheckJniInterface.getStrTitle();

            view.setTitle(
                StringUtils.isEmpty(title) ? activity.getResources().getString(R.string.exhaust_gas_check_title_name)
                    : title);
            // Code 2 refreshes the title and hands the new data, group names and zero rows to both
            // adapters before choosing what to show.
            gasCheckData = ExhaustGasCheckJniInterface.getGasCheckDatas();
            filterAdapter.setData(gasCheckData, ExhaustGasCheckJniInterface.getGroupNames());
            filterAdapter.setSelectedItem(ExhaustGasCheckJniInterface.getZeroRows());
            normalAdapter.setData(gasCheckData, ExhaustGasCheckJniInterface.getGroupNames());
            normalAdapter.setSelectedItem(ExhaustGasCheckJniInterface.getZeroRows());

            view.setContentAdapter(normalAdapter);
            view.setListData(filterAdapter);

            // A non-empty map shows the full list; a null or empty map hides both lists and shows
            // a communication error tip; handled stays false for this code.
            if (gasCheckData != null && gasCheckData.size() > 0) {
                view.setContentListVisibility(View.VISIBLE);
                view.setSearchListVisibility(View.GONE);
                view.setErrorTipVisibility(View.GONE);
            } else {
                view.setContentListVisibility(View.GONE);
                view.setSearchListVisibility(View.GONE);
                view.setErrorTipVisibility(View.VISIBLE);
                view.setErrorTip(R.string.communicate_with_car_error);
            }
        }

            break;
        case 256: {
            Logger.debug(TAG,"----handleMsgBusMessage----MSG_EXHAUSTGAS_CHECKING_UPDATE---");
            // handled is true when either adapter exists, which holds once execute() has run.
            if (filterAdapter != null) {
                filterAdapter.notifyDataSetChanged();
                handled = true;
            }
            if (normalAdapter != null) {
                normalAdapter.notifyDataSetChanged();
                handled = true;
            }

        }
            break;
        case 257: {
            // Code 257 is only logged and returns false.
            Logger.debug(TAG,"----handleMsgBusMessage----MSG_EXHAUSTGAS_CHECK_OVER---");
        }
            break;
        default:
            break;
        }

        return handled;
    }

    @Override
    public String getPresenterName() {
        return "com.ixteto.mobvdt.diagnose.presenter.ExhaustGasCheckPresenter";
    }

    @Override
    public void registerMessages(Map<String, Integer> messages) {
        // These names map to the codes 257 and 256 handled in handleMessage.
        messages.put("MsgExhaustGasCheckOver", 257);
        messages.put("MsgExhaustGasCheckingUpdate", 256);
    }
}
