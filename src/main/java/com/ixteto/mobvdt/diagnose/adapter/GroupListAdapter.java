/*
 * Turns a GroupListData, which holds group names, sub items per group, attribute values per sub
 * item and attribute names in sparse arrays, into header rows (type 0) and item rows (type 1),
 * with an optional text filter. setData stores only indexes in the rows, the group index and the
 * sub item id, plus each item's attribute values, and getView and filterItems look the names up
 * again in groupData, so the rows and groupData must stay in step. In filter mode the rows come
 * from filteredItems; filterItems records its text every time, and setData reapplies that text to
 * new data. The rows reuse ExhaustGasListItem and the exhaust check layout.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.GroupListData;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.widget.adapter.BaseListAdapter;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.model.listitem.ExhaustGasListItem;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseListAdapter {
    private LayoutInflater inflater = null;

    private boolean filterMode = false;
    /**
     * Last text passed to filterItems, kept even when it did not filter so setData can reapply it.
     */
    private CharSequence filterText = null;

    private List<ExhaustGasListItem> items = null;
    private List<ExhaustGasListItem> filteredItems = null;
    /**
     * Read by getView and filterItems to resolve names; replaced only when setData gets a non-null
     * argument.
     */
    private GroupListData groupData = null;

    private Context context;

    public GroupListAdapter(Context context, boolean filterMode) {
        inflater = LayoutInflater.from(context);
        this.filterMode = filterMode;

        this.context = context;

    }

    /**
     * Returns the adapter's own list, which each setData clears and refills in place.
     */
    public List<ExhaustGasListItem> getItems() {
        return items;
    }

    /**
     * A null argument changes nothing. Otherwise groupData is replaced and the rows cleared, but
     * they are rebuilt and refiltered only when the group name array is non-null; no change
     * notification is sent except by a reapplied filter.
     */
    public void setData(GroupListData groupData) {
        if (null != groupData) {
            this.groupData = groupData;
            if (null == items) {
                items = new ArrayList<ExhaustGasListItem>();
            } else {
                items.clear();
            }

            SparseArray<String> groupName = groupData.getGroupName();

            if (null != groupName) {
                // index is passed as a key to get(), not as a position, so group keys are expected
                // to run 0 to size-1: with keys 0, 1 and 3 the loop only asks for keys 0 to 2.
                for (int index = 0; index < groupName.size(); ++index) {
                    SparseArray<GroupListData.SubItem> subItem = groupData.getSubItemArray().get(index);
                    // Groups with no sub items get no header row either.
                    if (null == subItem || subItem.size() <= 0) {
                        continue;
                    }
                    String group = groupName.get(index);

                    ExhaustGasListItem item = new ExhaustGasListItem();
                    item.setType(0);
                    // Headers store only the group index; getView looks the name up from it.
                    item.setGroupIndex(index);
                    items.add(item);

                    // Sub item ids are sparse-array keys. Attribute values are keyed by item id,
                    // so each sub item gets its own values.
                    for (int subItemIndex = 0; subItemIndex < subItem.size(); ++subItemIndex) {
                        GroupListData.SubItem tmp = subItem.get(subItem.keyAt(subItemIndex));
                        ExhaustGasListItem listItem = new ExhaustGasListItem();
                        listItem.setType(1);
                        listItem.setSubItemId(subItem.keyAt(subItemIndex));
                        listItem.setGroupIndex(index);
                        listItem.setAttributes(groupData.getAttributeValueArray().get(subItem.keyAt(subItemIndex)));
                        items.add(listItem);
                    }
                }

                if (null == filteredItems && filterMode) {
                    filteredItems = new ArrayList<ExhaustGasListItem>();
                }

                // Emptied before refiltering; if the stored text is null or empty, filterItems
                // does nothing and, in filter mode, the list shows no rows.
                if (null != filteredItems) {
                    filteredItems.clear();
                }

                // reapply the last filter text to the new data
                if (filterMode) {
                    filterItems(filterText);
                }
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
            if (null != items) {
                count = items.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        Object item = null;
        if (filterMode) {
            if (null != filteredItems) {
                // In filter mode positions index filteredItems, so position 0 is the first match.
                item = filteredItems.get(i);
            }
        } else {
            if (null != items) {
                item = items.get(i);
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

        GroupListViewHolder holder = null;
        if (null == convertView) {
            holder = new GroupListViewHolder();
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
            holder = (GroupListViewHolder) convertView.getTag();
        }

        ExhaustGasListItem item = (ExhaustGasListItem) getItem(position);
        // groupData is non-null here, since rows exist only after setData stored a non-null
        // groupData.
        SparseArray<String> attributeListText = groupData.getAttributeName();
        SparseArray<String> groupListtext = groupData.getGroupName();
        SparseArray<SparseArray<GroupListData.SubItem>> typetext = groupData.getSubItemArray();

        if (null != item) {
            if (item.getType() == 0) {
                holder.groupNameText.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                int groupindex = item.getGroupIndex();
                // The header shows the name stored under its group index key.
                holder.groupNameText.setText(groupListtext.get(groupindex));
                convertView.setBackgroundColor(context.getResources().getColor(R.color.emssion_bottom_back_groud));
            } else if (item.getType() == 1) {
                holder.groupNameText.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                // each text row shows one attribute, by its index in the attribute names
                if (null != attributeListText && attributeListText.size() > 2) {
                    holder.tidText.setVisibility(View.VISIBLE);
                    holder.tidText.setText(groupData.getAttributeName().get(2) + ":" + item.getAttributes().get(2).getValue());
                } else {
                    holder.tidText.setVisibility(View.GONE);
                }
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
                int typeindex = item.getSubItemId();
                // The name comes from the sub item array of the row's group, keyed by the row's
                // sub item id.
                holder.itemNameText.setText(typetext.get(item.getGroupIndex()).get(typeindex).getName());
                // Attribute keys 0 to 5 fill the mid, module, tid, min, value and max texts in
                // that order, each shown only when there are more names than its key, e.g. with
                // four names keys 0 to 3 show and value and max are hidden; each shown text also
                // reads the item's attribute at that key.
                if (null != attributeListText && attributeListText.size() > 0) {
                    holder.midText.setVisibility(View.VISIBLE);
                    holder.midText.setText(groupData.getAttributeName().get(0) + ":" + item.getAttributes().get(0).getValue());
                } else {
                    holder.midText.setVisibility(View.GONE);
                }

                if (null != attributeListText && attributeListText.size() > 3) {
                    holder.minText.setVisibility(View.VISIBLE);
                    holder.minText.setText(groupData.getAttributeName().get(3) + ":" + item.getAttributes().get(3).getValue());
                } else {
                    holder.minText.setVisibility(View.GONE);
                }
                if (null != attributeListText && attributeListText.size() > 5) {
                    holder.maxText.setVisibility(View.VISIBLE);
                    holder.maxText.setText(groupData.getAttributeName().get(5) + ":" + item.getAttributes().get(5).getValue());
                } else {
                    holder.maxText.setVisibility(View.GONE);
                }
                if (null != attributeListText && attributeListText.size() > 4) {
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.valueText.setText(groupData.getAttributeName().get(4) + ":" + item.getAttributes().get(4).getValue());
                } else {
                    holder.valueText.setVisibility(View.GONE);
                }
                if (null != attributeListText && attributeListText.size() > 1) {
                    holder.moduleText.setVisibility(View.VISIBLE);
                    holder.moduleText.setText(groupData.getAttributeName().get(1) + ":" + item.getAttributes().get(1).getValue());
                } else {
                    holder.moduleText.setVisibility(View.GONE);
                }
            }

        }

        return convertView;
    }

    /**
     * Always stores cs, but filters only in filter mode with non-null, non-empty text; otherwise
     * filteredItems and the view stay as they were. It needs setData to have run, as it reads
     * groupData and items. Group names are resolved through each row's group index and item names
     * through its sub item id, then matched as case-insensitive substrings. A matching header
     * brings in all item rows of the same group name, and a matching item brings in its header
     * first and then itself.
     */
    public void filterItems(CharSequence cs) {
        filterText = cs;
        if (filterMode && null != filterText && !StringUtils.isEmpty(cs.toString())) {
            if (null == filteredItems) {
                filteredItems = new ArrayList<ExhaustGasListItem>();
            }
            filteredItems.clear();
            SparseArray<String> groupName = groupData.getGroupName();
            SparseArray<SparseArray<GroupListData.SubItem>> subItemArray = groupData.getSubItemArray();
            for (ExhaustGasListItem item : items) {
                String group = groupName.get(item.getGroupIndex());
                SparseArray<GroupListData.SubItem> subItem = subItemArray.get(item.getGroupIndex());
                String itemText = null;
                if (null == subItem) {
                    itemText = null;
                } else if (subItem.get(item.getSubItemId()) == null) {
                    itemText = null;
                } else {
                    itemText = subItem.get(item.getSubItemId()).getName();
                }
                boolean containsGroupName = (group == null) ? false : group.toLowerCase().contains(cs.toString().toLowerCase());
                boolean containsItemName = (itemText == null) ? false : itemText.toLowerCase().contains(cs.toString().toLowerCase());

                // Rows already added, such as items pulled in by their header, are skipped so no
                // row appears twice.
                if (!filteredItems.contains(item) && (containsGroupName || containsItemName)) {
                    if (item.getType() == 0) { // group row matches, add items by group
                        filteredItems.add(item);
                        for (ExhaustGasListItem it : items) {
                            String tmp_group = groupName.get(it.getGroupIndex());
                            if (it.getType() == 0) {
                                continue;
                            }
                            // Rows are tied to the header by equal group name, not by index, so
                            // groups that share a name are all gathered under the first header
                            // that matches.
                            if ((it != item) && tmp_group.equals(group)
                                    && !filteredItems.contains(it)) {
                                filteredItems.add(it);
                            }
                        }
                    } else // item matches, add item and corresponding group(ignore duplicate)
                    {
                        for (ExhaustGasListItem it : items) {
                            String tmp_group = groupName.get(it.getGroupIndex());
                            // Adds the first header of the same group name not yet in the list, so
                            // one header serves all matching items of its group.
                            if (!filteredItems.contains(it) && (it.getType() == 0) && (tmp_group.equals(group))) {
                                filteredItems.add(it);
                                break;
                            }
                        }
                        filteredItems.add(item);
                    }
                }
            }

            // Tells attached list views to reload from filteredItems.
            notifyDataSetInvalidated();
        }
    }

    /**
     * Child views of one inflated row, cached in its tag.
     */
    private static class GroupListViewHolder {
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
