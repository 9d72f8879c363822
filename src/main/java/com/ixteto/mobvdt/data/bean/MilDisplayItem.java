package com.ixteto.mobvdt.data.bean;

import com.ixteto.baselibrary.data.bean.MILStatusItem;

/**
 * One row of the MIL status list: a group header (type 0, with its group name) or a status item
 * (type 1, with its MIL item).
 */
public class MilDisplayItem {

    private int type;
    private String groupName;
    private MILStatusItem milItem;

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

    public MILStatusItem getMilItem() {
        return milItem;
    }

    public void setMilItem(MILStatusItem milItem) {
        this.milItem = milItem;
    }
}
