/*
 * Two ListViews share the width equally, and a self-reposting tick scrolls both every FRAME_MS
 * once startAutoScroll has run, with restart posting it again from the speed setter and on attach
 * and detach cancelling it. The touching flag is shared between each list's touch listener and the
 * tick, so automatic scrolling pauses while a finger is down. While a list is dragged, its
 * listener scrolls the other list by the same distance, scaled by the manual faster setting.
 * Adapters are positioned near the middle of their endless range so both lists can scroll either
 * way at once.
 */
package com.lorlevo.app.waterfall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Two endless lists side by side, a gap between them. Once started they scroll by themselves
 * (speed pixels a frame, the faster one twice that); dragging one list moves the other along.
 * Faster settings: 0 none, 1 the left list, 2 the right list.
 */
public class ListBuddiesLayout extends LinearLayout {

    private static final int FRAME_MS = 16;

    private final ListView left, right;
    private int speed = 1, autoScrollFaster, manualScrollFaster, dividerHeight = -1;
    private boolean autoScroll, touching;
    private float followRest;
    private OnBuddyItemClickListener listener;

    /**
     * The tick reposts itself even while touching, so scrolling resumes on lift without a new
     * start. Only removeCallbacks in restart or detach stops it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!touching) {
                // With speed 3 and autoScrollFaster 1, the left list moves 6 px and the right list
                // 3 px per tick.
                left.scrollListBy(speed * (autoScrollFaster == 1 ? 2 : 1));
                right.scrollListBy(speed * (autoScrollFaster == 2 ? 2 : 1));
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public ListBuddiesLayout(Context context) {
        this(context, null);
    }

    public ListBuddiesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        left = list();
        right = list();
        addView(left, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(right, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private ListView list() {
        final ListView list = new ListView(getContext());
        list.setVerticalScrollBarEnabled(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // With a CircularAdapter the id is the position modulo the item count, so
                    // indexInAdapter is the real item index and indexInAll the endless position.
                    listener.onBuddyItemClicked(parent, view, (int) id, position, id);
                }
            }
        });
        // Returning false lets the list keep its own scrolling and click handling. This listener
        // only drives the other list.
        list.setOnTouchListener(new OnTouchListener() {
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        lastY = ev.getY();
                        // followRest carries the fractional pixels left over by int truncation.
                        // With factor 0.5 and two 3 px moves, the steps are 1 (rest 0.5) and then
                        // 2, so no distance is lost.
                        followRest = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        boolean isLeft = list == left;
                        // The follower of the faster list moves at half speed and the follower of
                        // the slower list at double. With setting 1 (left faster), dragging left
                        // scrolls right by 0.5x and dragging right scrolls left by 2x.
                        float factor = manualScrollFaster == 0 ? 1 : (manualScrollFaster == 1) == isLeft ? 0.5f : 2f;
                        followRest += (lastY - ev.getY()) * factor;
                        lastY = ev.getY();
                        int step = (int) followRest;
                        followRest -= step;
                        (isLeft ? right : left).scrollListBy(step);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        break;
                }
                return false;
            }
        });
        return list;
    }

    public void setAdapters(CircularAdapter leftAdapter, CircularAdapter rightAdapter) {
        set(left, leftAdapter);
        set(right, rightAdapter);
    }

    private static void set(ListView list, CircularAdapter adapter) {
        list.setAdapter(adapter);
        if (adapter.size() > 0) {
            // Rounding down to a multiple of the item count makes the selected row show item 0.
            // With 5 items, 1073741823 becomes 1073741820.
            int middle = Integer.MAX_VALUE / 2;
            list.setSelection(middle - middle % adapter.size());
        }
    }

    public void setOnItemClickListener(OnBuddyItemClickListener listener) {
        this.listener = listener;
    }

    public void startAutoScroll() {
        autoScroll = true;
        restart();
    }

    private void restart() {
        // Removing first keeps at most one tick pending, so repeated calls don't speed up
        // scrolling.
        removeCallbacks(tick);
        if (autoScroll && speed > 0) {
            postDelayed(tick, FRAME_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling resumes after reattaching only if startAutoScroll was called and speed is
        // positive.
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /** Pixels each list moves a frame; 0 stops the automatic scrolling. */
    public ListBuddiesLayout setSpeed(int speed) {
        this.speed = speed;
        restart();
        return this;
    }

    public ListBuddiesLayout setGap(int gap) {
        ((LayoutParams) right.getLayoutParams()).leftMargin = gap;
        right.requestLayout();
        return this;
    }

    public ListBuddiesLayout setGapColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public ListBuddiesLayout setDividerHeight(int height) {
        dividerHeight = height;
        left.setDividerHeight(height);
        right.setDividerHeight(height);
        return this;
    }

    public ListBuddiesLayout setDivider(Drawable divider) {
        left.setDivider(divider);
        Drawable.ConstantState state = divider == null ? null : divider.getConstantState();
        // The right list gets its own Drawable from the constant state, so the two lists don't
        // share one instance's bounds. Without a constant state, the same object is used.
        right.setDivider(state == null ? divider : state.newDrawable());
        // ListView.setDivider resets the divider height to the drawable's own height, so an
        // explicitly set height (-1 means none) is applied again.
        if (dividerHeight >= 0) {
            setDividerHeight(dividerHeight);
        }
        return this;
    }

    /**
     * The faster settings are read on each tick or move, so they take effect without a restart.
     */
    public ListBuddiesLayout setAutoScrollFaster(int which) {
        autoScrollFaster = which;
        return this;
    }

    public ListBuddiesLayout setManualScrollFaster(int which) {
        manualScrollFaster = which;
        return this;
    }

    public interface OnBuddyItemClickListener {
        void onBuddyItemClicked(AdapterView<?> parent, View view, int indexInAdapter, int indexInAll, long id);
    }
}
