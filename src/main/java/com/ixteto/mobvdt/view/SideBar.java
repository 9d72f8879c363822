/*
 * Draws the 27 index entries evenly down its height and maps the y position of a touch to one of
 * them. A touch or slide reports a letter only when it lands on a different row than the one last
 * reported. Lifting or cancelling clears the highlight without a report. The touched index is the
 * only state that touch handling and drawing share.
 */
package com.ixteto.mobvdt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixteto.mobvdt.R;

/**
 * The A-Z index beside a sorted list: one letter per row ("#" for names that do not start with a
 * letter). Touching or sliding over a letter reports it, so the list can jump to that section;
 * the touched letter is drawn highlighted.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no row is touched. Any other value is an index into LETTERS, and that row is drawn
     * in blue and bold.
     */
    private int touched = -1;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == touched ? R.color.text_blue_color : R.color.black_color));
            paint.setFakeBoldText(i == touched);
            // The baseline sits three quarters of the way down each row: with rows 20 px high, row
            // 2 is drawn at y 55.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * i + rowHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            invalidate();
            return true;
        }
        // Example: a height of 540 gives rows of 20 px, and y 45 becomes 45 / 540 * 27 = 2.25,
        // truncated to 2, "B". The cast truncates toward zero, so a y just above the top still
        // maps to row 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index >= 0 && index < LETTERS.length && index != touched) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Returning true for every event, including the down, keeps the rest of the gesture's
        // moves coming to this view.
        return true;
    }
}
