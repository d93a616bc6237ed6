/*
 * Binds each received gift to a row with the coin amount, sender nickname, time and head image.
 * The row's chat button is wired to ChatButtonClickUtil for the sender, and its icon follows the
 * sender's message charge flag.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lorlevo.app.bean.GiftInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 我的礼物
 */
public class MyGiftsAdapter extends CommonAdapter<GiftInfo> {

    public MyGiftsAdapter(Context context, List<GiftInfo> datas) {
        super(context, R.layout.adapter_my_gifts, datas);
    }

    @Override
    public void convert(ViewHolder holder, GiftInfo t, int position) {

        // The title is the received text, the gift's chat_point and the coin unit, joined with no
        // separators.
        holder.setText(R.id.tv_title, getString(R.string.text_rece) + t.getChat_point() + getString(R.string.text_coin));
        holder.setText(R.id.tv_name, t.getNickname());
        holder.setText(R.id.tv_time, t.getAdd_time());

        // ChatButtonClickUtil takes a RadioAnnouncerInfo, so a minimal one is built from the gift
        // with only userid, nickname and file set.
        RadioAnnouncerInfo rai = new RadioAnnouncerInfo();
        rai.setUserid(t.getUserid());
        rai.setNickname(t.getNickname());
        rai.setFile(t.getFile());
        holder.getView(R.id.btn_chat, position, new ChatButtonClickUtil(mContext, rai));

        String head = null;
        if (!StringUtils.isEmpty(t.getFile())) {
            head = t.getFile();
        } else if (!StringUtils.isEmpty(t.getFile2())) {
            head = t.getFile2();
        }
        holder.setMyHeadImageUrl(R.id.img_head, head);

        // Only "Y" selects the paid chat icon; null, empty or other values use the default icon.
        if (!TextUtils.isEmpty(t.getMsg_charge()) && t.getMsg_charge().equals("Y")) {
            holder.setImageResource(R.id.btn_chat, R.drawable.enjoy_chat_pay);
        } else {
            holder.setImageResource(R.id.btn_chat, R.drawable.enjoy_chat_d);
        }
    }
}
