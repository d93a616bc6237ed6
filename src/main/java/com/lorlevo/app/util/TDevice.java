package com.lorlevo.app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorlevo.app.AppContext;

import java.util.List;
import java.util.UUID;

/** Device facts read through the application context. */
public final class TDevice {

	private TDevice() {
	}

	private static Context context() {
		return AppContext.getInstance();
	}

	/** Screen metrics of the app, or of the system while no Application exists yet. */
	private static Resources resources() {
		return context() != null ? context().getResources() : Resources.getSystem();
	}

	public static int getScreenWidth() {
		return resources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPixel(float dp) {
		return Math.round(dp * resources().getDisplayMetrics().density);
	}

	public static boolean hasInternet() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True while one of the app's processes shows a visible screen. */
	public static boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String pkg = context().getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName != null && process.processName.startsWith(pkg)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The phone's device id; where the system withholds it (Android 10 and later), the Android id,
	 * else an id made once and kept in the preferences. Never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			// not granted, or not allowed to third-party apps
		}
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (StringUtils.isEmpty(id)) {
			id = PreferenceUtils.getString("device_id");
			if (StringUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				PreferenceUtils.setString("device_id", id);
			}
		}
		return id;
	}
}
