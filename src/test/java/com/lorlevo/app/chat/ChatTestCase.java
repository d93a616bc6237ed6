package com.lorlevo.app.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import stubserver.StubServer;

/** Helpers of the chat and call tests: members on the backend, the member list, the IM server as the other side. */
public abstract class ChatTestCase extends AppTestCase {

	/**
	 * Screens of earlier tests stay alive in this JVM (a device would have paused or closed them): the main
	 * screen's 3 s timer would go on polling the SIP server for an unfinished bill of this test's calls.
	 */
	@Before
	public void quietEarlierScreens() throws Exception {
		Field open = AppManager.class.getDeclaredField("activities"), timer = MainActivity.class.getDeclaredField("timer");
		open.setAccessible(true);
		timer.setAccessible(true);
		List<?> activities = (List<?>) open.get(AppManager.getAppManager());
		for (Object a : activities) {
			if (a instanceof MainActivity && timer.get(a) != null) {
				((Timer) timer.get(a)).cancel();
			}
		}
		activities.clear();
		for (String cached : new String[] {"sharedPreferences", "editor"}) { // settings of this test's application
			Field f = PreferenceUtils.class.getDeclaredField(cached);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field user = AppContext.class.getDeclaredField("userInfo"); // no one is logged in yet in this test's process
		user.setAccessible(true);
		user.set(null, null);
	}

	/**
	 * Ends this test as the app's process would end: the answers still on their way arrive here, the screens
	 * close, the SIP line and the IM connection go (their statics would otherwise serve the next test).
	 */
	@After
	public void endOfTheProcess() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(400);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Field open = AppManager.class.getDeclaredField("activities");
		open.setAccessible(true);
		List<?> activities = new ArrayList<>((List<?>) open.get(AppManager.getAppManager()));
		Collections.reverse(activities);
		for (Object a : activities) {
			try {
				ActivityController.of((Activity) a).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already paused or closed
			}
		}
		PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication()).exit();
		RongIMClient.getInstance().logout();
	}

	/** A new member with the given fields set on the backend (gender, chat_point, msg_charge ...). */
	protected static String member(String nickname, Object... fields) {
		String email = newMember(nickname);
		for (int i = 0; i < fields.length; i += 2) {
			StubServer.setField("member", id(email), (String) fields[i], fields[i + 1]);
		}
		return email;
	}

	protected static String id(String email) {
		return String.valueOf(StubServer.memberByEmail(email).get("id"));
	}

	protected static Object field(String email, String name) {
		return StubServer.memberByEmail(email).get(name);
	}

	/** A fresh nickname, so the member is found by it in lists. */
	protected static String nick(String base) {
		return base + (System.nanoTime() % 100000);
	}

	/** The main screen's member list row of the member with this nickname, bound by the app's adapter. */
	protected static View memberRow(MainActivity main, String nickname) {
		ListView list = fragment(main, MemberFragment.class).getView().findViewById(R.id.listView);
		final int[] at = {-1};
		waitFor("the member list row of " + nickname, () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (nickname.equals(((RadioAnnouncerInfo) list.getAdapter().getItem(i)).getNickname())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return list.getAdapter().getView(at[0], null, list);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

		/** Waits until a dialog of this class shows, and returns the newest. */
	@SuppressWarnings("unchecked")
	protected static <T extends Dialog> T dialog(Class<T> type) {
		final Dialog[] found = new Dialog[1];
		waitFor("a " + type.getSimpleName(), () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (type.isInstance(d) && d.isShowing()) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return (T) found[0];
	}

	/** The message of the newest showing dialog of this class. */
	protected static String dialogText(Class<? extends Dialog> type) {
		return ((TextView) dialog(type).findViewById(R.id.tv_dialogMsg)).getText().toString();
	}

	/** A call to the IM server as the member with this email (a client of the other side). */
	protected static String im(String email, String op, String... keysAndValues) {
		try {
			StringBuilder body = new StringBuilder("token=" + field(email, "imtoken"));
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.talkhub.example/im/" + op).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(bytes);
			}
			return java.net.URLDecoder.decode(bytes.toString("UTF-8"), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Uploads bytes to the IM server as this member; returns the URL that serves them back. */
	protected static String imUpload(String email, String ext, byte[] data) {
		try {
			String base = "https://app.talkhub.example";
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/im/upload?token=" + field(email, "imtoken") + "&ext=" + ext).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(data);
			}
			try (InputStream in = c.getInputStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				return base + java.net.URLDecoder.decode(reply.substring(reply.indexOf("path=") + 5), "UTF-8");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A small JPEG picture. */
	protected static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** The stored items of a kind whose fields a and b are these two members. */
	protected static int count(String kind, String a, String b) {
		int n = 0;
		for (Map<String, Object> m : StubServer.items(kind)) {
			if (a.equals(String.valueOf(m.get("a"))) && b.equals(String.valueOf(m.get("b")))) {
				n++;
			}
		}
		return n;
	}
}
