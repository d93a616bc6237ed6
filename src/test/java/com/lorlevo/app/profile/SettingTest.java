/*
 * Drives the settings screen and the block list and FAQ it opens; each test logs in a fresh member
 * and opens Settings from the drawer. openSettings returns once the screen shows its loaded state,
 * and waitForField polls StubServer's member row until a field reads the expected text, since each
 * control saves through its own request.
 */
package com.lorlevo.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.activity.AuthorityBlockActivity;
import com.lorlevo.app.activity.FAQ_Activity;
import com.lorlevo.app.activity.SettingActivity;
import com.lorlevo.app.activity.WebViewActivity;
import com.lorlevo.app.util.CustomUrlSpan;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import stubserver.StubServer;

/** Notification settings, call and chat charges, incoming call hours, whitelist and blocklist, the FAQ. */
public class SettingTest extends MenuTestCase {

	private static SettingActivity openSettings(String email) {
		SettingActivity settings = fromDrawer(startLoggedIn(email, "secret1"), "Settings", SettingActivity.class);
		CheckBox listened = settings.findViewById(R.id.ck_shuilaitingwo);
		// Returns only once ck_shuilaitingwo shows checked, the state a new member's settings are
		// expected to load with.
		waitFor("my settings", listened::isChecked);
		return settings;
	}

	private static void waitForField(String email, String field, String value) {
		// String.valueOf lets numbers and strings compare as text; a missing field reads as "null"
		// and never matches.
		Supplier<String> stored = () -> String.valueOf(StubServer.memberByEmail(email).get(field));
		waitFor(field + "=" + value, () -> value.equals(stored.get()));
	}

	@Test
	public void turnOffANotification() {
		String email = newMember("Set");
		SettingActivity settings = openSettings(email);
		((CheckBox) settings.findViewById(R.id.ck_shuilaitingwo)).setChecked(false);
		// Unchecking the box must store N for notification_listenToMe.
		waitForField(email, "notification_listenToMe", "N");
	}

	@Test
	public void chargingNeedsAnApprovedVoiceThenSavesTheRate() {
		String email = newMember("Chg");
		SettingActivity settings = openSettings(email);
		CheckBox calls = settings.findViewById(R.id.ck_yuyinshoufei);
		calls.setChecked(true);
		// Without a voice introduction the charge box is refused with this toast and unchecked
		// again.
		assertEquals("請先錄製自我介紹", ShadowToast.getTextOfLatestToast());
		assertFalse(calls.isChecked());
		// Gives the member a voice with voice_status 2, then opens settings again with a new login
		// so the screen reads them.
		StubServer.setField("member", id(email), "voice", "intro.mp3");
		StubServer.setField("member", id(email), "voice_status", 2);
		SettingActivity again = openSettings(email);
		((CheckBox) again.findViewById(R.id.ck_yuyinshoufei)).setChecked(true);
		waitForField(email, "talk_charge", "Y");
		// The 120 rate button must store its value as talk_charge_rate.
		again.findViewById(R.id.rb_voice_120).performClick();
		waitForField(email, "talk_charge_rate", "120");
	}

	@Test
	public void incomingCallsAndTheirHours() {
		String email = newMember("Hrs");
		SettingActivity settings = openSettings(email);
		CheckBox allow = settings.findViewById(R.id.ck_yunxulaidian);
		assertTrue(allow.isChecked());
		allow.setChecked(false);
		waitForField(email, "allow_talk", "0");
		MaterialRangeSlider slider = settings.findViewById(R.id.seekbar);
		// Values are minutes since midnight: 8 * 60 = 480 is 08:00 and 22 * 60 + 30 = 1350 is
		// 22:30.
		slider.getRangeSliderListener().onMinChanged(8 * 60);
		slider.getRangeSliderListener().onMaxChanged(22 * 60 + 30);
		// The label joins the two times with a tilde, while the stored period uses a hyphen.
		assertEquals("08:00~22:30", ((TextView) settings.findViewById(R.id.tv_timeQuantum)).getText().toString());
		// The stored period is only waited for after the screen finishes, where it is expected to
		// be sent.
		settings.finish();
		waitForField(email, "allow_talk_period", "08:00-22:30");
	}

	@Test
	public void removeSomeoneFromTheBlocklist() {
		String email = newMember("Blk");
		post("api_main/insertBlock", "m", email, "p", "secret1", "userid2", id(newMember("Pest")));
		SettingActivity settings = openSettings(email);
		settings.findViewById(R.id.btn_blockManagement).performClick();
		AuthorityBlockActivity blocked = follow(AuthorityBlockActivity.class);
		ListView list = blocked.findViewById(R.id.listView);
		waitFor("the blocked member", () -> rows(list).contains("Pest"));
		blocked.onMenuItemClick(0, null, 0); // the swipe menu's delete
		waitFor("the unblock", () -> StubServer.items("block").stream().noneMatch(b -> id(email).equals(b.get("a"))));
	}

	@Test
	public void faqLinksOpenInTheApp() {
		SettingActivity settings = openSettings(newMember("Faq"));
		settings.findViewById(R.id.btn_FAQ).performClick();
		FAQ_Activity faq = follow(FAQ_Activity.class);
		waitFor("the answers", () -> texts(faq.getWindow().getDecorView()).contains("How do I get coins?"));
		// Looks up tv_content from the root view of the view that shows the question.
		TextView answer = (TextView) find(faq.getWindow().getDecorView(), "How do I get coins?").getRootView().findViewById(R.id.tv_content);
		CustomUrlSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), CustomUrlSpan.class);
		// The answer must carry exactly one CustomUrlSpan, and clicking it must open
		// WebViewActivity with the link as its URL extra.
		assertEquals(1, links.length);
		links[0].onClick(answer);
		assertEquals("https://app.talkhub.example/help", follow(WebViewActivity.class).getIntent().getStringExtra("URL"));
	}
}
