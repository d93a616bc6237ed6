/*
 * Binds each RadioAnnouncerInfo in the home list to a row showing nickname, age, slogan, identity
 * badge, online dot, call, chat and listen buttons, and a head image. convert sets the call button
 * in stages, and the later checks can only disable it, so its final state is the last one written.
 * The row and the listen button send clicks to this adapter's onClick. onClick reads the item
 * index from the clicked view's tag, then either opens the user's centre page or plays the user's
 * voice clip.
 */
package com.lorlevo.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.ImageOperation;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.thevoicelover2.app.R;

import java.util.List;

/**
 * 首页列表适配器
 */
public class MainListAdapter extends CommonAdapter<RadioAnnouncerInfo> {
    private String[] online_state = mContext.getResources().getStringArray(R.array.online_state);

    public MainListAdapter(Context context, List<RadioAnnouncerInfo> datas) {
        super(context, R.layout.adapter_mainlist, datas);
    }

    @Override
    public void convert(ViewHolder holder, final RadioAnnouncerInfo t, int position) {
        // Registers this adapter, with the row position, on the whole row; onClick later treats
        // the tag of the clicked view as that position.
        holder.getView(R.id.layout, position, this);
        ImageView ivhead = (ImageView) holder.getView(R.id.img_photo);
        ImageButton btnCall = (ImageButton) holder.getView(R.id.btn_sbtCall);
        // The chat button is given a ChatButtonClickUtil built from this item instead of this
        // adapter, so onClick has no case for it.
        ImageButton btnChat = (ImageButton) holder.getView(R.id.btn_tradio, position, new ChatButtonClickUtil(mContext, t));
        ImageButton btnListenme = (ImageButton) holder.getView(R.id.btn_listenme, position, this);
        ImageView ivOnline = (ImageView) holder.getView(R.id.img_state);
        ImageView imgUserState = (ImageView) holder.getView(R.id.img_user_state);
        // Re-enabled on every bind because a recycled row may still hold a disabled button from an
        // earlier item; the checks below turn it off again where needed.
        btnCall.setEnabled(true);
        btnCall.setOnClickListener(new CallPhoneButtonClickUtil((Activity) mContext, t));
        // Only the exact value "Y" marks paid messaging; null, empty or any other value gets the
        // plain chat icon.
        if (!TextUtils.isEmpty(t.getMsg_charge()) && t.getMsg_charge().equals("Y")) {
            btnChat.setImageResource(R.drawable.per_chat_charge_list);
        } else {
            btnChat.setImageResource(R.drawable.per_chat_list);
        }
        holder.setText(R.id.tn_nick, t.getNickname());
        // Age is computed from a year-month-day string; for example year 1990, month 5 and day 3
        // give "1990-5-3", and the age unit string is appended.
        holder.setText(R.id.tn_age, StringUtils.getAge(t.getBirth_year() + "-" + t.getBirth_month()
                + "-" + t.getBirth_day()) + getString(R.string.text_age_unit));
        // A null slogan hides the text but keeps its space; an empty slogan is still shown as an
        // empty line.
        if (t.getSlogan() != null) {
            holder.setViewVisiable(R.id.tn_desc, View.VISIBLE);
            holder.setText(R.id.tn_desc, t.getSlogan());
        } else {
            holder.setViewVisiable(R.id.tn_desc, View.INVISIBLE);
        }

        // When SIP registration has not succeeded, the call button is off whatever the user's
        // state.
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            btnCall.setImageResource(R.drawable.sbtcall_off_list);
            btnCall.setEnabled(false);
        } else {
            if (t.getOnline().equals("Y")) {
                // Calling is offered only when the user is online, opStat is "Y" and connectStat
                // is "N"; the charge flag then picks the icon. Every other combination disables
                // the button.
                if (t.getOpStat() != null && t.getOpStat().equals("Y")
                        && t.getConnectStat() != null && t.getConnectStat().equals("N")) {

                    if (!TextUtils.isEmpty(t.getTalk_charge()) && t.getTalk_charge().equals("Y")) {
                        btnCall.setImageResource(R.drawable.icon_sbtcall_charge_list);
                    } else {
                        btnCall.setImageResource(R.drawable.icon_sbtcall_d_list);
                    }

                    // Even inside the callable case, any identity other than 3 switches the button
                    // back off.
                    if (t.getIdentity() != 3) {
                        btnCall.setImageResource(R.drawable.sbtcall_off_list);
                        btnCall.setEnabled(false);
                    }
                } else if (t.getOpStat() != null && t.getOpStat().equals("Y")
                        && t.getConnectStat() != null && t.getConnectStat().equals("Y")) {
                    btnCall.setImageResource(R.drawable.sbtcall_off_list);
                    btnCall.setEnabled(false);
                } else {
                    btnCall.setImageResource(R.drawable.sbtcall_off_list);
                    btnCall.setEnabled(false);
                }
            } else {
                btnCall.setImageResource(R.drawable.sbtcall_off_list);
                btnCall.setEnabled(false);
            }
        }

