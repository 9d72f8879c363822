/*
 * Shows a list of strings with one row highlighted: the row at selectedPosition gets the white
 * background and all others get the background colour. The selection starts at the constructor's
 * initialPosition and changes only through setSelectedPosition. Neither sets a redraw, so the
 * caller must call notifyDataSetChanged for the highlight to move.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixteto.mobvdt.R;

import java.util.List;

public class SelectableListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    /**
     * An index of -1, or any index outside the list, highlights no row and makes getSelectedItem
     * return null.
     */
    private int selectedPosition = -1;
    private int initialPosition = 0;
    public SelectableListAdapter(Context context, List<String> items,int initialPosition) {
        this.initialPosition = initialPosition;
        this.context = context;
        this.items = items;
        this.selectedPosition = initialPosition;
       
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public String getSelectedItem() {


        // Example: with three items, positions 0 to 2 return their string, while -1 or 3 return
        // null.
        if (items != null && selectedPosition < items.size() && selectedPosition >= 0) {
            String s = items.get(selectedPosition);
            return s;

        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder = null;
        Log.i("tag", "getView==" + position);
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.strings_item, null);
            // The inflated root view itself is cast to TextView, so strings_item must have a
            // TextView as its root.
            itemHolder.textView = (TextView) convertView;
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        String s = items.get(position);
        itemHolder.textView.setText(s);

        // The text colour and background are set on every bind because views are recycled;
        // otherwise a reused row could keep an old highlight.
        itemHolder.textView.setTextColor(Color.BLACK);

        if (position == selectedPosition) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white_color));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    class ItemHolder {
        TextView textView;
    }

}
