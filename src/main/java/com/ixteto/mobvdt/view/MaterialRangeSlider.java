/*
 * Draws a grey track, a coloured segment between two round thumbs, and value labels. Values map
 * linearly to x positions on a track inset 24 dp from each padded side, and touch positions map
 * back the same way. A change to a selected value is stored at once and the listener is told right
 * away. The drawn thumb positions then either jump to it or follow through a 200 ms animator, and
 * each new change cancels any running animator first. Call setMin and setMax before
 * setStartingMinMax, because that call clamps to the bounds set at that moment.
 */
package com.ixteto.mobvdt.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Slider with two thumbs choosing a range [selected min, selected max] inside [min, max], with
 * double values. Dragging a thumb, or setting a selected value, tells the listener. The selected
 * values are shown above the thumbs with the unit.
 */
public class MaterialRangeSlider extends View {

    /** Told of every change of the selected minimum or maximum. */
    public interface RangeSliderListener {
        void onMinChanged(double minValue);

        void onMaxChanged(double maxValue);
    }

    private static final long ANIMATION_MILLIS = 200;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Labels show at most two decimals with a dot in every locale: 12.5 gives "12.5", 3 gives "3"
     * and 1.234 gives "1.23".
     */
    private final DecimalFormat labelFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    private double min = 0;
    private double max = 100;
    private double startingMin = 0;
    private double startingMax = 100;
    private double selectedMin = 0;
    private double selectedMax = 100;
    /** Thumb positions as drawn; they trail the selected values while an animation runs. */
    private double drawnMin = 0;
    private double drawnMax = 100;
    private String unit = "";
    private RangeSliderListener listener;
    private ValueAnimator animator;
    /** The thumb being dragged: 0 none, 1 minimum, 2 maximum. */
    private int draggedThumb = 0;

    public MaterialRangeSlider(Context context) {
        this(context, null);
    }

    public MaterialRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStrokeWidth(dp(3));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        int accent = Color.rgb(0x1E, 0x88, 0xE5);
        rangePaint.setStrokeWidth(dp(3));
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(accent);
        thumbPaint.setColor(accent);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRangeSliderListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    public void setMin(double min) {
        // Only the bound changes here; the selected values are not clamped again, though valueToX
        // pins any value outside the bounds to an end of the track.
        this.min = min;
        invalidate();
    }

