/*
 * Lets the user choose which data stream items are checked. On start it copies each
 * DataStreamItemInfo from the DataStreamInfo singleton into a DataStreamItem list, and both
 * adapters are given that same list: one for the main list and one for the search results. A tab
 * click sets the same filter mode on both adapters. The title bar's right button checks or
 * unchecks every item, and the search text decides which list is visible. Only the left button
 * writes the checks back to the infos, then posts a message to HomePageActivity and closes the
 * page.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.datastream.DataStreamInfo;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.widget.search.SearchBarView;
import com.ixteto.baselibrary.widget.search.base.SearchBar;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.data.bean.DataStreamItem;
import com.ixteto.mobvdt.diagnose.adapter.DataStreamEditAdapter;
import com.ixteto.mobvdt.view.TouchChangeTxtClrBtView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据流选择页面
 */
public class DataStreamEditActivity extends AbBaseActivity implements View.OnClickListener {

    private static final String TAG = DataStreamEditActivity.class.getSimpleName();
    private ListView contentList;
    private ListView searchList;
    private List<DataStreamItem> items;
    private DataStreamEditAdapter normalAdapter;
    private DataStreamEditAdapter searchAdapter;
    private TextView activeTab;
    private TextView supportTab;
    private TextView allTab;
    /**
     * Tracks whether every item is checked, and onRightClick uses it to choose between checking
     * and unchecking all; updateSelectAllButton recomputes it from the items.
     */
    private boolean allSelected = true;
    private TouchChangeTxtClrBtView selectAllButton;
    private List<DataStreamItemInfo> itemInfos;
    /**
     * Last non-empty search text, kept so a tab change can filter the search list again. Clearing
     * the field does not reset it.
     */
    private String searchText = "";
    /**
     * Records the mode most recently given to both adapters by a tab selection.
     */
    private int currentFilter = DataStreamEditAdapter.MODE_SELECTED;

