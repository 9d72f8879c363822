package com.ixteto.baselibrary.data.bean;

/**
 * Element type of GraphDataList, the graph data an item can carry (DataStreamItemInfo.getGdl()).
 * Nothing fills such a list yet, so the element holds no data of its own.
 */
public class ComGraphDataItem {
}