        // Identity 1, 2 and 3 each have a badge. Other values clear it.
        if (t.getIdentity() == 1) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (t.getIdentity() == 2) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (t.getIdentity() == 3) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            imgUserState.setImageDrawable(null);
        }

        // Online dot is pink when online with connectStat "Y", yellow when online otherwise, and
        // gray when not online.
        if (t.getOnline().equals("Y")) {
            if (t.getConnectStat() != null && t.getConnectStat().equals("Y")) {
                ivOnline.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_statuspink_point));
            } else {
                ivOnline.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_statusyellow_point));
            }
        } else {
            ivOnline.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_statusgray_point));
        }

        // Runs after the registration and status checks and can only disable, so a call needs
        // identity 3 with allow_talk exactly "1" on top of the conditions above. For example,
        // identity 3 with allow_talk "0" ends disabled even when the user is online and free.
        if (t.getIdentity() == 3) {
            if (StringUtils.isEmpty(t.getAllow_talk()) || !t.getAllow_talk().equals("1")) {
                btnCall.setImageResource(R.drawable.sbtcall_off_list);
                btnCall.setEnabled(false);
            }
        } else {
            btnCall.setImageResource(R.drawable.sbtcall_off_list);
            btnCall.setEnabled(false);
        }

        if (!StringUtils.isEmpty(t.getVoice())) {
            btnListenme.setImageResource(R.drawable.icon_listenme_d_list);
            btnListenme.setEnabled(true);
        } else {
            btnListenme.setImageResource(R.drawable.sbtlistenme_off_list);
            btnListenme.setEnabled(false);
        }

        // Head image prefers file and falls back to file2; with both empty, head stays null.
        String head = null;
        if (!StringUtils.isEmpty(t.getFile())) {
            head = t.getFile();
        } else if (!StringUtils.isEmpty(t.getFile2())) {
            head = t.getFile2();
        }

        // The placeholder is the opposite gender to the signed-in user: a viewer with gender "M"
        // gets the female placeholder, and anyone else gets the male one.
        int defaultPicH = R.drawable.home_nophoto_m;
        if (AppContext.getUserInfo().getGender().equals("M")) {//家族头像用女生
            defaultPicH = R.drawable.home_nophoto_w;
        }

        GlideUtil.loadWithCallback(mContext, head, ivhead, defaultPicH, new GlideUtil.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage) {
                // For users with an empty seen_time, the loaded image is replaced by a copy
                // processed with factor 0.65. That copy is cached per image URI, so the processing
                // runs once per URI. Users with a seen_time keep the image as loaded.
                if (StringUtils.isEmpty(t.getSeen_time())) {//未看过
                    Bitmap bitmap;
                    if (BitmapCacheUtil.getInstence().getBitmap(imageUri) != null) {
                        bitmap = BitmapCacheUtil.getInstence().getBitmap(imageUri);
                        view.setImageBitmap(bitmap);
                    } else {
                        bitmap = ImageOperation.imageoperation(loadedImage, 0.65f);
                        view.setImageBitmap(bitmap);
                        BitmapCacheUtil.getInstence().addBitmap(imageUri, bitmap);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        RadioAnnouncerInfo rai = getItem((Integer) v.getTag());
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout: {
                bundle.putString("userId", rai.getUserid());
                openActivity(OtherCentreActivity.class, bundle);
            }
            break;
            case R.id.btn_listenme: {
                // Playing another user's clip requires the viewer to have a voice clip of their
                // own with voice_status 2; playback also calls sayHello for that user. Status 1
                // shows a waiting toast, and any other case opens the prompt dialog.
                if (!StringUtils.isEmpty(AppContext.getUserInfo().getVoice()) && AppContext.getUserInfo().getVoice_status() == 2) {
                    PlayUtil.getInstence().start(rai.getVoice(), rai, this);
                    sayHello(rai.getUserid());
                } else {
                    if (AppContext.getUserInfo().getVoice_status() == 1) {
                        showToast(R.string.text_wait_voice);
                    }else{
                        DialogUtil.showPromptDialog(mContext);
                    }

                }
            }
            break;
        }
    }
}
