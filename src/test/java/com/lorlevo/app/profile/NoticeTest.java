/*
 * Checks the notice features from the user's side: a live banner raised by a new follower, the
 * system notice list with its read and delete actions, the unread badge on the main screen, and
 * the server's notice dialog after login. Notices are seeded through server posts. unread and
 * notices count the member's rows in StubServer's notice table, so each action is waited on until
 * the server reflects it.
 */
package com.lorlevo.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.SystemNoticeActivity;
import com.thevoicelover2.app.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.StubServer;

/** The live banner, system notices, the unread badge, the notice shown once after login. */
public class NoticeTest extends MenuTestCase {

	/** A member with two unread system notices (each payout request leaves one). */
	private static String withTwoNotices(String name) {
		// Sets a payout method and, twice, lets a new giver send 30 before a withdrawal request,
		// which leaves two notices for the member.
		String email = newMember(name);
		StubServer.setField("member", id(email), "pay_current", "paypal");
		for (int i = 0; i < 2; i++) {
			post("api_main/sendGift", "m", newMember("Giver"), "p", "secret1", "userid2", id(email), "amount", "30");
			post("api_me/do_withdraw", "m", email, "p", "secret1");
		}
		return email;
	}

	private static long unread(String email) {
		// Counts the member's notices whose is_read, read as text, is "0", so a stored number or a
		// string both match.
		return StubServer.items("notice").stream().filter(n -> id(email).equals(n.get("member_id"))
				&& "0".equals(String.valueOf(n.get("is_read")))).count();
	}

	private static long notices(String email) {
		return StubServer.items("notice").stream().filter(n -> id(email).equals(n.get("member_id"))).count();
	}

	private static SystemNoticeActivity openNotices(MainActivity main) {
		SystemNoticeActivity screen = fromDrawer(main, "System notices", SystemNoticeActivity.class);
		ListView list = screen.findViewById(R.id.listView);
		// Waits for exactly two rows, which fits only members built by withTwoNotices.
		waitFor("the notices", () -> list.getAdapter().getCount() == 2);
		return screen;
	}

	@Test
	public void aLiveBannerLeadsToTheFollower() {
		String email = newMember("Liv");
		String fan = newMember("Fanny");
		post("api_main/insertFavorite", "m", fan, "p", "secret1", "userid2", id(email));
		AppContext.userid = null; // as in a freshly started app: no screen polls before the login
		MainActivity main = startLoggedIn(email, "secret1");
		View decor = main.getWindow().getDecorView();
		waitFor("the banner", () -> {
			// Each poll advances the main looper by a second so the app's timed work can run and
			// raise the banner.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return find(decor, "Fanny follows you") != null;
		});
		// Tapping the banner must open the follower's profile, identified by its userId extra.
		find(decor, "Fanny follows you").performClick();
		assertEquals(id(fan), follow(OtherCentreActivity.class).getIntent().getStringExtra("userId"));
	}

	@Test
	public void readAndDeleteSystemNotices() {
		String email = withTwoNotices("Sys");
		SystemNoticeActivity screen = openNotices(startLoggedIn(email, "secret1"));
		ListView list = screen.findViewById(R.id.listView);
		// Taps the arrow in an adapter-built view of the first notice, which must mark that notice
		// read on the server.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_arrow).performClick();
		waitFor("one read", () -> unread(email) == 1);
		screen.onMenuItemClick(0, null, 0); // the swipe menu's delete
		waitFor("one deleted", () -> notices(email) == 1);
		screen.findViewById(R.id.btn_mainMore).performClick();
		// The more popup is taken as the application's latest popup window; its second button
		// marks every notice read.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more2).performClick();
		waitFor("all read", () -> unread(email) == 0);
		screen.findViewById(R.id.btn_mainMore).performClick();
		// The first button of the same popup deletes the remaining notices.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more1).performClick();
		waitFor("all deleted", () -> notices(email) == 0);
	}

	@Test
	public void theUnreadBadgeFollowsTheNotices() {
		MainActivity main = startLoggedIn(withTwoNotices("Bad"), "secret1");
		TextView badge = main.findViewById(R.id.tv_msgCount);
		// Both unread notices show on the badge right after login; the badge is then watched on
		// the main screen while the notice screen is on top.
		assertEquals("2", badge.getText().toString());
		SystemNoticeActivity screen = openNotices(main);
		ListView list = screen.findViewById(R.id.listView);
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_arrow).performClick();
		waitFor("the badge", () -> badge.getText().toString().equals("1"));
		screen.findViewById(R.id.btn_mainMore).performClick();
		// Marking all read must bring the badge down to zero.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_more2).performClick();
		waitFor("the cleared badge", () -> badge.getText().toString().equals("0"));
	}

	@Test
	public void theServerNoticeIsShownOnceAfterLogin() {
		String email = newMember("Ntc");
		StubServer.setField("member", id(email), "notice", "Maintenance tonight");
		MainActivity main = startLoggedIn(email, "secret1");
		waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Maintenance tonight") != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Clearing the recorded dialogs means any later getLatestDialog result can only come from
		// the second login.
		ShadowDialog.reset();
		// The user info object is compared by identity below; a different object shows that the
		// second login has replied.
		Object before = AppContext.getUserInfo();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6)); // the main screen logs in again after 5 minutes
		// Pausing and resuming the main screen after the clock jump triggers that second login.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitFor("the second login", () -> AppContext.getUserInfo() != before);
		Dialog latest = ShadowDialog.getLatestDialog();
		// Passes when no dialog was shown at all, or when the latest one lacks the notice text.
		assertNull(latest == null ? null : find(latest.getWindow().getDecorView(), "Maintenance tonight"));
	}
}
