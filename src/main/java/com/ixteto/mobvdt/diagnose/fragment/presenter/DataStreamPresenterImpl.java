/*
 * Keeps the data stream list in step with the diagnosis program. reloadItems builds a fresh row
 * list from DataStreamInfo's ticked, supported items, and the adapter binds rows from it;
 * refreshRows only rebinds the holders already on screen with new values. handleMessage takes the
 * home page's bus messages and either rebuilds the list, refreshes it, changes one row's kind, or
 * opens or closes the full-screen graph kept in fullscreenHolder. The row list and the visible
 * window are volatile because the program's thread reads them through the getters. Graph row
 * buttons do not act directly: they send codes through the home page's bus that handleMessage also
 * handles.
 */
package com.ixteto.mobvdt.diagnose.fragment.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.datastream.DataStreamInfo;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.diagnose.jniinterface.DataStreamJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.DataStreamEditActivity;
import com.ixteto.mobvdt.diagnose.HomePageActivity;
import com.ixteto.mobvdt.diagnose.fragment.datastream.BaseDataStreamHolder;
import com.ixteto.mobvdt.diagnose.fragment.datastream.DialDataStreamHolder;
import com.ixteto.mobvdt.diagnose.fragment.datastream.GraphDataStreamHolder;
import com.ixteto.mobvdt.diagnose.fragment.datastream.TextDataStreamHolder;
import com.ixteto.mobvdt.vcimanage.VciManagerActivityForHome;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data stream tab: shows the items the diagnosis program sends (DataStreamJniInterface into
 * DataStreamInfo) as rows of text, graph or dial, and refreshes them each time the program shows
 * its values (message 8). Only the ticked items the program supports are shown; the item choice
 * page (DataStreamEditActivity) changes the ticks, the item settings page (DataStreamSettingActivity)
 * an item's display.
 */
public class DataStreamPresenterImpl implements DataStreamContract.DataStreamPresenter {

    private static final String TAG = DataStreamPresenterImpl.class.getSimpleName();

    /** Row kinds: the display modes DataStreamSettingActivity stores with setListItemState. */
    private static final int ROW_TEXT = 0;
    /**
     * The row kinds double as the adapter's view types, so getItemViewType returns one of these
     * three values.
     */
    private static final int ROW_GRAPH = 1;
    private static final int ROW_DIAL = 2;

    /** Messages of the home page's code map (HomePageActivity.onDataUpdated). */
    private static final int MSG_SHOW = 8;
    private static final int MSG_REVIEW_CHANGED = 21;
    private static final int MSG_GRAPH_FULL_SCREEN = 23;
    private static final int MSG_ITEM_TO_TEXT = 24;
    private static final int MSG_REFRESH_LIST = 25;
    private static final int MSG_DISMISS_FULL_SCREEN = 26;
    private static final int MSG_SHOWN_ITEMS_CHANGED = 28;
    private static final int MSG_ADD_ITEM = 33;
    private static final int MSG_SET_ITEM_SUPPORT = 34;
    /**
     * Its obj is the row position as an Integer; positionOf turns anything else into -1.
     */
    private static final int MSG_UPDATE_ITEM = 256;

    /**
     * May be null, so every method that touches the view checks it first.
     */
    private DataStreamContract.DataStreamView view;
    private final Activity activity;
    /**
     * One adapter for the presenter's whole life; start hands it to each view it is given.
     */
    private final DataStreamAdapter adapter = new DataStreamAdapter();

    /**
     * The rows shown. Replaced as a whole, never changed in place: the program's thread reads it
     * (QueryItemVisible through HmPgActiMsgBusClient).
     */
    private volatile List<DataStreamItemInfo> itemList = Collections.emptyList();
    /** The window of rows on screen, kept for the program's thread. */
    private volatile int firstVisiblePosition = 0;
    /**
     * The raw count from the layout manager; getVisibleItemCount clamps it against the list as it
     * is when read.
     */
    private volatile int visibleItemCount = 0;

    /** The graph shown over the whole tab, or null. */
    private GraphDataStreamHolder fullscreenHolder;

