/*
 * Robolectric tests that drive the app's account flows end to end against StubServer, checking
 * both what the app shows and what the server stored. Each test enters the app through
 * WelcomeActivity or startLoggedIn, moves from screen to screen with follow(), and acts through
 * small tap, type and pick helpers. Results are checked on dialogs, toasts and started intents,
 * and on the member, sms and mail records the server keeps. HTTP and IM replies arrive on the main
 * looper, so any check after a network step goes through waitFor. State shared between tests (the
 * preferences, AppContext, the SIP helper singleton and the server's settings map) is reset or
 * restored by the tests that touch it.
 */
package com.lorlevo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.*;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Sign-up picture, terms, phone binding, passwords, profile, session refresh and settings. */
public class AccountTest extends AppTestCase {

	/** A new device: the app's preferences (cached in a static) carry nothing over from an earlier test. */
	@Before
	public void freshDevice() {
		// JUnit runs the inherited startServer first, so any preference a test needs must be set
		// inside the test body, after this has emptied them.
		PreferenceUtils.clearPreference();
	}

	@Test
	public void registerWithAnAvatarFromTheGallery() throws Exception {
		// nanoTime keeps the address distinct from every member registered earlier in the same
		// JVM.
		String email = "eve." + System.nanoTime() + "@mail.example";
		register("Eve", email, true);
		// Downloads the avatar URL that the app keeps in its user info after sign-up.
		byte[] shown = new URL(AppContext.getUserInfo().getFile()).openStream().readAllBytes(); // my avatar, served back
		// The served bytes must equal the local file at AppContext.mCropFile byte for byte.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(AppContext.mCropFile.toPath()), shown));
	}

