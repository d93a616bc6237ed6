/*
 * Hosts a plain ListView with a separate pinned header view layered above it. Sections wraps the
 * adapter so that each row carries its section header when it starts a section. On every scroll,
 * updateSticky fetches the header for the first visible position, swaps the pinned view only when
 * the header id changes, and moves it up as the next section's first row approaches. It also sets
 * the list's top padding when the list must not scroll under the header.
 */
package com.lorlevo.app.widget.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorlevo.app.widget.ForwardingAdapter;

/**
 * A list of sections. The header view of a section is shown above its first item, and the header
 * of the section at the top stays pinned there while its items scroll under it; the next section's
 * header pushes it out. Item clicks report the adapter position.
 */
public class StickyListHeadersListView extends FrameLayout {

    /**
     * Means no header is pinned; it forces the next update to ask the adapter for a header view.
     */
    private static final long NONE = Long.MIN_VALUE;

    private final ListView list;
    private StickyListHeadersAdapter adapter;
    private View sticky;
    private long stickyId = NONE;
    private boolean areHeadersSticky = true, drawingListUnderStickyHeader = true;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        // The list is added first, so the pinned header added later draws above it.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                updateSticky(first);
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        updateSticky(list.getFirstVisiblePosition());
    }

    /** With false the list starts below the pinned header instead of scrolling under it. */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        updateSticky(list.getFirstVisiblePosition());
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        stickyId = NONE;
        list.setAdapter(adapter == null ? null : new Sections(adapter));
    }

    private void updateSticky(int first) {
        // When pinning is off, there is no adapter, or the position is out of range, the pinned
        // view is hidden and the top padding removed.
        if (!areHeadersSticky || adapter == null || first < 0 || first >= adapter.getCount()) {
            if (sticky != null) {
                sticky.setVisibility(GONE);
            }
            list.setPadding(0, 0, 0, 0);
            return;
        }
        long id = adapter.getHeaderId(first);
        if (id != stickyId || sticky == null) {
            // The current pinned view is passed for reuse. If the adapter returns the same view,
            // it is rebound in place rather than removed and added again.
            View view = adapter.getHeaderView(first, sticky, this);
            if (view != sticky) {
                if (sticky != null) {
                    removeView(sticky);
                }
                sticky = view;
                // Clickable so that taps on the pinned header are not passed to the list rows
                // under it.
                sticky.setClickable(true);
                addView(sticky, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            }
            stickyId = id;
        }
        // Measured now because its height is needed before the next layout pass. The width is
        // exact once this view has a width; the height is always unspecified.
        sticky.measure(getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        sticky.setVisibility(VISIBLE);
        int height = sticky.getMeasuredHeight();
        float shift = 0;
        // Child i of the list is taken as position first + i, because the inner list has no header
        // views.
        for (int i = 1; i < list.getChildCount() && first + i < adapter.getCount(); i++) {
            if (adapter.getHeaderId(first + i) != id) {
                // For example, with a 48 px header and the next section's row at top 30, the shift
                // is -18 and the header moves up by 18 px. At top 60 the shift stays 0.
                shift = Math.min(0, list.getChildAt(i).getTop() - height);
                break;
            }
        }
        sticky.setTranslationY(shift);
        int top = drawingListUnderStickyHeader ? 0 : height;
        // Padding is changed only when it differs, because setting it asks the list for a new
        // layout on every scroll.
        if (list.getPaddingTop() != top) {
            list.setPadding(0, top, 0, 0);
        }
    }

    /** One list row: the section header (shown for a section's first item) above the item. */
    private static class SectionRow extends LinearLayout {
        View header, item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void set(View newHeader, View newItem) {
            // The children are rebuilt only when the header or item view object changes, so a row
            // rebound with the same views is left alone.
            if (newHeader != header || newItem != item) {
                removeAllViews();
                if (newHeader != null) {
                    // A clickable header takes its own taps, so tapping an inline header does not
                    // fire the row's item click.
                    newHeader.setClickable(true);
                    addView(newHeader);
                }
                addView(newItem);
                header = newHeader;
                item = newItem;
            }
        }
    }

    private class Sections extends ForwardingAdapter {
        private final StickyListHeadersAdapter headers;

        Sections(StickyListHeadersAdapter headers) {
            super(headers);
            this.headers = headers;
        }

        @Override
        protected void dataChanged() {
            // Clearing stickyId makes the next updateSticky fetch the header view again instead of
            // keeping one built for the old data.
            stickyId = NONE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(parent.getContext());
            // Passing the row's old item lets the inner adapter recycle its own view inside the
            // reused row.
            View item = inner.getView(position, row.item, row);
            View header = row.header;
            // A header shows at position 0 and wherever the id differs from the previous item's.
            // For ids 7, 7, 9, positions 0 and 2 get headers.
            if (position == 0 || headers.getHeaderId(position) != headers.getHeaderId(position - 1)) {
                header = headers.getHeaderView(position, header, row);
                header.setVisibility(VISIBLE);
            } else if (header != null) {
                // A recycled row keeps its old header hidden rather than dropping it, so the
                // header can be reused later.
                header.setVisibility(GONE);
            }
            row.set(header, item);
            return row;
        }
    }
}
