/*
 * Describes a message box request: title, content, layout gravity, box type, button and icon
 * flags, a progress value, a wait time, blocking mode, button captions and an optional key/value
 * list. One instance can be reused by calling reSet before filling it again. It is a Parcelable,
 * and writeToParcel and the Parcel constructor keep the same field order.
 */
package com.ixteto.baselibrary.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MessageBoxData implements Parcelable {

	/**
	 * Button flags are single bits that combine with |. DF_MB_YESNO is 0x01 | 0x02 = 0x03,
	 * DF_MB_OKCANCEL is 0x04 | 0x08 = 0x0C, and DF_MB_START_BACK is 0x10 | 0x20 = 0x30.
	 */
	public static final int DF_MB_NOBUTTON = 0x00;
	public static final int DF_MB_YES = 0x01;
	public static final int DF_MB_NO = 0x02;
	public static final int DF_MB_YESNO = (DF_MB_YES | DF_MB_NO);
	public static final int DF_MB_OK = 0x04;
	public static final int DF_MB_CANCEL = 0x08;
	public static final int DF_MB_OKCANCEL = (DF_MB_OK | DF_MB_CANCEL);
	public static final int DF_MB_START = 0x10;
	public static final int DF_MB_BACK = 0x20;
	public static final int DF_MB_START_BACK = (DF_MB_START | DF_MB_BACK);
	public static final int DF_MB_FREE = 0x200; //OTHER FREE

	/**
	 * The icon values sit above the button bits, but DF_MB_ICON_QUESTION 0x30000 equals WARNING
	 * 0x10000 | INFO 0x20000. Telling the icons apart therefore needs an equality test on those
	 * bits rather than a single-bit & test.
	 */
	public static final int DF_MB_ICON_WARNING = 0x10000;
	public static final int DF_MB_ICON_INFO = 0x20000;
	public static final int DF_MB_ICON_QUESTION = 0x30000;
	public static final int DF_MB_ICON_ERROR = 0x40000;

	/**
	 * Box types run upward by one from 0x500, which is 1280. MSG_BOX_TYPE_MAX_VALUE, 0x508, is one
	 * above the last type, 0x507.
	 */
	public static final int MSG_BOX_TYPE_WARNING = (0x500 + 0);
	public static final int MSG_BOX_TYPE_INFO = (0x500 + 1);
	public static final int MSG_BOX_TYPE_QUESSTION = (0x500 + 2);
	public static final int MSG_BOX_TYPE_ERROR = (0x500 + 3);

	public static final int MSG_BOX_TYPE_PROGRESS = (0x500 + 4);

	public static final int MSG_BOX_TYPE_WAITING = (0x500 + 5);
	public static final int MSG_BOX_TYPE_LIST_MENU = (0x500 + 6);
    public static final int MSG_BOX_TYPE_LIST_KEY_VALUE_INF= (0x500 + 7);
	public static final int MSG_BOX_TYPE_MAX_VALUE = (0x500 + 8);

	/**
	 * These are the values for contentGravityType, numbered 0 to 5; the default is
	 * GRAVITY_TYPE_LEFT_AND_CENTER_VERTICAL.
	 */
	public static final int GRAVITY_TYPE_LEFT_AND_CENTER_VERTICAL = 0;
	public static final int GRAVITY_TYPE_CENTER = 1;
	public static final int GRAVITY_TYPE_RIGHT_AND_CENTER_VERTICAL = 2;
	public static final int GRAVITY_TYPE_TOP = 3;
	public static final int GRAVITY_TYPE_BOTTOM = 4;
	public static final int GRAVITY_TYPE_CENTER_HORIZONTAL = 5;

	private int contentGravityType = GRAVITY_TYPE_LEFT_AND_CENTER_VERTICAL;

	private String tvProgressTip;

	private boolean isBlocking;

	private String msgTitle;

	private String msgContent;

	private int msgContentTxtColor;

	private int msgBoxType;

	private int progress;

    private Map<String, String> keyValueMap;

	private int waitingMillSeconds;

	private String strBtnCaption[];

	/**
	 * Returns every field to the state of a new instance, including a null key/value map and null
	 * button captions. A reused instance therefore carries nothing over from the previous box.
	 */
	public void reSet() {
		msgTitle = null;
		msgContent = null;
		contentGravityType = GRAVITY_TYPE_LEFT_AND_CENTER_VERTICAL;
		msgBoxType = 0;
		msgContentTxtColor = 0;
		waitingMillSeconds = 0;
		progress = 0;
		isBlocking = false;
		strBtnCaption = null;
		keyValueMap = null;
		tvProgressTip = null;
	}
	
	public String getTvProgressTip() {
		return tvProgressTip;
	}
	public void setTvProgressTip(String tvProgressTip) {
		this.tvProgressTip = tvProgressTip;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public int getContentGravityType() {
		return contentGravityType;
	}
	public void setContentGravityType(int contentGravityType) {
		this.contentGravityType = contentGravityType;
	}
	public int getMsgBoxType() {
		return msgBoxType;
	}
	public void setMsgBoxType(int msgBoxType) {
		this.msgBoxType = msgBoxType;
	}
	public int getMsgContentTxtColor() {
		return msgContentTxtColor;
	}
	public void setMsgContentTxtColor(int msgTxtColor) {
		this.msgContentTxtColor = msgTxtColor;
	}
	public int getWaitingMillSeconds() {
		return waitingMillSeconds;
	}
	public void setWaitingMillSeconds(int waitingMillSeconds) {
		this.waitingMillSeconds = waitingMillSeconds;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public boolean isBlocking() {
		return isBlocking;
	}
	public void setBlocking(boolean isBlocking) {
		this.isBlocking = isBlocking;
	}
	public String[] getStrBtnCaption() {
		return strBtnCaption;
	}
	public void setStrBtnCaption(String[] strBtnCaption) {
		this.strBtnCaption = strBtnCaption;
	}

    /**
     * Creates the HashMap on first use; a repeated key replaces its earlier value.
     */
    public void addMsgKeyValueInf(String key, String value){
        if(keyValueMap == null) {
            keyValueMap = new HashMap<>();
        }
        keyValueMap.put(key, value);
    }

    /**
     * Returns null until addMsgKeyValueInf has run, and null again after reSet.
     */
    public Map<String, String> getMsgKeyValueMap() {
        return keyValueMap;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.msgTitle);
		dest.writeString(this.msgContent);
		dest.writeInt(this.contentGravityType);
		dest.writeInt(this.msgBoxType);
		dest.writeInt(this.msgContentTxtColor);
		dest.writeInt(this.waitingMillSeconds);
		dest.writeInt(this.progress);
		// The boolean travels as a byte, 1 or 0, and is read back as true for any nonzero byte.
		dest.writeByte(this.isBlocking ? (byte) 1 : (byte) 0);
		// writeStringArray and createStringArray both accept a null array, so missing captions
		// round-trip as null.
		dest.writeStringArray(this.strBtnCaption);
	}

	public MessageBoxData() {

    }

    /**
     * Reads in exactly the write order: two strings, five ints, one byte, then the caption array.
     */
    protected MessageBoxData(Parcel in) {
        this.msgTitle = in.readString();
        this.msgContent = in.readString();
        this.contentGravityType = in.readInt();
        this.msgBoxType = in.readInt();
        this.msgContentTxtColor = in.readInt();
        this.waitingMillSeconds = in.readInt();
        this.progress = in.readInt();
        this.isBlocking = in.readByte() != 0;
        this.strBtnCaption = in.createStringArray();
    }

    public static final Creator<MessageBoxData> CREATOR = new Creator<MessageBoxData>() {
        @Override
        public MessageBoxData createFromParcel(Parcel source) {
            return new MessageBoxData(source);
        }

        @Override
        public MessageBoxData[] newArray(int size) {
            return new MessageBoxData[size];
        }
    };
}
