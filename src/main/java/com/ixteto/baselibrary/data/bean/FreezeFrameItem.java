/*
 * Carries one freeze frame list entry between Android components as a Parcelable: an id, a code, a
 * description and two value/unit pairs. A Parcel is read positionally, so writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. CREATOR is what the framework
 * uses to rebuild single instances and arrays.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * freezeframe list item
 */
public class FreezeFrameItem  implements Parcelable {
    private int itemId;

    private String code;

    private String description;

    /**
     * strEnValue pairs with strEnUnit, and strMeValue pairs with strMeUnit.
     */
    private String strEnValue;

    private String strMeValue;

    private String strEnUnit;

    private String strMeUnit;

    public FreezeFrameItem() {
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStrEnValue() {
        return strEnValue;
    }

    public void setStrEnValue(String strEnValue) {
        this.strEnValue = strEnValue;
    }

    public String getStrMeValue() {
        return strMeValue;
    }

    public void setStrMeValue(String strMeValue) {
        this.strMeValue = strMeValue;
    }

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

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is itemId, code, description, strEnValue, strMeValue, strEnUnit,
        // strMeUnit. Reordering or adding a field means changing the constructor below in the same
        // way.
        dest.writeInt(this.itemId);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeString(this.strEnValue);
        dest.writeString(this.strMeValue);
        dest.writeString(this.strEnUnit);
        dest.writeString(this.strMeUnit);
    }

    /**
     * Reads fields in exactly the write order. A mismatch would shift every later string into the
     * wrong field.
     */
    protected FreezeFrameItem(Parcel in) {
        this.itemId = in.readInt();
        this.code = in.readString();
        this.description = in.readString();
        this.strEnValue = in.readString();
        this.strMeValue = in.readString();
        this.strEnUnit = in.readString();
        this.strMeUnit = in.readString();
    }

    /**
     * Parcelable requires this public static CREATOR. newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Creator<FreezeFrameItem> CREATOR = new Creator<FreezeFrameItem>() {
        @Override
        public FreezeFrameItem createFromParcel(Parcel source) {
            return new FreezeFrameItem(source);
        }

        @Override
        public FreezeFrameItem[] newArray(int size) {
            return new FreezeFrameItem[size];
        }
    };
}
