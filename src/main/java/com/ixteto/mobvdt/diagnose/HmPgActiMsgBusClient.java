/*
 * Acts as the message-box client for a data-stream page. It hands a MessageCodeMap to the base
 * class and answers which data-stream items are on screen by reading the visible window of a
 * DataStreamPresenter. Both the code map and the presenter can be swapped after construction. Each
 * query falls back to a not-visible, zero or empty answer when no presenter is set.
 */
package com.ixteto.mobvdt.diagnose;

import android.support.annotation.NonNull;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MessageCodeMap;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.diagnose.fragment.presenter.DataStreamContract;

import java.util.ArrayList;
import java.util.List;

public class HmPgActiMsgBusClient extends MessageBoxPresenter {
    /**
     * Returned by createCodeMap; replaced through setView.
     */
    private MessageCodeMap codeMap;

    private DataStreamContract.DataStreamPresenter presenter;

    /**
     * Despite its name, view is the code map; both arguments can be replaced later through setView
     * and setPresenter.
     */
    public HmPgActiMsgBusClient(MessageCodeMap view, DataStreamContract.DataStreamPresenter dataStreamPresenter) {
        this.codeMap = view;
        presenter = dataStreamPresenter;
    }

    public void setView(MessageCodeMap view) {
        codeMap = view;
    }

    public void setPresenter(DataStreamContract.DataStreamPresenter dataStreamPresenter) {
        presenter = dataStreamPresenter;
    }

    @NonNull
    @Override
    public MessageCodeMap createCodeMap() {
        return codeMap;
    }

    /**
     * 判断给定id的itemInfo对应的View是否处于有效的可视范围内
     *
     * @return true 可视， false不可视
     */
    public boolean isDataStreamItemVisible(int itemid) {
        if (presenter != null) {
            // The window starts at the first visible position and spans visibleItemCount items,
            // clipped to the list size: with first 5, count 10 and 12 items, indices 5 to 11 are
            // checked. The presenter is queried again on every pass, and each item in range is
            // cast to DataStreamItemInfo.
            for (int i = presenter.getFirstVisiblePosition(); i < Math.min(presenter.getFirstVisiblePosition() + presenter.getVisibleItemCount(), presenter.getItemList().size()); i++) {
                DataStreamItemInfo info = (DataStreamItemInfo) presenter.getItemList().get(i);
                if (itemid == info.getItemId()) {
                    return true;
                }
            }
            return false;
        } else {
            Logger.debug("HmPgActiMsgBusClient","--------presenter ==null");
            return false;
        }
    }

    public int getVisibleItemCount() {
        return presenter == null ? 0 : presenter.getVisibleItemCount();
    }

    /**
     * The ids of the items in the presenter's visible window, in screen order (asked for by the
     * diagnosis program through DataStreamJniInterface.QueryAllVisibleItems). Empty when no
     * presenter is set.
     */
    public Integer[] getAllVisibeItemIndex() {
        if (presenter == null) {
            return new Integer[0];
        }
        List items = presenter.getItemList();
        int first = presenter.getFirstVisiblePosition();
        // Same clipping as isDataStreamItemVisible: first 5, count 10 and 12 items give the ids at
        // indices 5 to 11, seven in all.
        int end = Math.min(first + presenter.getVisibleItemCount(), items.size());
        List<Integer> ids = new ArrayList<>();
        for (int i = first; i < end; i++) {
            ids.add(((DataStreamItemInfo) items.get(i)).getItemId());
        }
        return ids.toArray(new Integer[ids.size()]);
    }

}
