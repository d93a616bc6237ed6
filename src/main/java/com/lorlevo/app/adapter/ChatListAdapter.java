/*
 * Binds each UserInfo to a conversation-list row with avatar, nickname, unread marker, last
 * message time and a coin icon. The unread count and time come from the private conversation that
 * the RongIMClient singleton holds for the user's mid, and finding unread messages also raises a
 * main-screen red-point flag and broadcasts it.
 */
package com.lorlevo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 消息列表
 */
public class ChatListAdapter extends CommonAdapter<UserInfo> {

    public ChatListAdapter(Context context, List<UserInfo> data) {
        super(context, R.layout.adapter_chat_list, data);
    }

    /**
     * Overwritten on every convert, so it only ever refers to the icon of the row bound most
     * recently.
     */
    private ImageView img_coin;

    @Override
    public void convert(ViewHolder convertViewHolder, UserInfo info, final int position) {

        img_coin = (ImageView) convertViewHolder.mConvertView.findViewById(R.id.img_coin);

        convertViewHolder.setHeadImageUrl(R.id.img_head, info.getFile());

        convertViewHolder.setText(R.id.tv_name, info.getNickname());

        //根据id取出会话，如存在则显示最后的时间
        Conversation conversation = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, info.getMid());

        if (conversation != null) {
            int count = conversation.getUnreadMessageCount();
            if (count > 0) {
                convertViewHolder.setViewVisiable(R.id.img_new, View.VISIBLE);
                // The broadcast goes out only while the preference flag is false; once set, later
                // unread rows skip it until other code clears the flag.
                if (!PreferenceUtils.getBoolean("img_main_redpoint_visible")) {
                    PreferenceUtils.setBoolean("img_main_redpoint_visible", true);

                    Intent intent = new Intent();
                    intent.setAction("com.lorlevo.app.msg_notice");
                    mContext.sendBroadcast(intent);
                }
            } else {
                convertViewHolder.setViewVisiable(R.id.img_new, View.GONE);
            }
            convertViewHolder.setText(R.id.tv_time, StringUtils.friendly_time2(conversation.getSentTime()));
        } else {
            // With no stored conversation the marker is hidden and the time cleared, so a recycled
            // row shows neither.
            convertViewHolder.setViewVisiable(R.id.img_new, View.GONE);
            convertViewHolder.setText(R.id.tv_time, "");
        }

        // The coin icon shows only when msg_charge equals "Y" exactly.
        if (!TextUtils.isEmpty(info.getMsg_charge()) && info.getMsg_charge().equals("Y"))
            img_coin.setVisibility(View.VISIBLE);
        else
            img_coin.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