    /**
     * Keeps the visible window current while the user scrolls, so the program's thread sees the
     * rows actually on screen.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibleWindow();
        }
    };

    public DataStreamPresenterImpl(DataStreamContract.DataStreamView view, Activity activity) {
        this.activity = activity;
        setView(view);
    }

    @Override
    public void setView(DataStreamContract.DataStreamView view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void start() {
        if (view == null) {
            return;
        }
        view.setDatastreamAdapter(adapter);
        // Removed before it is added, so calling start again leaves a single registration of the
        // listener.
        view.removeOnScrollListener(scrollListener);
        view.addOnScrollListener(scrollListener);
        updateVciTip();
        reloadItems();
    }

    /**
     * Executed as a task, the presenter shows the program's items again.
     */
    @Override
    public void execute() {
        // execute may be called from another thread, and reloadItems notifies the adapter, which
        // has to happen on the UI thread; runOnUiThread posts it there, or runs it at once when
        // already on it.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadItems();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Only rebinds the holders on screen; the row list itself is rebuilt by reloadItems or a
        // show message.
        updateVciTip();
        refreshRows();
    }

    @Override
    public void onPause() {
        // Records the window at the moment of pausing, so the program's thread keeps reading the
        // last position the user saw.
        updateVisibleWindow();
    }

    @Override
    public void onDestroy() {
        // The list is emptied and the window zeroed so the program's thread finds no visible rows
        // after destruction; the adapter is not notified here.
        dismissFullscreen();
        if (view != null) {
            view.removeOnScrollListener(scrollListener);
        }
        itemList = Collections.emptyList();
        firstVisiblePosition = 0;
        visibleItemCount = 0;
    }

