package com.lorlevo.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.activity.WelcomeActivity;
import com.lorlevo.app.chat.ChatTestCase;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.thevoicelover2.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import voip.engine.SipEngine;

/** K1-K7, X2: voice calls between the app and members whose phones are lines of the VoIP stand-in. */
public class CallTest extends ChatTestCase {

	/** The app's one SIP line is a static of its process; each Robolectric test is a process of its own. */
	@Before
	public void newSipLine() throws Exception {
		Field f = PortSipSdkHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		f = PortSipSdkHelper.class.getDeclaredField("registered");
		f.setAccessible(true);
		f.set(null, false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** Lets the app's clock run on by this many seconds, as real time goes by (the server times calls by it). */
	protected static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The member's phone: a line of the VoIP stand-in that answers calls by itself. */
	protected static SipEngine phone(String email) {
		SipEngine line = new SipEngine(null);
		line.register("sip.talkhub.example", "5060", String.valueOf(field(email, "sip")), "secret1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return line;
	}

	private ActivityController<MainActivity> mainScreen;

	/** Logs in (as startLoggedIn, keeping the main screen's controller) and waits until the app's SIP line is registered (K6). */
	protected MainActivity start(String email) {
		PreferenceUtils.setString("email", email);
		PreferenceUtils.setString("password", "secret1");
		PreferenceUtils.setBoolean("autoLogin", true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		follow(LoginRegisterActivity.class);
		mainScreen = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		MainActivity main = mainScreen.get();
		waitFor("the SIP registration", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return PortSipSdkHelper.isRegisterSuccess();
		});
		return main;
	}

	/** Calls the member from the main list, accepting her per-minute price, and returns the call screen. */
	protected PhoningActivity call(MainActivity main, String herNick) {
		View row = memberRow(main, herNick);
		assertTrue(row.findViewById(R.id.btn_sbtCall).isEnabled());
		row.findViewById(R.id.btn_sbtCall).performClick();
		assertEquals("Calling this member costs per minute: 60 coins", dialogText(Button2Dialog.class));
		dialog(Button2Dialog.class).findViewById(R.id.btn_right).performClick();
		return covering(PhoningActivity.class);
	}

	/** Follows the app into a full-screen activity; the main screen below it pauses, as it does on a device. */
	protected <T extends Activity> T covering(Class<T> type) {
		T next = follow(type);
		mainScreen.pause();
		return next;
	}

	@Test
	public void callAMember() {
		String herNick = nick("Hana");
		String her = member(herNick, "talk_charge", "Y");
		phone(her);
		PhoningActivity call = call(start(member("Ivan", "gender", "M", "chat_point", 500)), herNick);
		assertEquals(herNick, ((TextView) call.findViewById(R.id.tv_name)).getText().toString());
		waitFor("the answer", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return call.findViewById(R.id.tv_talkTime).getVisibility() == View.VISIBLE;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String time = ((TextView) call.findViewById(R.id.tv_talkTime)).getText().toString();
		assertTrue(time, time.equals("00:02") || time.equals("00:03"));
	}

	@Test
	public void theCallIsBilledAndSummed() {
		String herNick = nick("Hana");
		String her = member(herNick, "talk_charge", "Y");
		phone(her);
		String me = member("Ivan", "gender", "M", "chat_point", 500);
		PhoningActivity call = call(start(me), herNick);
		waitFor("the answer", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return call.findViewById(R.id.tv_talkTime).getVisibility() == View.VISIBLE;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the server to time the call", () -> field(me, "call_start") != null);
		seconds(6);
		call.findViewById(R.id.btn_hangUp).performClick();
		String summary = dialogText(Button1Dialog.class);
		assertTrue(summary, summary.startsWith("Call ended:") && summary.contains("Call time:00:0"));
		int coins = 500 - (Integer) field(me, "chat_point");
		assertTrue("charged " + coins, coins >= 5 && coins <= 9);
		assertEquals(coins, field(her, "chat_point_profit"));
		assertEquals(500 - coins, AppContext.getUserInfo().getChat_point());
		dialog(Button1Dialog.class).findViewById(R.id.btn_ok).performClick();
		assertTrue(call.isFinishing());
	}
}