    private SearchBar searchBar;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_datastream_edit;
    }

    @Override
    protected void initViews() {
        // Order matters: initData sets adapters on the lists that bindViews finds, and bindEvents
        // attaches its watcher to the searchBar that initData creates.
        bindViews();
        initData();
        bindEvents();
    }

    private void initData() {
        itemInfos = DataStreamInfo.getInstance().getUserItemsInfo();
        items = new ArrayList<>();
        // Set once any copied item is checked; if none is, allSelected is cleared below. For an
        // empty list this leaves allSelected false.
        boolean hasChecked = false;
        for (DataStreamItemInfo item : itemInfos) {
            DataStreamItem data = new DataStreamItem();
            data.setItemId(item.getItemId());
            data.setName(item.getName());
            data.setChecked(item.isChecked());
            data.setPid(item.getPid());
            data.setSupported(item.isSupported());
            items.add(data);
            if (data.isChecked()) {
                hasChecked = true;
            }
        }

        if (!hasChecked) {
            allSelected = false;
        }
        // Both adapters start in MODE_SELECTED and differ only in the third argument: false for
        // the main list, true for the search list.
        normalAdapter = new DataStreamEditAdapter(DataStreamEditAdapter.MODE_SELECTED, this, false);
        searchAdapter = new DataStreamEditAdapter(DataStreamEditAdapter.MODE_SELECTED, this, true);

        currentFilter = DataStreamEditAdapter.MODE_SELECTED;
        normalAdapter.setData(items);
        searchAdapter.setData(items);
        contentList.setAdapter(normalAdapter);
        searchList.setAdapter(searchAdapter);
        // The search bar is built on the page's root layout and the search result list.
        searchBar = new SearchBarView(rootLayout, searchList);
        updateSelectAllButton();
    }

    /**
     * Shows "select all" while any item is unchecked, otherwise "cancel all".
     */
    public void updateSelectAllButton() {
        // The check is on itemInfos, not items, and with no items the right button is hidden and
        // allSelected is left as it was.
        if (null == itemInfos || itemInfos.size() <= 0) {
            setRightContainerVisibility(View.INVISIBLE);
            return;
        }
        setRightContainerVisibility(View.VISIBLE);
        // Stops at the first unchecked item: with three items where only the second is unchecked,
        // the label becomes "select all" and allSelected becomes false.
        for (DataStreamItem item : items) {
            if (!item.isChecked()) {
                setRightText(R.string.select_all);
                allSelected = false;
                return;
            }
        }
        setRightText(R.string.cancel_all);
        allSelected = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_active:
                selectActiveTab();
                break;
            case R.id.tv_support:
                selectSupportTab();
                break;
            case R.id.tv_all:
                selectAllTab();
                break;
        }
    }

    @Override
    protected void onLeftClick() {
        // Writing back relies on each item's id being its index in itemInfos, since the id is used
        // as a list position.
        for (DataStreamItem item : items) {
            DataStreamItemInfo info = itemInfos.get(item.getItemId());
            info.setChecked(item.isChecked());
        }
        // The message is sent only after every info has been updated, so HomePageActivity receives
        // it once the new checks are in place.
        Message msg = Message.obtain();
        msg.what = 28;
        MsgBusManager.getInstance().dispatchToClient(msg, "MsgDataStreamDisItemNumsChange", HomePageActivity.class.getName());
        finish();
    }

    @Override
    protected void onRightClick() {
        // Flips allSelected and sets every shared item to match, and the main adapter is told to
        // do the same through selectAll.
        if (allSelected) {
            allSelected = false;
            for (DataStreamItem item : items) {
                item.setChecked(false);
            }
            normalAdapter.selectAll(false);
        } else {
            allSelected = true;
            for (DataStreamItem item : items) {
                item.setChecked(true);
            }
            normalAdapter.selectAll(true);
        }
        // The label is recomputed from the items rather than set directly, and both adapters are
        // refreshed because they show the same list.
        updateSelectAllButton();
        normalAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights the active tab with the status bar colour, dims the other two, and puts both
     * adapters in MODE_SELECTED.
     */
    private void selectActiveTab() {
        activeTab.setSelected(true);
        allTab.setSelected(false);
        supportTab.setSelected(false);
        activeTab.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));
        supportTab.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        allTab.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        normalAdapter.setMode(DataStreamEditAdapter.MODE_SELECTED);
        searchAdapter.setMode(DataStreamEditAdapter.MODE_SELECTED);
        currentFilter = DataStreamEditAdapter.MODE_SELECTED;
        refreshSearchResults();
    }

    /**
     * Re-applies the current search text when the search list is shown.
     */
    private void refreshSearchResults() {
        // Filters only while the search list is shown and searchText is non-empty; otherwise the
        // mode change on the adapters is all that happens.
        if (searchList.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isEmpty(searchText)) {
                searchAdapter.filter(searchText);
            }
        }
    }

    /**
     * Same steps as selectActiveTab, but highlights the support tab and uses MODE_ENABLED.
     */
    private void selectSupportTab() {
        activeTab.setSelected(false);
        supportTab.setSelected(true);
        allTab.setSelected(false);
        activeTab.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        supportTab.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));
        allTab.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));

        normalAdapter.setMode(DataStreamEditAdapter.MODE_ENABLED);
        searchAdapter.setMode(DataStreamEditAdapter.MODE_ENABLED);
        currentFilter = DataStreamEditAdapter.MODE_ENABLED;
        refreshSearchResults();
    }

    /**
     * Same steps as selectActiveTab, but highlights the all tab and uses MODE_ALL.
     */
    private void selectAllTab() {
        activeTab.setSelected(false);
        supportTab.setSelected(false);
        allTab.setSelected(true);
        activeTab.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        supportTab.setTextColor(getResources().getColor(R.color.baselibrary_dark_white_color));
        allTab.setTextColor(getResources().getColor(R.color.datastream_status_bar_color));

        normalAdapter.setMode(DataStreamEditAdapter.MODE_ALL);
        searchAdapter.setMode(DataStreamEditAdapter.MODE_ALL);
        currentFilter = DataStreamEditAdapter.MODE_ALL;
        refreshSearchResults();
    }

    private void bindEvents() {
        activeTab.setOnClickListener(this);
        supportTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit takes one of three paths: a trailing line break is removed, an empty
                // field shows the main list again, or any other text shows the search list
                // filtered by that text.
                String text = s.toString();
                // Only a non-empty field can end in a line break; an empty one shows the main list
                // again below.
                if (text.length() > 0) {
                    char[] inputChars = text.substring(text.length() - 1, text.length()).toCharArray();
                    if (inputChars != null && inputChars.length > 0) {
                        if (inputChars[0] == '\n') {
                            // strip a trailing line break and write the text back
                            s.delete(text.length() - 1, text.length());
                            searchBar.setSearchText(s);
                            return;
                        }
                    }
                }

                // Both adapters get the full item list back, and the main list is shown again in
                // place of the search list.
                if (s == null || "".equals(s.toString())) {
                    contentList.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                    searchAdapter.setData(items);
                    normalAdapter.setData(items);
                    searchAdapter.notifyDataSetChanged();
                    normalAdapter.notifyDataSetChanged();
                } else {
                    contentList.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                    searchAdapter.notifyDataSetChanged();
                    // searchText is saved before filtering so that refreshSearchResults can apply
                    // the same text after a tab change.
                    searchText = s.toString();
                    searchAdapter.filter(s);
                }
            }
        });
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> dataMap) {

    }

    private void bindViews() {
        activeTab = (TextView) findViewById(R.id.tv_active);
        supportTab = (TextView) findViewById(R.id.tv_support);
        allTab = (TextView) findViewById(R.id.tv_all);
        contentList = (ListView) findViewById(R.id.lv_content);
        searchList = (ListView) findViewById(R.id.lv_search_content);
        selectAllButton = (TouchChangeTxtClrBtView) findViewById(R.id.tv_select_all);
        // Styles the select all button with normal and pressed backgrounds and text colours, and
        // keeps its text in the case given.
        selectAllButton.setAllCaps(false);
        selectAllButton.setNormalDrawableResId(R.drawable.first_page_bt_normal);
        selectAllButton.setPressedDrawableResId(R.drawable.first_page_bt_pressed);
        selectAllButton.setNormalTextColor(R.color.text_blue_color);
        selectAllButton.setPressedTextColor(R.color.white_color);

        // The active tab starts selected, matching the MODE_SELECTED mode the adapters are created
        // with.
        activeTab.setSelected(true);
        supportTab.setSelected(false);
        allTab.setSelected(false);
        titleView.setText(R.string.add_datastream_item);
        setLeftIcon(R.mipmap.tool_return);
        setRightContainer2Visibility(View.GONE);

        // In any locale other than English, the title gets padding taken from a dimension resource
        // and 81 dp.
        if(!LocaleSettings.isEnglish()){
            setTitlePadding((int)getResources().getDimension(R.dimen.acti_datastream_setting_tv_name_height), DeviceUtils.dpToPx(this,81.0F));
        }
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        // Reports that no message is handled here.
        return false;
    }

    @Override
    protected String getPageTag() {
        // The page tag is the activity's fully qualified class name.
        return this.getClass().getName();
    }
}
