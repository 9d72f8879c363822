/*
 * Runs a searchable group list. execute shows the search panel and status bar colour, then reads
 * the current GroupListData from UIGroupListJniInterface into two GroupListAdapter instances built
 * over the same data. The one created with false is bound to the content list and the one created
 * with true to the search list, and a text watcher switches between those lists. handleMessage
 * redraws both adapters on message 256 and, on message 2, loads data that execute did not find.
 * Back and Esc both go to UIGroupListJniInterface.onEscClick. The adapters exist only after
 * execute, so messages are expected after it.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;

import com.ixteto.baselibrary.data.bean.GroupListData;
import com.ixteto.baselibrary.diagnose.jniinterface.UIGroupListJniInterface;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.GroupListAdapter;

import java.util.Map;

/**
 * @function 功能函数分组listView
 */
public class GroupListPresenter implements SearchListContract.Presenter {
    private static final String TAG = GroupListPresenter.class.getSimpleName();

    private Activity activity;
    private SearchListContract.View2 view;
    private GroupListData groupListData;
    private GroupListAdapter titleAdapter;
    private GroupListAdapter dataAdapter;

    public GroupListPresenter(Activity activity, SearchListContract.View2 view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void execute() {
        groupListData = null;

        // The title is set only when data is present; getGroupListData is read here twice and
        // again below, each read taking whatever the interface holds at that moment.
        if (UIGroupListJniInterface.getGroupListData() != null){
            view.setTitleText(UIGroupListJniInterface.getGroupListData().getTitleName());
        }
        view.setSearchPanelVisibility(View.VISIBLE);
        view.setStatusBarColor(this.activity.getResources().getColor(R.color.datastream_status_bar_color));
        view.addSearchTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Null or cleared text returns to the full content list, and the search adapter is
                // still filtered with the cleared text.
                if (editable == null || "".equals(editable.toString())) {
                    view.setSearchListVisibility(View.GONE);
                    view.setContentListVisibility(View.VISIBLE);
                    if (titleAdapter != null) {
                        titleAdapter.filterItems(editable);
                    }
                    return;
                }
                String text = editable.toString();
                if (text.length() > 0) {
                    // Looks only at the last character. When it is a newline, that character is
                    // deleted and the edited text is written back without filtering; for example,
                    // Enter after "abc" leaves "abc" in the box. Any other last character shows
                    // the search list and filters it.
                    char[] heihei = text.substring(text.length() - 1,
                            text.length()).toCharArray();
                    if (heihei != null && heihei.length > 0 && heihei[0] == '\n') {
                        editable.delete(text.length() - 1, text.length());
                        view.setSearchText(editable);
                    } else {
                        view.setSearchListVisibility(View.VISIBLE);
                        view.setContentListVisibility(View.GONE);
                        if (titleAdapter != null) {
                            titleAdapter.filterItems(editable);
                        }
                    }
                }
            }
        });

        // Two adapters over one data set: the true-flagged one backs the search list and is the
        // only one filtered, while the false-flagged one backs the content list.
        titleAdapter = new GroupListAdapter(this.activity, true);
        dataAdapter = new GroupListAdapter(this.activity, false);

        groupListData = UIGroupListJniInterface.getGroupListData();
        if (groupListData != null){
            titleAdapter.setData(groupListData);
            dataAdapter.setData(groupListData);
            view.setContentAdapter(dataAdapter);
            view.setSearchAdapter(titleAdapter);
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

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onEscClick() {
        UIGroupListJniInterface.onEscClick();
    }

    /**
     * Back is handled exactly like Esc and always reports true, so the caller treats the press as
     * consumed.
     */
    @Override
    public boolean onBackPressed(){
        UIGroupListJniInterface.onEscClick();
        return true;
    }

    @Override
    public boolean handleMessage(Message message) {

        boolean isHandledMsg = false;
        switch (message.what) {
            // 256 is the id put under "MsgGroupListDataUpdate" by registerMessages.
            case 256: // group list data update
                Logger.log(TAG,"----handleMsgBusMessage----MSG_GROUP_LIST_DATA_UPDATE---");

                // An adapter with null or zero items first receives the new data; one that already
                // has items keeps what it holds and is only redrawn. The message counts as handled
                // when at least one adapter exists.
                groupListData = UIGroupListJniInterface.getGroupListData();
                view.setTitleText(groupListData.getTitleName());

                if (titleAdapter != null){
                    if (titleAdapter.getItems() == null || titleAdapter.getItems().size() <= 0){
                        titleAdapter.setData(groupListData);
                    }
                    titleAdapter.notifyDataSetChanged();
                    isHandledMsg = true;
                }

                if (dataAdapter != null){
                    if (dataAdapter.getItems() == null || dataAdapter.getItems().size() <= 0){
                        dataAdapter.setData(groupListData);
                    }
                    dataAdapter.notifyDataSetChanged();

                    isHandledMsg = true;
                }
                break;
            // Loads data late only when none is held yet or its group-name list is null or empty,
            // then binds both adapters as execute does. This case never sets isHandledMsg, so it
            // always returns false.
            case 2:
                if (groupListData == null || groupListData.getGroupName() == null || groupListData.getGroupName().size() <= 0){
                    groupListData = UIGroupListJniInterface.getGroupListData();
                    if (groupListData == null) {
                        break;
                    }
                    view.setTitleText(groupListData.getTitleName());

                    titleAdapter.setData(groupListData);
                    dataAdapter.setData(groupListData);
                    view.setContentAdapter(dataAdapter);
                    view.setSearchAdapter(titleAdapter);
                }
                break;
            default:
                break;
        }

        return isHandledMsg;
    }

    @Override
    public String getPresenterName() {
        return "com.ixteto.mobvdt.diagnose.presenter.GroupListPresenter";
    }
    @Override
    public void registerMessages(Map<String, Integer> maps) {
        // Only 256 is registered; message 2 has no entry in this map.
        maps.put("MsgGroupListDataUpdate", 256);
    }
}
