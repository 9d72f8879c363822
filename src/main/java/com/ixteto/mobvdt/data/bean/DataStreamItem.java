package com.ixteto.mobvdt.data.bean;

/**
 * One row of the item choice page (DataStreamEditActivity): a copy of a live item's name, PID,
 * support and tick, so ticking does not touch the live items until the page saves.
 */
public class DataStreamItem {
    /** The live item's id, which is its index in DataStreamInfo.getUserItemsInfo(). */
    private int itemId;
    private String name;
    private String pid;
    /** Ticked: the item is shown on the data tab. */
    private boolean checked;
    /** The program reads this item from the car; unsupported items can't be ticked. */
    private boolean supported;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
