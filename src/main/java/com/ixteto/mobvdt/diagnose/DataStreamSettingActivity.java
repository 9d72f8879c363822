/*
 * Shows and edits the display settings of one data-stream item picked by index from the shared
 * user item list: display mode, EN or ME unit system, and a min/max display range. initViews looks
 * up the item, binds views, attaches listeners and fills the screen through updateViews, which
 * hands value and range work to updateValueDisplay. The fields selectedMin, selectedMax, unit and
 * digitPrecision are shared by updateValueDisplay, the slider listener and the click handlers.
 * Live values arrive as message 257 and only refresh the current-value text. Leaving through the
 * left button writes the choices back to the item and posts message 256 with the list position
 * before finishing.
 */
package com.ixteto.mobvdt.diagnose;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.datastream.DataStreamInfo;
import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.diagnose.jniinterface.DataStreamJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.view.MaterialRangeSlider;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class DataStreamSettingActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * Entry of the shared user item list, changed in place, so setter calls on it reach other
     * holders of that list without any explicit copy-back.
     */
    private DataStreamItemInfo itemInfo;
    private TextView itemName;
    private TextView detailText;
    private TextView detailTitle;
    private ImageView detailLine;
    private TextView pidTitle;
    private TextView pidValue;
    private TextView modeTitle;
    private TextView modeValue;
    private ImageView modeLine;
    private RelativeLayout modeLayout;
    private RelativeLayout pidLayout;
    private ImageView displayTextIcon;
    private ImageView displayGraphIcon;
    private ImageView displayDiaIcon;
    private TextView unitTitle;
    private TextView unitValue1;
    private TextView unitValue2;
    private ImageView unitValue1Line;
    private ImageView unitCheck1;
    private ImageView unitCheck2;
    private RelativeLayout rangeProgressLayout;
    private TextView curValue;
    private TextView rangeValue;
    private TextView rangeMin;
    private TextView rangeMax;
    private ImageView reduceButton;
    private ImageView plusValueButton;
    private MaterialRangeSlider rangeSlider;
    private TextView resumeDefaultButton;
    /**
     * In a state spec a negative attribute means "not in this state", so this matches any view
     * that is not enabled.
     */
    private static final int[] disabledStateArray = new int[]{-android.R.attr.state_enabled};
    private static final int[] checkedStateArray = new int[]{android.R.attr.state_checked};
    private static final int[] emptyStateArray = new int[]{android.R.attr.state_empty};
    /**
     * List position passed by the caller; it is only sent back as the payload of message 256 and
     * is -1 when the extra is absent.
     */
    private int itemPosition;

    /**
     * Unit suffix of the active system; the slider listener uses it to build the range text, so
     * updateValueDisplay must set it before any slider callback.
     */
    private String unit;
    /**
     * Current lower and upper range bounds in the active unit system; the slider listener, the
     * plus/minus buttons and onLeftClick read and write both bounds.
     */
    private double selectedMin;
    private double selectedMax;
    /**
     * Decimal places taken from the current value string; bounds and slider values are rounded to
     * it, and 0 switches the range text to whole numbers.
     */
    private int digitPrecision;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_datastream_setting;
    }

    @Override
    protected void initViews() {
        // Any of the three checks below failing closes the screen before a view is bound, since
        // later code assumes itemInfo is non-null.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The extra is an index into the user item list; -1 also stands for "extra absent".
        final int itemId = intent.getIntExtra("datastream_item_id", -1);
        if (itemId < 0) {
            finish();
            return;
        }
        List<DataStreamItemInfo> dataStreamItems = DataStreamInfo.getInstance().getUserItemsInfo();
        if (dataStreamItems == null || dataStreamItems.size() <= itemId) {
            finish();
            return;
        }
        itemInfo = dataStreamItems.get(itemId);
        itemPosition = intent.getIntExtra("item_position", -1);
        // Order matters: setListeners and updateViews read fields that bindViews assigns.
        bindViews();
        setListeners();
        updateViews(false);
    }

    /**
     * With override true, display mode and unit system are reset to defaults (text mode and the
     * global unit setting from LibInfoTool) and the range is the full rounded min/max; with false,
     * the item's saved mode, unit system and user-defined range are used.
     */
    private void updateViews(boolean override) {
        itemName.setText(itemInfo.getName());
        String detail = itemInfo.getDataStreamDetail();
        if (!StringUtils.isEmpty(detail)) {
            detailText.setText(itemInfo.getDataStreamDetail());
            setDetailVisibility(View.VISIBLE);
        } else {
            setDetailVisibility(View.GONE);
        }
        String mode = itemInfo.getDescription();
        if (!StringUtils.isEmpty(mode)) {
            modeValue.setText(itemInfo.getDescription());
            setModeVisibility(View.VISIBLE);
        } else {
            setModeVisibility(View.GONE);
        }
        String pid = itemInfo.getPid();
        if (!StringUtils.isEmpty(pid)) {

            pidValue.setText(pid);
            setPidVisibility(View.VISIBLE);
        } else {
            setPidVisibility(View.GONE);
        }
        // The section title stays visible whenever at least one of PID, mode or detail has text.
        if (StringUtils.isEmpty(pid) && StringUtils.isEmpty(mode) && StringUtils.isEmpty(detail)) {
            detailTitle.setVisibility(View.GONE);
        } else {
            detailTitle.setVisibility(View.VISIBLE);
        }
        boolean toEnSystem = itemInfo.isItemEnSystemType();
        if (override) {
            selectDisplayMode(DATASTREAM_ITEM_SELECTED_TEXT);
            // The reset unit system is written to the item at once, not only when the screen is
            // left.
            toEnSystem = LibInfoTool.getInstance().isEnUnitType();
            itemInfo.setItemEnSystemType(toEnSystem);
        } else {
            selectDisplayMode(itemInfo.getListItemState());
        }

        // The unit title stays visible if either unit has text; a later equal-unit check in
        // updateValueDisplay may still hide one row.
        boolean hasUnit = false;
        String enUnit = itemInfo.getEnUnit();
        if (!StringUtils.isEmpty(enUnit)) {
            unitValue1.setText(enUnit);
            setEnUnitVisibility(View.VISIBLE);
            hasUnit = true;
        } else {
            setEnUnitVisibility(View.GONE);
            hasUnit = false;
        }
        String meUnit = itemInfo.getMeUnit();
        if (!StringUtils.isEmpty(meUnit)) {
            unitValue2.setText(meUnit);
            setMeUnitVisibility(View.VISIBLE);
            hasUnit = true;
        } else {
            setMeUnitVisibility(View.GONE);
        }
        if (!hasUnit) {
            setUnitTitleVisibility(View.GONE);
        } else {
            setUnitTitleVisibility(View.VISIBLE);
        }


        // For non-digit items the graph and dial modes are disabled, and their icons get the list
        // from resolveColorStateList, whose first entry paints disabled icons gray.
        if (!itemInfo.isDigit()) {
            // The cast truncates the span, so any span below 1 counts as zero: for example min 0
            // and max 0.5 give 0.5, cast to 0, and the range panel is hidden.
            int valueRange = (int) (itemInfo.getEnMax() - itemInfo.getEnMin());
            if (valueRange == 0) {
                rangeProgressLayout.setVisibility(View.GONE);
            }
            displayDiaIcon.setEnabled(false);
            displayGraphIcon.setEnabled(false);

            ColorStateList colorStateList = resolveColorStateList(android.R.attr.textColorSecondary);
            Drawable drawableGraph = AppCompatResources.getDrawable(this, R.drawable.select_display_graph);
            setTintedIcon(displayGraphIcon, drawableGraph, colorStateList);

            Drawable drawableDia = AppCompatResources.getDrawable(this, R.drawable.select_display_dia);
            setTintedIcon(displayDiaIcon, drawableDia, colorStateList);

            // Filled with the raw EN value here, then replaced by value plus unit in
            // updateValueDisplay below.
            curValue.setText(itemInfo.getEnValue());

        } else {
            rangeProgressLayout.setVisibility(View.VISIBLE);
        }
        // updateValueDisplay sets unit, selectedMin and selectedMax, so the slider calls below
        // must come after it.
        updateValueDisplay(toEnSystem, override);
        rangeSlider.setUnit(unit);
        // The max is set before the min; both pass false, unlike the plus/minus buttons, which
        // pass true.
        rangeSlider.setSelectedMax(selectedMax, false);
        rangeSlider.setSelectedMin(selectedMin, false);
        rangeSlider.invalidate();
    }

    /**
     * 小数保留位数
     *
     * @param scale 小数点后保留几位
     * @return 保留位数后的值
     */
    private double roundToScale(int scale, double input) {
        // BigDecimal.valueOf(double) uses the double's decimal string, so 2.675 rounds to 2.68 at
        // scale 2. NaN or infinite input throws NumberFormatException.
        return BigDecimal.valueOf(input).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * enUnitType picks the EN or ME fields; restore picks the full rounded range instead of the
     * saved user-defined bounds. The two branches do the same steps, and each shows the check mark
     * for its own system.
     */
    private void updateValueDisplay(boolean enUnitType, boolean restore) {
        if (enUnitType) {


            String enUnit = itemInfo.getEnUnit();
            if (StringUtils.isEmpty(enUnit)) {
                enUnit = "";
            }
            String value = itemInfo.getEnValue();
            // With no value, "--" is both shown and handed to getDigitPrecision.
            if (StringUtils.isEmpty(value)) {
                value = "--";
            }
            //显示当前数据
            curValue.setText(value + enUnit);
            // Precision comes from the shown value string, so the bounds are rounded to as many
            // places as the live reading has.
            digitPrecision = DataStreamJniInterface.getDigitPrecision(value);

            double enMin = itemInfo.getEnMin();
            double enMax = itemInfo.getEnMax();
            // For example, at precision 1, 0.25 becomes 0.3 and 99.96 becomes 100.0.
            enMin = roundToScale(digitPrecision, enMin);
            enMax = roundToScale(digitPrecision, enMax);


            if (StringUtils.isEmpty(enUnit)) {
                enUnit = "";
            }

            // Double.toString drops trailing zeros, so 3.10 at precision 2 shows as "3.1", and
            // 100.0 stays "100.0".
            String inputMin = Double.toString(enMin);
            String inputMax = Double.toString(enMax);
            String rangeValueText = String.format(getResources().getString(R.string.range_value), inputMin, enUnit, inputMax,
                    enUnit);
            // At precision 0 the bounds are already whole after rounding, so the int cast shows
            // 12.0 as "12" rather than "12.0".
            if (digitPrecision == 0) {
                rangeValueText = String.format(getResources().getString(R.string.range_value),
                        Integer.toString((int) enMin), enUnit, Integer.toString((int) enMax), enUnit);
            }

            rangeValue.setText(rangeValueText);


            unit = enUnit;
            // Slider limits always span the full rounded range; only the starting selection below
            // depends on restore.
            rangeSlider.setMin(enMin);
            rangeSlider.setMax(enMax);
            double rangeMin = enMin;
            double rangeMax = enMax;
            if (!restore) {
                rangeMin = itemInfo.getUserDefineEnMin();
                rangeMax = itemInfo.getUserDefineEnMax();
            }
            // selectedMin and selectedMax copy the same starting pair so that the buttons and
            // onLeftClick work from what the slider shows.
            rangeSlider.setStartingMinMax(rangeMin, rangeMax);
            selectedMin = rangeMin;
            selectedMax = rangeMax;
            unitCheck1.setVisibility(View.VISIBLE);
            unitCheck2.setVisibility(View.GONE);


            // When both systems use the same unit string, the ME row is hidden so the same unit is
            // not offered twice.
            if (!StringUtils.isEmpty(itemInfo.getMeUnit()) && itemInfo.getMeUnit().equals(enUnit)) {
                setMeUnitVisibility(View.GONE);
            }
        } else {
            String meUnit = itemInfo.getMeUnit();
            if (StringUtils.isEmpty(meUnit)) {
                meUnit = "";
            }

            String value = itemInfo.getMeValue();
            if (StringUtils.isEmpty(value)) {
                value = "--";
            }
            double meMin = itemInfo.getMeMin();
            double meMax = itemInfo.getMeMax();
            // Here precision is computed after reading the bounds but before rounding them, the
            // same result as in the EN branch.
            digitPrecision = DataStreamJniInterface.getDigitPrecision(value);
            meMin = roundToScale(digitPrecision, meMin);
            meMax = roundToScale(digitPrecision, meMax);
            curValue.setText(value + meUnit);
            String sMin = Double.toString(meMin);
            String sMax = Double.toString(meMax);

            String rangeValueText = String.format(getResources().getString(R.string.range_value), sMin, meUnit, sMax,
                    meUnit);
            if (digitPrecision == 0) {
                rangeValueText = String.format(getResources().getString(R.string.range_value),
                        Integer.toString((int) meMin), meUnit, Integer.toString((int) meMax), meUnit);
            }
            rangeValue.setText(rangeValueText);

            unit = meUnit;
            rangeSlider.setMin(meMin);
            rangeSlider.setMax(meMax);

            double rangeMin = meMin;
            double rangeMax = meMax;
            if (!restore) {
                rangeMin = itemInfo.getUserDefineMeMin();
                rangeMax = itemInfo.getUserDefineMeMax();
            }
            rangeSlider.setStartingMinMax(rangeMin, rangeMax);
            selectedMin = rangeMin;
            selectedMax = rangeMax;

            unitCheck1.setVisibility(View.GONE);
            unitCheck2.setVisibility(View.VISIBLE);

            // Same-unit check from the other side: the EN row and its divider are hidden while ME
            // is active.
            if (!StringUtils.isEmpty(itemInfo.getEnUnit()) && itemInfo.getEnUnit().equals(meUnit)) {
                findViewById(R.id.iv_unit_value1_line).setVisibility(View.GONE);
                setEnUnitVisibility(View.GONE);
            }
            // The EN branch does not call setUnit; updateViews calls it after this method returns.
            rangeSlider.setUnit(unit);
        }
    }

    private void setUnitTitleVisibility(int visibility) {
        unitTitle.setVisibility(visibility);
    }

    private void setMeUnitVisibility(int visibility) {
        unitValue2.setVisibility(visibility);
        findViewById(R.id.rlyt_unit_value2).setVisibility(visibility);
    }

    private void setEnUnitVisibility(int visibility) {
        unitValue1.setVisibility(visibility);
        unitValue1Line.setVisibility(visibility);
        findViewById(R.id.rlyt_unit_value1).setVisibility(visibility);
    }

    /**
     * All three icons are cleared first so at most one stays selected; a state outside the three
     * constants leaves none selected.
     */
    private void selectDisplayMode(int state) {
        displayDiaIcon.setSelected(false);
        displayGraphIcon.setSelected(false);
        displayTextIcon.setSelected(false);
        switch (state) {
            case DATASTREAM_ITEM_SELECTED_DIA:
                displayDiaIcon.setSelected(true);
                break;
            case DATASTREAM_ITEM_SELECTED_GRAPH:
                displayGraphIcon.setSelected(true);
                break;
            case DATASTREAM_ITEM_SELECTED_TEXT:
                displayTextIcon.setSelected(true);
                break;
        }
    }

    /**
     * Maps the selected icon back to a constant; when none is selected it falls back to text mode.
     */
    private int getDisplayMode(){
        int r =  DATASTREAM_ITEM_SELECTED_TEXT;
        if(displayDiaIcon.isSelected()){
            r = DATASTREAM_ITEM_SELECTED_DIA;
        }else if(displayGraphIcon.isSelected()){
            r = DATASTREAM_ITEM_SELECTED_GRAPH;
        }else if(displayTextIcon.isSelected()){
            r = DATASTREAM_ITEM_SELECTED_TEXT;
        }
        return r;
    }

    private void setPidVisibility(int visibility) {
        pidTitle.setVisibility(visibility);
        pidValue.setVisibility(visibility);
        pidLayout.setVisibility(visibility);
    }

    private void setDetailVisibility(int visibility) {
        detailText.setVisibility(visibility);
        detailLine.setVisibility(visibility);
    }

    private void setModeVisibility(int visibility) {
        modeValue.setVisibility(visibility);
        modeLine.setVisibility(visibility);
        modeLayout.setVisibility(visibility);
    }

    /**
     * Apart from lookups, it sets the title bar, hides the min/max labels, picks the check-mark
     * image by platform level and changes the title padding for non-English locales.
     */
    private void bindViews() {

        itemName = (TextView) findViewById(R.id.tv_item_name);
        detailText = (TextView) findViewById(R.id.tv_detail);
        detailTitle = (TextView) findViewById(R.id.tv_detail_title);
        detailLine = (ImageView) findViewById(R.id.iv_detail_line);
        modeTitle = (TextView) findViewById(R.id.tv_mode);
        modeValue = (TextView) findViewById(R.id.tv_mode_value);
        pidTitle = (TextView) findViewById(R.id.tv_pid);
        pidValue = (TextView) findViewById(R.id.tv_pid_value);
        modeLine = (ImageView) findViewById(R.id.iv_mode_line);
        modeLayout = (RelativeLayout) findViewById(R.id.rlyt_mode);
        pidLayout = (RelativeLayout) findViewById(R.id.rlyt_pid);
        displayTextIcon = (ImageView) findViewById(R.id.iv_diplay_txt);
        displayGraphIcon = (ImageView) findViewById(R.id.iv_display_graph);
        displayDiaIcon = (ImageView) findViewById(R.id.iv_diplay_dia);
        unitTitle = (TextView) findViewById(R.id.tv_unit_title);
        unitValue1 = (TextView) findViewById(R.id.tv_unit_value1);
        unitValue2 = (TextView) findViewById(R.id.tv_unit_value2);
        unitValue1Line = (ImageView) findViewById(R.id.iv_unit_value1_line);
        unitCheck1 = (ImageView) findViewById(R.id.iv_unit_check1);
        unitCheck2 = (ImageView) findViewById(R.id.iv_unit_check2);
        rangeProgressLayout = (RelativeLayout) findViewById(R.id.rlyt_range_progress);
        curValue = (TextView) findViewById(R.id.tv_cur_value);
        rangeValue = (TextView) findViewById(R.id.tv_range_value);
        rangeMin = (TextView) findViewById(R.id.tv_range_min);
        rangeMax = (TextView) findViewById(R.id.tv_range_max);
        reduceButton = (ImageView) findViewById(R.id.iv_reduce_value);
        plusValueButton = (ImageView) findViewById(R.id.iv_plus_value);
        rangeSlider = (MaterialRangeSlider) findViewById(R.id.mrs_slider);
        resumeDefaultButton = (TextView) findViewById(R.id.tv_resume_all_default);

        titleView.setText(R.string.datastream_detail);
        setLeftIcon(R.mipmap.tool_return);
        setRightContainerVisibility(View.GONE);
        setRightContainer2Visibility(View.GONE);

        rangeMax.setVisibility(View.GONE);
        rangeMin.setVisibility(View.GONE);

        // API level 21 and newer get the vector check mark; older levels use the bitmap version.
        if (Build.VERSION.SDK_INT >= 21) {
            unitCheck1.setBackgroundResource(R.drawable.ic_check_black_24dp);
            unitCheck2.setBackgroundResource(R.drawable.ic_check_black_24dp);
        } else {
            unitCheck1.setBackgroundResource(R.mipmap.unit_check);
            unitCheck2.setBackgroundResource(R.mipmap.unit_check);
        }

        if (!LocaleSettings.isEnglish()) {
            // Passes a dimension resource and 61dp in pixels to setTitlePadding.
            int w = (int) getResources().getDimension(R.dimen.acti_datastream_setting_tv_name_height);
            int h = DeviceUtils.dpToPx(this, 61f);
            setTitlePadding(w, h);
        }
    }

    /**
     * Takes a fresh drawable from the constant state and mutates it, so the tint stays on this
     * icon and does not spread to other drawables loaded from the same resource. A null drawable
     * just clears the image.
     */
    public void setTintedIcon(ImageView imageView, Drawable drawable, ColorStateList tintColor) {
        if (drawable != null) {
            Drawable.ConstantState constantState = drawable.getConstantState();
            if (constantState != null) {
                drawable = drawable.getConstantState().newDrawable();
            }
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(drawable, tintColor);
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * Returns null when either theme attribute fails to resolve; otherwise gray when disabled, and
     * the status-bar color when checked or empty. A ColorStateList uses the first matching spec,
     * so the disabled entry wins over the others.
     */
    private ColorStateList resolveColorStateList(int colorAttr) {
        TypedValue value = new TypedValue();
        if (!getTheme().resolveAttribute(colorAttr, value, true))
            return null;
        final ColorStateList colorStateList = AppCompatResources.getColorStateList(this, value.resourceId);
        if (!getTheme().resolveAttribute(R.attr.colorPrimary, value, true))
            return null;
        int themeColor = value.data;
        int textColor = colorStateList.getDefaultColor();
        // 禁用、选中、以及不选中颜色
        return new ColorStateList(new int[][]{disabledStateArray, checkedStateArray, emptyStateArray},
                new int[]{Color.GRAY, getResources().getColor(R.color.datastream_status_bar_color), getResources().getColor(R.color.datastream_status_bar_color)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean handleMessage2(Message msg) {
        boolean rslt = false;
        switch (msg.what) {
            case 257:
                if (itemInfo.isItemEnSystemType()) {
                    String unit = itemInfo.getEnUnit();
                    if (StringUtils.isEmpty(unit)) {
                        unit = "";
                    }
                    String value = itemInfo.getEnValue();
                    if (StringUtils.isEmpty(value)) {
                        value = "--";
                    }
                    curValue.setText(value + unit);
                } else {
                    String unit = itemInfo.getMeUnit();
                    if (StringUtils.isEmpty(unit)) {
                        unit = "";
                    }
                    String value = itemInfo.getMeValue();
                    if (StringUtils.isEmpty(value)) {
                        value = "--";
                    }
                    curValue.setText(value + unit);
                }
                rslt = true;
                break;
        }
        // Returns true only for 257; any other id returns false.
        return rslt;
    }

    @Override
    protected String getPageTag() {
        return null;

    }

    @Override
    protected void onDataUpdated(Map<String, Integer> messageId) {
        // Registers the data-changed message name with id 257, which handleMessage2 handles.
        messageId.put("MsgDataChanged", 257);
    }

    /**
     * Display-mode codes stored on the item through setListItemState and read back by
     * selectDisplayMode.
     */
    private static final int DATASTREAM_ITEM_SELECTED_TEXT = 0;//文本
    private static final int DATASTREAM_ITEM_SELECTED_GRAPH = 1;//图表
    private static final int DATASTREAM_ITEM_SELECTED_DIA = 2;//表盘

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_resume_all_default:
                //恢复所有默认
                updateViews(true);
                //范围需要特别恢复默认
                if (rangeProgressLayout.getVisibility() == View.VISIBLE) {
                    rangeSlider.resetRange();
                }
                break;
            case R.id.iv_diplay_txt:
                selectDisplayMode(DATASTREAM_ITEM_SELECTED_TEXT);
                itemInfo.setListItemState(DATASTREAM_ITEM_SELECTED_TEXT);
                break;
            case R.id.iv_display_graph:
                selectDisplayMode(DATASTREAM_ITEM_SELECTED_GRAPH);
                itemInfo.setListItemState(DATASTREAM_ITEM_SELECTED_GRAPH);

                break;
            case R.id.iv_diplay_dia:
                selectDisplayMode(DATASTREAM_ITEM_SELECTED_DIA);
                itemInfo.setListItemState(DATASTREAM_ITEM_SELECTED_DIA);
                break;
            case R.id.iv_reduce_value:
                // Moves by exactly 1 whatever the precision, so at precision 2 one tap moves 10.00
                // to 9.0 and not 9.99.
                selectedMin = selectedMin - 1;
                rangeSlider.setSelectedMin(selectedMin,true);
                break;
            case R.id.iv_plus_value:
                selectedMax = selectedMax + 1;
                rangeSlider.setSelectedMax(selectedMax,true);
                break;
            case R.id.rlyt_unit_value1:
                // Loads the saved EN bounds into selectedMin and selectedMax, which are written
                // back to the EN fields below after any slider reset.
                updateValueDisplay(true, false);
                if (rangeProgressLayout.getVisibility() == View.VISIBLE) {
                    rangeSlider.resetRange();
                }
                itemInfo.setItemEnSystemType(true);
                itemInfo.setUserDefineEnMin(selectedMin);
                itemInfo.setUserDefineEnMax(selectedMax);
                break;
            case R.id.rlyt_unit_value2:
                // Mirror of the EN case for the ME system.
                updateValueDisplay(false, false);
                if (rangeProgressLayout.getVisibility() == View.VISIBLE) {
                    rangeSlider.resetRange();
                }
                itemInfo.setItemEnSystemType(false);
                itemInfo.setUserDefineMeMin(selectedMin);
                itemInfo.setUserDefineMeMax(selectedMax);
                break;

        }
    }

    @Override
    protected void onLeftClick() {
        //保存数据
        itemInfo.setListItemState(getDisplayMode());
        if(unitCheck1.getVisibility() == View.VISIBLE){
            itemInfo.setItemEnSystemType(true);
            itemInfo.setUserDefineEnMin(selectedMin);
            itemInfo.setUserDefineEnMax(selectedMax);
        }else{
            itemInfo.setItemEnSystemType(false);
            itemInfo.setUserDefineMeMin(selectedMin);
            itemInfo.setUserDefineMeMax(selectedMax);
        }
        // Payload is the boxed list position; filters registered under "MsgUpdateAdpter" receive
        // it before the screen closes.
        Message message = new Message();
        message.what = 256;
        message.obj = itemPosition;
        MsgBusManager.getInstance().dispatchToFilters(message, "MsgUpdateAdpter");
        finish();
    }
    @Override
    protected void onRightClick() {
        // Closes without saving; setters already called, such as mode taps or unit switches, stay
        // on the item.
        finish();
    }

    private void setListeners() {
        displayTextIcon.setOnClickListener(this);
        displayGraphIcon.setOnClickListener(this);
        displayDiaIcon.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        plusValueButton.setOnClickListener(this);
        resumeDefaultButton.setOnClickListener(this);
        findViewById(R.id.rlyt_unit_value1).setOnClickListener(this);
        findViewById(R.id.rlyt_unit_value2).setOnClickListener(this);
        //范围滑动拖动事件
        rangeSlider.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMinChanged(double minVale) {
                selectedMin = minVale;
                //显示 滑块变动值
                selectedMin = roundToScale(digitPrecision, selectedMin);

                String rangeValueText = String.format(getResources().getString(R.string.range_value),
                        Double.toString(selectedMin), unit, Double.toString(selectedMax), unit);
                if (digitPrecision == 0) {
                    // At precision 0 roundToScale has already rounded half up, so Math.round keeps
                    // a value like 12.5 → 13.0 whole before the int cast shows "13".
                    selectedMin = Math.round(selectedMin);
                    rangeValueText = String.format(getResources().getString(R.string.range_value),
                            Integer.toString((int) selectedMin), unit, Integer.toString((int) selectedMax), unit);
                }
                rangeValue.setText(rangeValueText);
            }

            @Override
            public void onMaxChanged(double maxVale) {
                selectedMax = maxVale;
                //显示 滑块变动值
                selectedMax = roundToScale(digitPrecision, selectedMax);

                String rangeValueText = String.format(getResources().getString(R.string.range_value),
                        Double.toString(selectedMin), unit, Double.toString(selectedMax), unit);
                if (digitPrecision == 0) {
                    // Same whole-number step for the upper bound; selectedMin in this text may
                    // still hold a fractional value only if it was set outside these callbacks.
                    selectedMax = Math.round(selectedMax);
                    rangeValueText = String.format(getResources().getString(R.string.range_value),
                            Integer.toString((int) selectedMin), unit, Integer.toString((int) selectedMax), unit);
                }
                rangeValue.setText(rangeValueText);
            }
        });
    }
}
