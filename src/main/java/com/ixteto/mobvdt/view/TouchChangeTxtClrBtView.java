package com.ixteto.mobvdt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that swaps its background drawable and text colour while it is pressed. The four
 * looks are given as resource ids; a look left at 0 keeps whatever the layout set.
 */
public class TouchChangeTxtClrBtView extends Button {

    private int normalDrawableResId;
    private int pressedDrawableResId;
    private int normalTextColorResId;
    private int pressedTextColorResId;
    private boolean flagEnabled;
    private final Paint flagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TouchChangeTxtClrBtView(Context context) {
        super(context);
    }

    public TouchChangeTxtClrBtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchChangeTxtClrBtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalDrawableResId(int resId) {
        this.normalDrawableResId = resId;
        applyLook();
    }

    public void setPressedDrawableResId(int resId) {
        this.pressedDrawableResId = resId;
        applyLook();
    }

    /**
     * @param colorResId a colour resource id such as R.color.white_color, not a colour value
     */
    public void setNormalTextColor(int colorResId) {
        this.normalTextColorResId = colorResId;
        applyLook();
    }

    /**
     * @param colorResId a colour resource id, not a colour value
     */
    public void setPressedTextColor(int colorResId) {
        this.pressedTextColorResId = colorResId;
        applyLook();
    }

    /**
     * Marks that more entries lie beyond the next step in this button's direction: a small dot in
     * the top right corner, in the current text colour. It leaves the enabled state alone.
     */
    public void setFlagEnable(boolean enable) {
        flagEnabled = enable;
        invalidate();
    }

    /**
     * A disabled button is drawn faded so the user sees it cannot be tapped.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flagEnabled && isEnabled()) {
            float radius = getResources().getDisplayMetrics().density * 3;
            flagPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() - radius * 3, radius * 3, radius, flagPaint);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        applyLook();
    }

    private void applyLook() {
        boolean pressed = isPressed();
        int drawableResId = pressed ? pressedDrawableResId : normalDrawableResId;
        int colorResId = pressed ? pressedTextColorResId : normalTextColorResId;
        if (drawableResId != 0) {
            setBackgroundResource(drawableResId);
        }
        if (colorResId != 0) {
            setTextColor(getResources().getColor(colorResId));
        }
    }
}
