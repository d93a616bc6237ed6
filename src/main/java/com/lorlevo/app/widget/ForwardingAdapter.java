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

    protected ForwardingAdapter(ListAdapter inner) {
        this.inner = inner;
        inner.registerDataSetObserver(new DataSetObserver() {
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
        });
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
