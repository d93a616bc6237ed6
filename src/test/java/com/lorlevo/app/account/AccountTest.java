package com.lorlevo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.ChatConflictActivity;
import com.lorlevo.app.activity.DealTextActivity;
import com.lorlevo.app.activity.ForgetPasswordActivity;
import com.lorlevo.app.activity.IncomeDetailActivity;
import com.lorlevo.app.activity.InputPhoneCodeActivity;
import com.lorlevo.app.activity.InputPhoneNumberActivity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.PerfectInformationActivity;
import com.lorlevo.app.activity.ResetPasswordActivity;
import com.lorlevo.app.activity.SettingActivity;
import com.lorlevo.app.activity.SingleChooseActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.activity.WelcomeActivity;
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;

/** A3 (avatar), A4-A15: registering with a picture, the terms, phone binding, passwords, profile, session and settings jobs. */
public class AccountTest extends AppTestCase {

	/** A new device: the app's preferences (cached in a static) carry nothing over from an earlier test. */
	@Before
	public void freshDevice() {
		PreferenceUtils.clearPreference();
	}

	@Test
	public void registerWithAnAvatarFromTheGallery() throws Exception {
		String email = "eve." + System.nanoTime() + "@mail.example";
		register("Eve", email, true);
		String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
		assertTrue(StubServer.items("photo").stream().anyMatch(p -> id.equals(String.valueOf(p.get("member_id")))));
	}

