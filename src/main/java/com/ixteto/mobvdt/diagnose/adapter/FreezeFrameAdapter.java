/*
 * Shows freeze-frame items one per row, with code, description and a value followed by its unit,
 * taking either the En or the Me value and unit pair according to the shared unit setting.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.FreezeFrameItem;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.R;

import java.util.List;

public class FreezeFrameAdapter extends BaseAdapter {

    /**
     * The list is kept as given and read on every call, so changes to it show after
     * notifyDataSetChanged.
     */
    private List<FreezeFrameItem> items = null;
    private LayoutInflater inflater = null;

    public FreezeFrameAdapter(Context context, List<FreezeFrameItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions past the end give null instead of throwing, and getView then leaves the row's
        // old text as it was.
        return null == items || items.size() <= i ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreezeFrameViewHolder holder = null;
        // A recycled view carries its holder in its tag, so the child views are looked up only
        // once per inflated view.
        if (null == convertView) {
            holder = new FreezeFrameViewHolder();
            convertView = inflater.inflate(R.layout.adapter_freeze_frame_content, null);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (FreezeFrameViewHolder) convertView.getTag();
        }

        FreezeFrameItem item = (FreezeFrameItem) getItem(position);
        if (null != item) {
            holder.codeText.setText(item.getCode());
            holder.descriptionText.setText(item.getDescription());
            // Read for each row, so a change of the setting shows on the next redraw; true picks
            // getStrEnValue and getStrEnUnit, false the getStrMe pair.
            boolean enUnits = LibInfoTool.getInstance().isEnUnitType();
            String unit = enUnits ? item.getStrEnUnit() : item.getStrMeUnit();
            // The unit is appended with no space, for example "12" and "km/h" give "12km/h". A
            // null part counts as empty, so "--" appears when both parts are null or empty
            // strings.
            String rawValue = enUnits ? item.getStrEnValue() : item.getStrMeValue();
            String value = (null == rawValue ? "" : rawValue) + (null == unit ? "" : unit);
            if (StringUtils.isEmpty(value)) {
                value = "--";
            }
            holder.valueText.setText(value);
        }

        return convertView;
    }

    /**
     * Child views of one row, stored as its tag.
     */
    private static class FreezeFrameViewHolder {
        TextView codeText;
        TextView descriptionText;
        TextView valueText;
    }
}