	@Test
	public void readTheTermsFromTheSignUpPage() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity screen = follow(LoginRegisterActivity.class);
		// The register button switches this same activity to its sign-up page, where the terms
		// link lives.
		tap(screen, R.id.btn_rigster);
		tap(screen, R.id.tv_deal);
		// The terms screen is actually run, and its visible texts are searched for the heading.
		assertTrue(texts(follow(DealTextActivity.class).getWindow().getDecorView()).contains("Terms of use"));
	}

	@Test
	public void bindAPhoneNumberAfterSigningUp() throws Exception {
		String email = "fay." + System.nanoTime() + "@mail.example";
		bindPhone(register("Fay", email, false), "912345678");
		// The server records the number with the country code in front: "886" + "912345678" gives
		// "886912345678".
		assertEquals("886912345678", smsOf(idOf(email)).get("phone"));
	}

	@Test
	public void confirmTheSmsCodeForTheGift() throws Exception {
		String email = "gus." + System.nanoTime() + "@mail.example";
		InputPhoneCodeActivity screen = bindPhone(register("Gus", email, false), "987654321");
		String id = idOf(email);
		// Points are read before confirming, so the final check adds exactly the reward to
		// whatever the member started with.
		int coins = num(member(email), "chat_point");
		// Types a code that is sure to be wrong: "111111" if the server happened to send "000000",
		// otherwise "000000".
		type(screen, R.id.tv_phoneCode, "000000".equals(smsOf(id).get("code")) ? "111111" : "000000");
		tap(screen, R.id.btn_complete);
		waitFor("the refusal", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		// smsOf returns the member's latest SMS, so keeping this code lets the next wait notice
		// when a resend produces a new one.
		Object first = smsOf(id).get("code");
		tap(screen, R.id.btn_getCode);
		waitFor("a new code", () -> !first.equals(smsOf(id).get("code")));
		type(screen, R.id.tv_phoneCode, String.valueOf(smsOf(id).get("code")));
		tap(screen, R.id.btn_complete);
		// A correct code finishes sign-up and leads to the main screen, which shows the sign-up
		// reward dialog.
		MainActivity main = follow(MainActivity.class);
		Dialog reward = awaitDialogSaying(main.getString(R.string.dialog_register_rewards));
		// Gives the billing bind intent a component and a binder, so the voucher screen opened by
		// the dialog's OK has a service to bind to.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), new android.os.Binder()); // the store app's billing
		reward.findViewById(R.id.btn_ok).performClick();
		follow(VoucherCenterActivity.class);
		assertEquals("886987654321", member(email).get("phone"));
		// Confirming the code adds 100 points, e.g. 20 before gives 120 after.
		assertEquals(coins + 100, num(member(email), "chat_point"));
	}

	@Test
	public void forgotPasswordMailsATemporaryOne() {
		String email = newMember("Hal");
		// A wrong saved password with auto-login on, so the test can later check that sending the
		// reset mail turns auto-login off.
		PreferenceUtils.setString("email", email);
		PreferenceUtils.setString("password", "forgotten");
		PreferenceUtils.setBoolean("autoLogin", true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity login = follow(LoginRegisterActivity.class);
		tap(login, R.id.tv_forgetPsw);
		ForgetPasswordActivity forgot = follow(ForgetPasswordActivity.class);
		// Prefixing "nobody." gives an address no member has, so the server refuses it and the app
		// shows the login-failure dialog.
		type(forgot, R.id.et_email, "nobody." + email);
		tap(forgot, R.id.btn_send);
		awaitDialogSaying(forgot.getString(R.string.dialog_login_fail));
		type(forgot, R.id.et_email, email);
		tap(forgot, R.id.btn_send);
		awaitDialogSaying(forgot.getString(R.string.dialog_send_email));
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
		String temp = null;
		// Scans every mail; the last one sent to this member wins, and the regex keeps the word
		// after "Log in with", e.g. "… Log in with Xy7q and …" gives "Xy7q".
		for (Map<String, Object> m : StubServer.items("mail")) {
			if (email.equals(m.get("to"))) temp = String.valueOf(m.get("body")).replaceAll(".*Log in with (\\S+) and.*", "$1");
		}
		// Closing the forgot screen returns to the login screen, which is still alive and receives
		// the typing below.
		forgot.finish();
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, temp);
		tap(login, R.id.btn_loginFragment);
		follow(MainActivity.class);
		// The temporary password must now be the member's stored password on the server.
		assertEquals(temp, member(email).get("pass"));
	}

	@Test
	public void completeTheBasicProfileWhenAFeatureAsksForIt() {
		String email = "ida." + System.nanoTime() + "@mail.example";
		// Signs up with no birth date and appointment "N", leaving the profile incomplete so the
		// feature asks for it.
		post("api_member_account/register_v6", "m", email, "p", "secret1", "nickname", "Ida", "gender", "F", "appointment", "N");
		// Granted before start-up, so the app finds the phone-state permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity main = startLoggedIn(email, "secret1");
		openDrawerItem(main, R.string.text_sldingmenu_2);
		awaitDialogSaying(main.getString(R.string.dialog_perfectinfo_msg)).findViewById(R.id.btn_right).performClick();
		PerfectInformationActivity screen = follow(PerfectInformationActivity.class);
		// DatePicker months count from 0, so month 7 is stored as August: the check below expects
		// "1992/8/9".
		pickDate(screen, R.id.tv_birthday, 1992, 7, 9);
		choose(screen, R.id.tv_language, 2);
		choose(screen, R.id.tv_country, 0);
		// Country row 0 and then city row 1 must show Taichung; the saved record then holds city
		// id 102 and, for language row 2, language id 3.
		choose(screen, R.id.tv_city, 1);
		assertEquals("Taichung", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
		tap(screen, R.id.btn_complete);
		follow(MainActivity.class);
		Map<String, Object> me = member(email);
		assertEquals("1992/8/9 3 102", me.get("birth_year") + "/" + me.get("birth_month") + "/" + me.get("birth_day")
				+ " " + me.get("spk_lang_id") + " " + me.get("city_id"));
		// After the save the app reloads the profile, so the wait ends once the new birth day 9
		// reaches AppContext.
		waitFor("the refreshed profile", () -> "9".equals(AppContext.getUserInfo().getBirth_day()));
		assertEquals("Taiwan", AppContext.getUserInfo().getCountry());
	}

	@Test
	public void sessionRefreshConnectsAndShowsTheNotice() throws Exception {
		// Reaches the private static settings map D of stubserver.Api by reflection, so this test
		// can set a login notice for the server to return.
		java.lang.reflect.Field data = Class.forName("stubserver.Api").getDeclaredField("D"); // the server's settings
		data.setAccessible(true);
		@SuppressWarnings("unchecked") Map<String, Object> settings = (Map<String, Object>) data.get(null);
		settings.put("login_notice", "Maintenance tonight at 2:00");
		try {
			// Exits the static SIP helper first, so isRegisterSuccess below reflects this login
			// and not a registration left by an earlier test.
			PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication()).exit();
			String email = newMember("Jay");
			startLoggedIn(email, "secret1");
			// Uses waitAsTimePasses because the SIP registration is answered only after time
			// passes on the looper clock.
			waitAsTimePasses("IM and SIP", () -> idOf(email).equals(AppContext.userid) && PortSipSdkHelper.isRegisterSuccess());
			awaitDialogSaying("Maintenance tonight at 2:00").findViewById(R.id.btn_ok).performClick();
			// The default of true makes the assertion fail if dismissing the notice never stored
			// the flag.
			assertFalse(PreferenceUtils.getBoolean("show_notice", true));
		} finally {
			// The map is static, so the notice is cleared again even when the test fails, and
			// later tests do not see it.
			settings.put("login_notice", "");
		}
	}

	@Test
	public void sessionRefreshLogsOutWhenThePasswordChangedElsewhere() throws Exception {
		PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication()).exit();
		String email = newMember("Kim");
		MainActivity main = startLoggedIn(email, "secret1");
		waitAsTimePasses("the first refresh", () -> idOf(email).equals(AppContext.userid) && PortSipSdkHelper.isRegisterSuccess());
		// Changes the password as another client would, leaving the app's saved password stale.
		post("api_member_account/resetPW", "m", email, "p", "secret1", "newpw", "changed9");
		java.lang.reflect.Field last = MainActivity.class.getDeclaredField("lastLoginTime");
		last.setAccessible(true);
		// Moves the recorded login time back by 5 * 60 = 300, so the next resume treats the
		// session as due for a refresh.
		last.setLong(main, last.getLong(main) - 5 * 60); // five minutes later
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// Pausing and then resuming runs the refresh, which logs in with the stale password; the
		// app must drop back to the login screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		follow(LoginRegisterActivity.class);
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
		assertTrue(main.isFinishing());
		// Logging out must also end the SIP registration.
		assertFalse(PortSipSdkHelper.isRegisterSuccess());
	}

	@Test
	public void claimTheRecordingReward() {
		String email = newMember("Lea");
		// The reward is placed on the member's record before login, so the app reports it at
		// start-up.
		StubServer.setField("member", idOf(email), "upload_record_rewards", 50);
		MainActivity main = startLoggedIn(email, "secret1");
		awaitDialogSaying(main.getString(R.string.dialog_upload_record_rewards, 50)).findViewById(R.id.btn_ok).performClick();
		assertEquals(50, follow(IncomeDetailActivity.class).getIntent().getIntExtra("chat_point_profit", 0));
		// Claiming moves the 50 into profit and zeroes the pending reward on the server.
		assertEquals(50, num(member(email), "chat_point_profit"));
		assertEquals(0, num(member(email), "upload_record_rewards"));
	}

	@Test
	public void kickedOfflineByAnotherDeviceThenLogBackIn() throws Exception {
		String email = newMember("Max");
		startLoggedIn(email, "secret1");
		waitFor("the IM connection", () -> idOf(email).equals(AppContext.userid));
		// Connects to the IM endpoint with the member's own imtoken, as a second phone of the same
		// account would.
		HttpURLConnection other = (HttpURLConnection) new URL("https://app.talkhub.example/im/connect").openConnection();
		other.setDoOutput(true); // the same account connects on another phone
		try (OutputStream out = other.getOutputStream()) {
			out.write(("token=" + member(email).get("imtoken")).getBytes("UTF-8"));
		}
		// "k=ok" in the reply means the server accepted the second connection, which kicks the
		// app's session.
		assertTrue(new String(other.getInputStream().readAllBytes(), "UTF-8").contains("k=ok"));
		ChatConflictActivity conflict = follow(ChatConflictActivity.class);
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
		tap(conflict, R.id.btn_relogin);
		follow(LoginRegisterActivity.class);
		// Reaches the main screen without any typing, so the saved email and password must still
		// be present after the kick.
		follow(MainActivity.class);
		assertEquals(email, AppContext.getUserInfo().getEmail());
	}

	@Test
	public void changeThePasswordInTheSettings() {
		String email = newMember("Ned");
		tap(openSettings(startLoggedIn(email, "secret1")), R.id.btn_resetPassword);
		ResetPasswordActivity screen = follow(ResetPasswordActivity.class);
		type(screen, R.id.et_password1, "secret1");
		type(screen, R.id.et_password2, "newpass2");
		type(screen, R.id.et_password3, "newpass3");
		tap(screen, R.id.btn_complete);
		// Mismatched new passwords are refused at once, before any request, so the toast is
		// checked without waiting.
		assertEquals(screen.getString(R.string.toast_reset_password_4), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_password3, "newpass2");
		tap(screen, R.id.btn_complete);
		// The matching pair goes to the server, and the success toast arrives only with the reply.
		waitFor("the toast", () -> ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.text_setting_13)));
		assertEquals("newpass2", member(email).get("pass"));
		// Both the server and the saved login must hold the new password.
		assertEquals("newpass2", PreferenceUtils.getString("password"));
	}

	@Test
	public void deleteTheAccount() {
		String email = newMember("Ora");
		SettingActivity settings = openSettings(startLoggedIn(email, "secret1"));
		tap(settings, R.id.btn_deleteAccount);
		awaitDialogSaying(settings.getString(R.string.dialog_delete_account)).findViewById(R.id.btn_right).performClick();
		follow(LoginRegisterActivity.class);
		// memberByEmail returns null once the record is gone.
		assertNull(member(email));
		assertEquals("", PreferenceUtils.getString("email"));
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
	}

	@Test
	public void settingsOfferAnUpdateThatOpensTheStore() {
		MainActivity main = startLoggedIn(newMember("Pam"), "secret1");
		// Lowers the installed versionName so the app's version check finds a newer version.
		installedVersion("0.9");
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		// Registers a store activity with a market-scheme filter, so the app's store intent
		// resolves to something.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, market);
		SettingActivity settings = openSettings(main);
		Dialog update = awaitDialogSaying(settings.getString(R.string.dialog_update));
		assertEquals(settings.getString(R.string.tv_version_new), ((TextView) settings.findViewById(R.id.tv_version_status)).getText().toString());
		update.findViewById(R.id.btn_right).performClick();
		Intent[] opened = new Intent[1];
		waitFor("the store", () -> {
			// Drains every started intent and keeps the last one with the market scheme.
			for (Intent next; (next = nextStarted()) != null; ) if ("market".equals(next.getScheme())) opened[0] = next;
			return opened[0] != null;
		});
		assertEquals("market://details?id=com.thevoicelover2.app", opened[0].getDataString());
	}

	@Test
	public void anUpdateAtStartCanWait() {
		installedVersion("0.9");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The left button postpones the update, and start-up must still go on to the login screen.
		awaitDialogSaying(RuntimeEnvironment.getApplication().getString(R.string.dialog_update)).findViewById(R.id.btn_left).performClick();
		follow(LoginRegisterActivity.class);
	}

	@Test
	public void exitFromTheMainScreen() {
		MainActivity main = startLoggedIn(newMember("Quin"), "secret1");
		// The first back press only asks; its left button keeps the activity open.
		main.onBackPressed();
		awaitDialogSaying(main.getString(R.string.dialog_exit_app)).findViewById(R.id.btn_left).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// The second back press shows the same question again, and its right button finishes the
		// main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(main.isFinishing());
	}

	// ---- helpers ----

	/** Signs up through the register page on a new phone, optionally with a gallery picture cut by the crop app. */
	private static InputPhoneNumberActivity register(String nickname, String email, boolean avatar) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants phone state and camera up front, and gives each email its own device id so every
		// sign-up looks like a new phone.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-" + email);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity screen = follow(LoginRegisterActivity.class);
		tap(screen, R.id.btn_rigster);
		if (avatar) {
			tap(screen, R.id.img_picture);
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
			IntentForResult gallery = awaitForResult(screen, Intent.ACTION_GET_CONTENT);
			File picked = new File(app.getCacheDir(), "picked.jpg");
			writeJpeg(Uri.fromFile(picked), 600);
			// Returns a 600-pixel picture from the gallery; the app answers by asking the crop app
			// to write into an output URI.
			shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			IntentForResult crop = awaitForResult(screen, "com.android.camera.action.CROP");
			// Writes a 250-pixel picture where the crop request asked and returns RESULT_OK with
			// no data, as a crop app would.
			writeJpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 250);
			shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
		}
		type(screen, R.id.et_nicknameRegister, nickname);
		// Month 3 is April, because DatePicker months count from 0.
		pickDate(screen, R.id.et_birthdayRegister, 1996, 3, 20);
		type(screen, R.id.et_emailRegister, email);
		type(screen, R.id.et_passwordRegister, "secret1");
		type(screen, R.id.et_password2, "secret1");
		((RadioButton) screen.findViewById(R.id.rb_man)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.rb_appointment)).setChecked(true);
		tap(screen, R.id.btn_nextStep);
		// Sign-up continues on the phone-number screen, which the caller receives.
		return follow(InputPhoneNumberActivity.class);
	}

	/** Picks Taiwan (+886), types the number and asks for the code. */
	private static InputPhoneCodeActivity bindPhone(InputPhoneNumberActivity screen, String number) {
		// Row 0 of the country list must give the 886 calling code, as the next line checks.
		choose(screen, R.id.tv_country, 0);
		assertEquals("886", ((TextView) screen.findViewById(R.id.tv_countryCode)).getText().toString());
		type(screen, R.id.tv_phoneNumber, number);
		tap(screen, R.id.btn_getCode);
		return follow(InputPhoneCodeActivity.class);
	}

	private static Map<String, Object> smsOf(String memberId) {
		Map<String, Object> last = null;
		// The last matching record wins, so the result is the member's newest SMS, or null if none
		// exists; String.valueOf lets a numeric or text member_id match.
		for (Map<String, Object> s : StubServer.items("sms")) if (memberId.equals(String.valueOf(s.get("member_id")))) last = s;
		return last;
	}

	/** Taps a picker field until its list opens (the lists load from the server), then taps a row of the list. */
	private static void choose(Activity screen, int field, int row) {
		// Drains the earlier for-result requests, so the peek below sees only the one this tap
		// starts.
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// earlier requests
		}
		waitFor("the list", () -> {
			// Taps again on every poll, since the field opens its list only once the data has
			// loaded; peek leaves the request in place for the next line.
			tap(screen, field);
			return shadowOf(screen).peekNextStartedActivityForResult() != null;
		});
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// Runs the picker screen for real, clicks the row, and hands its result code and intent
		// back to the waiting screen.
		SingleChooseActivity list = Robolectric.buildActivity(SingleChooseActivity.class, request.intent).setup().get();
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, row, row);
		shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Waits while the clock runs on (the SIP engine answers a registration after a short delay). */
	private static void waitAsTimePasses(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			// idleFor moves the main looper's clock on by 100 ms per poll, so delayed messages
			// fire; plain waitFor runs only messages that are already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static void pickDate(Activity screen, int field, int year, int month, int day) {
		tap(screen, field);
		// The field's tap must have opened a DatePickerDialog as the latest dialog; the positive
		// button delivers the date, and idle runs what it posts.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static IntentForResult awaitForResult(Activity screen, String action) {
		IntentForResult[] found = new IntentForResult[1];
		// Each poll consumes one for-result request, so requests with other actions are dropped
		// along the way.
		waitFor(action, () -> (found[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
				&& action.equals(found[0].intent.getAction()));
		return found[0];
	}

	private static void writeJpeg(Uri to, int size) throws Exception {
		// A solid square of size by size pixels, written as JPEG at the URI's path; only file URIs
		// have a usable path.
		Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(to.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps my avatar on the main screen (it opens the drawer), then a drawer item. */
	private static void openDrawerItem(MainActivity main, int title) {
		tap(main, R.id.img_head);
		ViewGroup items = main.findViewById(R.id.layout_menu_items);
		// The drawer's children are cast to TextView and matched on their full text; when none
		// matches, the test fails with the title it was looking for.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(main.getString(title))) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no drawer item " + main.getString(title));
	}

	private static SettingActivity openSettings(MainActivity main) {
		openDrawerItem(main, R.string.text_sldingmenu_13);
		return follow(SettingActivity.class);
	}

	private static void installedVersion(String name) {
		Application app = RuntimeEnvironment.getApplication();
		// Edits the shadow package info in place, so the app reads this versionName from then on.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	private static Dialog awaitDialogSaying(String message) {
		waitFor("a dialog saying " + message, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the latest dialog is checked, and only while it is showing, with an exact text
			// match.
			TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_dialogMsg);
			return text != null && message.equals(text.getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Activity screen, int id) {
		// performClick runs the handler synchronously; results that come over the network still
		// need waitFor.
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static Map<String, Object> member(String email) {
		// Returns the server's current record for the email, or null when no member has it.
		return StubServer.memberByEmail(email);
	}

	private static String idOf(String email) {
		return String.valueOf(member(email).get("id"));
	}

	private static int num(Map<String, Object> m, String key) {
		// Casting to Number accepts whichever numeric type the server stored.
		return ((Number) m.get(key)).intValue();
	}
}
