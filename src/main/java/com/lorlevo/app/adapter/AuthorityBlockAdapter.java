/*
 * Binds each RadioAnnouncerInfo to one row of a list of allowed or blocked users, filling the
 * nickname, an identity badge, a relative time with a success note, and an avatar. The type given
 * to the constructor decides which timestamp and note convert shows, so one adapter instance
 * serves only one of the two lists.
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
 * 允许 / 封锁
 */
public class AuthorityBlockAdapter extends CommonAdapter<RadioAnnouncerInfo> {

    /**
     * 2=封锁列表,其他=允许列表
     */
    private int type;

    public AuthorityBlockAdapter(Context context, List<RadioAnnouncerInfo> data, int type) {
        super(context, R.layout.adapter_authority_block, data);


        // Kept for the adapter's whole life and read on every row, so each of the two lists needs
        // its own adapter instance.
        this.type = type;
    }

    @Override
    public void convert(ViewHolder convertViewHolder, RadioAnnouncerInfo item, int position) {


        ImageView image = convertViewHolder.getView(R.id.img_head);


        convertViewHolder.setText(R.id.tv_name, item.getNickname());

        ImageView img_user_state = convertViewHolder.getView(R.id.img_user_state);
        // Identity 1, 2 and 3 each pick a badge; any other value clears the badge.
        if (item.getIdentity() == 1) {
            img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (item.getIdentity() == 2) {
            img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (item.getIdentity() == 3) {
            img_user_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            img_user_state.setImageDrawable(null);
        }

        // Type 2 shows block_time with the block note; any other value shows auth_time with the
        // authorization note, each note on a second line under the time.
        if(type==2)
            convertViewHolder.setText(R.id.tv_time, StringUtils.friendly_time2(item.getBlock_time()) + "\n" + convertViewHolder.getString(R.string.text_block_success));
        else
            convertViewHolder.setText(R.id.tv_time, StringUtils.friendly_time2(item.getAuth_time()) + "\n" + convertViewHolder.getString(R.string.text_authority_success));

        // Avatar source is File first, then File2; when both are empty url stays null and that
        // null is what GlideUtil.load_c receives.
        String url = null;
        if (!StringUtils.isEmpty(item.getFile())) {
            url = item.getFile();
        } else if (!StringUtils.isEmpty(item.getFile2())) {
            url = item.getFile2();
        }

        GlideUtil.load_c(mContext, url, image);

    }

}
