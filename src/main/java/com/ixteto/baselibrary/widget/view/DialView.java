/*
 * Draws a round gauge. The setters for unit, precision, range and value store state and ask for a
 * redraw, and onDraw builds the whole picture from that state each time. The arc, eleven labelled
 * ticks, the needle and the reading are all centred on the middle of the padded area. The needle
 * follows needleValue, which an animator moves toward the target, while the reading shows curValue
 * at once.
 */
package com.ixteto.baselibrary.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Gauge for one live-data item: a 270 degree scale from the range minimum to the maximum, ten
 * labelled steps, a needle at the current value and the value with its unit in the middle.
 * Values outside the range pin the needle to the end of the scale.
 */
public class DialView extends View {

    /**
     * Canvas angles run clockwise from the positive x axis. The scale therefore starts at the
     * lower left (135) and ends at the lower right (135 + 270 = 405, that is 45).
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int STEPS = 10;
    private static final long ANIMATION_MILLIS = 300;

    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private String unit = "";
    private int precision = 0;
    private float minValue = 0f;
    private float maxValue = 100f;
    /** The value the reading shows. */
    private float curValue = 0f;
    /** Where the needle stands now; differs from curValue while it moves. */
    private float needleValue = 0f;
    private ValueAnimator animator;

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeCap(Paint.Cap.ROUND);
        scalePaint.setStrokeWidth(dp(6));
        scalePaint.setColor(Color.rgb(0xCC, 0xD6, 0xE0));
        tickPaint.setStrokeWidth(dp(1.5f));
        tickPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(sp(10));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setStrokeWidth(dp(3));
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        valuePaint.setTextSize(sp(16));
        valuePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    /** Decimals of the scale labels and of the reading. */
    public void setPrecision(int precision) {
        // A negative count becomes 0, which keeps the format pattern "%.0f" usable.
        this.precision = Math.max(0, precision);
        invalidate();
    }

    /**
     * The scale's ends. An empty or unusable range (max not above min, or not finite) becomes a
     * span of 1 from min.
     */
    public void setRangeValue(float min, float max) {
        if (Float.isNaN(min) || Float.isInfinite(min)) {
            min = 0f;
        }
        if (Float.isNaN(max) || Float.isInfinite(max) || max <= min) {
            // For example, min 5 and max 5 give the range 5 to 6, so the span onDraw divides by is
            // never zero.
            max = min + 1f;
        }
        minValue = min;
        maxValue = max;
        invalidate();
    }

    /** Shows value; with animate the needle moves to it over a short time. */
    public void setCurValue(float value, boolean animate) {
        curValue = value;
        // Any running animation is stopped so two animators never write needleValue at once. The
        // new one starts from where the needle stands now, even mid-move.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // With no animation, or when the needle is already there, the needle jumps at once.
        if (animate && needleValue != value) {
            animator = ValueAnimator.ofFloat(needleValue, value);
            animator.setDuration(ANIMATION_MILLIS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    needleValue = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            needleValue = value;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 160 dp, unless the parent gives an exact size or a smaller limit;
        // resolveSize applies that to each side.
        int defaultSize = (int) dp(160);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The stroke width is taken off the radius so the thick arc, with its round caps, stays
        // inside the square.
        float radius = size / 2f - scalePaint.getStrokeWidth();
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, scalePaint);

        float tickOuter = radius - scalePaint.getStrokeWidth();
        float tickInner = tickOuter - dp(6);
        float labelRadius = tickInner - labelPaint.getTextSize();
        // i runs from 0 to 10 inclusive: eleven ticks 27 degrees apart, so both ends of the scale
        // get a tick and a label. With the range 0 to 100, i = 3 sits at 216 degrees and is
        // labelled 30.
        for (int i = 0; i <= STEPS; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / STEPS);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + tickInner * cos, cy + tickInner * sin,
                    cx + tickOuter * cos, cy + tickOuter * sin, tickPaint);
            float labelValue = minValue + (maxValue - minValue) * i / STEPS;
            // Adding a third of the text size to y lowers the baseline, so the label sits roughly
            // centred on its point.
            canvas.drawText(format(labelValue), cx + labelRadius * cos,
                    cy + labelRadius * sin + labelPaint.getTextSize() / 3f, labelPaint);
        }

        // With the range 0 to 100, a needle at 25 gives 0.25, which is 202.5 degrees. A needle at
        // 150 gives 1.5, clamped to 1, which pins the needle to the end.
        float fraction = (needleValue - minValue) / (maxValue - minValue);
        fraction = Math.max(0f, Math.min(1f, fraction));
        double needleAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float needleLength = labelRadius - dp(4);
        canvas.drawLine(cx, cy, cx + needleLength * (float) Math.cos(needleAngle),
                cy + needleLength * (float) Math.sin(needleAngle), needlePaint);
        canvas.drawCircle(cx, cy, dp(4), needlePaint);

        // The reading shows curValue, the target, not the moving needle value. It sits below the
        // centre at 0.6 of the radius.
        canvas.drawText(format(curValue) + unit, cx, cy + radius * 0.6f, valuePaint);
    }

    private String format(float value) {
        // Locale.US keeps a dot as the decimal sign; precision 2 turns 3.14159 into "3.14".
        return String.format(Locale.US, "%." + precision + "f", value);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