    @Override
    public void onVciManagerClick() {
        if (activity != null) {
            Intent intent = new Intent(activity, VciManagerActivityForHome.class);
            intent.putExtra("enter_from_key", 1);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message == null) {
            return false;
        }
        switch (message.what) {
            case MSG_SHOW:
                onShow();
                return true;
            case MSG_REVIEW_CHANGED:
            case MSG_REFRESH_LIST:
            case MSG_SHOWN_ITEMS_CHANGED:
            case MSG_ADD_ITEM:
                // The program made the item already (DataStreamJniInterface.AddItem); the list
                // only needs showing again.
                reloadItems();
                return true;
            case MSG_SET_ITEM_SUPPORT:
                onItemSupport(message.obj);
                return true;
            case MSG_GRAPH_FULL_SCREEN:
                // positionOf yields -1 for a missing or non-Integer obj, which showFullscreenGraph
                // rejects by its range check.
                showFullscreenGraph(positionOf(message.obj));
                return true;
            case MSG_DISMISS_FULL_SCREEN:
                dismissFullscreen();
                return true;
            case MSG_ITEM_TO_TEXT:
                showAsText(positionOf(message.obj));
                return true;
            case MSG_UPDATE_ITEM:
                // A position outside the current list, such as the -1 from a bad obj, falls back
                // to rebuilding the whole list.
                onItemChanged(positionOf(message.obj));
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean consumeBackPress() {
        // Back closes the full-screen graph first; false leaves the back press to the caller.
        if (fullscreenHolder != null) {
            dismissFullscreen();
            return true;
        }
        return false;
    }

    /** The item choice page. */
    @Override
    public void onEditClick() {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DataStreamEditActivity.class));
        }
    }

    /** Shares the shown items and their values as text. */
    @Override
    public void onShareClick() {
        // Nothing is shared while there are no rows.
        if (activity == null || itemList.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (DataStreamItemInfo item : itemList) {
            // An empty value becomes "--", and that placeholder is left as it is rather than being
            // formatted as a number.
            String value = StringUtils.isEmpty(item.getValue()) ? "--" : item.getValue();
            if (item.isDigit() && !"--".equals(value)) {
                value = Util.getDigitFormat(item.getPrecision(), value);
            }
            // Each line is name, colon, space and value, then the unit as Util.newString returns
            // it, with no extra space added here.
            text.append(item.getName()).append(": ").append(value).append(Util.newString(item.getUnit())).append('\n');
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.home_share_title));
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.home_share_title)));
    }

    @Override
    public void onVciConnectChanged(boolean connected) {
        updateVciTip();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    @Override
    public int getVisibleItemCount() {
        // Never past the end of the list as it is now.
        return Math.max(0, Math.min(visibleItemCount, itemList.size() - firstVisiblePosition));
    }

    @Override
    public List getItemList() {
        // Returns the current list object; because the list is replaced rather than changed, a
        // caller holding it keeps a stable snapshot.
        return itemList;
    }

    /**
     * The program showed its values. The first show of a session, or a change of the ticks,
     * builds the rows; later shows refresh the rows on screen. The item settings page hears of
     * changed values ("MsgDataChanged").
     */
    private void onShow() {
        // Only one branch runs per show. With both flags set, only the new-data flag is cleared,
        // so the next show reloads again for the checked change.
        if (DataStreamJniInterface.isNewData()) {
            DataStreamJniInterface.setNewDataFalse();
            reloadItems();
        } else if (DataStreamJniInterface.isCheckedChange()) {
            DataStreamJniInterface.setCheckedChange(false);
            reloadItems();
        } else {
            refreshRows();
        }
        // Checked after whichever branch ran, so the settings page hears of changed values on a
        // reload as well as on a refresh.
        if (DataStreamJniInterface.isDataValueChange()) {
            DataStreamJniInterface.setDataValueChanged(false);
            // The message carries no what or obj; the code string "MsgDataChanged" is what names
            // it to the filters.
            Message changed = Message.obtain();
            MsgBusManager.getInstance().dispatchToFilters(changed, "MsgDataChanged");
        }
    }

    /**
     * The program's SetItemSupport: {"nItem":n, "isSupport":bool}. A supported item is ticked and
     * shown.
     */
    private void onItemSupport(Object json) {
        // Anything but a JSON string is ignored without a reload.
        if (!(json instanceof String)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject((String) json);
            int nItem = jsonObj.getInt("nItem");
            // A missing isSupport counts as supported; a missing or non-integer nItem throws,
            // which logs and returns without a reload.
            boolean support = jsonObj.optBoolean("isSupport", true);
            DataStreamJniInterface.setItemSupport(nItem, support);
        } catch (JSONException e) {
            Logger.debug(TAG, "SetItemSupport json=" + json);
            return;
        }
        reloadItems();
    }

    /** A row the settings page changed: its display mode may be another kind of row now. */
    private void onItemChanged(int position) {
        if (position >= 0 && position < itemList.size()) {
            // notifyItemChanged makes the adapter ask getItemViewType again, so a row whose
            // display mode changed gets a holder of the new kind.
            adapter.notifyItemChanged(position);
        } else {
            reloadItems();
        }
    }

    private void showAsText(int position) {
        if (position >= 0 && position < itemList.size()) {
            // rowType then returns ROW_TEXT for this item whatever kind of number it is.
            itemList.get(position).setListItemState(ROW_TEXT);
            adapter.notifyItemChanged(position);
        }
    }

    /** The row's graph over the whole tab, until back or its full-screen button. */
    private void showFullscreenGraph(int position) {
        if (view == null || activity == null || position < 0 || position >= itemList.size()) {
            return;
        }
        // Any earlier full-screen graph is closed first, so at most one is shown.
        dismissFullscreen();
        // Inflated without a parent, because the row is not part of the list but goes to the
        // view's full-screen area.
        View row = LayoutInflater.from(activity).inflate(R.layout.datastream_graph_item, null);
        GraphDataStreamHolder holder = new GraphDataStreamHolder(row);
        holder.bind(itemList.get(position), position);
        holder.fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close goes out on the home page's bus with MSG_DISMISS_FULL_SCREEN, the same
                // code handleMessage handles with dismissFullscreen.
                sendToHomePage(MSG_DISMISS_FULL_SCREEN, "MsgDataStreamDismissFullScreen", null);
            }
        });
        // The full-screen graph offers no switch to a text row.
        holder.textButton.setVisibility(View.GONE);
        // The holder is kept only when the view accepted the row; otherwise fullscreenHolder stays
        // null and back is not consumed.
        if (view.addFullscreenView(row)) {
            fullscreenHolder = holder;
        }
    }

    private void dismissFullscreen() {
        if (fullscreenHolder != null) {
            // Cleared before the view is told, so the view never holds a full-screen row this
            // presenter still refreshes.
            fullscreenHolder = null;
            if (view != null) {
                view.clearFullscreen();
            }
        }
    }

    /** The rows: the program's items that are ticked and supported, in the program's order. */
    private void reloadItems() {
        List<DataStreamItemInfo> rows = new ArrayList<DataStreamItemInfo>();
        List<DataStreamItemInfo> items = DataStreamInfo.getInstance().getUserItemsInfo();
        if (items != null) {
            // A copy: the program's thread may be adding items.
            for (DataStreamItemInfo item : new ArrayList<DataStreamItemInfo>(items)) {
                // Null items, unticked items and items the program marked unsupported are all left
                // out.
                if (item != null && item.isChecked() && item.isSupported()) {
                    rows.add(item);
                }
            }
        }
        // The new list is assigned whole before the adapter is notified, so the adapter and the
        // program's thread never see a half-built list.
        itemList = rows;
        adapter.notifyDataSetChanged();
        // The full-screen graph is bound to an item rather than a list position, so it is
        // refreshed in place rather than rebound.
        if (fullscreenHolder != null) {
            fullscreenHolder.refresh();
        }
        updateWaitingTip();
        // Posted so the window is read after the RecyclerView has laid out the new rows; read at
        // once, it would still describe the old list.
        postVisibleWindowUpdate();
    }

    /** New values into the rows on screen (and the full-screen graph). */
    private void refreshRows() {
        RecyclerView recyclerView = view == null ? null : view.getRecyclerView();
        if (recyclerView != null) {
            // Only the attached child views are touched; rows off screen take the new values when
            // they are next bound.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof BaseDataStreamHolder) {
                    ((BaseDataStreamHolder) holder).refresh();
                }
            }
        }
        if (fullscreenHolder != null) {
            fullscreenHolder.refresh();
        }
        updateWaitingTip();
    }

    /** Without a VCI the tab says so and offers the VCI manager. */
    private void updateVciTip() {
        if (view == null) {
            return;
        }
        // The general tip and the VCI manager tip always share one visibility.
        int visibility = HmPgMenuJniInterface.isVCIConnected() ? View.GONE : View.VISIBLE;
        view.setTipVisibility(visibility);
        view.setVciManagerTipVisibility(visibility);
    }

    /** "Waiting for data" until the program's items are there. */
    private void updateWaitingTip() {
        if (view == null || activity == null) {
            return;
        }
        if (itemList.isEmpty()) {
            view.setProbTipText(activity.getString(R.string.home_datastream_waiting));
            view.setProbTipVisibility(View.VISIBLE);
        } else {
            view.setProbTipVisibility(View.GONE);
        }
    }

    private void postVisibleWindowUpdate() {
        RecyclerView recyclerView = view == null ? null : view.getRecyclerView();
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    updateVisibleWindow();
                }
            });
        }
    }

    private void updateVisibleWindow() {
        LinearLayoutManager layoutManager = view == null ? null : view.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Example: rows 3 to 7 visible gives first 3 and count 7 - 3 + 1 = 5; an empty list gives
        // NO_POSITION and a window of 0, 0.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last < first) {
            firstVisiblePosition = 0;
            visibleItemCount = 0;
        } else {
            firstVisiblePosition = first;
            visibleItemCount = last - first + 1;
        }
    }

    /**
     * Sent to the client registered under HomePageActivity's class name; the code string names the
     * message and what carries its number.
     */
    private void sendToHomePage(int what, String code, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        MsgBusManager.getInstance().dispatchToClient(message, code, HomePageActivity.class.getName());
    }

    private static int positionOf(Object obj) {
        // A holder's getAdapterPosition can be NO_POSITION (-1); passed on as an Integer, it is
        // still rejected by the range checks.
        return obj instanceof Integer ? (Integer) obj : -1;
    }

    /** Text rows for text items; numbers as their display mode says. */
    private static int rowType(DataStreamItemInfo item) {
        // Example: a text item whose state is 1 gives ROW_TEXT; a number with state 2 gives
        // ROW_DIAL; a number with any state but 1 or 2 gives ROW_TEXT.
        int state = item.getListItemState();
        if (item.isDigit() && (state == ROW_GRAPH || state == ROW_DIAL)) {
            return state;
        }
        return ROW_TEXT;
    }

    /**
     * Each callback reads itemList as it is at the call, which is why every replacement of the
     * list is followed by notifyDataSetChanged.
     */
    private class DataStreamAdapter extends RecyclerView.Adapter<BaseDataStreamHolder> {

        @Override
        public int getItemViewType(int position) {
            return rowType(itemList.get(position));
        }

        @Override
        public BaseDataStreamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == ROW_GRAPH) {
                final GraphDataStreamHolder holder = new GraphDataStreamHolder(
                        inflater.inflate(R.layout.datastream_graph_item, parent, false));
                // Listeners are set once, when the holder is created, and read getAdapterPosition
                // at click time, so they report the row's current position after rebinding or list
                // changes.
                holder.textButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendToHomePage(MSG_ITEM_TO_TEXT, "MsgDataStreamItemToTextType", holder.getAdapterPosition());
                    }
                });
                holder.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendToHomePage(MSG_GRAPH_FULL_SCREEN, "MsgDataStreamGraphFullScreen", holder.getAdapterPosition());
                    }
                });
                return holder;
            } else if (viewType == ROW_DIAL) {
                // Dial rows get no button listeners here.
                return new DialDataStreamHolder(inflater.inflate(R.layout.datastream_dial_item, parent, false));
            }
            return new TextDataStreamHolder(inflater.inflate(R.layout.datastream_text_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseDataStreamHolder holder, int position) {
            holder.bind(itemList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }
    }
}
