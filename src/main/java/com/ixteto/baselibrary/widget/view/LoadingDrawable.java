package com.ixteto.baselibrary.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * A spinning arc used as a waiting indicator. Set it on an ImageView, then start() and stop() it.
 * Frames are scheduled through the drawable callback, and only while the drawable is visible, so a
 * hidden or detached view costs nothing.
 */
public class LoadingDrawable extends Drawable implements Animatable {

    /** Size 0: a 56 dp indicator; any other size: 40 dp. */
    private static final int SIZE_LARGE = 0;
    private static final int LARGE_DP = 56;
    private static final int DEFAULT_DP = 40;
    private static final long FRAME_DELAY = 16;
    /** Degrees turned per frame; one turn takes about a second. */
    private static final float DEGREES_PER_FRAME = 6f;
    private static final float SWEEP = 270f;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int[] colors = {0xFF1565C0};
    private int colorIndex = 0;
    private float rotation = 0f;
    private int sizePx;
    private boolean running = false;
    private boolean frameScheduled = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            if (!running) {
                return;
            }
            rotation += DEGREES_PER_FRAME;
            if (rotation >= 360f) {
                rotation -= 360f;
                // Each full turn moves on to the next colour of the scheme.
                colorIndex = (colorIndex + 1) % colors.length;
            }
            invalidateSelf();
            scheduleNextFrame();
        }
    };

    /**
     * @param host the view the drawable will be set on (its image); the view becomes the
     *             drawable's callback there, and the frames are scheduled through it
     */
    public LoadingDrawable(Context context, View host) {
        this.density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        updateSizes(SIZE_LARGE);
    }

    /**
     * The colours the arc cycles through, one per turn. Empty or null keeps the current ones.
     */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
            this.colorIndex = 0;
            invalidateSelf();
        }
    }

    /**
     * @param size 0 for the large (56 dp) indicator, anything else for the default (40 dp) one
     */
    public void updateSizes(int size) {
        sizePx = Math.round((size == SIZE_LARGE ? LARGE_DP : DEFAULT_DP) * density);
        paint.setStrokeWidth(sizePx / 14f);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        if (side <= 0) {
            return;
        }
        float inset = paint.getStrokeWidth() / 2f + side / 8f;
        float left = bounds.centerX() - side / 2f + inset;
        float top = bounds.centerY() - side / 2f + inset;
        arcBounds.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
        paint.setColor(colors[colorIndex % colors.length]);
        canvas.drawArc(arcBounds, rotation - 90f, SWEEP, false, paint);
        // Started before it was set on its view: the first draw there starts the frames.
        if (running && !frameScheduled) {
            scheduleNextFrame();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        rotation = 0f;
        colorIndex = 0;
        scheduleNextFrame();
    }

    @Override
    public void stop() {
        running = false;
        frameScheduled = false;
        unscheduleSelf(frame);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * The view shows or hides the drawable through this call (visibility and window attach), so
     * the frames pause while it is hidden and go on when it is shown again.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            frameScheduled = false;
            unscheduleSelf(frame);
        } else if (changed && running) {
            scheduleNextFrame();
        }
        return changed;
    }

    private void scheduleNextFrame() {
        unscheduleSelf(frame);
        frameScheduled = false;
        if (running && isVisible() && getCallback() != null) {
            frameScheduled = true;
            scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }
}
