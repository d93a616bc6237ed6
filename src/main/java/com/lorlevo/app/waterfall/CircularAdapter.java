package com.lorlevo.app.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlevo.app.bean.MenuItem;

import java.util.ArrayList;

/**
 * Endless list of topic tiles: position p shows item p modulo the number of items, so the list
 * can scroll on for ever in both directions. Each tile is one item height tall, shows the topic
 * name and carries its MenuItem as tag.
 */
public class CircularAdapter extends BaseAdapter {

    private static final int[] COLORS = {0xFFFD7DFF, 0xFF8E44AD, 0xFF5DADE2, 0xFF48C9B0, 0xFFF5B041};

    private final Context context;
    private final int itemHeight;
    private ArrayList<MenuItem> data = new ArrayList<>();

    public CircularAdapter(Context context, int itemHeight) {
        this.context = context;
        this.itemHeight = itemHeight;
    }

    public void setData(ArrayList<MenuItem> data) {
        this.data = data == null ? new ArrayList<MenuItem>() : data;
        notifyDataSetChanged();
    }

    /** Number of distinct items. */
    int size() {
        return data.size();
    }

    @Override
    public int getCount() {
        return data.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public MenuItem getItem(int position) {
        return data.get(position % data.size());
    }

    @Override
    public long getItemId(int position) {
        return position % data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tile = (TextView) convertView;
        if (tile == null) {
            tile = new TextView(context);
            tile.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            tile.setGravity(Gravity.CENTER);
            tile.setTextColor(Color.WHITE);
            tile.setTextSize(18);
        }
        int index = position % data.size();
        MenuItem item = data.get(index);
        tile.setText(item.getCategories_name());
        tile.setBackgroundColor(COLORS[index % COLORS.length]);
        tile.setTag(item);
        return tile;
    }
}
