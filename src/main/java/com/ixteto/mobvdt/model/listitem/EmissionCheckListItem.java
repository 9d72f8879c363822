package com.ixteto.mobvdt.model.listitem;

import com.ixteto.baselibrary.data.bean.EmissionCheckItem;

/**
 * One row of the readiness (emission) check list: a group header (type 0, with its group name) or
 * a monitor (type 1, with its check item).
 */
public class EmissionCheckListItem {

    private int type;
    private String groupName;
    private EmissionCheckItem item;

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

    public EmissionCheckItem getItem() {
        return item;
    }

    public void setItem(EmissionCheckItem item) {
        this.item = item;
    }
}
