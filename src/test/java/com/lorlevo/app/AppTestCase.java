package com.lorlevo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.WelcomeActivity;
import com.lorlevo.app.util.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the backend replacement, started once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The backend is up with no members yet, and the device is new: the app's preferences (cached in a static) carry nothing over. */
	@Before
	public void startServer() {
		StubServer.ensureStarted();
		StubServer.reset();
		PreferenceUtils.clearPreference();
		// One device for the whole run: the app keeps its storage folders in statics, made once per process,
		// while Robolectric gives each test a new storage folder and drops the last one.
		File sdcard = new File(AppContext.path).getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		for (String dir : new String[]{AppContext.path, AppConfig.IMAGE_CACHE_DIR, AppConfig.AUDIODIR, AppConfig.RECORD}) {
			new File(dir).mkdirs();
		}
	}

	/** Lets the main looper run (the app's HTTP and IM callbacks arrive there) until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (last toast: "
						+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app starts an activity of the given class, and returns its intent (the screen is not run). */
	protected static Intent startedNext(Class<? extends Activity> type) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> {
			Intent next;
			while ((next = nextStarted()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the app starts an activity of the given class, then starts it as the system would. */
	protected static <T extends Activity> T follow(Class<T> type) {
		return Robolectric.buildActivity(type, startedNext(type)).setup().get();
	}

	/** Answers the activity's last permission request: checks that it asked for the permission, grants it and hands the result back. */
	protected static void grantAsked(Activity activity, String permission) {
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(permission, asked.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
	}

	/** A request to the backend, as another device of the service would send it; returns the reply's text. */
	protected static String post(String path, String... keysAndValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.talkhub.example/index.php/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(bytes);
			}
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int members;

	/** Registers a new member on the backend (as a sign-up on another device) and returns its email. */
	protected static String newMember(String nickname) {
		String email = nickname.toLowerCase() + (++members) + "." + System.nanoTime() + "@mail.example";
		post("api_member_account/register_v6", "m", email, "p", "secret1", "nickname", nickname, "birth", "1990/05/06",
				"gender", "F", "appointment", "Y", "imei", "device-" + email);
		return email;
	}

	/** Starts the app as a user whose saved login turns on auto-login, and returns the main screen it reaches. */
	protected static MainActivity startLoggedIn(String email, String password) {
		PreferenceUtils.setString("email", email);
		PreferenceUtils.setString("password", password);
		PreferenceUtils.setBoolean("autoLogin", true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		follow(LoginRegisterActivity.class);
		return follow(MainActivity.class);
	}

	/** The texts shown in a view tree, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
