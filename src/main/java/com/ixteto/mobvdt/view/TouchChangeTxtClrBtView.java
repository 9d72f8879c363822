package com.ixteto.mobvdt.view;

import android.content.Context;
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
     * Enables or disables the button; a disabled one is drawn faded so the user sees it cannot be
     * tapped.
     */
    public void setFlagEnable(boolean enable) {
        setEnabled(enable);
        setAlpha(enable ? 1.0f : 0.4f);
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
