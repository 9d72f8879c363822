package com.ixteto.baselibrary.data.bean;

import com.ixteto.baselibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * used to show a vin decode result
 */
public class VinDecodeResult {

    //    the name of group item
    private String groupName;

    //    the element name of groupItem when isGroup is true.or the name of the node when isGroup is false
    private String key;

    //    the value of the node making the groupItem when isGroup is true.or the element value of the node when isGroup is false
    private String value;

    /**
     * Child entries. Null until the first add or a call to getListResult.
     */
    private List<VinDecodeResult> listResult;

    public VinDecodeResult(String groupName) {
        this.groupName = groupName;
    }

    public VinDecodeResult(String groupName, String key, String value) {
        this.groupName = groupName;
        this.key = key;
        this.value = value;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The parameter order is key, value, group, but the child is built as group, key, value. A
     * child given a non-empty groupName reports isGroup true.
     */
    public void addVinDecodeItemInf(String key, String value, String groupName) {
        if (null == listResult) {
            listResult = new ArrayList<>();
        }
        VinDecodeResult result = new VinDecodeResult(groupName, key, value);
        listResult.add(result);
    }


    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Creates and keeps an empty list when none exists, so this never returns null.
     */
    public List<VinDecodeResult> getListResult() {
        if (null == listResult) {
            listResult = new ArrayList<>();
        }
        return listResult;
    }

    /**
     * True only for a non-empty groupName. A null or empty group name marks a plain key/value
     * node.
     */
    public boolean isGroup() {
        return !StringUtils.isEmpty(groupName);
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Unlike getListResult, this returns null when no child has been added.
     */
    public List<VinDecodeResult> getChildInfMap() {
        return listResult;
    }
}
