/*
 * Turns a map from group name to MIL status items into one flat list of ListView rows. Each group
 * gives a header row (type 0) if its name is non-empty, followed by one row (type 1) for each of
 * its status items. setData builds the rows in the order of the given key list. getView draws both
 * kinds of row from one layout by switching which parts are visible. setData does not call
 * notifyDataSetChanged, so the caller must do so for the list to redraw.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.MILStatusItem;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.data.bean.MilDisplayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>desc:故障灯信息适配器</p>
 */
public class MilStatusAdapter extends BaseAdapter {
    /**
     * Kept from the last setData call. Rows carry their own items, so getView never reads this
     * map.
     */
    private Map<String, List<MILStatusItem>> statusMap = null;
    /**
     * Flattened rows. Stays null until the first setData call where both arguments are non-null,
     * and getCount reports 0 until then.
     */
    private List<MilDisplayItem> items = null;
    private LayoutInflater inflater;

    public MilStatusAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(Map<String, List<MILStatusItem>> statusMap, List<String> items) {
        // The map is replaced even when either argument is null and the rows are not rebuilt. In
        // that case the previous rows stay as they were.
        this.statusMap = statusMap;
        if (statusMap != null && items != null) {
            if (this.items == null) {
                this.items = new ArrayList<MilDisplayItem>();
            }
            // The same list object is reused across calls, so any reference handed out earlier
            // through getItem sees its contents replaced.
            this.items.clear();
            for (String key : items) {
                MilDisplayItem milDisplayItem = new MilDisplayItem();
                milDisplayItem.setType(0);
                milDisplayItem.setGroupName(key);
                // A group with an empty name gets no header, but its items are still added.
                // Example: keys ["A", ""] with two items under "A" and one under "" give four
                // rows: the header A, then three item rows.
                if (!StringUtils.isEmpty(key)) {
                    this.items.add(milDisplayItem);
                }
                // Every key in the list is looked up in the map. Item rows follow the order of the
                // map's list for that key.
                for (MILStatusItem it : statusMap.get(key)) {
                    MilDisplayItem milDisplayItemPart = new MilDisplayItem();
                    milDisplayItemPart.setType(1);
                    milDisplayItemPart.setMilItem(it);
                    this.items.add(milDisplayItemPart);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MilStatusViewHolder viewHolder;
        // The layout is inflated once per recycled view, and its four child views are cached in
        // the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new MilStatusViewHolder();
            convertView = inflater.inflate(R.layout.adapter_mil_status_check, null);
            viewHolder.groupNameView = (TextView) convertView.findViewById(R.id.tv_group_name);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            viewHolder.describeView = (TextView) convertView.findViewById(R.id.tv_describe);
            viewHolder.emissionView  = (LinearLayout) convertView.findViewById(R.id.llyt_emission_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MilStatusViewHolder) convertView.getTag();
        }
        MilDisplayItem item = (MilDisplayItem) getItem(position);
        if(item == null){
            return convertView;
        }
        // Views are recycled, so each branch sets the visibility of every part it relies on. That
        // way a view that last showed a header can show an item, and the reverse.
        if(item.getType() == 0){
            viewHolder.groupNameView.setVisibility(View.VISIBLE);
            viewHolder.emissionView.setVisibility(View.GONE);
            viewHolder.groupNameView.setText(item.getGroupName());
        } else if (item.getType() == 1) {
            viewHolder.groupNameView.setVisibility(View.GONE);
            viewHolder.emissionView.setVisibility(View.VISIBLE);
            viewHolder.valueView.setText(item.getMilItem().getValueDescribe());
            // The colour is reset to blue on every bind before the statusId check, so a recycled
            // view does not keep the grey of an earlier status-0 row.
            viewHolder.valueView.setTextColor(viewHolder.valueView.getContext().getResources().getColor(R.color.text_blue_color));

            if (item.getMilItem().getStatusId() == 0) {
                viewHolder.valueView.setTextColor(viewHolder.valueView.getContext().getResources().getColor(R.color.text_black_color_explain1));
            }
            // An empty value description hides the value view, and a non-empty one must show it
            // again because the view may come hidden from a recycled row.
            if (StringUtils.isEmpty(item.getMilItem().getValueDescribe())) {
                viewHolder.valueView.setVisibility(View.GONE);
            } else {
                viewHolder.valueView.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(item.getMilItem().getDetailDescirbe())) {
                viewHolder.describeView.setText(item.getMilItem().getDetailDescirbe());
                viewHolder.describeView.setVisibility(View.VISIBLE);
                // For status 0, the plain detail text set just above is replaced by the
                // not_supported_by_this_vehicle string. That string has the detail formatted into
                // it and is parsed as HTML, so its markup styles the text.
                if (item.getMilItem().getStatusId() == 0) {
                    String source = String.format(viewHolder.valueView.getContext().getResources().getString(R.string.not_supported_by_this_vehicle), item.getMilItem().getDetailDescirbe());
                    Spanned styledText = Html.fromHtml(source);
                    viewHolder.describeView.setText(styledText);
                }
            } else {
                viewHolder.describeView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the views found at inflate time. It is stored as the row view's tag.
     */
    private static class MilStatusViewHolder {
        TextView groupNameView;
        TextView valueView;
        TextView describeView;
        LinearLayout emissionView;
    }
}
