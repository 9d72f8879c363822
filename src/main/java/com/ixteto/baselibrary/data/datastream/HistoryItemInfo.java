/*
 * Replays one recorded data-stream item. Each instance keeps the frozen values for a single item
 * index: the value in both unit systems, the existing min, max and average, and a timestamp. Every
 * other property is forwarded to shared lists by nItem. setItemInfosWhenFreeze must run first; it
 * stores cloned items as the consult snapshot and the caller's list as the reference. Getters read
 * the snapshot, and most setters write both lists so playback edits also reach the live items. The
 * static factories build instances from a source item, and setRecordItemInfo keeps a separate
 * cloned list for recording.
 */
package com.ixteto.baselibrary.data.datastream;

import android.util.Log;

import com.ixteto.baselibrary.data.bean.GraphDataList;

import java.util.ArrayList;
import java.util.List;

/**
 * 接管 s_arrItemInfosWhenFreeze 的属性供数据流回放使用
 *
 */
public final class HistoryItemInfo implements DataStreamItemInfo, Cloneable {
    private static final String TAG = HistoryItemInfo.class.getSimpleName();

    /**
     * 冻结时刻的 item info
     */
    static ArrayList<DataStreamItemInfo> s_arrItemInfosWhenFreeze = null;
    /**
     * 当前的 item info
     */
    static ArrayList<DataStreamItemInfo> s_arrItemInfosRef = null;

    /**
     * 记录时刻相静态参考属性
     */
    static ArrayList<DataStreamItemInfo> s_recordItemInfos = null;

    /**
     * These last-update, last-position, last-value and angle fields belong to this instance only
     * and are not forwarded to the snapshot, unlike most other properties.
     */
    private long lastUpateTime;
    private double dLastPos;
    private double distanceAngle;
    private String lastValue;
    private boolean isSupported;
    private String strPid;

    /**
     * 标识一个空数据项
     */
    private boolean bEmptyItem = false;
    /**
     * 文本管理实例
     */
    private TextManger textManger = null;

    private int nItem = -1;// item 索引号
    private boolean bDigit = false;// 是否为数字表示
    /**
     * For digit items this holds the numeric value; otherwise it holds an index into textManger
     * that getEnValue casts to int and turns back into text.
     */
    private float fEnValueOrStrIndex = 0.0f;// 值（英制）
    private float fMeValueOrStrIndex = 0.0f;// 值（公制）
    private float fEnMinExist = 0.0f; // 最小值（英制）
    private float fMeMinExist = 0.0f;// 最小值（公制）
    private float fEnMaxExist = 0.0f; // 最大值（英制）
    private float fMeMaxExist = 0.0f;// 最大值（公制）
    private float fEnAvg = 0.0f;// 平均值（英制）
    private float fMeAvg = 0.0f;// 平均值（公制）
    private long lUpdateTime = 0L;
    /**
     * Kept only for its own getter and setter; the unit chosen by getValue and the min, max and
     * average getters comes from DataStreamInfo instead.
     */
    private boolean isItemEnSystem = true;
    private String groupName;

    /**
     * Private, so instances come from the static factories; min, max and average arrive as
     * English/metric pairs in that order, and bEmptyItem is cleared here, so an empty item must be
     * marked after construction.
     */
    private HistoryItemInfo(TextManger textManger, int nItem, boolean bDigit, float fEnValueOrStrIndex, float fMeValueOrStrIndex, float fEnMinExist, float fMeMinExist, float fEnMaxExist, float fMeMaxExist, float fEnAvg, float fMeAvg, long lUpdateTime) {
        bEmptyItem = false;
        this.textManger = textManger;
        this.nItem = nItem;
        this.bDigit = bDigit;
        this.fEnValueOrStrIndex = fEnValueOrStrIndex;
        this.fMeValueOrStrIndex = fMeValueOrStrIndex;
        this.fEnAvg = fEnAvg;
        this.fMeAvg = fMeAvg;
        this.fEnMaxExist = fEnMaxExist;
        this.fMeMaxExist = fMeMaxExist;
        this.fEnMinExist = fEnMinExist;
        this.fMeMinExist = fMeMinExist;
        this.lUpdateTime = lUpdateTime;
    }

