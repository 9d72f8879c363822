package com.ixteto.baselibrary.data.bean;

/**
 * Element type of ExeclRowItemData's column list (one column of an exported row). Nothing builds
 * such rows yet, so the element holds no data of its own.
 */
public class ExeclColumnItem {
}
