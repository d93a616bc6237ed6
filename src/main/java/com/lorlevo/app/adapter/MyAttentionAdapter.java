/*
 * Binds each followed user to a row with identity badge, nickname, age, city, follow time and head
 * image.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 我的关注
 *
 */
public class MyAttentionAdapter extends CommonAdapter<RadioAnnouncerInfo> {
    public MyAttentionAdapter(Context context, List<RadioAnnouncerInfo> datas) {
        super(context, R.layout.adapter_my_attention, datas);
    }

    @Override
    public void convert(ViewHolder holder, RadioAnnouncerInfo t, int position) {
        ImageView imgHead = (ImageView) holder.getView(R.id.img_head);
        ImageView imgUserState = (ImageView) holder.getView(R.id.img_user_state);
        // Identity 1, 2 and 3 each have a badge. Other values show no badge.
        if (t.getIdentity() == 1) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (t.getIdentity() == 2) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (t.getIdentity() == 3) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            imgUserState.setImageDrawable(null);
        }
        holder.setText(R.id.tv_name, t.getNickname());
        // Age uses the same year-month-day string as the home list, with the age unit appended.
        holder.setText(R.id.tv_age, StringUtils.getAge(t.getBirth_year() + "-" + t.getBirth_month()
                + "-" + t.getBirth_day()) + getString(R.string.text_age_unit));
        // City prefers zh_cn and falls back to zh_tw when zh_cn is empty; concatenating with ""
        // turns the value into a String.
        holder.setText(R.id.tv_city, "" + (StringUtils.isEmpty(t.getZh_cn()) ? t.getZh_tw() : t.getZh_cn()));
        // The follow time is shown as received, with no formatting.
        holder.setText(R.id.tv_time, t.getFavorite_time());
        // Head image prefers file and then file2; with both empty, head stays null.
        String head = null;
        if (!StringUtils.isEmpty(t.getFile())) {
            head = t.getFile();
        } else if (!StringUtils.isEmpty(t.getFile2())) {
            head = t.getFile2();
        }
        GlideUtil.load_c(mContext, head, imgHead);
    }
}
