/*
 * Binds each RadioAnnouncerInfo to a grid cell showing the nickname with a region suffix, a
 * slogan, an identity badge, the online status, and call, chat and listen buttons whose icons and
 * enabled state follow the announcer's flags. convert first re-enables the call button, then runs
 * a chain of checks that can only disable it, so a single failing check leaves it off. onClick
 * handles cell and listen-button clicks through the position tag. Call and chat clicks go to
 * helper listeners built per row for that announcer.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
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
import com.lorlevo.app.util.TDevice;
import com.thevoicelover2.app.R;

import java.util.List;

public class MainGridAdapter extends CommonAdapter<RadioAnnouncerInfo> {

    private LinearLayout.LayoutParams params;
    private String[] online_state;

    public MainGridAdapter(Context context, List<RadioAnnouncerInfo> datas) {
        super(context, R.layout.adapter_maingrid, datas);
        // Same sizing as the other grid: half the screen width less a 3 dp gap, e.g. (1080 - 9) /
        // 2 = 535 px when 3 dp is 9 px.
        int w = (TDevice.getScreenWidth() - TDevice.dpToPixel(3)) / 2;
        params = new LinearLayout.LayoutParams(w, w);

        // Read once per adapter; indexes 0, 1 and 2 are used below for idle, busy and offline
        // announcers, so the array needs at least three entries.
        online_state = mContext.getResources().getStringArray(R.array.online_state);
    }

    @Override
    public void convert(ViewHolder holder, final RadioAnnouncerInfo t, int position) {
        holder.getView(R.id.layout, position, this);

        ShimmerFrameLayout shimmerView = holder.getView(R.id.shimmer_view_container);

        ImageView imgPhoto = holder.getView(R.id.img_photo);

        final ImageButton btnCall = holder.getView(R.id.btn_sbtCall);
        // Chat clicks go to a ChatButtonClickUtil built for this announcer, not to onClick.
        ImageButton btnChat = holder.getView(R.id.btn_tradio, position, new ChatButtonClickUtil(mContext, t));
        ImageButton btnlistenMe = holder.getView(R.id.btn_listenme, position, this);

        final TextView tvStatus = holder.getView(R.id.tv_status);

        TextView tvStatus1 = holder.getView(R.id.tv_status_1);
        // Always shows entry 1, the same text tvStatus gets for a busy announcer.
        tvStatus1.setText(online_state[1]);

        // Re-enabled on every bind because the checks below may disable it; without this, a view
        // disabled for an earlier item would stay disabled.
        btnCall.setEnabled(true);
        btnCall.setOnClickListener(new CallPhoneButtonClickUtil((Activity) mContext, t));
        // Only the exact value "Y" selects the charged chat icon.
        if (!TextUtils.isEmpty(t.getMsg_charge()) && t.getMsg_charge().equals("Y")) {
            btnChat.setImageResource(R.drawable.per_chat_charge_grid);
        } else {
            btnChat.setImageResource(R.drawable.per_chat_grid);
        }

        ImageView imgUserState = holder.getView(R.id.img_user_state);
        // Any identity other than 1, 2 or 3 clears the icon.
        if (t.getIdentity() == 1) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (t.getIdentity() == 2) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (t.getIdentity() == 3) {
            imgUserState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            imgUserState.setImageDrawable(null);
        }

        // Suffix priority is zh_tw, then zh_cn, then city: with zh_tw empty and zh_cn "X", the
        // nickname "A" shows as "A/X"; with none set, only "A" is shown.
        if (!StringUtils.isEmpty(t.getZh_tw())) {
            holder.setText(R.id.tn_nick, t.getNickname() + "/" + t.getZh_tw());
        } else if (!StringUtils.isEmpty(t.getZh_cn())) {
            holder.setText(R.id.tn_nick, t.getNickname() + "/" + t.getZh_cn());
        } else {
            if (!StringUtils.isEmpty(t.getCity())) {
                holder.setText(R.id.tn_nick, t.getNickname() + "/" + t.getCity());
            } else {
                holder.setText(R.id.tn_nick, t.getNickname());
            }
        }

        // Only a null slogan hides the line, and INVISIBLE keeps its space; an empty slogan stays
        // visible with no text.
        if (t.getSlogan() != null) {
            holder.setViewVisiable(R.id.tn_desc, View.VISIBLE);
            holder.setText(R.id.tn_desc, t.getSlogan());
        } else {
            holder.setViewVisiable(R.id.tn_desc, View.INVISIBLE);
        }

        // Without a successful SIP registration the call button is always off. The online branch
        // below expects getOnline to be non-null.
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            btnCall.setImageResource(R.drawable.sbtcall_off_grid);
            btnCall.setEnabled(false);
        } else {
            //主播在线
            if (t.getOnline().equals("Y")) {
                //支持聊天
                if (t.getOpStat() != null && t.getOpStat().equals("Y") && t.getConnectStat() != null && t.getConnectStat().equals("N")) {
                    //主播空闲
                    if (!TextUtils.isEmpty(t.getTalk_charge()) && t.getTalk_charge().equals("Y")) {
                        btnCall.setImageResource(R.drawable.icon_sbtcall_charge_grid);
                    } else {
                        btnCall.setImageResource(R.drawable.icon_sbtcall_d_grid);
                    }
                    // Even for an idle announcer, any identity other than 3 turns the button off.
                    if (t.getIdentity() != 3) {
                        btnCall.setImageResource(R.drawable.sbtcall_off_grid);
                        btnCall.setEnabled(false);
                    }
                } else if (t.getOpStat() != null && t.getOpStat().equals("Y") && t.getConnectStat() != null && t.getConnectStat().equals("Y")) {
                    //主播忙碌
                    btnCall.setImageResource(R.drawable.sbtcall_off_grid);
                    btnCall.setEnabled(false);
                } else {
                    btnCall.setImageResource(R.drawable.sbtcall_off_grid);
                    btnCall.setEnabled(false);
                }
            } else {
                //主播不在线
                btnCall.setImageResource(R.drawable.sbtcall_off_grid);
                btnCall.setEnabled(false);
            }
        }

        //主播在线
        if (t.getOnline().equals("Y")) {
            // A busy announcer shows the running shimmer in place of the status label; idle and
            // offline show the label with the shimmer hidden.
            if (t.getConnectStat() != null && t.getConnectStat().equals("Y")) {
                //主播忙碌
                tvStatus.setBackgroundResource(R.drawable.icon_statuspinkhome);
                tvStatus.setText(online_state[1]);

                shimmerView.startShimmer();
                shimmerView.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.GONE);
            } else {
                //主播空闲
                tvStatus.setBackgroundResource(R.drawable.icon_statusyellowhome);
                tvStatus.setText(online_state[0]);

                tvStatus.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setBackgroundResource(R.drawable.icon_statusgrayhome);
            tvStatus.setText(online_state[2]);

            tvStatus.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }

        // Final gate: a call stays enabled only with identity 3 and allow_talk "1", on top of the
        // earlier checks. For example, registered, online "Y", opStat "Y", connectStat "N",
        // talk_charge "Y", identity 3 and allow_talk "1" leave it enabled with the charged icon.
        if (t.getIdentity() != 3 || StringUtils.isEmpty(t.getAllow_talk()) || !t.getAllow_talk().equals("1")) {
            btnCall.setImageResource(R.drawable.sbtcall_off_grid);
            btnCall.setEnabled(false);
        }

        //主播有语音
        if (!StringUtils.isEmpty(t.getVoice())) {
            // The listen button is enabled only when the announcer has a non-empty voice value.
            btnlistenMe.setImageResource(R.drawable.icon_listenme_d_grid);
            btnlistenMe.setEnabled(true);
        } else {
            btnlistenMe.setImageResource(R.drawable.sbtlistenme_off_grid);
            btnlistenMe.setEnabled(false);
        }

        // Prefers file, falls back to file2, and passes null when both are empty.
        String imageUrl = null;
        if (!StringUtils.isEmpty(t.getFile())) {
            imageUrl = t.getFile();
        } else if (!StringUtils.isEmpty(t.getFile2())) {
            imageUrl = t.getFile2();
        }
        // Expects user info to be present. A gender of exactly "M" picks home_nophoto_w; anything
        // else picks home_nophoto_m.
        int defaultPhoto = AppContext.getUserInfo().getGender().equals("M") ? R.drawable.home_nophoto_w : R.drawable.home_nophoto_m;
        GlideUtil.loadWithCallback(mContext, imageUrl, imgPhoto, defaultPhoto,
                new GlideUtil.ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUrl, ImageView view, Bitmap loadedImage) {
                        // The blur is applied only while seen_time is empty; otherwise the
                        // callback leaves the view untouched. The cache is keyed by the plain URL,
                        // so the blurred copy is made once per image.
                        if (StringUtils.isEmpty(t.getSeen_time())) {
                            if (BitmapCacheUtil.getInstence().getBitmap(imageUrl) != null) {
                                view.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(imageUrl));
                            } else {
                                //图片变模糊
                                Bitmap bitmap = ImageOperation.imageoperation(loadedImage, (float) 0.65);
                                view.setImageBitmap(bitmap);

                                BitmapCacheUtil.getInstence().addBitmap(imageUrl, bitmap);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The tag must be the row position as an Integer for this lookup.
        int position = (Integer) view.getTag();
        RadioAnnouncerInfo announcerInfo = getItem(position);

        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.layout:
                bundle.putString("userId", announcerInfo.getUserid());
                openActivity(OtherCentreActivity.class, bundle);
                break;
            case R.id.btn_listenme:
                // Listening requires the current user's own voice to be non-empty with
                // voice_status 2; it then plays the announcer's voice and calls sayHello with
                // their user id. A status of 1 shows the waiting toast, and any other status shows
                // the prompt dialog.
                if (!StringUtils.isEmpty(AppContext.getUserInfo().getVoice()) && AppContext.getUserInfo().getVoice_status() == 2) {
                    PlayUtil.getInstence().start(announcerInfo.getVoice(), announcerInfo, this);

                    sayHello(announcerInfo.getUserid());
                } else {
                    if (AppContext.getUserInfo().getVoice_status() == 1) {
                        showToast(R.string.text_wait_voice);
                    } else {
                        DialogUtil.showPromptDialog(mContext);
                    }
                }
                break;
        }
    }
}
