package com.lorlevo.app.widget;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * The adapter a list widget sets on itself to show another adapter's items in rows of its own (the swipe-menu,
 * sticky-header and expandable lists): count, items, ids and view types are the other adapter's, and each change
 * of its data is passed on.
 */
public abstract class ForwardingAdapter extends BaseAdapter {

    protected final ListAdapter inner;

    private final DataSetObserver innerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
            notifyDataSetInvalidated();
        }
    };

    private int observerCount;

    protected ForwardingAdapter(ListAdapter inner) {
        this.inner = inner;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (observerCount++ == 0) {
            inner.registerDataSetObserver(innerObserver);
            dataChanged();
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (--observerCount == 0) {
            inner.unregisterDataSetObserver(innerObserver);
        }
    }

    /** Called before a change of the other adapter's data is passed on. */
    protected void dataChanged() {
    }

    @Override
    public int getCount() {
        return inner.getCount();
    }

    @Override
    public Object getItem(int position) {
        return inner.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return inner.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return inner.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }
}
