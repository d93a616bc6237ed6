/*
 * Fills a grid of recorded audio items. The cover loads with bg_fm_default as placeholder and is
 * then replaced by a processed bitmap from the shared cache. The listener, comment and like counts
 * and the title are shown as text.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.ImageOperation;
import com.thevoicelover2.app.R;

import java.util.List;

public class FMAnchorGridAdapter extends CommonAdapter<RecordAudioInfo> {
    public FMAnchorGridAdapter(Context context, List<RecordAudioInfo> list) {
        super(context, R.layout.adapter_fm_anchor_grid, list);
    }

    public void convert(ViewHolder holder, RecordAudioInfo object, final int position) {

        ImageView iv= (ImageView) holder.getView(R.id.img_photo);
        // The bitmap is cached under url + "#fm_plain". A hit reuses it, while a miss runs
        // imageoperation with 1, shows the result and caches it, so each URL is processed once
        // while it remains cached.
        GlideUtil.loadWithCallback(mContext, object.getImage(), iv, R.drawable.bg_fm_default, new GlideUtil.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, ImageView view, Bitmap loadedImage) {
                // The suffix keeps this entry apart from any entry stored under the bare URL in
                // the same cache.
                String cacheKey = url + "#fm_plain";
                if (BitmapCacheUtil.getInstence().getBitmap(cacheKey) != null) {
                    view.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(cacheKey));
                } else {
                    Bitmap bitmap = ImageOperation.imageoperation(loadedImage, 1);
                    view.setImageBitmap(bitmap);
                    BitmapCacheUtil.getInstence().addBitmap(cacheKey, bitmap);
                }
            }
        });
        // The "" + turns each count into a string. holder.setText also takes an int resource id
        // (see ExtractHistoryAdapter), and a raw int would be read as one.
        holder.setText(R.id.tv_listener,""+object.getSeen_num());
        holder.setText(R.id.tv_comment,""+object.getComments());
        holder.setText(R.id.tv_likes,""+object.getLikes());
        // Concatenation also turns a null title into the text "null" rather than throwing.
        holder.setText(R.id.tv_title,""+object.getTitle());
    }

    /**
     * Calls the base onClick, which does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
