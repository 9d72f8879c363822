/*
 * Flattens groups of exhaust-gas check items into header rows (type 0) and item rows (type 1), and
 * in filter mode shows only rows that match a search text. setData builds displayItems from the
 * group list and the map, skipping groups without items, and empties the filtered list. When
 * filterMode is true, getCount, getItem and getView read filteredItems, which only filterItems
 * fills, so after setData the list is empty until the next filterItems call. Item rows label each
 * value with the matching field of selectedItem, so setSelectedItem must run before any item row
 * is drawn.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.ExhaustGasCheckItem;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.model.listitem.ExhaustGasListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExhaustGasCheckAdapter extends BaseListAdapter {

    private LayoutInflater inflater = null;
    private Map<ExhaustGasCheckItem, List<ExhaustGasCheckItem>> itemsByGroup = null;
    private List<ExhaustGasListItem> displayItems = null;
    private List<ExhaustGasCheckItem> groups = null;
    /**
     * Supplies the label text placed before each value in item rows; getView reads it for every
     * item row.
     */
    private ExhaustGasCheckItem selectedItem;

    /**
     * Rows matching the last filter text; created lazily and used only when filterMode is true.
     */
    private List<ExhaustGasListItem> filteredItems = null;
    /**
     * Fixed at construction; decides whether the adapter is backed by filteredItems or by
     * displayItems.
     */
    private boolean filterMode = false;

    private Context context;

    public ExhaustGasCheckAdapter(Context context, boolean filterMode) {
        inflater = LayoutInflater.from(context);
        this.filterMode = filterMode;
        this.context = context;
    }

    public void setSelectedItem(ExhaustGasCheckItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Nothing is rebuilt unless both arguments are non-null, though both fields are replaced
     * either way. groups sets the order, and each group object is looked up in the map by its
     * equals and hashCode. No change notification is sent here.
     */
    public void setData(Map<ExhaustGasCheckItem, List<ExhaustGasCheckItem>> itemsByGroup, List<ExhaustGasCheckItem> groups) {
        this.itemsByGroup = itemsByGroup;
        this.groups = groups;
        if (null != itemsByGroup && null != groups) {
            if (null == displayItems) {
                displayItems = new ArrayList<ExhaustGasListItem>();
            } else {
                displayItems.clear();
            }

            for (ExhaustGasCheckItem group : groups) {
                List<ExhaustGasCheckItem> groups3 = itemsByGroup.get(group);
                // Groups missing from the map or with an empty list get no header row either.
                if (null == groups3 || groups3.size() <= 0) {
                    continue;
                }
                ExhaustGasListItem item = new ExhaustGasListItem();
                item.setType(0);
                item.setGroupName(group.getCheckGroupName());
                displayItems.add(item);

                for (ExhaustGasCheckItem checkItem : groups3) {
                    ExhaustGasListItem listItem = new ExhaustGasListItem();
                    listItem.setType(1);
                    listItem.setItem(checkItem);
                    // Item rows carry their group's name too, which filterItems uses to tie items
                    // to their header.
                    listItem.setGroupName(group.getCheckGroupName());
                    displayItems.add(listItem);

                }
            }
            // The filtered list is emptied on every rebuild, so old matches never point at rows
            // that are no longer in displayItems.
            if (null == filteredItems && filterMode) {
                filteredItems = new ArrayList<ExhaustGasListItem>();
            }

            if (null != filteredItems) {
                filteredItems.clear();
            }

        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (filterMode) {
            if (null != filteredItems) {
                count = filteredItems.size();
            }
        } else {
            if (null != displayItems) {
                count = displayItems.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object item = null;
        if (filterMode) {
            if (null != filteredItems) {
                // In filter mode positions index filteredItems, so position 0 is the first match,
                // not the first row of the full data.
                item = filteredItems.get(i);
            }
        } else {
            if (null != displayItems) {
                item = displayItems.get(i);
            }
        }

        return item;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExhaustGasCheckViewHolder holder = null;
        if (null == convertView) {
            holder = new ExhaustGasCheckViewHolder();
            convertView = inflater.inflate(R.layout.adapter_exhaust_check, null);
            holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rlyt_content);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.itemNameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.midText = (TextView) convertView.findViewById(R.id.tv_mid);
            holder.moduleText = (TextView) convertView.findViewById(R.id.tv_module);
            holder.tidText = (TextView) convertView.findViewById(R.id.tv_tid);
            holder.minText = (TextView) convertView.findViewById(R.id.tv_min);
            holder.maxText = (TextView) convertView.findViewById(R.id.tv_max);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ExhaustGasCheckViewHolder) convertView.getTag();
        }

        ExhaustGasListItem item = (ExhaustGasListItem) getItem(position);
        if (null != item) {
            if (item.getType() == 0) {
                holder.groupNameText.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.groupNameText.setText(item.getGroupName());
                convertView.setBackgroundColor(context.getResources().getColor(R.color.emssion_bottom_back_groud));
            } else if (item.getType() == 1) {
                holder.groupNameText.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                // Each text is "label:value" with the label taken from selectedItem's field of the
                // same name, e.g. label T and tid 3 give "T:3".
                holder.tidText.setText(selectedItem.getTid() + ":" + item.getItem().getTid());
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
                // Status codes map to icons as in the emission check list: 0 and 1 undo, 2 passed,
                // 3 failed, 4 problem, 5 not supported; other codes leave the icon unchanged.
                if (item.getItem().getStatus() == 1) {
                    holder.statusIcon.setBackgroundResource(R.mipmap.scan_status_undo);
                } else if (item.getItem().getStatus() == 3) {
                    holder.statusIcon.setBackgroundResource(R.mipmap.scan_status_failed);
                } else if (item.getItem().getStatus() == 5) {
                    holder.statusIcon.setBackgroundResource(R.mipmap.scan_status_not_supported);
                } else if (item.getItem().getStatus() == 2) {
                    holder.statusIcon.setBackgroundResource(R.mipmap.scan_status_passed);
                } else if (item.getItem().getStatus() == 4) {
                    holder.statusIcon.setBackgroundResource(R.mipmap.scan_status_problem);
                } else if (item.getItem().getStatus() == 0) {
                    holder.statusIcon.setBackgroundResource(R.mipmap.scan_status_undo);
                }
                holder.itemNameText.setText(item.getItem().getCheckItemName());
                holder.midText.setVisibility(View.VISIBLE);
                holder.midText.setText(selectedItem.getMid() + ":" + item.getItem().getMid());
                item.getItem().getUnit();
                // Min, max and current value add the item's unit after a space, e.g. label Min,
                // value 2 and unit V give "Min:2 V".
                holder.minText.setText(selectedItem.getMinValue() + ":" + item.getItem().getMinValue() + " " + item.getItem().getUnit());
                holder.maxText.setText(selectedItem.getMaxValue() + ":" + item.getItem().getMaxValue() + " " + item.getItem().getUnit());
                holder.valueText.setText(selectedItem.getCurValue() + ":" + item.getItem().getCurValue() + " " + item.getItem().getUnit());
                String module = item.getItem().getModule();
                // The module line is hidden when StringUtils.isEmpty reports the module empty, and
                // shown with its label otherwise.
                if (StringUtils.isEmpty(module)) {
                    holder.moduleText.setVisibility(View.GONE);
                } else {
                    holder.moduleText.setVisibility(View.VISIBLE);
                    holder.moduleText.setText(selectedItem.getModule() + ":" + module);
                }
            }

        }

        return convertView;
    }

    /**
     * Does nothing unless filterMode is true; cs must be non-null and setData must have built
     * displayItems first. Matching is a case-insensitive substring test on the row's group name
     * and, for item rows, the item name. A matching header brings in all item rows with the same
     * group name; a matching item brings in its header and then itself. Example: text "co" with
     * group Fuel holding items CO and HC adds the Fuel header and CO, but not HC.
     */
    public void filterItems(CharSequence cs) {
        if (filterMode) {
            if (null == filteredItems) {
                filteredItems = new ArrayList<ExhaustGasListItem>();
            }
            filteredItems.clear();
            for (ExhaustGasListItem item : displayItems) {
                // Because item rows carry their group name, an item row also matches when only its
                // group name contains the text.
                boolean containsGroupName = (item.getGroupName() == null) ? false : item.getGroupName().toLowerCase().contains(cs.toString().toLowerCase());
                boolean containsItemName = (item.getItem() == null) ? false : item.getItem().getCheckItemName().toLowerCase().contains(cs.toString().toLowerCase());

                // Rows already added, such as items pulled in by their matching header, are
                // skipped here so no row appears twice.
                if (!filteredItems.contains(item) && (containsGroupName || containsItemName)) {
                    if (item.getType() == 0) { // group row matches, add items by group
                        filteredItems.add(item);
                        for (ExhaustGasListItem it : displayItems) {
                            if (it.getType() == 0) {
                                continue;
                            }
                            // Membership is by equal group name, so groups that share a name are
                            // all gathered under the first header that matches.
                            if ((it != item) && it.getGroupName().equals(item.getGroupName())
                                    && !filteredItems.contains(it)) {
                                filteredItems.add(it);
                            }
                        }
                    }
                    else // item matches, add item and corresponding group(ignore duplicate)
                    {
                        for (ExhaustGasListItem it : displayItems) {
                            // Adds the first header with this group name that is not yet in the
                            // list, so a header added for an earlier item is not repeated.
                            if ( !filteredItems.contains(it) && (it.getType() == 0) && (it.getGroupName().equals(item.getGroupName())) ) {
                                filteredItems.add(it);
                                break;
                            }
                        }
                        filteredItems.add(item);
                    }
                }
            }

            // Tells attached list views that the old rows are no longer valid, so they reload from
            // filteredItems.
            notifyDataSetInvalidated();
        }
    }

    /**
     * Child views of one inflated row, cached in its tag.
     */
    private static class ExhaustGasCheckViewHolder {
        TextView groupNameText;
        RelativeLayout contentLayout;
        ImageView statusIcon;
        TextView itemNameText;
        TextView midText;
        TextView moduleText;
        TextView tidText;
        TextView minText;
        TextView valueText;
        TextView maxText;
    }


}
