/*
 * Feeds a plain list with trouble codes, one adapter_dtc_code_item row per code, bound through
 * TroubleCodeRows.bind.
 */
package com.ixteto.mobvdt.diagnose.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.mobvdt.R;

import java.util.List;

/**
 * One row per trouble code of a type: its code, its name and the system it was found in.
 */
public class DtcCommonAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<TroubleCode> troubleCodes;

    public DtcCommonAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference, not copied, so later edits to it show only after another
     * notifyDataSetChanged.
     */
    public void setTroubleCodes(List<TroubleCode> troubleCodes) {
        this.troubleCodes = troubleCodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be set before the first setTroubleCodes.
        return troubleCodes == null ? 0 : troubleCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return troubleCodes == null ? null : troubleCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound by bind, which sets the text or visibility of every view it
        // uses.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_dtc_code_item, parent, false);
        }
        TroubleCodeRows.bind(convertView, (TroubleCode) getItem(position));
        return convertView;
    }
}
