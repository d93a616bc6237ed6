/*
 * Binds each favourited recording to a row with the uploader's identity badge, a category-prefixed
 * title, nickname, head image and a friendly form of the favourite time.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyCollectionAdapter extends CommonAdapter<RecordAudioInfo> {
    public MyCollectionAdapter(Context context, List<RecordAudioInfo> datas) {
        super(context, R.layout.adapter_my_collection, datas);
    }

    @Override
    public void convert(ViewHolder holder, RecordAudioInfo t, int position) {
        ImageView imgUserState = (ImageView) holder.getView(R.id.img_user_state);
        // Identity 1, 2 and 3 each have a badge. Other values clear the badge.
        if (t.getIdentity() == 1) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (t.getIdentity() == 2) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (t.getIdentity() == 3) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            imgUserState.setImageDrawable(null);
        }
        // Joins category and title with a full-width colon; for example category "Story" and title
        // "Night" give "Story：Night".
        holder.setText(R.id.tv_title, t.getCategory() + "：" + t.getTitle());
        holder.setText(R.id.tv_name, t.getNickname());
        // The head image comes from the recording's image field, not from file or file2.
        holder.setMyHeadImageUrl(R.id.img_head, t.getImage());
        // Unlike the attention list, the favourite time goes through friendly_time2 before
        // display.
        holder.setText(R.id.tv_time, StringUtils.friendly_time2(t.getFavorite_time()));
    }
}
