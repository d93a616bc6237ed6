/*
 * Grid of sticker images taken from PasteImageList. The count comes from PasteImageId. Each cell
 * shows the image at its index, and getItem returns the matching PasteImageString, so both arrays
 * must have the same length and order. The item id is the position itself.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlevo.app.util.DimenUtils;
import com.lorlevo.app.util.PasteImageList;

/**
 * 聊天礼物贴图表格：PasteImageList中的图片，点击位置即贴图序号
 */
public class ExpressionAdapter extends BaseAdapter {
    private Context mContext;

    public ExpressionAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows the id array, but getItem and getView also index the string array, so
        // that array must be at least this long.
        return PasteImageList.PasteImageId.length;
    }

    @Override
    public Object getItem(int position) {
        return PasteImageList.PasteImageString[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused as an ImageView, and a new one is built only when it is null; this
        // grid must receive only views created by this adapter.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // Each cell is full width and 64 dp tall, with 6 dp padding. At a density of 2 that is
            // about 128 px tall with 12 px padding.
            int size = DimenUtils.dip2px(mContext, 64);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = DimenUtils.dip2px(mContext, 6);
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageResource(PasteImageList.PasteImageId[position]);
        // Each image carries its matching string as a content description.
        imageView.setContentDescription(PasteImageList.PasteImageString[position]);
        return imageView;
    }
}
