/*
 * Static helpers that each build a one- or two-button dialog from string resources, show it, and
 * for most of them attach a widget OnDialogClickListener. Two-button dialogs act only in
 * onRightClick. There they start PerfectInformationActivity, RecordVoiceActivity or
 * VoucherCenterActivity, or pass the click to a caller's callback. The charge-change notices
 * instead finish the hosting Activity from onClick. Every listener is set after show(), and
 * several methods return the dialog so the caller keeps a handle to it.
 */
package com.lorlevo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlevo.app.activity.PerfectInformationActivity;
import com.lorlevo.app.activity.RecordVoiceActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.thevoicelover2.app.R;

/**
 * dialog显示的控制
 *
 */
public class DialogUtil {

    /**
     * 黑名单
     *
     * @param context
     */
    public static Button1Dialog showBlackDialog(Context context) {
        // Shown with no listener attached; returned so the caller holds the dialog.
        final Button1Dialog dialog = new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_block_msg);
        dialog.show();
        return dialog;
    }

    /**
     * 完善个人资料弹窗
     *
     * @param context
     */
    public static void showPerfectInfoDialog(final Context context) {
        Button2Dialog dialog = new Button2Dialog(context, R.string.btn_later, R.string.btn_go,
                R.string.dialog_perfectinfo_msg);
        dialog.show();

        // Only the right-button callback acts, opening PerfectInformationActivity with no extras.
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                context.startActivity(new Intent(context, PerfectInformationActivity.class));
            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
    }

    /**
     * 听听我弹窗
     *
     * @param context
     */
    public static void showPromptDialog(final Context context) {
        Button2Dialog dialog = new Button2Dialog(context, R.string.dialog_comment_btn_right, R.string.dialog_listenme_ok,
                R.string.dialog_listenme_msg);
        dialog.show();
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                // recordIndex 1 is the only extra passed to RecordVoiceActivity.
                Bundle bundle = new Bundle();
                bundle.putInt("recordIndex", 1);
                Intent intent = new Intent(context, RecordVoiceActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
    }

    /**
     * 无人可聊天时的提示
     *
     * @param context
     */
    public static Button1Dialog showNoBody2TalkDialog(final Context context) {
        // Same shape as showBlackDialog, with the no-one-to-chat message.
        Button1Dialog dialog = new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_nobody_chat);
        dialog.show();
        return dialog;
    }

    /**
     * 你已经block了此对象，是否删除block
     *
     * @param context
     * @param onDialogClickListener 点击回调接口
     */
    public static void showBlockByMeDialog(Context context, final OnDialogClickListener onDialogClickListener) {
        Button2Dialog dialog = new Button2Dialog(context, R.string.btn_keepblock, R.string.btn_unblock,
                R.string.dialog_blockByMe_msg);
        dialog.show();
        // The unqualified OnDialogClickListener parameter resolves to the util-package type with a
        // no-argument onClick; only the right button forwards to it, so the caller never hears of
        // the other buttons. ChatButtonClickUtil passes one that calls deleteBlock.
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {
            @Override
            public void onRightClick(Dialog dialog) {
                // A null callback is not checked here and would throw only when the right button
                // is pressed.
                onDialogClickListener.onClick();
            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
    }

    /**
     * 对方已经block了你，不能再与对方联系
     *
     * @param context
     */
    public static void showBlockMeDialog(Context context) {
        // Informational only: no listener is attached and nothing is returned.
        Button1Dialog dialog = new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_blockMe_msg);
        dialog.show();
    }

    /**
     * 提示从Chat-Message-Free改为Chat-Message-Paid
     *
     * @param context
     */
    public static void showChargeChangePaidDialog(final Context context) {
        Button1Dialog dialog = new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_msgcharge_changepaid_msg);
        dialog.show();
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {
            @Override
            public void onRightClick(Dialog dialog) {

            }

            // Casts context to Activity and finishes it, so callers must pass an Activity; any
            // other Context throws ClassCastException when this fires.
            @Override
            public void onClick(Dialog dialog) {
                ((Activity)context).finish();
            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
    }

    /**
     * 提示从Chat-Message-Paid改为Chat-Message-Free
     *
     * @param context
     */
    public static void showChargeChangeFreeDialog(final Context context) {
        Button1Dialog dialog = new Button1Dialog(context, R.string.btn_i_know, R.string.dialog_msgcharge_changefree_msg);
        dialog.show();
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {
            @Override
            public void onRightClick(Dialog dialog) {

            }

            // As in showChargeChangePaidDialog, this finishes the hosting Activity, which context
            // must be.
            @Override
            public void onClick(Dialog dialog) {
                ((Activity)context).finish();
            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
    }

    /**
     * 通话时长不够
     */
    public static Button2Dialog showNoTalkSecondDialog(Context context){
        final Button2Dialog dialog = new Button2Dialog(context, R.string.btn_later, R.string.dialog_talksecond_button,
                R.string.dialog_talksecond_msg);
        dialog.show();
        // The right button opens VoucherCenterActivity with no extras; ChatButtonClickUtil shows
        // this dialog when chat points are below the message rate.
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                Intent intent = new Intent(context,VoucherCenterActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
        return dialog;
    }

    /**
     * 收听时长不够
     * @param activity
     * @return
     */
    public static Button2Dialog showNoRadioSecondDialog(Activity activity){
        final Button2Dialog dialog1 = new Button2Dialog(activity, R.string.btn_later, R.string.dialog_talksecond_button,
                R.string.dialog_radiosecond_msg);
        dialog1.show();
        // Same flow as showNoTalkSecondDialog but with the radio-time message, launching from the
        // given Activity.
        dialog1.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                Intent intent = new Intent(activity,VoucherCenterActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
        return dialog1;
    }

    /**
     * 免费试听时间不够或者无免费收听权限
     * @param activity
     * @return
     */
    public static Button2Dialog showNoRadioSecond300Dialog(Activity activity){
        // Same as showNoRadioSecondDialog except for the message resource.
        final Button2Dialog dialog = new Button2Dialog(activity, R.string.btn_later, R.string.dialog_talksecond_button,
                R.string.dialog_talksecond300_button);
        dialog.show();
        dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                Intent intent = new Intent(activity,VoucherCenterActivity.class);
                activity.startActivity(intent);
            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }
        });
        return dialog;
    }
}
