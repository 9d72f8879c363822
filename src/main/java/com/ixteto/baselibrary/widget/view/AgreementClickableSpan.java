package com.ixteto.baselibrary.widget.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span for the agreement text: drawn in its own colour, underlined or not, and a tap goes
 * to the listener set with setOnClickListener.
 */
public class AgreementClickableSpan extends ClickableSpan {

    private int color;
    private boolean colorSet = false;
    private boolean underline = true;
    private View.OnClickListener onClickListener;

    public void setColor(int color) {
        this.color = color;
        this.colorSet = true;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (colorSet) {
            ds.setColor(color);
        }
        ds.setUnderlineText(underline);
    }
}
