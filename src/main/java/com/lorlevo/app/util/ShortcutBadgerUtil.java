package com.lorlevo.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts the unread count on the launcher icon through the badge broadcast that launchers with
 * badges listen to (count 0 removes it). Newer launchers take the badge from the notifications of
 * the channels that show badges.
 */
public class ShortcutBadgerUtil {

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) return;
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", Math.max(0, count));
        badge.putExtra("badge_count_package_name", launcher.getPackageName());
        badge.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(badge);
    }
}
