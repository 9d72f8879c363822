/*
 * A parcelable record for one scan entry: an id, a name, a checked flag and an int status taken
 * from the SCAN_STATE_* constants. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR ties the two together for Android.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanItem implements Parcelable {
    public static final int SCAN_STATE_UNDO = 0;
    public static final int SCAN_STATE_DOING = 1;
    public static final int SCAN_STATE_DONE = 2;

    private int scanItemId; //扫描项目ID
    private String scanName; //扫描项目名称
    private boolean isCheck;
    /**
     * Neither constructor sets this, so it starts at 0, which equals SCAN_STATE_UNDO.
     */
    private int status; //扫描状态，0:未开始；1：进行中；2：已完成


    public static final int OBDII_SCANITEM_ID = 16;

    public int getScanItemId() {
        return scanItemId;
    }

    public void setScanItemId(int scanItemId) {
        this.scanItemId = scanItemId;
    }

    public String getScanName() {
        return scanName;
    }

    public void setScanName(String scanName) {
        this.scanName = scanName;
    }


    public boolean getIsCheck() {
        return isCheck;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIsCheck(Boolean isCheck) {
        this.isCheck = isCheck;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(scanItemId);
        out.writeString(scanName);
        // The boolean goes out as one byte, 1 or 0. The reader treats any nonzero byte as true, so
        // both sides must keep this single-byte form.
        out.writeByte(isCheck ? (byte) 0x01 : (byte) 0x00);
        out.writeInt(status);
    }

    public static final Parcelable.Creator<ScanItem> CREATOR = new Parcelable.Creator<ScanItem>() {
        public ScanItem createFromParcel(Parcel in) {
            return new ScanItem(in);
        }

        public ScanItem[] newArray(int size) {
            return new ScanItem[size];
        }
    };

    //deserialize
    protected ScanItem(Parcel in) {
        scanItemId = in.readInt();
        scanName = in.readString();
        isCheck = in.readByte() != 0x00;
        status = in.readInt();
    }

    public ScanItem(int itemID, String name) {
        this.scanItemId = itemID;
        this.scanName = name;
    }

}
