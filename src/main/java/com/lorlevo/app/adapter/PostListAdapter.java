/*
 * Binds PostInfo items to postlist_item rows with the product name, an image loaded through
 * GlideUtil with a pic_bg placeholder, a source line whose tail is restyled, and the img_18jin
 * icon, shown only when product_18ban is "Y".
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

import java.util.List;

public class PostListAdapter extends CommonAdapter<PostInfo> {


    public PostListAdapter(Context context,
                           List<PostInfo> datas) {
        super(context, R.layout.postlist_item, datas);
    }


    @Override
    public void convert(ViewHolder holder, final PostInfo bean, final int position) {
        ImageView img = holder.getView(R.id.img_);
        TextView itemtype = holder.getView(R.id.tv_tag);
        holder.setText(R.id.tv_title, bean.getProduct_name());
        // product_image_name is preferred, then product_image_name0. If both are empty, url stays
        // null and is passed to GlideUtil as it is, together with the default image.
        String url = null;
        if (!StringUtils.isEmpty(bean.getProduct_image_name()))
            url = bean.getProduct_image_name();
        else if (!StringUtils.isEmpty(bean.getProduct_image_name0()))
            url = bean.getProduct_image_name0();
        int load_default_image = R.drawable.pic_bg;
        GlideUtil.load(mContext, url, img, load_default_image);
        // Builds "<text_from>:<product_no>/<product_click><text_manyPeople>". With product_no A7
        // and product_click 25, the span below covers "/25" plus the suffix.
        String str = getString(R.string.text_from)+":"+bean.getProduct_no() + "/"
                + bean.getProduct_click() +getString(R.string.text_manyPeople);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
        ColorStateList cs = ColorStateList.valueOf(getColor(R.color.yellow_notice_text));
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
                null, Typeface.NORMAL,
                TDevice.dpToPixel(14), cs, null);
        // The span starts at the last "/", so it sets the click count and suffix in 14 dp yellow.
        // TextAppearanceSpan takes its size in pixels, which is why dpToPixel is used.
        spanStr.setSpan(textAppearanceSpan, str.lastIndexOf("/"),
                str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        itemtype.setText(spanStr);

        // equals is called on the value itself, so product_18ban must not be null. Only "Y" shows
        // the icon.
        if(bean.getProduct_18ban().equals("Y")){
            holder.setViewVisiable(R.id.img_18jin, View.VISIBLE);
        }else{
            holder.setViewVisiable(R.id.img_18jin, View.GONE);
        }

    }


}
