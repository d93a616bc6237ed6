/*
 * Turns vertical drags on a single scrolling child into pull-to-refresh and pull-to-load-more
 * gestures. The touch handlers check whether the child is already at its top or end, then take
 * over the drag and change offset. setOffset is the one place that moves the child, header and
 * footer together and updates the prompt text. A release past the threshold holds the bar open,
 * calls the listener, and waits for refreshFinish or loadmoreFinish; these show a result before
 * moveTo slides back. New pulls start only from IDLE.
 */
package com.lorlevo.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (a list or grid). Pulling it down past its top asks the listener to
 * refresh, pulling it up past its end asks it to load more. The header or footer stays open until
 * the screen calls refreshFinish or loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Any result other than SUCCEED is shown as a failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * IDLE allows a new pull. PULLING follows the finger. WORKING holds a bar open until a finish
     * call. DONE shows the result until the slide back ends.
     */
    private static final int IDLE = 0, PULLING = 1, WORKING = 2, DONE = 3;

    private OnRefreshListener listener;
    private TextView header, footer;
    private View content;
    private final int touchSlop, threshold;
    private int state = IDLE;
    /** true while the pull (or the work it started) is at the bottom end. */
    private boolean up;
    /**
     * offset is the current shift in pixels: positive when pulled down, negative when pulled up.
     * downY is the touch-down point used for slop checks, and lastY is the previous move point
     * used for increments.
     */
    private float offset, downY, lastY;
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56dp in pixels, for example 112 px at density 2. It is both the height of each bar and
        // the pull distance needed to start work.
        threshold = Math.round(56 * getResources().getDisplayMetrics().density);
        header = bar(ALIGN_PARENT_TOP);
        footer = bar(ALIGN_PARENT_BOTTOM);
    }

    private TextView bar(int rule) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
        lp.addRule(rule);
        tv.setLayoutParams(lp);
        tv.setVisibility(INVISIBLE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is read before the bars are added, so the scrolling child declared in layout must
        // be the first child. The bars added afterwards draw above it.
        content = getChildAt(0);
        addView(header);
        addView(footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int result) {
        finish(false, result == SUCCEED ? "Refreshed" : "Refresh failed");
    }

    public void loadmoreFinish(int result) {
        finish(true, result == SUCCEED ? "Loaded" : "Loading failed");
    }

    private void finish(boolean bottom, String text) {
        // Ignores calls while nothing is working, calls for the other end (such as refreshFinish
        // during a load more), and repeated calls after the first.
        if (state != WORKING || up != bottom) {
            return;
        }
        // DONE keeps canPull false until the slide back ends, so no pull can start while the
        // result text is showing.
        state = DONE;
        (up ? footer : header).setText(text);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTo(0);
            }
        }, 500);
    }

    private boolean canPull(float dy) {
        if (content == null || state != IDLE) {
            return false;
        }
        // dy is measured from the touch-down point. A downward drag past the slop counts only if
        // the child cannot scroll further up, and an upward drag only if it cannot scroll further
        // down.
        if (dy > touchSlop) {
            return !content.canScrollVertically(-1);
        }
        return dy < -touchSlop && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the child, which then
                // receives a cancel.
                if (canPull(ev.getY() - downY)) {
                    startPull(ev);
                    return true;
                }
                break;
        }
        return false;
    }

    private void startPull(MotionEvent ev) {
        // The direction stays fixed for the whole pull. lastY is reset so that the slop distance
        // already travelled is not added to offset.
        up = ev.getY() < downY;
        lastY = ev.getY();
        state = PULLING;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps later events coming here when no child took the
                // touch.
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != PULLING) {
                    if (!canPull(ev.getY() - downY)) {
                        return true;
                    }
                    startPull(ev);
                }
                // Only half the finger movement is applied, so a 112 px threshold needs 224 px of
                // drag after the pull starts.
                float next = offset + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Clamping to one side makes a reversed drag stop at zero instead of opening the
                // other bar.
                setOffset(up ? Math.min(0, next) : Math.max(0, next));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULLING) {
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        // A short pull, or a pull with no listener, springs back; the state returns to IDLE when
        // that animation ends.
        if (Math.abs(offset) < threshold || listener == null) {
            moveTo(0);
            return;
        }
        state = WORKING;
        (up ? footer : header).setText(up ? "Loading..." : "Refreshing...");
        // Holds the bar fully open at the threshold while the listener does its work.
        moveTo(up ? -threshold : threshold);
        if (up) {
            listener.onLoadMore(this);
        } else {
            listener.onRefresh(this);
        }
    }

    private void moveTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                setOffset(target);
                // An animation ending at zero returns the state to IDLE unless work is still
                // pending; an animation to the open position leaves the state unchanged.
                if (target == 0 && state != WORKING) {
                    state = IDLE;
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        if (content != null) {
            content.setTranslationY(offset);
        }
        // At offset 0 each bar sits one threshold outside its resting place, and it reaches that
        // place when the pull equals the threshold.
        header.setTranslationY(offset - threshold);
        footer.setTranslationY(offset + threshold);
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        // The prompt text changes only during a finger pull, so the WORKING and DONE texts stay
        // the same while the bars animate.
        if (state == PULLING) {
            boolean enough = Math.abs(offset) >= threshold;
            if (up) {
                footer.setText(enough ? "Release to load more" : "Pull up to load more");
            } else {
                header.setText(enough ? "Release to refresh" : "Pull down to refresh");
            }
        }
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
