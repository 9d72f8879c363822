/*
 * Shows one data stream item as a row with its name and value text. bind stores the item and its
 * position and calls refresh, which sets state 101 on the item and fills the value through
 * updateValueView with the unit appended. The settings button starts an activity by intent action
 * with the item id and position.
 */
package com.ixteto.mobvdt.diagnose.fragment.datastream;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;

public class TextDataStreamHolder extends BaseDataStreamHolder {
    public TextView nameView;
    public TextView valueView;
    public View settingButton;
    private DataStreamItemInfo item;
    private int position;
    private int textColor;

    public TextDataStreamHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_datastream_name);
        valueView = (TextView) itemView.findViewById(R.id.tv_value);
        settingButton = itemView.findViewById(R.id.iv_setting);
        textColor = itemView.getContext().getResources().getColor(R.color.text_blue_color);

        // Does nothing until bind has stored an item.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("TextItem", "-----TextItem--onClick---position=" + position);
                if (item != null) {
                    Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.DataStreamSettingActivity");
                    intent.putExtra("datastream_item_id", item.getItemId());
                    intent.putExtra("item_position", position);
                    view.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bind(DataStreamItemInfo itemInfo, int position) {
        if (itemInfo == null || position < 0) return;
        this.item = itemInfo;
        this.position = position;
        refresh();
    }

    @Override
    public DataStreamItemInfo getItem() {
        return item;
    }

    @Override
    public void refresh() {
        if (item == null || position < 0) return;
        // Unlike the dial and graph rows, this row sets the state on every refresh, not only at
        // bind time.
        item.setItemVisbleState(101);
        int precision = item.getPrecision();
        nameView.setText(item.getName());
        updateValueView(valueView, item, textColor, true);
    }
}
