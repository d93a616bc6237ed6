package com.lorlevo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorlevo.app.activity.SinglePostActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's open screens, oldest first; each BaseActivity joins in onCreate and leaves when destroyed.
 * Safe to read from other threads (the IM listener asks for the current screen).
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** The screen opened last, or null when none is open. */
	public Activity currentActivity() {
		Object[] open = activities.toArray();
		return open.length == 0 ? null : (Activity) open[open.length - 1];
	}

	public boolean findActivity(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Forgets this screen and closes it, unless it is closing or destroyed already
	 * (BaseActivity.onDestroy calls this too).
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/** Closes every open screen of this class. */
	public void finishActivity(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			finishActivity(activity);
		}
	}

	/**
	 * Opens the screen a system notice points to. A notice of type "noti_postdetail?id=<post id>"
	 * opens that post; other types open nothing.
	 */
	public void gotoActivity(Context context, String nptype) {
		if (nptype == null || !nptype.contains("noti_postdetail")) {
			return;
		}
		Intent intent = new Intent(context, SinglePostActivity.class);
		intent.putExtra("uri", nptype);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
