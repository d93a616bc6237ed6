/*
 * Shows each image URL at full width with a fixed aspect ratio. Glide loads the full-size bitmap,
 * which is displayed and then written to a file on a background thread.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

import java.util.List;

public class RecordImageAdapter extends CommonAdapter<String> {

    public RecordImageAdapter(Context context, List<String> datas) {
        super(context, R.layout.adapter_recordimg, datas);
    }

    @Override
    public void convert(final com.lorlevo.app.adapter.ViewHolder holder, final String item, final int position) {
        final ImageView image = holder.getView(R.id.image);
        int targetWidth = TDevice.getScreenWidth();// 要裁切的目标宽度
        int targetHegiht = 440;// 要裁切的目标高度
        // Height keeps a 750:440 ratio to the screen width with integer division: a
        // 1080-pixel-wide screen gives 1080 * 440 / 750 = 633.
        int finalHeight = targetWidth * targetHegiht / 750;// 裁切后得到的图片的实际高度

        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, finalHeight);
        // These are LinearLayout params, so the image's parent in adapter_recordimg must be a
        // LinearLayout.
        image.setLayoutParams(para);

        System.out.println(item);
        Glide.with(mContext).load(item).asBitmap().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                image.setImageBitmap(resource);
                new Thread() {
                    @Override
                    public void run() {
                        // The file name comes from the URL's hashCode, so the same URL always maps
                        // to the same name; the write runs off the main thread.
                        FileUtil.saveBitmap(resource, item.hashCode() + ".png");
                    }
                }.start();
            }
        });
    }
}
