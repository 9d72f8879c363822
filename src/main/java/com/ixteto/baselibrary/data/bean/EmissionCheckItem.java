/*
 * Parcelable bean for one emission-check item: numeric id, trouble code and a flag for having one,
 * a state code, name, description, group name and two unit strings. The CHECK_STATE_* constants
 * list the state codes 0 to 7, from not checked through checking to several finished outcomes. The
 * class has no logic beyond accessors. writeToParcel and the Parcel constructor must keep the same
 * field order for instances to survive a round trip; CREATOR rebuilds them.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description: 排放诊断检测项详情
 *
 *
 */
public class EmissionCheckItem implements Parcelable {

    private int itemId;
    private String troubleCode;
    private boolean hasTroubleCode;
    /**
     * Meant to hold one of the CHECK_STATE_* codes, but setState accepts any int.
     */
    private int state;
    private String checkItemName;
    private String describe;
    private String groupName;
    private String strMeUnit;
    /**
     * strMeUnit and strEnUnit are kept separately and both carried through the parcel.
     */
    private String strEnUnit;

    /**
     * A new item's state is 0, which equals this constant, because int fields start at 0.
     */
    public static final int CHECK_STATE_NOT_CHECK = 0 ;
    public static final int CHECK_STATE_CHECKING = 1 ;
    public static final int CHECK_STATE_FINISHED_PASSED = 2 ;
    public static final int CHECK_STATE_FINISHED_NOT_PASSED = 3 ;
    public static final int CHECK_STATE_FINISHED_PROBLEM = 4 ;
    public static final int CHECK_STATE_FINISHED_NOT_SUPPORTED = 5 ;
    public static final int CHECK_STATE_FINISHED_LIGHT_ON = 6 ;
    public static final int CHECK_STATE_FINISHED_LIGHT_OFF = 7 ;

    public String getStrEnUnit() {
        return strEnUnit;
    }

    public void setStrEnUnit(String strEnUnit) {
        this.strEnUnit = strEnUnit;
    }

    public String getStrMeUnit() {
        return strMeUnit;
    }

    public void setStrMeUnit(String strMeUnit) {
        this.strMeUnit = strMeUnit;
    }

    public EmissionCheckItem() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTroubleCode() {
        return troubleCode;
    }

    public void setTroubleCode(String troubleCode) {
        this.troubleCode = troubleCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public boolean isHasTroubleCode() {
        return hasTroubleCode;
    }

    public void setHasTroubleCode(boolean hasTroubleCode) {
        this.hasTroubleCode = hasTroubleCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field; a new field is added at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeString(this.troubleCode);
        // The boolean travels as one byte, 1 for true; on reading, any nonzero byte counts as
        // true.
        dest.writeByte(this.hasTroubleCode ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state);
        dest.writeString(this.checkItemName);
        dest.writeString(this.describe);
        dest.writeString(this.groupName);
        dest.writeString(this.strMeUnit);
        dest.writeString(this.strEnUnit);
    }

    protected EmissionCheckItem(Parcel in) {
        this.itemId = in.readInt();
        this.troubleCode = in.readString();
        this.hasTroubleCode = in.readByte() != 0;
        this.state = in.readInt();
        this.checkItemName = in.readString();
        this.describe = in.readString();
        this.groupName = in.readString();
        this.strMeUnit = in.readString();
        this.strEnUnit = in.readString();

    }

    /**
     * Parcelable requires this static creator to rebuild instances and arrays from a parcel.
     */
    public static final Creator<EmissionCheckItem> CREATOR = new Creator<EmissionCheckItem>() {
        @Override
        public EmissionCheckItem createFromParcel(Parcel source) {
            return new EmissionCheckItem(source);
        }

        @Override
        public EmissionCheckItem[] newArray(int size) {
            return new EmissionCheckItem[size];
        }
    };
}
