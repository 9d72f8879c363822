package com.ixteto.baselibrary.data.datastream;

import java.util.ArrayList;

/**
 * One recorded frame: at most one value of each item, in the order the values arrived (a normal
 * refresh cycle sends the items in index order, so position i holds item i). A value for an item
 * already in the frame means the frame is full and the next frame begins.
 */
public final class FrameInfo {
    private final FrameManager frameManager;

    int nFrameID;
    /**
     * Time of the newest item in the frame.
     */
    long lUpdateTime = 0L;
    /**
     * Flag set on this frame while recording; -1 when none.
     */
    int nFlagID = -1;
    final ArrayList<HistoryItemInfo> arrItemInfos = new ArrayList<HistoryItemInfo>();

    public FrameInfo(FrameManager frameManager, int nFrameID) {
        this.frameManager = frameManager;
        this.nFrameID = nFrameID;
    }

    /**
     * Adds one item value. Text values are stored as indexes of the frame manager's text store.
     *
     * @return false, adding nothing, when the frame already holds a value of this item
     */
    boolean addItem(int nItemIndex, boolean bDigit, String strEnValue, String strMeValue,
                    float fEnMinExist, float fMeMinExist, float fEnMaxExist, float fMeMaxExist,
                    float fEnAvg, float fMeAvg, long lTime) {
        if (findItem(nItemIndex) != null) {
            return false;
        }

        TextManger textManger = frameManager.getTextManger();
        float fEnValueOrStrIndex;
        float fMeValueOrStrIndex;
        if (bDigit) {
            fEnValueOrStrIndex = (float) Util.parseStringToNum(strEnValue);
            fMeValueOrStrIndex = (float) Util.parseStringToNum(strMeValue);
        } else {
            // Text has one form in both unit systems, as in HistoryItemInfo.newHisItemInfo.
            fEnValueOrStrIndex = textManger != null ? textManger.getTextIndex(strEnValue) : -1;
            fMeValueOrStrIndex = fEnValueOrStrIndex;
        }

        arrItemInfos.add(HistoryItemInfo.newHisItemInfo(textManger, nItemIndex, bDigit,
                fEnValueOrStrIndex, fMeValueOrStrIndex, fEnMinExist, fMeMinExist,
                fEnMaxExist, fMeMaxExist, fEnAvg, fMeAvg, lTime));
        if (lTime > lUpdateTime) {
            lUpdateTime = lTime;
        }
        return true;
    }

    /**
     * Adds an item read back from the frame file, keeping its recorded values as they are.
     */
    void addReadItem(HistoryItemInfo item) {
        arrItemInfos.add(item);
    }

    /**
     * The frame's value of the item with this index, or null when the frame has none; the caller
     * then shows the item as empty.
     */
    public DataStreamItemInfo getItem(int nItemIndex, DataStreamInfo dataStreamInfo) {
        return findItem(nItemIndex);
    }

    public long getUpdateTime() {
        return lUpdateTime;
    }

    private HistoryItemInfo findItem(int nItemIndex) {
        // Position nItemIndex is checked first, as that is where the item normally sits.
        if (nItemIndex > -1 && nItemIndex < arrItemInfos.size()
                && arrItemInfos.get(nItemIndex).getItemIndex() == nItemIndex) {
            return arrItemInfos.get(nItemIndex);
        }
        for (HistoryItemInfo item : arrItemInfos) {
            if (item.getItemIndex() == nItemIndex) {
                return item;
            }
        }
        return null;
    }
}
