package com.ixteto.mobvdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The top part of the trouble code screen: the scan button with its wave, the VIN and the code
 * count. DTCActivity sizes it from the stored screen height; SlideUpDownLayout slides the code
 * panel over it.
 */
public class DtcTopViewLayout extends RelativeLayout {

    public DtcTopViewLayout(Context context) {
        super(context);
    }

    public DtcTopViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DtcTopViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
