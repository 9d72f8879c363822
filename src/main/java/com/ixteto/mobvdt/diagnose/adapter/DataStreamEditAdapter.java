/*
 * Feeds a list view of data stream items in one of three shown modes: the selected items, the
 * supported items, or all items, with an optional name filter on top. setData splits the given
 * list into supported items and the checked subset of those. getCount, getItem and getItemId then
 * read from filteredItems when filtering is on and that list exists, and otherwise from the list
 * for the current mode. Tapping a row flips the item's checked flag, keeps selectedItems in step,
 * asks the hosting edit activity to update its select-all button, and redraws. filter rebuilds
 * filteredItems from the current mode's list, so its result reflects whatever mode and data were
 * set when it last ran.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.data.bean.DataStreamItem;
import com.ixteto.mobvdt.diagnose.DataStreamEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据流的可编辑的适配器
 */
public class DataStreamEditAdapter extends BaseListAdapter {
    /**
     * The mode values are compared with `mode` in getCount, getItem, getItemId and filter; a value
     * matched by none of those branches gives a count of 0 and a null item.
     */
    public static int MODE_SELECTED = 0;
    public static int MODE_ENABLED = 1;
    public static int MODE_RESERVED = 2;
    public static int MODE_ALL = 3;
    private LayoutInflater inflater;
    /**
     * Supported items taken from allItems, rebuilt on every setData call.
     */
    private List<DataStreamItem> enabledItems;
    private List<DataStreamItem> allItems;
    /**
     * Created in setData only when filtering was requested, or on demand by filter; while it is
     * non-null and filtering is true, it replaces the mode list as the data source.
     */
    private List<DataStreamItem> filteredItems;
    /**
     * The checked supported items; changed by setData, selectAll and row taps, and it is also the
     * list shown in MODE_SELECTED.
     */
    private List<DataStreamItem> selectedItems;
    private boolean filtering = false;

    private int mode = MODE_SELECTED;
    private  int normalTextColor = 0;
    private int disabledTextColor = 0;
    private Context context;

    /**
     * Both colours are resolved once here so getView does not read resources for each row: the
     * first for supported items, the second for unsupported ones.
     */
    public DataStreamEditAdapter(int mode, Context context, boolean filtering) {
        this.mode = mode;
        this.filtering = filtering;
        this.context=context;
        inflater = LayoutInflater.from(context);
        normalTextColor = context.getResources().getColor(R.color.text_black_color_explain1);
        disabledTextColor = context.getResources().getColor(R.color.text_black_color_explain2);
    }

    /**
     * Keeps a reference to the caller's list, not a copy, and null input leaves all state as it
     * was. Example: A (supported, checked), B (supported, unchecked) and C (unsupported, checked)
     * give enabledItems [A, B] and selectedItems [A]; C is left out of both even though it is
     * checked.
     */
    public void setData(List<DataStreamItem> items) {
        if (items != null) {
            this.allItems = items;

            // With filtering on, each setData replaces any earlier filter result with an empty
            // list, so getCount returns 0 until filter is called again.
            if (this.filtering) {
                filteredItems = new ArrayList<>();
            }

            if (enabledItems == null) {
                enabledItems = new ArrayList<>();
            }
            if (selectedItems == null){
                selectedItems=new ArrayList<>();
            }

            enabledItems.clear();
            selectedItems.clear();
            for (DataStreamItem di : allItems) {
                if (di.isSupported()) {
                    enabledItems.add(di);
                    if (di.isChecked()){
                        selectedItems.add(di);
                    }
                }
            }

        }
    }

    /**
     * Either selects every supported item in allItems or clears the selection. It only changes
     * selectedItems; it does not change the items' checked flags and does not notify the view.
     * Selecting all needs setData to have supplied allItems first.
     */
    public void selectAll(boolean isAll){
        if (selectedItems == null){
            selectedItems=new ArrayList<>();
        }
        if (isAll){
            selectedItems.clear();
            for (DataStreamItem di : allItems) {
                if (di.isSupported()){
                    selectedItems.add(di);
                }
            }
        }else{
            selectedItems.clear();
        }
    }