	@Test
	public void readTheTermsFromTheSignUpPage() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity screen = follow(LoginRegisterActivity.class);
		screen.findViewById(R.id.btn_rigster).performClick();
		screen.findViewById(R.id.tv_deal).performClick();
		DealTextActivity terms = follow(DealTextActivity.class);
		assertTrue(texts(terms.getWindow().getDecorView()).contains("Terms of use"));
	}

	@Test
	public void bindAPhoneNumberAfterSigningUp() throws Exception {
		String email = "fay." + System.nanoTime() + "@mail.example";
		InputPhoneCodeActivity code = bindPhone(register("Fay", email, false), "912345678");
		assertTrue(texts(code.getWindow().getDecorView()).size() > 0);
		String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
		assertEquals("886912345678", smsOf(id).get("phone"));
	}

	@Test
	public void confirmTheSmsCodeForTheGift() throws Exception {
		String email = "gus." + System.nanoTime() + "@mail.example";
		InputPhoneCodeActivity screen = bindPhone(register("Gus", email, false), "987654321");
		String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
		int coins = ((Number) StubServer.memberByEmail(email).get("chat_point")).intValue();
		((EditText) screen.findViewById(R.id.tv_phoneCode)).setText("000000".equals(smsOf(id).get("code")) ? "111111" : "000000");
		screen.findViewById(R.id.btn_complete).performClick();
		waitFor("the refusal", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
		String first = String.valueOf(smsOf(id).get("code"));
		screen.findViewById(R.id.btn_getCode).performClick();
		waitFor("a new code", () -> !first.equals(String.valueOf(smsOf(id).get("code"))));
		((EditText) screen.findViewById(R.id.tv_phoneCode)).setText(String.valueOf(smsOf(id).get("code")));
		screen.findViewById(R.id.btn_complete).performClick();
		MainActivity main = follow(MainActivity.class);
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_register_rewards), text(reward, R.id.tv_dialogMsg));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), new android.os.Binder()); // the store app's billing
		reward.findViewById(R.id.btn_ok).performClick();
		follow(VoucherCenterActivity.class);
		Map<String, Object> me = StubServer.memberByEmail(email);
		assertEquals("886987654321", me.get("phone"));
		assertEquals(coins + 100, ((Number) me.get("chat_point")).intValue());
	}

	@Test
	public void forgotPasswordMailsATemporaryOne() {
		String email = newMember("Hal");
		PreferenceUtils.setString("email", email);
		PreferenceUtils.setString("password", "forgotten");
		PreferenceUtils.setBoolean("autoLogin", true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity login = follow(LoginRegisterActivity.class);
		login.findViewById(R.id.tv_forgetPsw).performClick();
		ForgetPasswordActivity forgot = follow(ForgetPasswordActivity.class);
		((EditText) forgot.findViewById(R.id.et_email)).setText("nobody." + email);
		forgot.findViewById(R.id.btn_send).performClick();
		awaitDialogSaying(forgot.getString(R.string.dialog_login_fail));
		((EditText) forgot.findViewById(R.id.et_email)).setText(email);
		forgot.findViewById(R.id.btn_send).performClick();
		awaitDialogSaying(forgot.getString(R.string.dialog_send_email));
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
		String temp = mailTo(email).replaceAll(".*Log in with (\\S+) and.*", "$1");
		forgot.finish();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(temp);
		login.findViewById(R.id.btn_loginFragment).performClick();
		follow(MainActivity.class);
		assertEquals(temp, StubServer.memberByEmail(email).get("pass"));
	}

	@Test
	public void completeTheBasicProfileWhenAFeatureAsksForIt() {
		String email = "ida." + System.nanoTime() + "@mail.example";
		post("api_member_account/register_v6", "m", email, "p", "secret1", "nickname", "Ida", "gender", "F", "appointment", "N");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity main = startLoggedIn(email, "secret1");
		openDrawerItem(main, R.string.text_sldingmenu_2);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_perfectinfo_msg), text(ask, R.id.tv_dialogMsg));
		ask.findViewById(R.id.btn_right).performClick();
		PerfectInformationActivity screen = follow(PerfectInformationActivity.class);
		pickDate(screen, R.id.tv_birthday, 1992, 7, 9);
		choose(screen, R.id.tv_language, 2);
		choose(screen, R.id.tv_country, 0);
		choose(screen, R.id.tv_city, 1);
		assertEquals("Taichung", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
		screen.findViewById(R.id.btn_complete).performClick();
		follow(MainActivity.class);
		Map<String, Object> me = StubServer.memberByEmail(email);
		assertEquals("1992", me.get("birth_year"));
		assertEquals("8", me.get("birth_month"));
		assertEquals("3", me.get("spk_lang_id"));
		assertEquals("102", me.get("city_id"));
		assertEquals("Taiwan", AppContext.getUserInfo().getCountry());
	}

	@Test
	public void sessionRefreshConnectsAndShowsTheNotice() throws Exception {
		Map<String, Object> settings = serverSettings();
		settings.put("login_notice", "Maintenance tonight at 2:00");
		try {
			PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication()).exit();
			String email = newMember("Jay");
			startLoggedIn(email, "secret1");
			String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
			waitAsTimePasses("IM and SIP", () -> id.equals(AppContext.userid) && PortSipSdkHelper.isRegisterSuccess());
			Dialog notice = awaitDialog(R.id.tv_dialogMsg);
			assertEquals("Maintenance tonight at 2:00", text(notice, R.id.tv_dialogMsg));
			notice.findViewById(R.id.btn_ok).performClick();
			assertFalse(PreferenceUtils.getBoolean("show_notice", true));
		} finally {
			settings.put("login_notice", "");
		}
	}

	@Test
	public void sessionRefreshLogsOutWhenThePasswordChangedElsewhere() throws Exception {
		PortSipSdkHelper.getInstence(RuntimeEnvironment.getApplication()).exit();
		String email = newMember("Kim");
		MainActivity main = startLoggedIn(email, "secret1");
		String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
		waitAsTimePasses("the first refresh", () -> id.equals(AppContext.userid) && PortSipSdkHelper.isRegisterSuccess());
		post("api_member_account/resetPW", "m", email, "p", "secret1", "newpw", "changed9");
		java.lang.reflect.Field last = MainActivity.class.getDeclaredField("lastLoginTime");
		last.setAccessible(true);
		last.setLong(main, last.getLong(main) - 5 * 60); // five minutes later
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		follow(LoginRegisterActivity.class);
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
		assertTrue(main.isFinishing());
		assertFalse(PortSipSdkHelper.isRegisterSuccess());
	}

	@Test
	public void claimTheRecordingReward() {
		String email = newMember("Lea");
		String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
		StubServer.setField("member", id, "upload_record_rewards", 50);
		MainActivity main = startLoggedIn(email, "secret1");
		Dialog reward = awaitDialog(R.id.btn_ok);
		assertEquals(main.getString(R.string.dialog_upload_record_rewards, 50), text(reward, R.id.tv_dialogMsg));
		reward.findViewById(R.id.btn_ok).performClick();
		IncomeDetailActivity income = follow(IncomeDetailActivity.class);
		assertEquals(50, income.getIntent().getIntExtra("chat_point_profit", 0));
		Map<String, Object> me = StubServer.memberByEmail(email);
		assertEquals(50, ((Number) me.get("chat_point_profit")).intValue());
		assertEquals(0, ((Number) me.get("upload_record_rewards")).intValue());
	}

	@Test
	public void kickedOfflineByAnotherDeviceThenLogBackIn() throws Exception {
		String email = newMember("Max");
		startLoggedIn(email, "secret1");
		String id = String.valueOf(StubServer.memberByEmail(email).get("id"));
		waitFor("the IM connection", () -> id.equals(AppContext.userid));
		String reply = postTo("https://app.talkhub.example/im/connect", "token", String.valueOf(StubServer.memberByEmail(email).get("imtoken")));
		assertTrue(reply, reply.contains("k=ok"));
		ChatConflictActivity conflict = follow(ChatConflictActivity.class);
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
		conflict.findViewById(R.id.btn_relogin).performClick();
		follow(LoginRegisterActivity.class);
		follow(MainActivity.class);
		assertEquals(email, AppContext.getUserInfo().getEmail());
	}

	@Test
	public void changeThePasswordInTheSettings() {
		String email = newMember("Ned");
		ResetPasswordActivity screen = openSetting(startLoggedIn(email, "secret1"), R.id.btn_resetPassword, ResetPasswordActivity.class);
		((EditText) screen.findViewById(R.id.et_password1)).setText("secret1");
		((EditText) screen.findViewById(R.id.et_password2)).setText("newpass2");
		((EditText) screen.findViewById(R.id.et_password3)).setText("newpass3");
		screen.findViewById(R.id.btn_complete).performClick();
		assertEquals(screen.getString(R.string.toast_reset_password_4), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.et_password3)).setText("newpass2");
		screen.findViewById(R.id.btn_complete).performClick();
		waitFor("the change", () -> "newpass2".equals(StubServer.memberByEmail(email).get("pass")));
		waitFor("the toast", () -> ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.text_setting_13)));
		assertEquals("newpass2", PreferenceUtils.getString("password"));
	}

	@Test
	public void deleteTheAccount() {
		String email = newMember("Ora");
		SettingActivity settings = openSetting(startLoggedIn(email, "secret1"), 0, null);
		settings.findViewById(R.id.btn_deleteAccount).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.dialog_delete_account), text(confirm, R.id.tv_dialogMsg));
		confirm.findViewById(R.id.btn_right).performClick();
		follow(LoginRegisterActivity.class);
		assertNull(StubServer.memberByEmail(email));
		assertEquals("", PreferenceUtils.getString("email"));
		assertFalse(PreferenceUtils.getBoolean("autoLogin"));
	}

	@Test
	public void settingsOfferAnUpdateThatOpensTheStore() {
		MainActivity main = startLoggedIn(newMember("Pam"), "secret1");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
		SettingActivity settings = openSetting(main, 0, null);
		Dialog update = awaitDialog(R.id.btn_right);
		assertEquals(settings.getString(R.string.dialog_update), text(update, R.id.tv_dialogMsg));
		assertEquals(settings.getString(R.string.tv_version_new), ((TextView) settings.findViewById(R.id.tv_version_status)).getText().toString());
		update.findViewById(R.id.btn_right).performClick();
		final Intent[] opened = new Intent[1];
		waitFor("the store", () -> {
			for (Intent next; (next = nextStarted()) != null; ) {
				if ("market".equals(next.getScheme())) opened[0] = next;
			}
			return opened[0] != null;
		});
		assertEquals("market://details?id=com.thevoicelover2.app", opened[0].getDataString());
	}

	@Test
	public void anUpdateAtStartCanWait() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		awaitDialog(R.id.btn_left).findViewById(R.id.btn_left).performClick();
		follow(LoginRegisterActivity.class);
	}

	@Test
	public void exitFromTheMainScreen() {
		MainActivity main = startLoggedIn(newMember("Quin"), "secret1");
		main.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_exit_app), text(ask, R.id.tv_dialogMsg));
		ask.findViewById(R.id.btn_left).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(main.isFinishing());
	}

	// ---- helpers ----

	/** Signs up through the register page on a new phone, optionally with a gallery picture cropped by the crop app. */
	private static InputPhoneNumberActivity register(String nickname, String email, boolean avatar) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-" + email);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity screen = follow(LoginRegisterActivity.class);
		screen.findViewById(R.id.btn_rigster).performClick();
		if (avatar) {
			// the picture files live on this test's storage (AppContext keeps the first test's folder in a static)
			AppContext.path = android.os.Environment.getExternalStorageDirectory() + "/EnjoyTalk/files/";
			AppContext.mCropFile = AppContext.createFile("PHOTO_FILE_NAME.jpg");
			screen.findViewById(R.id.img_picture).performClick();
			((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
			IntentForResult gallery = awaitForResult(screen, Intent.ACTION_GET_CONTENT);
			File picked = new File(app.getCacheDir(), "picked.jpg");
			writeJpeg(Uri.fromFile(picked), 600);
			shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			IntentForResult crop = awaitForResult(screen, "com.android.camera.action.CROP");
			writeJpeg((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 250);
			shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
		}
		((EditText) screen.findViewById(R.id.et_nicknameRegister)).setText(nickname);
		pickDate(screen, R.id.et_birthdayRegister, 1996, 3, 20);
		((EditText) screen.findViewById(R.id.et_emailRegister)).setText(email);
		((EditText) screen.findViewById(R.id.et_passwordRegister)).setText("secret1");
		((EditText) screen.findViewById(R.id.et_password2)).setText("secret1");
		((RadioButton) screen.findViewById(R.id.rb_man)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.rb_appointment)).setChecked(true);
		screen.findViewById(R.id.btn_nextStep).performClick();
		return follow(InputPhoneNumberActivity.class);
	}

	/** Picks Taiwan (+886), types the number and asks for the code. */
	private static InputPhoneCodeActivity bindPhone(InputPhoneNumberActivity screen, String number) {
		choose(screen, R.id.tv_country, 0);
		assertEquals("886", ((TextView) screen.findViewById(R.id.tv_countryCode)).getText().toString());
		((EditText) screen.findViewById(R.id.tv_phoneNumber)).setText(number);
		screen.findViewById(R.id.btn_getCode).performClick();
		return follow(InputPhoneCodeActivity.class);
	}

	private static Map<String, Object> smsOf(String memberId) {
		Map<String, Object> last = null;
		for (Map<String, Object> s : StubServer.items("sms")) {
			if (memberId.equals(String.valueOf(s.get("member_id")))) last = s;
		}
		return last;
	}

	private static String mailTo(String email) {
		for (Map<String, Object> m : StubServer.items("mail")) {
			if (email.equals(m.get("to"))) return String.valueOf(m.get("body"));
		}
		return null;
	}

	/** Taps a picker field until its list opens (the lists load from the server), then taps a row of the list. */
	private static void choose(Activity screen, int field, int row) {
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// earlier screens' requests
		}
		waitFor("the list behind a field", () -> {
			screen.findViewById(field).performClick();
			return shadowOf(screen).peekNextStartedActivityForResult() != null;
		});
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		SingleChooseActivity list = Robolectric.buildActivity(SingleChooseActivity.class, request.intent).setup().get();
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, row, row);
		shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Waits while the clock runs on (the SIP engine answers a registration after a short delay). */
	private static void waitAsTimePasses(String what, java.util.function.BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static void pickDate(Activity screen, int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static IntentForResult awaitForResult(Activity screen, String action) {
		IntentForResult[] found = new IntentForResult[1];
		waitFor(action, () -> {
			found[0] = shadowOf(screen).getNextStartedActivityForResult();
			return found[0] != null && action.equals(found[0].intent.getAction());
		});
		return found[0];
	}

	private static void writeJpeg(Uri to, int size) throws Exception {
		Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(to.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Taps my avatar on the main screen (opening the drawer) and then a drawer item. */
	private static void openDrawerItem(MainActivity main, int title) {
		main.findViewById(R.id.img_head).performClick();
		ViewGroup items = main.findViewById(R.id.layout_menu_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (((TextView) item).getText().toString().equals(main.getString(title))) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no drawer item " + main.getString(title));
	}

	/** Drawer > Settings, then (if button != 0) a settings entry and the screen it opens. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openSetting(MainActivity main, int button, Class<T> screen) {
		openDrawerItem(main, R.string.text_sldingmenu_13);
		SettingActivity settings = follow(SettingActivity.class);
		if (button == 0) return (T) settings;
		settings.findViewById(button).performClick();
		return follow(screen);
	}

	private static Dialog awaitDialog(int viewId) {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog awaitDialogSaying(String message) {
		waitFor("a dialog saying " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg) != null
				&& message.equals(text(ShadowDialog.getLatestDialog(), R.id.tv_dialogMsg)));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	/** The backend replacement's settings (data file values), as its operator would change them. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> serverSettings() throws Exception {
		java.lang.reflect.Field d = Class.forName("stubserver.Api").getDeclaredField("D");
		d.setAccessible(true);
		return (Map<String, Object>) d.get(null);
	}

	private static String postTo(String url, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
