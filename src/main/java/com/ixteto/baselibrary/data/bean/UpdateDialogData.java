/*
 * Holds the settings for an update prompt: a type from UPDATE_TYPE_*, a download URL, svDir,
 * updateInf, a failure tip and the isRightNow flag. Values are set through setters and moved
 * through a Parcel, where writeToParcel and the Parcel constructor use the same field order.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateDialogData implements Parcelable {

    public static final int UPDATE_TYPE_APP = 0;
    public static final int UPDATE_TYPE_VCI_FIRMARE = 1;

    private int type;

    private String downLoadUrl;

    private String svDir;

    private String updateInf;

    private String updateFailedTip;

    /**
     * This flag is not written to the parcel, so an instance rebuilt through CREATOR always has it
     * false, whatever the sender set.
     */
    private boolean isRightNow = false;

    public boolean isRightNow() {
        return isRightNow;
    }

    public void setRightNow(boolean rightNow) {
        isRightNow = rightNow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getSvDir() {
        return svDir;
    }

    public void setSvDir(String svDir) {
        this.svDir = svDir;
    }

    public String getUpdateInf() {
        return updateInf;
    }

    public void setUpdateInf(String updateInf) {
        this.updateInf = updateInf;
    }

    public String getUpdateFailedTip() {
        return updateFailedTip;
    }

    public void setUpdateFailedTip(String updateFailedTip) {
        this.updateFailedTip = updateFailedTip;
    }

    public UpdateDialogData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written first and read first, and the four strings follow in the same order on
        // both sides. Each string may be null, since writeString and readString carry null.
        dest.writeInt(this.type);
        dest.writeString(this.downLoadUrl);
        dest.writeString(this.svDir);
        dest.writeString(this.updateInf);
        dest.writeString(this.updateFailedTip);
    }

    protected UpdateDialogData(Parcel in) {
        this.type = in.readInt();
        this.downLoadUrl = in.readString();
        this.svDir = in.readString();
        this.updateInf = in.readString();
        this.updateFailedTip = in.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<UpdateDialogData> CREATOR = new Creator<UpdateDialogData>() {
        @Override
        public UpdateDialogData createFromParcel(Parcel source) {
            return new UpdateDialogData(source);
        }

        @Override
        public UpdateDialogData[] newArray(int size) {
            return new UpdateDialogData[size];
        }
    };
}
