package com.ixteto.mobvdt.imageupload;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups open and close with a short animation: the rows of a group
 * that opens fade and slide in as they are bound, and the rows of a group that closes fade out
 * before the group collapses. Its adapter must be an {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 250;

    private AnimatedExpandableListAdapter animatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only an AnimatedExpandableListAdapter is accepted, because the animation marks its rows.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter + " is not an AnimatedExpandableListAdapter");
        }
        animatedAdapter = (AnimatedExpandableListAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Expands the group; its rows animate in while they are bound during the animation time.
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        if (animatedAdapter == null) {
            return expandGroup(groupPosition);
        }
        animatedAdapter.setEntering(groupPosition, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatedAdapter.setEntering(groupPosition, false);
            }
        }, ANIMATION_DURATION);
        return expandGroup(groupPosition);
    }

    /**
     * Fades out the group's rows now on screen, then collapses the group. A group with no row on
     * screen collapses at once.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        final List<View> leavingRows = new ArrayList<View>();
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(firstPosition + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                View row = getChildAt(i);
                Animation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(ANIMATION_DURATION);
                fadeOut.setFillAfter(true);
                row.startAnimation(fadeOut);
                leavingRows.add(row);
            }
        }
        if (leavingRows.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The rows are recycled after the collapse, so their faded state is dropped first.
                for (View row : leavingRows) {
                    row.clearAnimation();
                }
                collapseGroup(groupPosition);
            }
        }, ANIMATION_DURATION);
        return true;
    }

    /**
     * Adapter for {@link AnimatedExpandableListView}. Subclasses give their rows through
     * getChildItemView and getChildItemCount; the list view's own getChildView and
     * getChildrenCount wrap them to animate rows of a group that is opening.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final SparseBooleanArray enteringGroups = new SparseBooleanArray();

        public abstract View getChildItemView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getChildItemCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getChildItemCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View row = getChildItemView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (row != null && enteringGroups.get(groupPosition)) {
                AnimationSet enter = new AnimationSet(true);
                enter.addAnimation(new AlphaAnimation(0f, 1f));
                enter.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f,
                        Animation.RELATIVE_TO_SELF, 0f));
                enter.setDuration(ANIMATION_DURATION);
                row.startAnimation(enter);
            }
            return row;
        }

        void setEntering(int groupPosition, boolean entering) {
            if (entering) {
                enteringGroups.put(groupPosition, true);
            } else {
                enteringGroups.delete(groupPosition);
            }
        }
    }
}
