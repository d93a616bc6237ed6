/*
 * Wraps the given adapter so that each row it returns is rebound: the header tap is wired to
 * toggle, and the content children are shown or hidden from openPosition. Only one row is open at
 * a time. Taps animate the rows on screen directly, while rows created later by scrolling take
 * their state from openPosition in bind.
 */
package com.lorlevo.app.widget.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorlevo.app.widget.ForwardingAdapter;

import com.lorlevo.app.util.ExpandCollapseAnimation;

/**
 * ListView of expandable rows. Each row the adapter gives is a ViewGroup whose first child is the
 * always-shown header and whose other children are the content, shown only while the row is open.
 * A tap on a header opens that row and closes the one open before.
 */
public class ExpandableLayoutListView extends ListView {

    /**
     * The adapter position of the open row, or -1 when none is open.
     */
    private int openPosition = -1;

    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Reset because positions from the old data mean nothing for the new adapter.
        openPosition = -1;
        super.setAdapter(adapter == null ? null : new Rows(adapter));
    }

    private void toggle(int position) {
        int old = openPosition;
        // Tapping the row that is already open closes it and leaves openPosition at -1, so the
        // expand call below does nothing.
        openPosition = old == position ? -1 : position;
        animateRow(old, ExpandCollapseAnimation.COLLAPSE);
        animateRow(openPosition, ExpandCollapseAnimation.EXPAND);
    }

    private void animateRow(int position, int type) {
        // Converts the adapter position to a child index. For example, position 5 with one header
        // view and first visible position 3 gives child 3. Rows off screen give null and are
        // skipped.
        View row = position < 0 ? null : getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (!(row instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) row;
        for (int i = 1; i < group.getChildCount(); i++) {
            View content = group.getChildAt(i);
            // Only content whose visibility differs from the target is animated: collapse acts on
            // visible views, expand on hidden ones.
            if ((content.getVisibility() == VISIBLE) == (type == ExpandCollapseAnimation.COLLAPSE)) {
                Animation animation = new ExpandCollapseAnimation(content, type);
                animation.setDuration(300);
                content.startAnimation(animation);
            }
        }
    }

    private void bind(View row, final int position) {
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return;
        }
        ViewGroup group = (ViewGroup) row;
        group.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        for (int i = 1; i < group.getChildCount(); i++) {
            View content = group.getChildAt(i);
            // A recycled row may carry a running animation or a changed bottom margin, so both are
            // reset before the visibility is set from openPosition.
            content.clearAnimation();
            if (content.getLayoutParams() instanceof MarginLayoutParams) {
                ((MarginLayoutParams) content.getLayoutParams()).bottomMargin = 0;
            }
            content.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }

    private class Rows extends ForwardingAdapter {

        Rows(ListAdapter inner) {
            super(inner);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = inner.getView(position, convertView, parent);
            bind(row, position);
            return row;
        }
    }
}
