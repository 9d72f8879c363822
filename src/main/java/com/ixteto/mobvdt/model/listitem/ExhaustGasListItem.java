package com.ixteto.mobvdt.model.listitem;

import android.util.SparseArray;

import com.ixteto.baselibrary.data.bean.ExhaustGasCheckItem;
import com.ixteto.baselibrary.data.bean.GroupListData;

/**
 * One row of a grouped table: a group header (type 0) or an item row (type 1). The Mode 6
 * (exhaust gas) table fills the group name and the test item; item rows keep their group's name
 * so a search can bring in the header of a matching item. The program's group list fills the
 * group index, the sub item id and the row's attribute values instead.
 */
public class ExhaustGasListItem {

    private int type;
    private String groupName;
    private ExhaustGasCheckItem item;
    private int groupIndex;
    private int subItemId;
    private SparseArray<GroupListData.AttributeValue> attributes;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ExhaustGasCheckItem getItem() {
        return item;
    }

    public void setItem(ExhaustGasCheckItem item) {
        this.item = item;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getSubItemId() {
        return subItemId;
    }

    public void setSubItemId(int subItemId) {
        this.subItemId = subItemId;
    }

    public SparseArray<GroupListData.AttributeValue> getAttributes() {
        return attributes;
    }

    public void setAttributes(SparseArray<GroupListData.AttributeValue> attributes) {
        this.attributes = attributes;
    }
}
