/*
 * Lists users with an identity icon, a nickname, a friendly time and an avatar. The time shown
 * depends on isAttentionMe, which is fixed at construction: add_time when true, listen_time
 * otherwise. The two-argument constructor leaves it false.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

public class WhoListenMeAdapter extends CommonAdapter<RadioAnnouncerInfo> {

    private boolean isAttentionMe = false;

    public WhoListenMeAdapter(Context context, List<RadioAnnouncerInfo> datas) {
        super(context, R.layout.adapter_my_listener, datas);
    }

    public WhoListenMeAdapter(Context context, List<RadioAnnouncerInfo> datas, boolean isAttentionMe) {
        super(context, R.layout.adapter_my_listener, datas);
        this.isAttentionMe = isAttentionMe;
    }

    @Override
    public void convert(ViewHolder holder, RadioAnnouncerInfo item, int position) {
        // Both image views are taken from the holder's cache, so a recycled row reuses its earlier
        // lookups.
        ImageView img_head = holder.getView(R.id.img_head);
        ImageView img_user_state = holder.getView(R.id.img_user_state);
        // Identities other than 1, 2 and 3 clear the state icon, so a recycled row does not keep
        // its previous icon.
        if (item.getIdentity() == 1) {
            img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (item.getIdentity() == 2) {
            img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (item.getIdentity() == 3) {
            img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            img_user_state.setImageDrawable(null);
        }
        holder.setText(R.id.tv_name, item.getNickname());
        if (isAttentionMe) holder.setText(R.id.tv_time, StringUtils.friendly_time2(item.getAdd_time()));
        else
            holder.setText(R.id.tv_time, StringUtils.friendly_time2(item.getListen_time()));
        // The avatar URL falls back from file to file2. If both are empty, imgUrl stays null and
        // load_c is still called, so every row issues a load.
        String imgUrl = null;
        if (!StringUtils.isEmpty(item.getFile()))
            imgUrl = item.getFile();
        else if (!StringUtils.isEmpty(item.getFile2()))
            imgUrl = item.getFile2();
        GlideUtil.load_c(mContext, imgUrl, img_head);
    }

}
