package com.lorlevo.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a load-more footer. The footer loads the next page when tapped, or by itself when
 * the list is scrolled to its end and auto load is on. The list always holds one empty header row
 * (the screens read their rows at position - 1); no screen sets a refresh listener, so there is no
 * pull-down refresh: that header stays empty and setCanRefresh/onRefreshComplete change nothing.
 */
public class RefreshListView extends ListView {

    private final TextView footer;
    private OnLoadMoreListener loadListener;
    private OnScrollListener userScrollListener;
    private boolean canLoadMore = true, autoLoadMore, loading;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        int pad = Math.round(14 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        FrameLayout footerRow = new FrameLayout(context);
        footerRow.addView(footer);
        addHeaderView(new FrameLayout(context), null, false);
        addFooterView(footerRow, null, false);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && autoLoadMore
                        && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                        && getLastVisiblePosition() == getCount() - 1) {
                    onLoadMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
        updateFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Starts loading the next page, as a tap on the footer does. */
    public void onLoadMore() {
        if (!canLoadMore || loading || loadListener == null) {
            return;
        }
        loading = true;
        updateFooter();
        loadListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        loading = false;
        updateFooter();
    }

    public void onRefreshComplete() {
    }

    private void updateFooter() {
        footer.setVisibility(canLoadMore ? VISIBLE : GONE);
        footer.setText(loading ? "Loading..." : "Load more");
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
