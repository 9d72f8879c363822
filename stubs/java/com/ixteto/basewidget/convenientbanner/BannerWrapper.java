package com.ixteto.basewidget.convenientbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's banner widget (com.ixteto.basewidget), which can't be had: shows the
 * banner images one at a time inside the layout's banner slot and flips to the next every three
 * seconds while the slot is on screen. An indicator ("2/3") sits at the bottom; when manual paging
 * is on, a tap or a swipe flips by hand.
 */
public class BannerWrapper {
    private static final String TAG = "BannerWrapper";
    private static final long FLIP_MS = 3000;

    private final Context context;
    private final FrameLayout frame;
    private final ImageView image;
    private final TextView indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BannerItem> items = new ArrayList<BannerItem>();
    private int current = 0;
    private boolean manualPageable = false;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            handler.postDelayed(this, FLIP_MS);
        }
    };

    public BannerWrapper(Context context, View root, int slotId) {
        this.context = context;
        ViewGroup slot = (ViewGroup) root.findViewById(slotId);
        frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.LTGRAY);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(0x80000000);
        indicator.setPadding(12, 4, 12, 4);
        indicator.setVisibility(View.GONE);
        frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        slot.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return manualPageable;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                flipByHand(1);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flipByHand(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return manualPageable && gestures.onTouchEvent(event);
            }
        });
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                resume();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(flip);
            }
        });
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setIndicatorAlign(int align) {
        int horizontal = align == 0 ? Gravity.LEFT : (align == 2 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        ((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        indicator.requestLayout();
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    public void setItems(List<BannerItem> banners) {
        items.clear();
        if (banners != null) {
            items.addAll(banners);
        }
        show(0);
        resume();
    }

    /**
     * Restarts the flip timer (nothing to flip with fewer than two banners).
     */
    public void resume() {
        handler.removeCallbacks(flip);
        if (items.size() > 1) {
            handler.postDelayed(flip, FLIP_MS);
        }
    }

    /**
     * Stops the flip timer until the next resume.
     */
    public void pause() {
        handler.removeCallbacks(flip);
    }

    public int getCurrentItem() {
        return current;
    }

    private void flipByHand(int step) {
        show(current + step);
        resume();
    }

    private void show(int index) {
        if (items.isEmpty()) {
            current = 0;
            image.setImageDrawable(null);
            indicator.setVisibility(View.GONE);
            return;
        }
        current = (index % items.size() + items.size()) % items.size();
        image.setImageBitmap(decode(items.get(current).getImagePath()));
        indicator.setText((current + 1) + "/" + items.size());
        indicator.setVisibility(View.VISIBLE);
    }

    private Bitmap decode(String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot open banner " + assetPath + ": " + e);
            return null;
        }
    }
}
