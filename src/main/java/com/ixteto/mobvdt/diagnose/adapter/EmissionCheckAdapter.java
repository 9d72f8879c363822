/*
 * Turns a map of check items keyed by group name into one flat row list for a ListView, with a
 * header row (type 0) before each group's item rows (type 1). setData builds that list in the
 * order of the given group names, and getCount, getItem and getView all read from it. getView
 * inflates one layout for both row kinds and switches between them by visibility, caching child
 * views in a holder stored as the view's tag. setStatusIcon picks an icon from each item's numeric
 * state, resetStatus sets all states back to 0 and redraws, and positionOfItemId finds the row of
 * an item id.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.EmissionCheckItem;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.model.listitem.EmissionCheckListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmissionCheckAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Last map given to setData; rows are built from it but read only through displayItems.
     */
    private Map<String, List<EmissionCheckItem>> itemsByGroup = null;
    /**
     * Flattened rows, null until setData receives a non-null map, so getCount returns 0 and
     * getItem returns null before then.
     */
    private List<EmissionCheckListItem> displayItems = null;

    public EmissionCheckAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rows follow the order of groups, not the map's key order, and every name in groups is looked
     * up in the map. A null map still replaces the stored map but leaves the old rows in place. No
     * change notification is sent here, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setData(Map<String, List<EmissionCheckItem>> itemsByGroup,List<String> groups)
    {
        this.itemsByGroup = itemsByGroup;
        if (null != itemsByGroup)
        {
            if (null == displayItems)
            {
                displayItems = new ArrayList<EmissionCheckListItem>();
            }
            else
            {
                // Clearing keeps the same list object across calls instead of allocating a new
                // one.
                displayItems.clear();
            }
            itemsByGroup.keySet().iterator();
            for (int i = 0;i<groups.size();i++)
            {
                String group = groups.get(i);
                EmissionCheckListItem item = new EmissionCheckListItem();
                // an empty group name gets no header row
                if(!"".equals(group)) {
                    item.setType(0);
                    item.setGroupName(group);
                    displayItems.add(item);
                }

                // Items are added even when their header was skipped, so the items of an
                // empty-named group follow straight after the previous group's items.
                List<EmissionCheckItem> groups3 = EmissionCheckAdapter.this.itemsByGroup.get(group);
                for (EmissionCheckItem checkItem:groups3)
                {
                    EmissionCheckListItem listItem = new EmissionCheckListItem();
                    listItem.setType(1);
                    listItem.setItem(checkItem);
                    displayItems.add(listItem);

                } }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (null != displayItems)
        {
            count = displayItems.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object item = null;
        if (null != displayItems)
        {
            // The position goes straight to the list, so an index outside 0 to getCount()-1 throws
            // IndexOutOfBoundsException.
            item =displayItems.get(i);
        }
        return item;
    }

    @Override
    public long getItemId(int i) {

        // Ids are just positions, so they change whenever setData rebuilds the rows.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EmissionCheckViewHolder holder = null;
        // A recycled view already holds its holder in its tag, so findViewById runs once per
        // inflated view. Because both row kinds share one layout, each branch below must set every
        // visibility and background it relies on.
        if (null == convertView)
        {
            holder = new EmissionCheckViewHolder();
            convertView = inflater.inflate(R.layout.adapter_emission_check,null);
            holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rlyt_content);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.describeText = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.repairButton = (Button) convertView.findViewById(R.id.brt_repair);
            convertView.setTag(holder);
        }
        else
        {
            holder = (EmissionCheckViewHolder) convertView.getTag();
        }

        EmissionCheckListItem item = (EmissionCheckListItem) getItem(position);
        if (null != item)
        {
            if (item.getType() == 0)
            {
                holder.groupNameText.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.groupNameText.setText(item.getGroupName());
                // The whole row is hidden for an empty name, and the else branch must make it
                // visible again since the view may be recycled from such a hidden row.
                if("".equals(item.getGroupName())){
                    convertView.setVisibility(View.GONE);
                }else{
                    convertView.setVisibility(View.VISIBLE);
                }

                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.emssion_bottom_back_groud));
            }
            else if (item.getType() == 1)
            {
                // Background and visibility are reset because the recycled view may last have
                // shown a header, possibly a hidden one.
                convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white_color));
                convertView.setVisibility(View.VISIBLE);
                holder.groupNameText.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.repairButton.setVisibility(View.GONE);
                setStatusIcon(position, holder.statusIcon, item);
                // Title and description are each hidden when null or empty so no blank line takes
                // space; their text is set in both cases just below.
                if (null == item.getItem().getCheckItemName() || "".equals(item.getItem().getCheckItemName()))
                {
                    holder.titleText.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                }
                if (null == item.getItem().getDescribe() || "".equals(item.getItem().getDescribe()))
                {
                    holder.describeText.setVisibility(View.GONE);
                } else {
                    holder.describeText.setVisibility(View.VISIBLE);
                }
                holder.titleText.setText(item.getItem().getCheckItemName());
                holder.describeText.setText(item.getItem().getDescribe());
            }

        }

        return convertView;
    }

    // maps the check item's state code to its status icon
    private void setStatusIcon(int postion,ImageView statusIcon,EmissionCheckListItem item)
    {
        // States 0 and 1 both show the undo icon, 2 passed, 3 failed, 4 problem, 5 not supported,
        // and 6 and 7 the light-on and light-off icons; any other value leaves the icon unchanged.
        if (item.getItem().getState() == 1)
        {
            statusIcon.setBackgroundResource(R.mipmap.scan_status_undo);
        }
        else if (item.getItem().getState() == 3)
        {
            Log.i("tag","setItemView:" +(item.getItem().getState() == 3));
            statusIcon.setBackgroundResource(R.mipmap.scan_status_failed);
        }
        else if (item.getItem().getState() == 5)
        {
            statusIcon.setBackgroundResource(R.mipmap.scan_status_not_supported);
        }
        else if (item.getItem().getState() == 2)
        {
            statusIcon.setBackgroundResource(R.mipmap.scan_status_passed);
        }
        else if (item.getItem().getState() == 4)
        {
            statusIcon.setBackgroundResource(R.mipmap.scan_status_problem);
        }
        else if (item.getItem().getState() == 0)
        {
            statusIcon.setBackgroundResource(R.mipmap.scan_status_undo);
        }else if ( item.getItem().getState() == 6){
            statusIcon.setBackgroundResource(R.mipmap.check_light_on);
        }else if ( item.getItem().getState() == 7){
            statusIcon.setBackgroundResource(R.mipmap.check_light_off);
        }
    }

    /**
     * Returns the index of the first item row whose item id equals item_id, counting header rows,
     * e.g. rows header, id 7, id 9 give 2 for id 9. Returns 0 when no row matches or no data is
     * set, which is also the first row's index.
     */
    public int positionOfItemId(int item_id)
    {
        int position = 0;
        if (null != displayItems)
        {
            for (int i = 0;i < displayItems.size(); i++)
            {
                EmissionCheckListItem listItem = displayItems.get(i);
                if (listItem.getType() != 0)
                {
                    if (null != listItem.getItem())
                    {
                        if (listItem.getItem().getItemId() == item_id)
                        {
                            position = i;
                            break;
                        }
                    }
                }
            }
        }

        return position;

    }
    /**
     * Sets the state of every item row's check item to 0, which setStatusIcon shows as the undo
     * icon, then asks the list to redraw; with no data it does nothing.
     */
    public void resetStatus(){
        if (null != displayItems)
        {
            for (int i = 0; i < displayItems.size(); i++)
            {
                EmissionCheckListItem listItem = displayItems.get(i);
                if (listItem.getType() == 1)
                {
                    if (null != listItem.getItem())
                    {
                        listItem.getItem().setState(0);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Child views of one inflated row, stored as that row's tag by getView.
     */
    private static class EmissionCheckViewHolder{
        TextView groupNameText;
        RelativeLayout contentLayout;
        ImageView statusIcon;
        TextView titleText;
        TextView describeText;
        Button repairButton;
    }


}
