/*
 * Broadcast receiver that brings the app forward: it moves the first running task whose top
 * activity belongs to this package to the front, and otherwise starts the app through its launch
 * intent.
 */
package com.lorlevo.app.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_BRING_TO_FRONT = "neal.pushtest.action.BringToFront";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.w("======onReceive===");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks up to 100 running tasks and returns at the first match, so no new activity is
        // started while such a task exists.
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(100)) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(task.id, 0);
                return;
            }
        }
        // Fallback when no task of this package is found: the launcher intent for the named
        // package is started.
        Intent mainIntent = context.getPackageManager()
                .getLaunchIntentForPackage("com.thevoicelover2.app");
        context.startActivity(mainIntent);
    }
}
