/*
 * Wraps each adapter view in a row that can slide left to reveal a button menu built by the
 * creator. Touches pass first through dispatchTouchEvent, which records the down point and closes
 * an open row, then through onInterceptTouchEvent or onTouchEvent, which share startsSwipe to
 * decide when a horizontal drag takes over. The list tracks the touched row and the single open
 * row. Rows rebinds recycled rows and clears that state, and each menu button reports through the
 * listener.
 */
package com.lorlevo.app.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.widget.ForwardingAdapter;

/**
 * ListView whose rows slide left on a horizontal swipe to show the menu the creator builds. A tap
 * on a menu button reports the row's adapter position and the button's index, then closes the row.
 * One row is open at a time; a touch elsewhere closes it.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    /**
     * Pixels a finger must travel before a move counts as a drag in either direction.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * touched is the row under the finger at the last down; opened is the row left showing its
     * menu, or null.
     */
    private SwipeRow touched, opened;
    /**
     * swiping means this gesture drives touched; vertical locks swiping out for the rest of the
     * gesture; swallow means the down closed an open row, so the whole gesture is consumed.
     */
    private boolean swiping, vertical, swallow;
    /**
     * Offset of touched at the down, so dragging an open row continues from -menuWidth instead of
     * jumping to 0.
     */
    private float startOffset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are dropped, so a remembered open row would be stale.
        opened = null;
        super.setAdapter(adapter == null ? null : new Rows(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = vertical = swallow = false;
            // pointToPosition gives -1 off the items, and getChildAt returns null for an
            // out-of-range index, so touched becomes null there as well as for views that are not
            // rows.
            View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touched = v instanceof SwipeRow ? (SwipeRow) v : null;
            // downX >= width + offset is the revealed menu strip: with a 1080 px row opened to
            // -300, only downs at x 780 or more keep the row open so its buttons can be tapped;
            // any other down closes it.
            if (opened != null && !(touched == opened && downX >= opened.getWidth() + opened.offset)) {
                opened.smoothTo(0);
                opened = null;
                swallow = true;
            }
            startOffset = touched == null ? 0 : touched.offset;
        }
        // Until the next down, every event of a closing gesture stops here, so the list neither
        // scrolls nor clicks an item.
        if (swallow) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        // Once a move is mostly vertical beyond the slop, the gesture stays a scroll even if it
        // later turns sideways.
        if (!swiping && !vertical && dy > touchSlop && dy >= dx) {
            vertical = true;
        }
        // True only on the first qualifying move, since swiping is set afterwards; a row with no
        // menu never swipes.
        return !swiping && !vertical && touched != null && touched.menuWidth() > 0 && dx > touchSlop && dx > dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the stream from a child that consumed the down; the child gets a
        // cancel, and later moves come to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    swiping = true;
                    // When the list itself handled the down, a cancel copy clears its pending tap,
                    // long press and scroll before the swipe takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The offset follows the finger from startOffset, clamped to [-menuWidth, 0]:
                    // an open row at -300 dragged 100 px right sits at -200.
                    float x = startOffset + ev.getX() - downX;
                    touched.setOffset(Math.max(-touched.menuWidth(), Math.min(0, x)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half the menu width the row snaps open. With a 300 px menu, -160 opens
                    // and -140 closes; a cancel snaps the same way.
                    boolean open = touched.offset < -touched.menuWidth() / 2f;
                    touched.smoothTo(open ? -touched.menuWidth() : 0);
                    opened = open ? touched : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view with the menu laid out right of it, both shifted by offset. */
    private class SwipeRow extends ViewGroup {
        View content;
        /**
         * Holds one button per menu item, each item.width pixels wide and as tall as the row.
         */
        final LinearLayout menuView;
        float offset;
        /**
         * Adapter position last bound by Rows.getView, read at click time, so it follows
         * recycling.
         */
        int position;

        SwipeRow(Context context, final SwipeMenu menu) {
            super(context);
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smoothTo(0);
                        opened = null;
                        if (menuListener != null) {
                            menuListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        /**
         * Sum of the buttons' layout widths; 0 for an empty menu, which disables swiping for the
         * row.
         */
        int menuWidth() {
            int w = 0;
            for (int i = 0; i < menuView.getChildCount(); i++) {
                w += menuView.getChildAt(i).getLayoutParams().width;
            }
            return w;
        }

        /**
         * The content is replaced only when the adapter returns a different view, and it is
         * inserted at index 0 so the menu draws above it.
         */
        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        /**
         * Only translation changes, so sliding needs no measure or layout pass.
         */
        void setOffset(float value) {
            offset = value;
            content.setTranslationX(value);
            menuView.setTranslationX(value);
        }

        void smoothTo(float target) {
            // Runs from the current offset over 200 ms, so a row released mid-drag animates from
            // where it stopped.
            ValueAnimator animator = ValueAnimator.ofFloat(offset, target).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    setOffset((Float) a.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // setContent must have run first. The content is measured at the row's width and its
            // own height parameter, and its height becomes the row's.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            content.layout(0, 0, w, content.getMeasuredHeight());
            // The menu sits just past the right edge, hidden until an offset of -menuWidth moves
            // it fully into view.
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    private class Rows extends ForwardingAdapter {

        Rows(ListAdapter inner) {
            super(inner);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            // A recycled row keeps its menu and passes its old content to the wrapped adapter as
            // the convertView.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
            } else {
                // Each new row asks the creator once for its menu; without a creator the menu is
                // empty.
                SwipeMenu menu = new SwipeMenu();
                if (creator != null) {
                    creator.create(menu);
                }
                row = new SwipeRow(parent.getContext(), menu);
            }
            row.setContent(inner.getView(position, row.content, parent));
            row.position = position;
            // The recycled row now shows another item, so it stops counting as open, and
            // setOffset(0) closes it.
            if (row == opened) {
                opened = null;
            }
            row.setOffset(0);
            return row;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the adapter position the row was bound to; index is the button's place in
         * the menu.
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