    /**
     * Copies the frozen values of arg but uses the given textManger, which the value getters use
     * to turn stored indices back into text.
     */
    private HistoryItemInfo(TextManger textManger, HistoryItemInfo arg) {
        bEmptyItem = false;
        this.textManger = textManger;
        nItem = arg.nItem;
        bDigit = arg.bDigit;
        fEnValueOrStrIndex = arg.fEnValueOrStrIndex;
        fMeValueOrStrIndex = arg.fMeValueOrStrIndex;
        fEnAvg = arg.fEnAvg;
        fMeAvg = arg.fMeAvg;
        fEnMaxExist = arg.fEnMaxExist;
        fMeMaxExist = arg.fMeMaxExist;
        fEnMinExist = arg.fEnMinExist;
        fMeMinExist = arg.fMeMinExist;
        lUpdateTime = arg.lUpdateTime;
    }

    float getEnValueOrStrIndex() {
        return fEnValueOrStrIndex;
    }

    float getMeValueOrStrIndex() {
        return fMeValueOrStrIndex;
    }

    float getEnMinExist() {
        return fEnMinExist;
    }

    /**
     * 获取最小值（公制）
     */
    float getMeMinExist() {
        return fMeMinExist;
    }

    float getEnMaxExist() {
        return fEnMaxExist;
    }

    float getMeMaxExist() {
        return fMeMaxExist;
    }

