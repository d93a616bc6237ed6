/*
 * Keeps the screen lit and the keyguard off while the service runs. onStartCommand takes a bright
 * wake lock that also turns the screen on, and disables the keyguard. onDestroy re-enables the
 * keyguard and releases the lock. Both fields are shared between these two callbacks.
 */
package com.lorlevo.app.activity;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 来电响铃期间点亮屏幕并解除锁屏，停止服务时恢复（PhoningActivity启动/停止）
 */
public class ScreenAndLockService extends Service {

    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started and stopped.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null checks turn repeated start commands into no-ops, so each service instance takes
        // at most one wake lock and one keyguard lock.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:ScreenAndLock");
            // 最长一分钟，防止忘记停止服务时一直亮屏
            wakeLock.acquire(60 * 1000L);
        }
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock("ScreenAndLock");
            keyguardLock.disableKeyguard();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service on
        // its own, so the screen is not woken again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        // The timed acquire may already have run out, so isHeld is checked first; releasing a wake
        // lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        super.onDestroy();
    }
}
