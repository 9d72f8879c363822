/*
 * Wraps a list of ComGraphDataItem behind a getter and setter; the list is null until setDataList
 * is called.
 */
package com.ixteto.baselibrary.data.bean;

import java.util.List;

public class GraphDataList {
    private List<ComGraphDataItem> dataList;

    public List<ComGraphDataItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<ComGraphDataItem> dataList) {
        this.dataList = dataList;
    }
}
