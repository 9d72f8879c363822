/*
 * Shows one data stream item as a dial together with its name and its value text, which
 * updateValueView formats and colors with the unit appended. bind stores the item and its position
 * and draws without animation, while refresh redraws the same item with an animated needle. The
 * dial range comes from the user bounds picked by selectMin and selectMax.
 */
package com.ixteto.mobvdt.diagnose.fragment.datastream;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.widget.view.DialView;
import com.ixteto.mobvdt.R;

public class DialDataStreamHolder extends BaseDataStreamHolder {
    public TextView nameView;
    public View settingButton;
    private int position;
    private DataStreamItemInfo item;

    /*****仪表控件******************************/
    private DialView dialView;
    private TextView valueView;
    private int textColor;
    private Context context;

    /**
     * Cleared whenever the holder is bound to a different position, so nothing carries over from
     * the previous row.
     */
    private String cachedText = null;
    private double cachedNumber = 0;
    private int dialWidth = 259;
    private int dialHeight = 75;
    private float dialAspect = dialWidth / (float) dialHeight;
    private int dialOffsetX = 18;
    private int dialOffsetY = (int) (6 + 98);


    /***************************************/
    private Double lowLimit = 0.0;
    private Double highLimit = 0.0;


    public DialDataStreamHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dialView = (DialView) itemView.findViewById(R.id.dial_view);
        valueView = (TextView) itemView.findViewById(R.id.tv_value);
        settingButton = itemView.findViewById(R.id.iv_setting);
        // Starts an activity by intent action, passing the item id and the list position. Before
        // the first bind the button does nothing.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.DataStreamSettingActivity");
                    intent.putExtra("datastream_item_id", item.getItemId());
                    intent.putExtra("item_position", position);
                    view.getContext().startActivity(intent);
                }
            }
        });
        context = itemView.getContext();
        textColor = itemView.getContext().getResources().getColor(R.color.text_blue_color);
    }

    @Override
    public void bind(DataStreamItemInfo itemInfo, int position) {
        if (itemInfo == null || position < 0) return;
        // position starts at 0, so a first bind to row 0 keeps the cache, which still holds its
        // initial empty values.
        if (position != this.position) {
            this.cachedText = null;
            this.cachedNumber = 0;
        }
        this.position = position;
        this.item = itemInfo;
        // Each holder type sets its own state value on the item; this one sets 106 at bind time.
        this.item.setItemVisbleState(106);
        refreshDial(false);
    }

    @Override
    public void refresh() {
        refreshDial(true);
    }

    @Override
    public DataStreamItemInfo getItem() {
        return item;
    }

    public void refreshDial(boolean needAnim) {
        if (item == null || this.position < 0) return;
        int precision = item.getPrecision();
        nameView.setText(item.getName());

        String curValue = item.getValue();
        updateValueView(valueView, item, textColor, true);

        double valueValue = 0.0;
        // A "--" reading puts the needle at the item's own getMin, not at the user bound that sets
        // the dial range. Any other reading is formatted to the item precision and parsed back, so
        // the needle matches the rounding of the text.
        if (!curValue.equals("--")) {
            valueValue = Util.parseStringToNum(Util.getDigitFormat(precision, curValue));
        } else {
            valueValue = Util.parseStringToNum(String.valueOf(item.getMin()));
        }
        String unit = item.getUnit();
        dialView.setUnit(unit);
        dialView.setPrecision(precision);
        dialView.setRangeValue((float) selectMin(item), (float) selectMax(item));
        dialView.setCurValue((float) valueValue, needAnim);

    }

}
