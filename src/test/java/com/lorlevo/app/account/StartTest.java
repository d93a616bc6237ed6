/*
 * Drives the app's start-up screens under Robolectric against StubServer. Each test either makes a
 * member or registers one, then walks from the welcome screen through auto-login, the login form
 * or the registration form. It then checks what the app stored in preferences, showed in a toast
 * or sent to the server. The tests share no state of their own, so their order does not matter.
 */
package com.lorlevo.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.InputPhoneNumberActivity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.WelcomeActivity;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start, logging in and registering, from the launcher on. */
public class StartTest extends AppTestCase {

	@Test
	public void autoLoginOpensTheMainScreen() {
		// The password handed to startLoggedIn must be the one this member was made with, or the
		// auto-login cannot succeed.
		String email = newMember("Ann");
		MainActivity main = startLoggedIn(email, "secret1");
		// After auto-login AppContext holds the logged-in user, so its email shows which account
		// the app used.
		assertEquals(email, AppContext.getUserInfo().getEmail());
		// Finding the view pager shows that the main screen's layout was inflated.
		assertNotNull(main.findViewById(R.id.viewPager));
	}

	@Test
	public void loginWithEmailAndPassword() {
		String email = newMember("Bob");
		// setup() takes the welcome activity through create, start and resume; the welcome screen
		// then starts the login screen that follow picks up.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity login = follow(LoginRegisterActivity.class);
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		// The app moves on to MainActivity only after the server accepts the typed credentials.
		login.findViewById(R.id.btn_loginFragment).performClick();
		follow(MainActivity.class);
		// A manual login stores autoLogin and the email, the same preference keys that
		// CallTest.start sets to skip the form.
		assertTrue(PreferenceUtils.getBoolean("autoLogin"));
		assertEquals(email, PreferenceUtils.getString("email"));
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		String email = newMember("Cid");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity login = follow(LoginRegisterActivity.class);
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText("wrong");
		login.findViewById(R.id.btn_loginFragment).performClick();
		// The reply comes back asynchronously, so the toast is read only once one exists.
		waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerANewMember() {
		// The permission is granted before the welcome screen starts, so registration begins with
		// it already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LoginRegisterActivity screen = follow(LoginRegisterActivity.class);
		// The register button switches this same LoginRegisterActivity to its registration form,
		// so the fields below are found on the same screen.
		screen.findViewById(R.id.btn_rigster).performClick();
		((EditText) screen.findViewById(R.id.et_nicknameRegister)).setText("Dora");
		screen.findViewById(R.id.et_birthdayRegister).performClick();
		// DatePicker months count from zero, so the month argument 2 means the third month of the
		// year.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1995, 2, 14);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picked date reaches the field through the dialog's callback, so the test waits until
		// the field's text is no longer empty.
		waitFor("the birthday", () -> ((TextView) screen.findViewById(R.id.et_birthdayRegister)).getText().length() > 0);
		// System.nanoTime makes the address differ on every run against the same server.
		String email = "dora." + System.nanoTime() + "@mail.example";
		((EditText) screen.findViewById(R.id.et_emailRegister)).setText(email);
		((EditText) screen.findViewById(R.id.et_passwordRegister)).setText("secret1");
		((EditText) screen.findViewById(R.id.et_password2)).setText("secret1");
		((RadioButton) screen.findViewById(R.id.rb_woman)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.rb_noappointment)).setChecked(true);
		// The app moves to phone-number input once the member exists on the server.
		screen.findViewById(R.id.btn_nextStep).performClick();
		follow(InputPhoneNumberActivity.class);
		assertEquals("Dora", StubServer.memberByEmail(email).get("nickname"));
		// String.valueOf makes the check work whether birth_year is stored as text or as a number.
		assertEquals("1995", String.valueOf(StubServer.memberByEmail(email).get("birth_year")));
	}
}
