/*
 * Both overloads end in the second showNotification, which builds one notification from the type,
 * id, sender name and message; summary picks its text by message kind and language. The short
 * overload sends a system notice titled with the app name.
 */
package com.lorlevo.app.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.NotificationReceiver;
import com.thevoicelover2.app.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Notifications of incoming chat messages. Type 1 (a member's message) goes to the "chat" channel
 * under the sender's name, one notification per sender id; anything else to the "system" channel.
 * Tapping one brings the app to the front (activity.NotificationReceiver). Texts follow lang
 * (zh_cn, zh_tw, otherwise English).
 */
public class NotificationUtil {
    private static final int SYSTEM_ID = 0;

    public static void showNotification(Context context, Message message, String lang) {
        showNotification(context, 0, SYSTEM_ID, null, message, lang);
    }

    public static void showNotification(Context context, int type, int id, String name, Message message, String lang) {
        boolean chat = type == 1;
        Intent tap = new Intent(context, NotificationReceiver.class);
        // id is the request code, so each sender gets its own PendingIntent; FLAG_UPDATE_CURRENT
        // reuses an existing one for the same id, and FLAG_IMMUTABLE keeps the tap intent from
        // being changed.
        PendingIntent pending = PendingIntent.getBroadcast(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The sender's name is used only for chat notifications; otherwise, or when name is null,
        // the title is the app name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chat ? "chat" : "system")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(chat && name != null ? name : context.getString(R.string.app_name))
                .setContentText(summary(message == null ? null : message.getContent(), lang))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pending);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Non-chat notifications all share id 0, so a new one replaces the last; each chat sender
        // has its own id, which the sender's next message replaces.
        manager.notify(chat ? id : SYSTEM_ID, builder.build());
    }

    private static String summary(MessageContent content, String lang) {
        // l indexes the three-entry arrays below: 0 for zh_cn, 1 for zh_tw, 2 for any other or a
        // null lang.
        int l = "zh_cn".equals(lang) ? 0 : "zh_tw".equals(lang) ? 1 : 2;
        if (content instanceof TextMessage) {
            String text = ((TextMessage) content).getContent();
            // For zh_cn the text goes through AppContext.converter; null text is returned as null.
            return l == 0 && text != null ? AppContext.converter.convert(text) : text;
        }
        if (content instanceof VoiceMessage) return new String[]{"[语音]", "[語音]", "[Voice]"}[l];
        if (content instanceof ImageMessage) return new String[]{"[图片]", "[圖片]", "[Picture]"}[l];
        if (content instanceof InformationNotificationMessage
                && String.valueOf(((InformationNotificationMessage) content).getMessage()).startsWith("msg_type_gift")) {
            return new String[]{"[礼物]", "[禮物]", "[Gift]"}[l];
        }
        return new String[]{"你有一条新消息", "你有一條新訊息", "You have a new message"}[l];
    }
}