    /**
     * A field-by-field copy through Object.clone; because the class implements Cloneable, the
     * catch branch and its null result are not reached.
     */
    @Override
    public HistoryItemInfo clone() {
        HistoryItemInfo cln = null;
        try {
            cln = (HistoryItemInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return cln;
    }

    public int getItemIndex() {
        return nItem;
    }

    /**
     * 当前单位是否为英制
     */
    private boolean isEnSystem() {
        // Read on every call, so switching units in DataStreamInfo changes what the getters below
        // return without rebuilding any instance.
        return DataStreamInfo.getInstance().isEnSystem();
    }

    @Override
    public double getMin() {
        // Range limits come from the frozen snapshot item, not from the values stored in this
        // instance.
        return getConsultItem().getMin();
    }

    @Override
    public double getMax() {
        return getConsultItem().getMax();
    }

    /**
     * 得到最小值
     */
    @Override
    public double getExistMin() {
        return isEnSystem() ? getExistEnMin() : getExistMeMin();
    }

    /**
     * 得到最大值
     */
    @Override
    public double getExistMax() {
        return isEnSystem() ? getExistEnMax() : getExistMeMax();
    }

    /**
     * 得到平均值
     */
    @Override
    public double getAvg() {
        return isEnSystem() ? getEnAvg() : getMeAvg();
    }

    /**
     * 得到值
     */
    @Override
    public String getValue() {
        // An empty item shows "--" here whatever the unit system, even though its stored indices
        // also point at the "--" text.
        if (bEmptyItem)
            return "--";
        else
            return isEnSystem() ? getEnValue() : getMeValue();
    }

    @Override
    public String getLastValue() {
        return lastValue;
    }

    @Override
    public double getLastPos() {
        return dLastPos;
    }

    @Override
    public void setLastPos(double pos) {
        dLastPos = pos;
    }

    @Override
    public void setLastValue(String value) {
        lastValue = value;
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpateTime;
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpateTime = lastUpdateTime;
    }

    @Override
    public void setMoveDistanceAngle(double angle) {
        distanceAngle = angle;
    }

    @Override
    public double getMoveDistanceAngle() {
        return distanceAngle;
    }

    /**
     * 得到单位
     */
    @Override
    public String getUnit() {
        return getConsultItem().getUnit();
    }

    /**
     * 得到英制最小值
     */
    @Override
    public double getExistEnMin() {
        return fEnMinExist;
    }

    /**
     * 得到英制最大值
     */
    @Override
    public double getExistEnMax() {
        return fEnMaxExist;
    }

    /**
     * 得到英制平均值
     */
    @Override
    public double getEnAvg() {
        return fEnAvg;
    }

    /**
     * 得到英制值
     */
    @Override
    public String getEnValue() {
        // Example: a digit item stored as 12.5f is formatted by Util.double2String; a text item
        // stored as 3.0f is cast to 3 and looked up in textManger, and the result is "" when there
        // is no text manager.
        if (isDigit())
            return Util.double2String(fEnValueOrStrIndex);
        else
            return textManger != null ? textManger.getText((int) fEnValueOrStrIndex) : "";
    }

    /**
     * 得到公制最小值
     */
    @Override
    public double getExistMeMin() {
        return fMeMinExist;
    }

    /**
     * 得到公制最大值
     */
    @Override
    public double getExistMeMax() {
        return fMeMaxExist;
    }

    /**
     * 得到公制平均值
     */
    @Override
    public double getMeAvg() {
        return fMeAvg;
    }

    /**
     * 得到公制值
     */
    @Override
    public String getMeValue() {
        // The text branch reads the English-slot index; newHisItemInfo stores the same index in
        // both slots for text items, so for those the result matches getEnValue.
        if (isDigit())
            return Util.double2String(fMeValueOrStrIndex);
        else
            return textManger != null ? textManger.getText((int) fEnValueOrStrIndex) : "";
    }

    /**
     * 是否为数字表示
     */
    @Override
    public boolean isDigit() {
        return bDigit;
    }

    /**
     * 得到数据时间
     */
    @Override
    public long getTime() {
        return lUpdateTime;
    }

    @Override
    public void setChecked(boolean bChecked) {
        // Writes the snapshot and then the live item so the change outlives playback, while
        // isChecked reads only the snapshot.
        getConsultItem().setChecked(bChecked);
        getRefItem().setChecked(bChecked);
    }

    @Override
    public String getName() {
        return getConsultItem().getName();
    }

    @Override
    public int getListItemState() {
        return getConsultItem().getListItemState();
    }

    @Override
    public boolean isChecked() {
        return getConsultItem().isChecked();
    }

    @Override
    public boolean needHelp() {
        return getConsultItem().needHelp();
    }

    @Override
    public String getRef() {
        return getConsultItem().getRef();
    }

    @Override
    public int getBase() {
        return getConsultItem().getBase();
    }

    @Override
    public int getGraphColor() {
        return getConsultItem().getGraphColor();
    }

    @Override
    public int getGraphWidth() {
        return getConsultItem().getGraphWidth();
    }

    @Override
    public int getGraphResId() {
        return getConsultItem().getGraphResId();
    }

    /**
     * Returns the list index nItem, the same number getItemIndex gives.
     */
    @Override
    public int getItemId() {
        return nItem;
    }

    @Override
    public double getUserDefineMax() {
        return getConsultItem().getUserDefineEnMax();
    }

    @Override
    public double getUserDefineMin() {
        return getConsultItem().getUserDefineEnMin();
    }

    @Override
    public double getGraphMaxValue() {
        return getConsultItem().getGraphMaxValue();
    }

    @Override
    public double getGraphMinValue() {
        return getConsultItem().getGraphMinValue();
    }

    @Override
    public boolean isAlarm() {
        return getConsultItem().isAlarm();
    }

    @Override
    public void setAlarm(boolean bAlarm) {
        getConsultItem().setAlarm(bAlarm);
        getRefItem().setAlarm(bAlarm);
    }

    @Override
    public int getUnitType() {
        return getConsultItem().getUnitType();
    }

    @Override
    public GraphDataList getGdl() {
        return getConsultItem().getGdl();
    }

    @Override
    public void setGraphMinValue(double dGraphMinVaule) {
        getConsultItem().setGraphMinValue(dGraphMinVaule);
        getRefItem().setGraphMinValue(dGraphMinVaule);
    }

    @Override
    public void setGraphMaxValue(double dGraphMaxVaule) {
        getConsultItem().setGraphMaxValue(dGraphMaxVaule);
        getRefItem().setGraphMaxValue(dGraphMaxVaule);
    }

    @Override
    public double getEnMin() {
        return getConsultItem().getEnMin();
    }

    @Override
    public double getEnMax() {
        return getConsultItem().getEnMax();
    }

    @Override
    public double getUserDefineEnMax() {
        return getConsultItem().getUserDefineEnMax();
    }

    @Override
    public void setUserDefineEnMax(double dUserDefineEnMax) {
        getConsultItem().setUserDefineEnMax(dUserDefineEnMax);
        getRefItem().setUserDefineEnMax(dUserDefineEnMax);
    }

    @Override
    public double getUserDefineEnMin() {
        return getConsultItem().getUserDefineEnMin();
    }

    @Override
    public void setUserDefineEnMin(double dUserDefineEnMin) {
        getConsultItem().setUserDefineEnMin(dUserDefineEnMin);
        getRefItem().setUserDefineEnMin(dUserDefineEnMin);

    }

    @Override
    public double getMeMin() {
        return getConsultItem().getMeMin();
    }

    @Override
    public double getMeMax() {
        return getConsultItem().getMeMax();
    }

    @Override
    public double getUserDefineMeMax() {
        return getConsultItem().getUserDefineMeMax();
    }

    @Override
    public void setUserDefineMeMax(double dUserDefineEnMax) {
        getConsultItem().setUserDefineMeMax(dUserDefineEnMax);
        getRefItem().setUserDefineMeMax(dUserDefineEnMax);
    }

    @Override
    public double getUserDefineMeMin() {
        return getConsultItem().getUserDefineMeMin();
    }

    @Override
    public void setUserDefineMeMin(double dUserDefineMeMin) {
        getConsultItem().setUserDefineMeMin(dUserDefineMeMin);
        getRefItem().setUserDefineMeMin(dUserDefineMeMin);
    }

    @Override
    public void setListItemState(int nStateID) {
        getConsultItem().setListItemState(nStateID);
        getRefItem().setListItemState(nStateID);
    }

    @Override
    public void setGraphColor(int graphColor) {
        getConsultItem().setGraphColor(graphColor);
        getRefItem().setGraphColor(graphColor);
    }

    @Override
    public void setGraphWidth(int graphWidth) {
        getConsultItem().setGraphWidth(graphWidth);
        getRefItem().setGraphWidth(graphWidth);
    }

    @Override
    public void setGraphResId(int nResId) {
        getConsultItem().setGraphResId(nResId);
        getRefItem().setGraphResId(nResId);
    }

    @Override
    public String getEnUnit() {
        return getConsultItem().getEnUnit();
    }

    @Override
    public String getMeUnit() {
        return getConsultItem().getMeUnit();
    }

    @Override
    public String getEnRef() {
        return getConsultItem().getEnRef();
    }

    @Override
    public String getMeRef() {
        return getConsultItem().getMeRef();
    }

    @Override
    public void setOrderID(int nOrderID) {
        getConsultItem().setOrderID(nOrderID);
        getRefItem().setOrderID(nOrderID);
    }

    @Override
    public int getOrderID() {
        return getConsultItem().getOrderID();
    }

    /**
     * Logs and returns null when the snapshot is unset, when nItem is out of range (for example
     * nItem 5 with five entries) or when the slot holds null, so every forwarding method needs
     * setItemInfosWhenFreeze to have run with a list that covers nItem.
     */
    private DataStreamItemInfo getConsultItem() {
        DataStreamItemInfo it = null;
        if (s_arrItemInfosWhenFreeze == null) {
            Log.e(TAG, "getConsultItem exception s_arrItemInfosWhenFreeze is null " + nItem);
        } else if (nItem < 0 || nItem >= s_arrItemInfosWhenFreeze.size()) {
            Log.e(TAG, "getConsultItem exception Item " + nItem);
        } else {
            it = s_arrItemInfosWhenFreeze.get(nItem);
            if (it == null)
                Log.e("getConsultItem", "Item " + nItem);
        }

        return it;
    }

    /**
     * Same checks and lookup as getConsultItem, but against the live reference list used by the
     * setters.
     */
    private DataStreamItemInfo getRefItem() {
        DataStreamItemInfo it = null;
        if (s_arrItemInfosRef == null) {
            Log.e("getRefItem exception", "s_arrItemInfosRef is null " + nItem);
        } else if (nItem < 0 || nItem >= s_arrItemInfosRef.size()) {
            Log.e("getRefItem exception", "Item " + nItem);
        } else {
            it = s_arrItemInfosRef.get(nItem);
            if (it == null)
                Log.e("getRefItem", "Item " + nItem);
        }

        return it;
    }

    public static HistoryItemInfo mewEmptyHistoryItemInfo(TextManger textManger, int nItem, DataStreamItemInfo rsrc) {
        // The index of the placeholder text fills both value slots, while min, max, average and
        // time are still copied from rsrc.
        float fEmputy = textManger.getTextIndex("--");
        HistoryItemInfo hii = new HistoryItemInfo(textManger, nItem, rsrc.isDigit(), fEmputy, fEmputy, (float) rsrc.getExistEnMin(), (float) rsrc.getExistMeMin(), (float) rsrc.getExistEnMax(), (float) rsrc.getExistMeMax(), (float) rsrc.getEnAvg(), (float) rsrc.getMeAvg(), rsrc.getTime());
        // Set after construction because the constructor always clears this flag.
        hii.bEmptyItem = true;
        return hii;
    }

    public static HistoryItemInfo newHisItemInfo(TextManger textManger, int nItem, DataStreamItemInfo rsrc) {
        float fEnValueOrStrIndex, fMeValueOrStrIndex;
        if (rsrc.isDigit()) {
            // Digit items turn their displayed strings back into numbers, e.g. "12.5" becomes
            // 12.5f; every value is narrowed to float, so long or very precise readings can lose
            // digits.
            fMeValueOrStrIndex = (float) Util.parseStringToNum(rsrc.getMeValue());
            fEnValueOrStrIndex = (float) Util.parseStringToNum(rsrc.getEnValue());
        } else {
            // A text item stores one index for the text of its unit-dependent value, and the same
            // index is shared by both unit slots.
            fEnValueOrStrIndex = textManger.getTextIndex(rsrc.getValue());
            fMeValueOrStrIndex = fEnValueOrStrIndex;
        }

        return new HistoryItemInfo(textManger, nItem, rsrc.isDigit(), fEnValueOrStrIndex, fMeValueOrStrIndex, (float) rsrc.getExistEnMin(), (float) rsrc.getExistMeMin(), (float) rsrc.getExistEnMax(), (float) rsrc.getExistMeMax(), (float) rsrc.getEnAvg(), (float) rsrc.getMeAvg(), rsrc.getTime());
    }

    /**
     * Builds an instance from raw frozen values, for example ones read back from a record, without
     * consulting any source item.
     */
    public static HistoryItemInfo newHisItemInfo(TextManger textManger, int nItem, boolean bDigit, float fEnValueOrStrIndex, float fMeValueOrStrIndex, float fEnMinExist, float fMeMinExist, float fEnMaxExist, float fMeMaxExist, float fEnAvg, float fMeAvg, long lUpdateTime) {
        return new HistoryItemInfo(textManger, nItem, bDigit, fEnValueOrStrIndex, fMeValueOrStrIndex, fEnMinExist, fMeMinExist, fEnMaxExist, fMeMaxExist, fEnAvg, fMeAvg, lUpdateTime);
    }

    /**
     * Replaces both lists together so consult and reference stay aligned by index; the snapshot is
     * cloned item by item, whereas the live list is kept as the caller's own list.
     */
    public static void setItemInfosWhenFreeze(ArrayList<DataStreamItemInfo> arrItemInfos) {
        ArrayList<DataStreamItemInfo> arrCln = new ArrayList<DataStreamItemInfo>();
        for (DataStreamItemInfo info : arrItemInfos) {
            arrCln.add(info.clone());
        }

        s_arrItemInfosWhenFreeze = arrCln;
        s_arrItemInfosRef = arrItemInfos;
    }

    /**
     * Leaves the freeze and reference lists untouched; only the record attributes are replaced.
     */
    public static void setRecordItemInfo(ArrayList<DataStreamItemInfo> arrItemInfos) {
        ArrayList<DataStreamItemInfo> arrCln = new ArrayList<DataStreamItemInfo>();
        for (DataStreamItemInfo info : arrItemInfos) {
            arrCln.add(info.clone());
        }

        s_recordItemInfos = arrCln;
    }

    @Override
    public void setMergaState(List<Integer> arrStateID) {
        // Merged state is applied to both lists, like the other graph and list settings, while
        // getMergaStateList reads only the snapshot.
        getConsultItem().setMergaState(arrStateID);
        getRefItem().setMergaState(arrStateID);
    }

    @Override
    public List<Integer> getMergaStateList() {
        return getConsultItem().getMergaStateList();
    }

    @Override
    public boolean isVisble() {
        return getConsultItem().isVisble();
    }

    @Override
    public void setVisble(boolean bVisble) {
        getConsultItem().setVisble(bVisble);
        getRefItem().setVisble(bVisble);
    }


    @Override
    public void setMeMin(double dMeMin) {
        getConsultItem().setMeMin(dMeMin);
        getRefItem().setMeMin(dMeMin);
    }

    @Override
    public void setEnMin(double dEnMin) {
        getConsultItem().setEnMin(dEnMin);
        getRefItem().setEnMin(dEnMin);
    }

    @Override
    public void setMeMax(double dMeMax) {
        getConsultItem().setMeMax(dMeMax);
        getRefItem().setMeMax(dMeMax);
    }

    @Override
    public void setEnMax(double dEnMax) {
        getConsultItem().setEnMax(dEnMax);
        getRefItem().setEnMax(dEnMax);
    }

    @Override
    public int getItemVisbleState() {
        return getConsultItem().getItemVisbleState();
    }

    @Override
    public void setItemVisbleState(int nVisibleState) {
        getConsultItem().setItemVisbleState(nVisibleState);
        getRefItem().setItemVisbleState(nVisibleState);
    }

    @Override
    public int getPrecision() {
        return getConsultItem().getPrecision();
    }

    @Override
    public void setPrecision(int nPrecision) {
        getConsultItem().setPrecision(nPrecision);
        getRefItem().setPrecision(nPrecision);

    }

    @Override
    public void setSelected(boolean bSelected) {
        getConsultItem().setSelected(bSelected);
        getRefItem().setSelected(bSelected);

    }

    @Override
    public boolean isSelected() {
        return getConsultItem().isSelected();
    }

    @Override
    public float getGraphYenlarge() {
        return getConsultItem().getGraphYenlarge();
    }

    @Override
    public void setGraphYenlarge(float graphYenlarge) {
        getConsultItem().setGraphYenlarge(graphYenlarge);
        getRefItem().setGraphYenlarge(graphYenlarge);
    }

    @Override
    public float getMergeGraphYenlarge() {
        return getConsultItem().getMergeGraphYenlarge();
    }

    @Override
    public void setMergeGraphYenlarge(float mMergeGraphYenlarge) {
        getConsultItem().setMergeGraphYenlarge(mMergeGraphYenlarge);
        getRefItem().setMergeGraphYenlarge(mMergeGraphYenlarge);
    }

    @Override
    public boolean isSupported() {
        return getConsultItem().isSupported();
    }

    @Override
    public void setSupported(boolean supprored) {
        // Unlike most setters, setSupported, setPid, setMode and setDataStreamDetail write only to
        // the snapshot, so the live item keeps its previous value.
        getConsultItem().setSupported(supprored);
    }

    @Override
    public String getPid() {
        return getConsultItem().getPid();
    }

    @Override
    public void setPid(String strPid) {
        getConsultItem().setPid(strPid);
    }

    @Override
    public String getDescription() {
        return getConsultItem().getDescription();
    }

    @Override
    public void setMode(String strMode) {
        getConsultItem().setMode(strMode);
    }

    @Override
    public String getDataStreamDetail() {
        return getConsultItem().getDataStreamDetail();
    }

    @Override
    public void setDataStreamDetail(String dataStreamDetail) {
        getConsultItem().setDataStreamDetail(dataStreamDetail);
    }

    @Override
    public void setItemEnSystemType(boolean isItemEnSystem) {
        // Stored locally and not forwarded; it does not change which unit the value getters use.
        this.isItemEnSystem = isItemEnSystem;
    }

    @Override
    public boolean isItemEnSystemType() {
        return isItemEnSystem;
    }

    @Override
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }
}
