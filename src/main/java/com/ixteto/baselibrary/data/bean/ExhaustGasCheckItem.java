/*
 * Models one row of an exhaust gas check table: identifiers, group and item names, min, current
 * and max values with a unit, and a status code. setColumnString and getColumnValue share one 0 to
 * 7 index mapping, so a table can fill and read fields by position. isGroupRow tells header rows
 * apart from value rows by looking only at the four value cells.
 */
package com.ixteto.baselibrary.data.bean;

import com.ixteto.baselibrary.utils.StringUtils;

public class ExhaustGasCheckItem {

    /**
     * These are the codes stored in status. Until setStatus is called, status is 0, which is
     * CHECK_STATE_NOT_CHECK.
     */
    public static final int CHECK_STATE_NOT_CHECK = 0x00;
    public static final int CHECK_STATE_CHECKING = 0x01;
    public static final int CHECK_STATE_FINISHED_PASSED = 0x02; //已完成       符合项
    public static final int CHECK_STATE_FINISHED_NOT_PASSED = 0x03; //已完成 未符合项
    public static final int CHECK_STATE_FINISHED_PROBLEM = 0x04; //装置故障  不适用项
    public static final int CHECK_STATE_FINISHED_NOT_SUPPORTED = 0x05;//未依法/或未规定

    private int checkItemId;
    private String module;
    private String mid;
    private String tid;

    /**
     * These string cells start as "" rather than null, while module, mid and tid start as null.
     */
    private String checkGroupName = "";
    private String checkItemName = "";
    private String minValue = "";
    private String curValue = "";
    private String maxValue = "";
    private String unit = "";
    private int status; //每个单元格状态

    public ExhaustGasCheckItem() {
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCheckGroupName() {
        return checkGroupName;
    }

    public void setCheckGroupName(String checkGroupName) {
        this.checkGroupName = checkGroupName;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getCurValue() {
        return curValue;
    }

    public void setCurValue(String curValue) {
        this.curValue = curValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public void setCheckItemId(int checkItemId) {
        this.checkItemId = checkItemId;
    }

    /**
     * Index 0 is checkItemName, 1 mid, 2 tid, 3 minValue, 4 curValue, 5 maxValue, 6 unit and 7
     * module. Any other index is ignored and no field changes. For example, setColumnString(4,
     * "12.5") sets curValue, and getColumnValue(4) then returns "12.5".
     */
    public void setColumnString(int column, String value) {
        switch (column) {
            case 0:
                checkItemName = value;
                break;
            case 1:
                mid = value;
                break;
            case 2:
                tid = value;
                break;
            case 3:
                minValue = value;
                break;
            case 4:
                curValue = value;
                break;
            case 5:
                maxValue = value;
                break;
            case 6:
                unit = value;
                break;
            case 7:
                module = value;
                break;
        }
    }

    /**
     * Reads with the same index mapping as setColumnString. Any index outside 0 to 7 returns null,
     * and so do columns 1, 2 and 7 before mid, tid and module are set.
     */
    public String getColumnValue(int column) {
        String columnValue = null;
        switch (column) {
            case 0:
                columnValue = checkItemName;
                break;
            case 1:
                columnValue = mid;
                break;
            case 2:
                columnValue = tid;
                break;
            case 3:
                columnValue = minValue;
                break;
            case 4:
                columnValue = curValue;
                break;
            case 5:
                columnValue = maxValue;
                break;
            case 6:
                columnValue = unit;
                break;
            case 7:
                columnValue = module;
                break;
        }
        return columnValue;
    }

    /**
     * True only when minValue, curValue, maxValue and unit all count as empty by
     * StringUtils.isEmpty. Names and identifiers are not checked, so a row holding only an item
     * name and a group name is a group row.
     */
    public boolean isGroupRow(){
        return StringUtils.isEmpty(minValue)&&StringUtils.isEmpty(curValue)&&StringUtils.isEmpty(maxValue)&&StringUtils.isEmpty(unit);
    }
}
