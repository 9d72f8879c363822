package com.ixteto.mobvdt.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose last child, the panel, can be slid up over the children above it and
 * back down; slid up fully, it fills the layout. Positions passed
 * to the MoveListener are the panel's top within this layout: rawY when slid up fully (0),
 * startY at rest, currY now.
 */
public class SlideUpDownLayout extends LinearLayout {

    public interface MoveListener {
        void onMove(int rawY, int startY, int currY);
    }

    /**
     * Asked before the layout takes a downward drag from the panel's content: true gives the
     * touch up to the layout (the content is at its top), false leaves it to the content.
     */
    public interface GiveUpTouchListener {
        boolean onGiveUpTouch(MotionEvent event);
    }

    private static final int RAW_Y = 0;
    private static final long SETTLE_DURATION = 300;

    private final int touchSlop;
    private MoveListener moveListener;
    private GiveUpTouchListener giveUpTouchListener;
    private boolean slideUpEnabled = false;
    private boolean dragging = false;
    private float downY;
    private float lastY;
    private ValueAnimator settleAnimator;

    public SlideUpDownLayout(Context context) {
        this(context, null);
    }

    public SlideUpDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMoveLisener(MoveListener listener) {
        this.moveListener = listener;
    }

    public void setGiveUpTouchListen(GiveUpTouchListener listener) {
        this.giveUpTouchListener = listener;
    }

    /**
     * Turning sliding off also puts the panel back at rest.
     */
    public void setSlidUpEnable(boolean enabled) {
        slideUpEnabled = enabled;
        if (!enabled && getScrollY() != 0) {
            cancelSettle();
            scrollTo(0, 0);
            notifyMove();
        }
    }

    /**
     * Slides the panel back to rest; the listener hears every step, the last one at startY, even
     * when the panel is at rest already.
     */
    public void slideBack() {
        settleTo(0);
    }

    /**
     * The panel's top at rest: the height of the children above it.
     */
    private int getStartY() {
        return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getTop();
    }

    private void notifyMove() {
        if (moveListener != null) {
            int startY = getStartY();
            moveListener.onMove(RAW_Y, startY, startY - getScrollY());
        }
    }

    private void scrollPanelBy(float delta) {
        int target = (int) Math.max(0, Math.min(getStartY() - RAW_Y, getScrollY() + delta));
        scrollTo(0, target);
        notifyMove();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void settleTo(int targetScroll) {
        cancelSettle();
        if (getScrollY() == targetScroll) {
            notifyMove();
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), targetScroll);
        animator.setDuration(SETTLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
                notifyMove();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animator) {
                    settleAnimator = null;
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    /**
     * The panel fills the height the children above leave it (its layout weight), grown by the
     * distance it is slid up, so its bottom stays at the bottom of this layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1 && getScrollY() > 0) {
            View panel = getChildAt(getChildCount() - 1);
            panel.measure(MeasureSpec.makeMeasureSpec(panel.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(panel.getMeasuredHeight() + getScrollY(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideUpEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    if (dy < 0 && getScrollY() < getStartY() - RAW_Y) {
                        dragging = true;
                    } else if (dy > 0 && getScrollY() > 0
                            && (giveUpTouchListener == null || giveUpTouchListener.onGiveUpTouch(ev))) {
                        dragging = true;
                    }
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideUpEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                cancelSettle();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    scrollPanelBy(lastY - ev.getY());
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The panel settles at the nearer end.
                    settleTo(getScrollY() > (getStartY() - RAW_Y) / 2 ? getStartY() - RAW_Y : 0);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
