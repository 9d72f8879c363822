/*
 * Describes one MIL status entry and passes it between Android components as a Parcelable. It
 * holds a status id, a description id, a group name, and value and detail texts.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MILStatusItem implements Parcelable {
    /**
     * statusId starts at 1 rather than 0, so a new item has that id until setStatusId is called.
     */
    private int statusId = 1;

    private int statusDescribeId;

    private String groupName;

    private String valueDescribe;

    private String detailDescirbe;

    public MILStatusItem() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getStatusDescribeId() {
        return statusDescribeId;
    }

    public void setStatusDescribeId(int statusDescribeId) {
        this.statusDescribeId = statusDescribeId;
    }

    public String getValueDescribe() {
        return valueDescribe;
    }

    public void setValueDescribe(String valueDescribe) {
        this.valueDescribe = valueDescribe;
    }

    public String getDetailDescirbe() {
        return detailDescirbe;
    }

    public void setDetailDescirbe(String detailDescirbe) {
        this.detailDescirbe = detailDescirbe;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is groupName, statusDescribeId, valueDescribe, detailDescirbe, and the
        // Parcel constructor must read the same sequence.
        dest.writeString(this.groupName);
        dest.writeInt(this.statusDescribeId);
        dest.writeString(this.valueDescribe);
        dest.writeString(this.detailDescirbe);
    }

    /**
     * Reads back positionally in the write order. Changing one side without the other would put
     * strings and ints in the wrong fields.
     */
    protected MILStatusItem(Parcel in) {
        this.groupName = in.readString();
        this.statusDescribeId = in.readInt();
        this.valueDescribe = in.readString();
        this.detailDescirbe = in.readString();
    }

    /**
     * CREATOR is the static factory Parcelable needs to rebuild single items and arrays.
     */
    public static final Creator<MILStatusItem> CREATOR = new Creator<MILStatusItem>() {
        @Override
        public MILStatusItem createFromParcel(Parcel source) {
            return new MILStatusItem(source);
        }

        @Override
        public MILStatusItem[] newArray(int size) {
            return new MILStatusItem[size];
        }
    };

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }
}
