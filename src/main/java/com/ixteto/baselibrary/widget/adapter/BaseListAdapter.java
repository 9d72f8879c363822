package com.ixteto.baselibrary.widget.adapter;

import android.widget.BaseAdapter;

/**
 * Common base of the app's ListView adapters (item choice, group list, Mode 6 table). Each
 * subclass supplies its own rows; notifyDataSetChanged and notifyDataSetInvalidated come from
 * BaseAdapter.
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