    /**
     * The view is invalidated, but a filter result built under the old mode stays in use until
     * filter runs again.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.notifyDataSetInvalidated();
    }


    @Override
    public int getCount() {
        int size = 0;
        // A filter result, when present, takes precedence over the mode.
        if (this.filtering && filteredItems != null) {
            size = filteredItems.size();
        } else {
            if (mode == MODE_SELECTED) {
                if (enabledItems != null) {
                    size = selectedItems.size();
                }
            } else if (mode == MODE_ENABLED) {
                if (allItems != null) {
                    size = enabledItems.size();
                }
            } else if (mode == MODE_ALL) {
                if (allItems != null) {
                    size = allItems.size();
                }
            }

            Logger.log("--getCount--","---------size="+size+"---type="+mode);

        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (this.filtering && filteredItems != null) {
            obj = filteredItems.get(position);
        } else {
            if (mode == MODE_SELECTED ) {
                if (enabledItems != null) {
                    obj = selectedItems.get(position);
                }
            } else if (mode == MODE_ENABLED) {
                if (allItems != null) {
                    obj = enabledItems.get(position);
                }
            } else if (mode == MODE_ALL) {
                if (selectedItems != null){
                    obj = allItems.get(position);
                }
            }
        }

        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position itself when no list applies.
        long id = position;
        if (this.filtering && filteredItems != null) {
            id = filteredItems.get(position).getItemId();
        } else {
            if (mode == MODE_SELECTED ) {
                if (enabledItems != null) {
                    id = selectedItems.get(position).getItemId();
                }
            } else if (mode == MODE_ENABLED) {
                if (allItems != null) {
                    id = enabledItems.get(position).getItemId();
                }
            } else if (mode == MODE_ALL) {
                if (selectedItems != null){
                    id = allItems.get((position)).getItemId();
                }
            }
        }

        return id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Logger.log("--getView--","--------type="+mode);

        DataStreamEditHolder holder;
        // Click listeners are attached only when a row is first inflated. They find their item
        // through the check icon's tag, which every bind resets, so a recycled row always acts on
        // the item it currently shows.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_datastream_edit_item, null);
            holder = new DataStreamEditHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.add_data);
            holder.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.pidText = (TextView) view.findViewById(R.id.tv_pid);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container handler looks up the icon inside the clicked row to reach the
                    // tagged item.
                    ImageView img = (ImageView) v.findViewById(R.id.iv_check);
                    DataStreamItem tip = (DataStreamItem) img.getTag();

                    if (tip != null && tip.isSupported()) {
                        // The icon is chosen from the state before the flip: a checked item gets
                        // not_selected and then becomes unchecked.
                        img.setBackgroundResource(tip.isChecked() ? R.mipmap.not_selected : R.mipmap.selected);
                        tip.setChecked(!tip.isChecked());
                        if (tip.isChecked()){
                            // The contains check keeps selectedItems free of duplicates when the
                            // same item is toggled several times.
                            if (!selectedItems.contains(tip)){
                                selectedItems.add(tip);
                            }
                        }else{
                            if (selectedItems.contains(tip)){
                                selectedItems.remove(tip);
                            }
                        }
                    }
                    // Runs even when the tapped item is null or unsupported, so the activity's
                    // button and the list are refreshed on every tap.
                    refreshActivitySummary();
                    notifyDataSetChanged();
                }
            });

            // Same toggle for a tap directly on the icon; getView disables the icon for
            // unsupported items.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataStreamItem tip = (DataStreamItem) v.getTag();

                    if (tip != null && tip.isSupported()) {
                        v.setBackgroundResource(tip.isChecked() ? R.mipmap.not_selected : R.mipmap.selected);
                        tip.setChecked(!tip.isChecked());
                        if (tip.isChecked()){
                            if (!selectedItems.contains(tip)){
                                selectedItems.add(tip);
                            }
                        }else{
                            if (selectedItems.contains(tip)){
                                selectedItems.remove(tip);
                            }
                        }
                    }
                    refreshActivitySummary();
                    notifyDataSetChanged();
                }
            });

            view.setTag(holder);
        } else {
            holder = (DataStreamEditHolder) view.getTag();
        }

        DataStreamItem tip = (DataStreamItem)getItem(position);

        // Unsupported items get the disabled colour and icon, and the icon itself is disabled.
        if (tip.isSupported()) {
            holder.nameText.setTextColor(normalTextColor);
            if (tip.isChecked()){
                holder.checkIcon.setBackgroundResource(R.mipmap.selected);
            }else{
                holder.checkIcon.setBackgroundResource(R.mipmap.not_selected);
            }
            holder.checkIcon.setEnabled(true);
        } else {
            holder.nameText.setTextColor(disabledTextColor);
            holder.checkIcon.setBackgroundResource(R.mipmap.disable_selected);
            holder.checkIcon.setEnabled(false);
        }
        // The tag is set on every bind, so the click handlers read this row's current item.
        holder.checkIcon.setTag(tip);
        holder.nameText.setText(tip.getName());
        holder.pidText.setText(tip.getPid());

        // Visibility is reset on each bind because recycled rows keep whatever an earlier item
        // left.
        holder.nameText.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(tip.getName())) {
            holder.nameText.setVisibility(View.GONE);
        }

        holder.pidText.setVisibility(View.GONE);
        if (StringUtils.isEmpty(tip.getPid())) {
            holder.pidText.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Only a DataStreamEditActivity host is told to update its select-all button; any other
     * context gets no callback.
     */
    private void refreshActivitySummary(){
        if ( context != null ){
            if (context instanceof DataStreamEditActivity){
                DataStreamEditActivity activity = (DataStreamEditActivity) context;
                activity.updateSelectAllButton();
            }
        }
    }

    /**
     * Matches names by a case-insensitive substring test, e.g. "RPM" keeps an item named "Engine
     * rpm"; an empty string keeps every item. When the current mode has no list, the earlier
     * result is kept and nothing is redrawn.
     */
    public void filter(CharSequence str) {
        if (filteredItems == null) {
            filteredItems = new ArrayList<>();
        }

        List<DataStreamItem> targetItems = null;
        if (mode == MODE_SELECTED) {
            targetItems = selectedItems;
        } else if (mode == MODE_ENABLED) {
            targetItems = enabledItems;
        } else if (mode == MODE_ALL) {
            targetItems = allItems;
        }

        if (targetItems != null) {
            filteredItems.clear();
            for (DataStreamItem item : targetItems) {
                if (item.getName().toLowerCase()
                        .contains(str.toString().toLowerCase())) {
                    filteredItems.add(item);
                }
            }

            this.notifyDataSetInvalidated();
        }

    }

    /**
     * Caches the row's views so recycled rows skip the findViewById calls.
     */
    private static class DataStreamEditHolder {
        RelativeLayout container;
        ImageView checkIcon;
        TextView nameText;
        TextView pidText;
    }
}
