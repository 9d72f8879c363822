/*
 * Shows one data stream item as a line graph with its name and latest value. bind records the
 * item, sets the graph size and X range, then calls refresh. refresh resets and reformats the
 * value text and rebuilds the graph from the history held by the shared DataStreamInfo instance.
 * The value color is tested only against the user limits, not the reference string, and an
 * out-of-range item marked as an alarm plays a beep.
 */
package com.ixteto.mobvdt.diagnose.fragment.datastream;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.data.datastream.DataStreamInfo;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.view.LineGraphView;

public class GraphDataStreamHolder extends BaseDataStreamHolder {
    public TextView graphNameView;
    public TextView valueView;
    public LinearLayout graphLayout;
    public LineGraphView graphView;
    public ImageButton textButton;
    public ImageButton fullScreenButton;
    public View settingButton;
    private int position;
    private DataStreamItemInfo item;

    private int textColor;
    private int defaultValueColor;
    private int screenWidth;
    private DataStreamInfo streamInfo ;
    private MediaPlayer alarmPlayer;

    public GraphDataStreamHolder(View itemView) {
        super(itemView);
        graphLayout = (LinearLayout) itemView.findViewById(R.id.graph_layout);
        graphNameView = (TextView) itemView.findViewById(R.id.tv_graphName);
        textButton = (ImageButton) itemView.findViewById(R.id.btn_text);
        valueView = (TextView) itemView.findViewById(R.id.tv_value);
        // Captured before anything recolors the text, so refresh can restore the layout's own
        // color at the start of every pass.
        defaultValueColor = valueView.getCurrentTextColor();
        fullScreenButton = (ImageButton) itemView.findViewById(R.id.btn_full_screen);
        graphView = (LineGraphView) itemView.findViewById(R.id.graph_view);

        settingButton = itemView.findViewById(R.id.iv_setting);

        screenWidth = DeviceUtils.getScreenWidthDp(itemView.getContext());
        alarmPlayer = MediaPlayer.create(itemView.getContext(), R.raw.beep);
        streamInfo = DataStreamInfo.getInstance() ;

        textColor = itemView.getContext().getResources().getColor(R.color.text_blue_color);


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
        this.position = position;
        this.item = itemInfo;
        this.item.setItemVisbleState(102);
        if (graphView != null) {
            // The graph size and X range are set only at bind time, and refresh keeps them.
            applyGraphRange();
        }
        refresh();

    }

    @Override
    public void refresh() {
        if (item == null||position<0) return;

        String name = item.getName();
        graphNameView.setText(name);
        int precision = item.getPrecision();

        String value = item.getValue();
        valueView.setTextColor(defaultValueColor);
        if (item != null && item.getValue() != null) {
            // Limit coloring runs only when at least one user limit is set; otherwise the text
            // keeps its default color. Both limits are inclusive and have no tolerance.
            if (value != null && !value.equals("--") && hasUserLimits(item)) {
                double valueDouble = Util.parseStringToNum(value);
                // The negated comparisons make both ends inclusive. With a user max of 80 and a
                // min of 10, a value of 80 is black and 80.01 is red.
                if (!(item.getUserDefineMax() - valueDouble < 0) && !(valueDouble - item.getUserDefineMin() < 0)) {
                    valueView.setTextColor(Color.BLACK);
                } else {
                    valueView.setTextColor(Color.RED);
                    if (item.isAlarm()) {
                        // 若是告警值就响声
                        alarmPlayer.start();
                    }
                }
            }
            // "--", also for an empty reading, is shown alone. Any other value is formatted to the
            // item precision and followed by the unit.
            String displayText = (value.isEmpty() || value.equals("--")) ? "--" : Util.getDigitFormat(precision, item.getValue())
                    + item.getUnit();
            valueView.setText(displayText);
        }
        refreshGraph();
    }


    public void refreshGraph() {
        if (item == null||graphView== null) return;
        // Y enlargement is reset to 1 before the upper graph bound is divided by it below, so that
        // bound equals selectMax.
        item.setGraphYenlarge(1);

        if (graphView != null) {
            // 清空图表序列
            graphView.clearSeries();
            // 添加默认序列
            graphView.addDefaultSeries(1);

            graphView.resetRange();

            // 设置精度，根据精度显示刻度指针的小数
            graphView.setPresition(0, maxPrecision(item));

            // 添加数据
            graphView.addGraphData(0, streamInfo.getGraphData(item.getItemId()));

            // In review mode the last time follows the frame being replayed. The first time is set
            // in every mode.
            if(streamInfo.isReview()){
                graphView.setLastTime(streamInfo.getCurrentReviewFrameUpdateTime());
            }
            graphView.setFirstTime(streamInfo.getFirstTime());
            graphView.setReiview(streamInfo.isReview());
            // 设置刻度盘 表格样式，标准是刻度盘等分刻度数
            graphView.setStandartDis(2.0);
            applyGraphColor(item, graphView);
            styleGraph(item, graphView);
            // The Y range uses the En/Me user bounds, and the normal band is then drawn only for
            // the limits that are set.
            graphView.setGraphMaxValue(0, selectMax(item) / item.getGraphYenlarge());
            graphView.setGraphMinValue(0, selectMin(item));
            applyUserLimits();
        }
        // Invalidating the inner view makes the rebuilt series and settings draw on the next
        // frame.
        graphView.getGvcView().invalidate();
    }


    private void applyUserLimits() {
        // Double.MAX_VALUE and Double.MIN_VALUE mark unset limits. Double.MIN_VALUE is the
        // smallest positive double, so a user minimum of exactly that value counts as unset.
        if (item.getUserDefineMax() != Double.MAX_VALUE) {
            graphView.setGraphNormalMax(item.getUserDefineMax());
        }

        if (item.getUserDefineMin() != Double.MIN_VALUE) {
            graphView.setGraphNormalMin(item.getUserDefineMin());
        }
    }


    /**
     * The line width is fixed at 2 for every item.
     */
    public void styleGraph(DataStreamItemInfo itemInfo, LineGraphView graphView) {
        graphView.setGraphWidth(2);
    }

    public void applyGraphColor(DataStreamItemInfo itemInfo, LineGraphView graphView) {
        // A graph color of -1 means the item has none, so the row's text color is used instead.
        int graphColor = itemInfo.getGraphColor();
        int color = this.textColor;
        if (graphColor != -1) {
            color = graphColor;
        }
        graphView.setGraphColor(color);
    }

    /**
     * True when either user limit differs from its unset marker. With only a maximum of 80 set the
     * result is true; with neither set it is false, and refresh skips limit coloring.
     */
    private boolean hasUserLimits(DataStreamItemInfo itemInfo) {
        boolean has = false;
        if (itemInfo.getUserDefineMax() != Double.MAX_VALUE) {
            has = true;
        }

        if (itemInfo.getUserDefineMin() != Double.MIN_VALUE) {
            has = true;
        }
        return has;
    }


    /**
     * Sets a fixed view height of 130, the screen width in dp, and the X range from the item's
     * graph min and max values.
     */
    private void applyGraphRange() {
        if (item == null) return;
        graphView.setViewHeiht(130);

        graphView.setSCREENWIDTH(screenWidth);

        graphView.setMaxX(item.getGraphMaxValue());
        graphView.setMinX(item.getGraphMinValue());

    }

    @Override
    public DataStreamItemInfo getItem() {
        return item;
    }


}
