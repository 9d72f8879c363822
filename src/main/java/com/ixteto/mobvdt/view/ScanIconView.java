package com.ixteto.mobvdt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixteto.mobvdt.R;

/**
 * The big round button of the trouble code screen. Its label tells what a tap does: start a scan,
 * wait while one runs, or clear the codes once the scan is finished. It shrinks as the code panel
 * slides up over it.
 */
public class ScanIconView extends ImageView {

    private static final float MIN_SCALE = 0.6f;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scanning = false;
    private boolean scanFinished = false;

    public ScanIconView(Context context) {
        super(context);
        init();
    }

    public ScanIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.dtc_scan_icon_text_size));
        labelPaint.setFakeBoldText(true);
    }

    /**
     * @param rawY   the panel's top when slid up fully
     * @param startY the panel's top at rest
     * @param currY  the panel's top now
     */
    public void setOnMoveWithHeight(int rawY, int startY, int currY) {
        float fraction = startY == rawY ? 1f : (float) (currY - rawY) / (float) (startY - rawY);
        fraction = Math.max(0f, Math.min(1f, fraction));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * fraction;
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setScanFinished(boolean scanFinished) {
        this.scanFinished = scanFinished;
        invalidate();
    }

    public void setIsScanning(boolean scanning) {
        this.scanning = scanning;
        invalidate();
    }

    /**
     * The label drawn on the button for its current state.
     */
    public String getLabel() {
        int resId;
        if (scanning) {
            resId = R.string.dtc_scan_icon_scanning;
        } else if (scanFinished) {
            resId = R.string.dtc_scan_icon_clear;
        } else {
            resId = R.string.dtc_scan_icon_start;
        }
        return getResources().getString(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f;
        canvas.drawText(getLabel(), getWidth() / 2f, baseline, labelPaint);
    }
}
