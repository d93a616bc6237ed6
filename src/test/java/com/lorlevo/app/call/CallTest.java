/*
 * Runs voice calls end to end. The app's SIP line and a SipEngine line per member are registered
 * with a SIP server, and StubServer keeps the members' coins, call times and records. newSipLine
 * resets the app's line before each test, and start logs in and waits for that line. call dials a
 * member through the price dialog, and covering pauses the main screen as the call screen opens.
 * idleFor alone moves only the looper's clock, so seconds also sleeps in real time to keep the
 * server's clock in step.
 */
package com.lorlevo.app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.CallRecords;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.activity.ScreenAndLockService;
import com.lorlevo.app.activity.WelcomeActivity;
import com.lorlevo.app.chat.ChatTestCase;
import com.lorlevo.app.fragment.SlidingMenuFragment;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.SendGiftDialog;
import com.thevoicelover2.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.StubServer;

import voip.engine.SipEngine;

/** Voice calls between the app and members whose phones are lines of the VoIP stand-in. */
public class CallTest extends ChatTestCase {

	/**
	 * The app's one SIP line is a static of its process, made with the context that first asks for it; each
	 * Robolectric test is a process of its own, so answers still arriving for earlier tests' screens are let run
	 * first, then the line is made anew for this test's application.
	 */
	@Before
	public void newSipLine() throws Exception {
		// Order matters here: pending work is drained first, the two statics are cleared next, and
		// the helper is rebuilt last.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Once instance is cleared, getInstence has to build a new helper with this test's
		// application instead of handing back the old one.
		Field f = PortSipSdkHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// registered is reset as well, so a registration made in an earlier test is not counted
		// for this one.
		f = PortSipSdkHelper.class.getDeclaredField("registered");
		f.setAccessible(true);
		f.set(null, false);
		// Building the line right after the reset binds it to this test's application before any
		// screen asks for it.
		PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication());
		// RECORD_AUDIO is granted up front, so the call screens find the permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** Lets the app's clock run on by this many seconds, as real time goes by (the server times calls by it). */
	protected static void seconds(int n) {
		// Each pass advances the looper by one second and also sleeps one real second, so the
		// app's timers and the server's wall clock move together; seconds(6) takes six real
		// seconds.
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than quietly cutting the wait short.
				throw new AssertionError(e);
			}
		}
	}

	/** The member's phone: a line of the VoIP stand-in that answers calls by itself. */
	protected static SipEngine phone(String email) {
		SipEngine line = new SipEngine(null);
		// The account is the member's sip field on StubServer; String.valueOf turns whatever type
		// is stored there into text.
		line.register("sip.talkhub.example", "5060", String.valueOf(field(email, "sip")), "secret1");
		// One second of looper time lets the registration reply be handled before the line is
		// used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return line;
	}

	/**
	 * This is the controller of the main screen that start built, kept so that covering can pause
	 * it; it is null until start has run.
	 */
	private ActivityController<MainActivity> mainScreen;

	/** Logs in (as startLoggedIn, keeping the main screen's controller) and waits until the app's SIP line is registered. */
	protected MainActivity start(String email) {
		// With email, password and autoLogin set, the welcome and login screens go on to
		// MainActivity without any typing.
		PreferenceUtils.setString("email", email);
		PreferenceUtils.setString("password", "secret1");
		PreferenceUtils.setBoolean("autoLogin", true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		follow(LoginRegisterActivity.class);
		// The main screen is built from the intent the login screen started, so it receives the
		// same extras, and its controller is kept for covering.
		mainScreen = Robolectric.buildActivity(MainActivity.class, startedNext(MainActivity.class)).setup();
		MainActivity main = mainScreen.get();
		// Each check idles 200 ms of looper time so that SIP callbacks can run. The bars on both
		// sides of the sip number keep account 1234 from matching a member whose sip is 123, so a
		// line still registered for someone else does not count.
		waitFor("the SIP registration", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return PortSipSdkHelper.isRegisterSuccess() && sipAccount().contains("|" + field(email, "sip") + "|");
		});
		return main;
	}

	/** The host, port, account and password the app's SIP line registered with. */
	private static String sipAccount() {
		try {
			// credentials is private to the helper, so it is read by reflection; a missing field
			// fails the test as an AssertionError.
			Field f = PortSipSdkHelper.class.getDeclaredField("credentials");
			f.setAccessible(true);
			return String.valueOf(f.get(PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication())));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls the member from the main list, accepting her per-minute price, and returns the call screen. */
	protected PhoningActivity call(MainActivity main, String herNick) {
		View row = memberRow(main, herNick);
		// The call button stays disabled until the SIP line is registered, as
		// theCallButtonsWaitForTheSipRegistration shows.
		assertTrue(row.findViewById(R.id.btn_sbtCall).isEnabled());
		row.findViewById(R.id.btn_sbtCall).performClick();
		// 60 coins a minute is one coin a second, and the billing tests below work from that rate.
		assertEquals("Calling this member costs per minute: 60 coins", dialogText(Button2Dialog.class));
		// btn_right accepts the price, after which the call screen opens over the main screen.
		dialog(Button2Dialog.class).findViewById(R.id.btn_right).performClick();
		return covering(PhoningActivity.class);
	}

	/** Follows the app into a full-screen activity; the main screen below it pauses, as it does on a device. */
	protected <T extends Activity> T covering(Class<T> type) {
		T next = follow(type);
		// Without this pause the main screen would stay resumed under the call screen.
		mainScreen.pause();
		return next;
	}

	@Test
	public void callAMember() {
		String herNick = nick("Hana");
		String her = member(herNick, "talk_charge", "Y");
		phone(her);
		// At 60 coins a minute, 500 coins pay for eight full minutes.
		PhoningActivity call = call(start(member("Ivan", "gender", "M", "chat_point", 500)), herNick);
		assertEquals(herNick, ((TextView) call.findViewById(R.id.tv_name)).getText().toString());
		// The talk-time view becomes visible once the other line answers; each check idles half a
		// second of looper time.
		waitFor("the answer", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return call.findViewById(R.id.tv_talkTime).getVisibility() == View.VISIBLE;
		});
		// Three seconds more of looper time run the per-second timer; it shows 00:02 or 00:03
		// depending on where the first tick fell after the answer.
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
		// The charge is measured from the server's call_start, so time is let pass only once the
		// server has set it.
		waitFor("the server to time the call", () -> field(me, "call_start") != null);
		// Six real seconds at one coin a second, plus the slack around the answer and the hang-up,
		// give the 5 to 9 coins expected below.
		seconds(6);
		call.findViewById(R.id.btn_hangUp).performClick();
		String summary = dialogText(Button1Dialog.class);
		// The text Call time:00:0 means the call ran for less than ten seconds.
		assertTrue(summary, summary.startsWith("Call ended:") && summary.contains("Call time:00:0"));
		// The coins charged are the drop from 500, and the same amount must appear as her profit
		// and in the app's cached balance.
		int coins = 500 - (Integer) field(me, "chat_point");
		assertTrue("charged " + coins, coins >= 5 && coins <= 9);
		assertEquals(coins, field(her, "chat_point_profit"));
		assertEquals(500 - coins, AppContext.getUserInfo().getChat_point());
		dialog(Button1Dialog.class).findViewById(R.id.btn_ok).performClick();
		// Confirming the summary finishes the call screen.
		assertTrue(call.isFinishing());
	}

	@Test
	public void withoutTheSipServersRecordTheAppBillsTheSecondsItTimed() {
		String herNick = nick("Hana");
		String her = member(herNick, "talk_charge", "Y");
		String me = member("Ivan", "gender", "M", "chat_point", 500);
		phone(her);
		PhoningActivity call = connected(me, herNick);
		// Ten seconds of looper time with no real sleep, so the app's timer counts about ten while
		// the server's clock barely moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// With call_start emptied the server has no start time of its own, and the test expects
		// the charge to equal the app's own count.
		StubServer.setField("member", id(me), "call_start", "");
		call.findViewById(R.id.btn_hangUp).performClick();
		// substring(3) drops the minutes and the colon, so 00:10 gives 10; this holds only while
		// the call is under a minute.
		int timed = Integer.parseInt(((TextView) call.findViewById(R.id.tv_talkTime)).getText().toString().substring(3));
		// The bill is posted asynchronously after hang-up, so the test waits for 500 minus the
		// timed seconds, for example 490 for 00:10.
		waitFor("the bill", () -> Integer.valueOf(500 - timed).equals(field(me, "chat_point")));
		assertEquals(timed, field(her, "chat_point_profit"));
		assertEquals(500 - timed, AppContext.getUserInfo().getChat_point());
		assertTrue(call.isFinishing());
	}

	/** Calls her and waits until she answered. */
	private PhoningActivity connected(String me, String herNick) {
		// This is the same answer wait used in the billing tests above.
		PhoningActivity call = call(start(me), herNick);
		waitFor("the answer", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return call.findViewById(R.id.tv_talkTime).getVisibility() == View.VISIBLE;
		});
		return call;
	}

	@Test
	public void speakerMuteAndScreenOffNearTheEar() {
		String herNick = nick("Hana");
		phone(member(herNick, "talk_charge", "Y"));
		PhoningActivity call = connected(member("Ivan", "gender", "M", "chat_point", 500), herNick);
		// Speaker and mute state are read back from the AudioManager of the call screen.
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		call.findViewById(R.id.btn_trumpet).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		call.findViewById(R.id.btn_trumpet).performClick();
		assertFalse(audio.isSpeakerphoneOn());
		call.findViewById(R.id.btn_mute).performClick();
		assertTrue(audio.isMicrophoneMute());
		// A proximity reading of 0 makes the call screen hold the latest wake lock, and a reading
		// of 5 makes it release that lock.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// onSensorChanged is called directly with built events, because no sensor is attached to
		// deliver them.
		call.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
		PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOff.isHeld());
		call.onSensorChanged(SensorEventBuilder.newBuilder(proximity, new float[] {5}).build());
		assertFalse(screenOff.isHeld());
	}

	@Test
	public void aPaidCallEndsWhenTheCoinsRunOut() {
		String herNick = nick("Hana");
		phone(member(herNick, "talk_charge", "Y"));
		// At one coin a second, 65 coins pay for 65 seconds.
		PhoningActivity call = connected(member("Ivan", "gender", "M", "chat_point", 65), herNick);
		// Seventy seconds of looper time go past the point where the coins run out, and the call
		// must end by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertTrue(dialogText(Button1Dialog.class).startsWith("Call ended:"));
		// 01:04 is 64 seconds, one less than the 65 coins the caller had.
		assertEquals("01:04", ((TextView) call.findViewById(R.id.tv_talkTime)).getText().toString());
	}

	@Test
	public void sendAGiftDuringACall() {
		String herNick = nick("Hana");
		String her = member(herNick, "talk_charge", "Y");
		String me = member("Ivan", "gender", "M", "chat_point", 500);
		phone(her);
		PhoningActivity call = connected(me, herNick);
		call.findViewById(R.id.btn_gift).performClick();
		dialog(SendGiftDialog.class).findViewById(R.id.button).performClick();
		waitFor("the gift", () -> count("gift", id(me), id(her)) == 1);
		waitFor("the toast", () -> "Gift sent".equals(ShadowToast.getTextOfLatestToast()));
		// The gift costs 180 coins: the caller goes from 500 to 320 and she earns 180.
		assertEquals(320, field(me, "chat_point"));
		assertEquals(180, field(her, "chat_point_profit"));
	}

	/** She calls me from her phone; the app shows the incoming call. */
	private PhoningActivity incoming(String me, String her) {
		start(me);
		// She dials the app's sip number from a new SipEngine line, and one second of looper time
		// lets the invitation arrive.
		phone(her).call(String.valueOf(field(me, "sip")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The incoming call opens PhoningActivity over the main screen.
		return covering(PhoningActivity.class);
	}

	/** Slides a button of the incoming call screen sideways onto the hang-up button's column. */
	private static void slide(PhoningActivity call, int button) {
		// The touches go to the parent layout, which tracks the drag, not to the button.
		View layout = call.findViewById(R.id.layout), b = call.findViewById(button), hangUp = call.findViewById(R.id.btn_hangUp);
		// The drag starts at the centre of the button.
		float x = b.getLeft() + b.getWidth() / 2f, y = b.getTop() + b.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger keeps the same offset inside the hang-up button's column: a button at left 40
		// with width 100 starts at 90, and with hang-up at left 300 the finger ends at 350.
		float to = x + hangUp.getLeft() - b.getLeft();
		// Down, move and up carry event times of 0, 10 and 20 ms, so the layout sees one short
		// drag.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
	}

	@Test
	public void answerAnIncomingCall() {
		String herNick = nick("Hana");
		String her = member(herNick);
		PhoningActivity call = incoming(member("Ivan"), her);
		waitFor("the caller's name", () -> herNick.equals(((TextView) call.findViewById(R.id.tv_name)).getText().toString()));
		// An incoming call also starts ScreenAndLockService, which must be the next service the
		// application started.
		assertEquals(ScreenAndLockService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Sliding the start button onto the hang-up column answers the call, and the talk time
		// shows at once.
		slide(call, R.id.btn_start);
		assertEquals(View.VISIBLE, call.findViewById(R.id.tv_talkTime).getVisibility());
		// Two and a half seconds of looper time give two timer ticks, which shows as 00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("00:02", ((TextView) call.findViewById(R.id.tv_talkTime)).getText().toString());
		call.findViewById(R.id.btn_hangUp).performClick();
		assertTrue(call.isFinishing());
	}

	@Test
	public void rejectAnIncomingCall() {
		String her = member(nick("Hana"));
		String me = member("Ivan");
		PhoningActivity call = incoming(me, her);
		// Sliding the end button rejects the call and closes the screen.
		slide(call, R.id.btn_end);
		assertTrue(call.isFinishing());
		// A second call from her must still open the call screen, so rejecting the first one left
		// the app's line able to receive calls.
		phone(her).call(String.valueOf(field(me, "sip")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		startedNext(PhoningActivity.class);
	}

	@Test
	public void theCallButtonsWaitForTheSipRegistration() {
		String herNick = nick("Hana");
		member(herNick);
		MainActivity main = startLoggedIn(member("Ivan"), "secret1");
		// Just after login the line is not registered yet, and the call button stays disabled
		// until registration succeeds.
		assertFalse(PortSipSdkHelper.isRegisterSuccess());
		assertFalse(memberRow(main, herNick).findViewById(R.id.btn_sbtCall).isEnabled());
		waitFor("the SIP registration", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return PortSipSdkHelper.isRegisterSuccess();
		});
		assertTrue(memberRow(main, herNick).findViewById(R.id.btn_sbtCall).isEnabled());
	}

	@Test
	public void callHistoryFromTheDrawer() {
		String herNick = nick("Hana");
		String her = member(herNick);
		String me = member("Ivan", "gender", "M");
		// One record of 75 billed seconds between the two sip ids is posted straight to the API,
		// and 75 seconds shows as 01:15.
		post("api_talk/decreseTalkSeconds_NEWv2", "sipid1", (String) field(me, "sip"), "pass", "secret1",
				"sipid2", (String) field(her, "sip"), "billsec", "75");
		MainActivity main = startLoggedIn(me, "secret1");
		// The drawer entry is found by its text, not by an id.
		clickText(fragment(main, SlidingMenuFragment.class).getView(), "Call history");
		CallRecords records = follow(CallRecords.class);
		ListView list = records.findViewById(R.id.listView);
		// Adapter positions include the header views, so the first call row sits at index
		// getHeaderViewsCount, and the wait needs more items than headers and footers together.
		int first = list.getHeaderViewsCount();
		waitFor("the call", () -> list.getAdapter() != null && list.getAdapter().getCount() > first + list.getFooterViewsCount());
		View row = list.getAdapter().getView(first, null, list);
		assertTrue(texts(row).toString(), texts(row).containsAll(Arrays.asList(herNick, "Duration: 01:15")));
		row.findViewById(R.id.ll).performClick();
		// Tapping the row opens her profile, and her id is passed in the userId extra.
		assertEquals(id(her), startedNext(OtherCentreActivity.class).getStringExtra("userId"));
	}

	/**
	 * Walks the view tree depth first and clicks every TextView whose whole text matches, not only
	 * the first; if nothing matches, nothing is clicked.
	 */
	private static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void afterThreeCallsTheAppAsksForARating() {
		String herNick = nick("Hana");
		String her = member(herNick);
		String me = member("Ivan", "gender", "M", "chat_point", 500);
		// Three past calls of 30 seconds each are posted, each with a newly made member, so his
		// record already shows three calls before this one.
		for (int i = 0; i < 3; i++) {
			String other = member("Kim");
			post("api_talk/decreseTalkSeconds_NEWv2", "sipid1", (String) field(me, "sip"), "pass", "secret1",
					"sipid2", (String) field(other, "sip"), "billsec", "30");
		}
		phone(her);
		View row = memberRow(start(me), herNick);
		row.findViewById(R.id.btn_sbtCall).performClick();
		assertEquals("Enjoying the app? Please give us a rating.", dialogText(Button2Dialog.class));
		// btn_left agrees to rate: the app opens the store page and the server marks the member as
		// reviewed, after which the call button goes on to the call.
		dialog(Button2Dialog.class).findViewById(R.id.btn_left).performClick();
		Intent store = nextStarted();
		assertEquals("https://play.google.com/store/apps/details?id=com.thevoicelover2.app", store.getDataString());
		waitFor("the rating", () -> "Y".equals(field(me, "reviewed")));
		row.findViewById(R.id.btn_sbtCall).performClick();
		// Unlike call, no price dialog is confirmed here, because this member was made without
		// talk_charge.
		covering(PhoningActivity.class);
	}

	@Test
	public void callsTheCodeRefuses() {
		String herNick = nick("Hana");
		String her = member(herNick);
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The allowed window is a single hour two hours ahead, wrapping at midnight through % 24;
		// at hour 23 it becomes 01:00-01:59, so the current hour is never inside it.
		String hours = String.format("%02d:00-%02d:59", (h + 2) % 24, (h + 2) % 24);
		StubServer.setField("member", id(her), "allow_talk_period", hours);
		phone(her);
		View row = memberRow(start(member("Ivan", "gender", "M", "chat_point", 500)), herNick);
		row.findViewById(R.id.btn_sbtCall).performClick();
		assertEquals("This member takes calls only during " + hours + ".", dialogText(Button1Dialog.class));
		// in_call_until set one minute ahead marks her as busy, and emptying it afterwards lifts
		// that.
		StubServer.setField("member", id(her), "in_call_until", String.valueOf(System.currentTimeMillis() + 60000));
		row.findViewById(R.id.btn_sbtCall).performClick();
		waitFor("the busy toast", () -> "This member is on another call".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.setField("member", id(her), "in_call_until", "");
		// new_call set to Y in preferences marks an earlier call as not yet billed, which stops
		// the next dial.
		PreferenceUtils.setString("new_call", "Y");
		row.findViewById(R.id.btn_sbtCall).performClick();
		waitFor("the pending bill toast", () -> "Your last call is not billed yet; try again shortly".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is asserted without any wait, straight after the click.
		AppContext.getUserInfo().setIdentity(2);
		row.findViewById(R.id.btn_sbtCall).performClick();
		assertEquals("Your identity does not allow this. Change it in your profile.", ShadowToast.getTextOfLatestToast());
	}
}