    public void setMax(double max) {
        this.max = max;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    /** The range resetRange returns to; it also becomes the selected range. */
    public void setStartingMinMax(double startingMin, double startingMax) {
        this.startingMin = clamp(startingMin, min, max);
        // The maximum is clamped against the already clamped minimum, so the starting range cannot
        // be inverted: with bounds 0 and 100, the pair (80, 40) becomes (80, 80).
        this.startingMax = clamp(startingMax, this.startingMin, max);
        selectedMin = this.startingMin;
        selectedMax = this.startingMax;
        // The animator is cancelled before the drawn values are set, so none of its later updates
        // can pull the thumbs elsewhere.
        stopAnimation();
        drawnMin = selectedMin;
        drawnMax = selectedMax;
        invalidate();
    }

    /** Selects value (kept within [min, selected max]) as the minimum and tells the listener. */
    public void setSelectedMin(double value, boolean animate) {
        // The upper limit is the current maximum, so the thumbs can meet but not cross: with
        // selectedMax 60, a value of 75 gives 60. The listener is told on every call, even when
        // the value stays the same.
        selectedMin = clamp(value, min, Math.max(min, selectedMax));
        moveThumbs(animate);
        if (listener != null) {
            listener.onMinChanged(selectedMin);
        }
    }

    /** Selects value (kept within [selected min, max]) as the maximum and tells the listener. */
    public void setSelectedMax(double value, boolean animate) {
        // The lower limit is the current minimum: with selectedMin 30, a value of 10 gives 30.
        selectedMax = clamp(value, Math.min(max, selectedMin), max);
        moveThumbs(animate);
        if (listener != null) {
            listener.onMaxChanged(selectedMax);
        }
    }

    /** Selects the starting range again and tells the listener. */
    public void resetRange() {
        // The values are clamped again against the current bounds, which may have changed since
        // setStartingMinMax.
        selectedMin = clamp(startingMin, min, max);
        selectedMax = clamp(startingMax, selectedMin, max);
        moveThumbs(true);
        if (listener != null) {
            listener.onMinChanged(selectedMin);
            listener.onMaxChanged(selectedMax);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 240 by 56 dp; resolveSize gives the smaller of that and an AT_MOST
        // limit, or the exact spec size.
        int width = resolveSize((int) dp(240), widthMeasureSpec);
        int height = resolveSize((int) dp(56), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits 14 dp above the bottom padding. Labels show the selected values but are
        // placed at the drawn thumbs, so during an animation the text already shows the target
        // while it moves.
        float trackY = getHeight() - getPaddingBottom() - dp(14);
        float left = trackLeft();
        float right = trackRight();
        canvas.drawLine(left, trackY, right, trackY, trackPaint);
        float minX = valueToX(drawnMin);
        float maxX = valueToX(drawnMax);
        canvas.drawLine(minX, trackY, maxX, trackY, rangePaint);
        float thumbRadius = dp(8);
        canvas.drawCircle(minX, trackY, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, trackY, thumbRadius, thumbPaint);
        float labelY = trackY - thumbRadius - dp(6);
        canvas.drawText(labelFormat.format(selectedMin) + unit, minX, labelY, labelPaint);
        canvas.drawText(labelFormat.format(selectedMax) + unit, maxX, labelY, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; at equal distance the one the finger is beyond.
                float minDistance = Math.abs(x - valueToX(selectedMin));
                float maxDistance = Math.abs(x - valueToX(selectedMax));
                // With both thumbs at x 200, a touch at 190 takes the minimum and one at 210 (or
                // at 200) takes the maximum, so overlapping thumbs can still be pulled apart.
                if (minDistance < maxDistance || (minDistance == maxDistance && x < valueToX(selectedMin))) {
                    draggedThumb = 1;
                } else {
                    draggedThumb = 2;
                }
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the drag; it is released
                    // again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Down also moves the thumb, so a tap places the nearer thumb at the tap point.
                dragTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(x);
                draggedThumb = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void dragTo(float x) {
        double value = xToValue(x);
        if (draggedThumb == 1) {
            // Drags are not animated, so the thumb stays under the finger.
            setSelectedMin(value, false);
        } else if (draggedThumb == 2) {
            setSelectedMax(value, false);
        }
    }

    private void moveThumbs(boolean animate) {
        stopAnimation();
        if (!animate) {
            drawnMin = selectedMin;
            drawnMax = selectedMax;
            invalidate();
            return;
        }
        // The animation starts from the drawn positions rather than the old selected values, so a
        // new change picks up where an interrupted one stopped. At fraction 0.25, a move from 20
        // to 60 draws 20 + 40 × 0.25 = 30.
        final double fromMin = drawnMin;
        final double fromMax = drawnMax;
        final double toMin = selectedMin;
        final double toMax = selectedMax;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                drawnMin = fromMin + (toMin - fromMin) * fraction;
                drawnMax = fromMax + (toMax - fromMax) * fraction;
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private float trackLeft() {
        // The 24 dp inset leaves room for the thumbs and their centred labels at both ends.
        return getPaddingLeft() + dp(24);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - dp(24);
    }

    private float valueToX(double value) {
        double span = max - min;
        // A span of zero or less maps every value to the left end instead of dividing by zero.
        // With bounds 0 and 100 and a track from 100 to 500 px, the value 25 lands at 100 + 400 ×
        // 0.25 = 200.
        double fraction = span > 0 ? (clamp(value, min, max) - min) / span : 0;
        return (float) (trackLeft() + (trackRight() - trackLeft()) * fraction);
    }

    private double xToValue(float x) {
        float width = trackRight() - trackLeft();
        double fraction = width > 0 ? (x - trackLeft()) / width : 0;
        // Touches beyond the track ends are pinned to min or max. On the track above, x 50 gives
        // min, and x 300 gives 50.
        fraction = Math.max(0, Math.min(1, fraction));
        return min + (max - min) * fraction;
    }

    private static double clamp(double value, double low, double high) {
        // With inverted bounds the lower one wins: clamp(5, 10, 0) returns 10.
        if (high < low) {
            return low;
        }
        return Math.max(low, Math.min(high, value));
    }

    private float dp(float value) {
        // This converts density-independent pixels for the current display: at density 2, dp(24)
        // is 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
