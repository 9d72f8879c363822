/*
 * Holds one row of data for a spreadsheet-style export: a row name, a count of time columns, the
 * list of column items, min and max value strings and a unit. It is a plain bean with no logic,
 * filled through setters and read back through getters.
 */
package com.ixteto.baselibrary.data.bean;

import java.util.List;

public class ExeclRowItemData {

    private String names; //pid name, dtc name

    private int timeColumns; //时间列数

    private List<ExeclColumnItem> execlColumnItems; //列名

    private String minValue;  //列表中pid 信息 包含最小值时间或单位, dtc code时间
    private String maxiValue;

    private String unit;

    /**
     * timeColumns starts at 0, while the list and the strings stay null until set.
     */
    public ExeclRowItemData() {
        timeColumns = 0;
    }


    public int getTimeColumns() {
        return timeColumns;
    }

    public void setTimeColumns(int timeColumns) {
        this.timeColumns = timeColumns;
    }

    public List<ExeclColumnItem> getExeclColumnItems() {
        return execlColumnItems;
    }

    public void setExeclColumnItems(List<ExeclColumnItem> execlColumnItems) {
        this.execlColumnItems = execlColumnItems;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxiValue() {
        return maxiValue;
    }

    public void setMaxiValue(String maxiValue) {
        this.maxiValue = maxiValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
