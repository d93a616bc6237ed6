/*
 * Drives the member screens under Robolectric against the stub backend. Each test seeds members
 * straight on the StubServer (newMember, setField, or an upload sent as that member's own device),
 * logs in as another member and works the screen through its views. Server answers arrive
 * asynchronously, so every check on them goes through waitFor with a description and a condition.
 * Results are read either from the UI (rows found by text, icon resources, toasts, dialogs,
 * started activities) or from the server's stored items (follow, block, seen, tnotice, report).
 * The MembersTestCase @Before sets list mode, so each test starts on the list and not the grid.
 */
package com.lorlevo.app.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.OthersVideoActivity;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.activity.SearchFMResultActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.VideoInfo;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

import melrato.whole.videoPlayer.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Members, from the member list (the default tab) on. */
public class MembersTest extends MembersTestCase {

	@Test
	public void browseAllMembersPullToRefreshAndLoadMore() {
		// Zed is created before Ann logs in, so it is on the first page loaded.
		newMember("Zed");
		MainActivity main = startLoggedIn(newMember("Ann"), "secret1");
		AbsListView list = memberList(main);
		waitFor("the members", () -> rowOf(list, "Zed") >= 0);
		// These 51 members are created after the screen has loaded, so only a refresh can show
		// them.
		for (int i = 0; i < 50; i++) newMember("Many");
		newMember("Late");
		// The list's parent takes the pull; a positive dy is a downward drag from y 100 to y 700.
		drag((View) list.getParent(), 600);
		// Late is the newest member and lands on row 0, which shows the refreshed list is ordered
		// newest first.
		waitFor("the refreshed list", () -> rowOf(list, "Late") == 0);
		// The page holds exactly 50 rows, so Zed, older than Late and the 50 Many, is pushed off
		// it.
		assertEquals(50, list.getAdapter().getCount());
		// Advances the main looper's clock by a second before scrolling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.setSelection(49);
		// canScrollVertically(1) is false only once the last row is on screen.
		waitFor("the end of the list", () -> !list.canScrollVertically(1));
		// A negative dy starts the drag at y 700 (100 minus dy) and ends it at y 100, a pull up
		// past the end of the list.
		drag((View) list.getParent(), -600);
		waitFor("the next page", () -> list.getAdapter().getCount() > 50);
		// At least 51 members are newer than Zed, so it can only appear from row 50 on, on the
		// second page.
		assertTrue(rowOf(list, "Zed") >= 50);
	}

	@Test
	public void onlineStateDotsAndCallButton() {
		// Ida keeps the backend defaults and serves as the available case with the yellow dot.
		newMember("Ida");
		String busy = newMember("Bea"), away = newMember("Otto");
		// in_call_until holds epoch milliseconds as a string; now plus 60000 keeps Bea in a call
		// for another minute.
		StubServer.setField("member", id(busy), "in_call_until", String.valueOf(new java.util.Date().getTime() + 60000));
		// An active_min of 0 makes Otto the away case.
		StubServer.setField("member", id(away), "active_min", 0L);
		MainActivity main = startLoggedIn(newMember("Ann"), "secret1");
		AbsListView list = memberList(main);
		// Otto is created last of the three, so the wait is on his row.
		waitFor("the list", () -> rowOf(list, "Otto") >= 0);
		assertEquals(R.drawable.icon_statusyellow_point, icon(row(list, "Ida").findViewById(R.id.img_state)));
		assertEquals(R.drawable.icon_statuspink_point, icon(row(list, "Bea").findViewById(R.id.img_state)));
		assertEquals(R.drawable.icon_statusgray_point, icon(row(list, "Otto").findViewById(R.id.img_state)));
		// Both the away member and the busy one get a disabled call button.
		assertFalse(row(list, "Otto").findViewById(R.id.btn_sbtCall).isEnabled());
		assertFalse(row(list, "Bea").findViewById(R.id.btn_sbtCall).isEnabled());
	}

	@Test
	public void switchBetweenGridAndList() {
		String zed = newMember("Zed");
		MainActivity main = startLoggedIn(newMember("Ann"), "secret1");
		waitFor("the list", () -> rowOf(memberList(main), "Zed") >= 0);
		main.findViewById(R.id.btn_mainMore).performClick();
		// The more menu is a PopupWindow kept in the MainActivity field morePopupWindow, read by
		// reflection.
		PopupWindow more = ReflectionHelpers.getField(main, "morePopupWindow");
		more.getContentView().findViewById(R.id.btn_more4).performClick();
		// memberList returns the grid only when refresh_view is visible, so the id shows which one
		// is on screen.
		waitFor("the grid", () -> memberList(main).getId() == R.id.gridView);
		// The choice is saved in preferences under isGrid.
		assertTrue(PreferenceUtils.getBoolean("isGrid"));
		row(memberList(main), "Zed").findViewById(R.id.layout).performClick();
		assertEquals(id(zed), follow(OtherCentreActivity.class).getIntent().getStringExtra("userId"));
	}

	@Test
	public void randomCallPicksAFollowedAvailableMemberFirstAndCalls() {
		String zed = newMember("Zed"), ann = newMember("Ann");
		newMember("Yan");
		// Ann follows Zed on the server before logging in; Yan stays unfollowed as the alternative
		// pick.
		post("api_main/insertFavorite", "m", ann, "p", "secret1", "userid2", id(zed));
		MainActivity main = startLoggedIn(ann, "secret1");
		waitFor("the list", () -> rowOf(memberList(main), "Zed") >= 0);
		for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.lorlevo.app.fragment.MemberFragment) {
				// Waits until MemberFragment's datas list has loaded, since the random pick needs
				// Ann's follows.
				waitFor("my follows", () -> !((List<?>) ReflectionHelpers.getField(f, "datas")).isEmpty());
			}
		}
		waitFor("the SIP registration", () -> {
			// Each poll runs 200 ms of main-looper work, which lets the SIP registration result
			// arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return PortSipSdkHelper.isRegisterSuccess();
		});
		main.findViewById(R.id.btn_main_record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		PhoningActivity call = follow(PhoningActivity.class);
		// The extra is a Serializable list of RadioAnnouncerInfo; the cast is unchecked.
		List<RadioAnnouncerInfo> picks = (List<RadioAnnouncerInfo>) call.getIntent().getSerializableExtra("RadioAnnouncerList");
		assertEquals(id(zed), picks.get(0).getUserid());
		// Only Zed is passed to the call, though Yan is also available.
		assertEquals(1, picks.size());
		waitFor("the pick and the call", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return call.findViewById(R.id.layout_ringing).getVisibility() == View.VISIBLE;
		});
		assertTrue(texts(call.findViewById(R.id.tv_name)).contains("Zed"));
	}

	@Test
	public void randomCallWithNobodyAvailableSaysSo() {
		newMember("Ida");
		// The loop runs before Ann exists, so only the members already stored, Ida among them, get
		// allow_talk 0.
		for (Map<String, Object> m : StubServer.items("member")) StubServer.setField("member", (String) m.get("id"), "allow_talk", "0");
		MainActivity main = startLoggedIn(newMember("Ann"), "secret1");
		waitFor("the list", () -> memberList(main).getAdapter().getCount() > 0);
		main.findViewById(R.id.btn_main_record).performClick();
		// On the member tab the record button's dialog is confirmed with btn_right.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg);
		assertEquals(main.getString(R.string.dialog_nobody_chat), msg.getText().toString());
	}

	@Test
	public void listenToAMembersVoiceIntro() {
		String zed = newMember("Zed"), ann = newMember("Ann");
		// voice_status 2 marks the intro approved; both sides need one for listening.
		voice(zed, 2);
		voice(ann, 2);
		MainActivity main = startLoggedIn(ann, "secret1");
		AbsListView list = memberList(main);
		waitFor("the list", () -> rowOf(list, "Zed") >= 0);
		row(list, "Zed").findViewById(R.id.btn_listenme).performClick();
		// The notice is a tnotice item stored for Zed, with Ann's nickname in its content.
		waitFor("the listen notice", () -> notices(zed).stream().anyMatch(n -> n.get("content").equals("Ann listened to your voice")));
	}

	@Test
	public void listenFromTheProfileMarksTheMemberSeen() {
		// Every media source reports an 8000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		String zed = newMember("Zed"), ann = newMember("Ann");
		voice(zed, 2);
		voice(ann, 2);
		MainActivity main = startLoggedIn(ann, "secret1");
		OtherCentreActivity profile = profile(main, "Zed");
		profile.findViewById(R.id.btn_listenMe).performClick();
		// Ten seconds of looper time take playback past the eight-second intro.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("the seen mark", () -> StubServer.items("seen").stream().anyMatch(x -> x.get("a").equals(id(ann)) && x.get("b").equals(id(zed))));
		assertTrue(notices(zed).stream().anyMatch(n -> n.get("content").equals("Ann listened to your voice")));
		AbsListView list = memberList(main);
		// Back on the list, the row's model carries a non-empty seen time.
		waitFor("the seen mark in the list", () -> ((RadioAnnouncerInfo) list.getAdapter().getItem(rowOf(list, "Zed"))).getSeen_time().length() > 0);
	}

	@Test
	public void listeningNeedsYourOwnApprovedIntro() {
		String zed = newMember("Zed"), ann = newMember("Ann");
		voice(zed, 2);
		// Status 1 leaves Ann's own intro pending.
		voice(ann, 1);
		MainActivity main = startLoggedIn(ann, "secret1");
		AbsListView list = memberList(main);
		waitFor("the list", () -> rowOf(list, "Zed") >= 0);
		row(list, "Zed").findViewById(R.id.btn_listenme).performClick();
		// Checked at once after the click with no wait, and no notice reaches Zed.
		assertEquals(main.getString(R.string.text_wait_voice), ShadowToast.getTextOfLatestToast());
		assertTrue(notices(zed).isEmpty());
	}

	@Test
	public void viewAMembersProfileAndPhotos() throws Exception {
		String zed = newMember("Zed");
		// Two photos, with seq 1 and 2, are uploaded as Zed's own device.
		upload(zed, "api_member_account/uploadPic", "file", "a.jpg", jpeg(), "seq", "1");
		upload(zed, "api_member_account/uploadPic", "file", "b.jpg", jpeg(), "seq", "2");
		MainActivity main = startLoggedIn(newMember("Ann"), "secret1");
		OtherCentreActivity profile = profile(main, "Zed");
		assertTrue(texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.text_nick) + "：Zed"));
		View photos = profile.findViewById(R.id.viewpager_img);
		waitFor("the photo", () -> photos.findViewById(R.id.imageView) != null);
		photos.findViewById(R.id.imageView).performClick();
		ImagePagerActivity viewer = follow(ImagePagerActivity.class);
		// The viewer opens on the first of the two photos.
		assertTrue(texts(viewer.getWindow().getDecorView()).contains("1/2"));
		View save = null;
		// The Save control is found among the touchables by its text.
		for (View v : viewer.getWindow().getDecorView().getTouchables()) if (v instanceof TextView && "Save".equals(((TextView) v).getText().toString())) save = v;
		save.performClick();
		waitFor("the download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));
		// substring(9) drops the 9 characters of "Saved to " and leaves the saved file's path.
		assertTrue(new java.io.File(ShadowToast.getTextOfLatestToast().substring(9)).length() > 0);
	}

	@Test
	public void followAndUnfollowFromTheProfile() {
		String zed = newMember("Zed"), ann = newMember("Ann");
		MainActivity main = startLoggedIn(ann, "secret1");
		OtherCentreActivity profile = profile(main, "Zed");
		profile.findViewById(R.id.btn_attention).performClick();
		// Both the server's follow item and the button icon per_attention_d must show the follow.
		waitFor("the follow", () -> follows(ann, zed) && icon(profile.findViewById(R.id.btn_attention)) == R.drawable.per_attention_d);
		// A second tap on the same button unfollows.
		profile.findViewById(R.id.btn_attention).performClick();
		waitFor("the unfollow", () -> !follows(ann, zed));
	}

	@Test
	public void followingNeedsABirthday() {
		String zed = newMember("Zed"), ann = newMember("Ann");
		// An empty birth_day on Ann blocks following before any request.
		StubServer.setField("member", id(ann), "birth_day", "");
		OtherCentreActivity profile = profile(startLoggedIn(ann, "secret1"), "Zed");
		profile.findViewById(R.id.btn_attention).performClick();
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogMsg);
		assertEquals(profile.getString(R.string.dialog_perfectinfo_msg), msg.getText().toString());
		// The dialog replaces the request, so no follow item is stored.
		assertFalse(follows(ann, zed));
	}

	@Test
	public void blockFromTheProfileAndUnblockFromTheChatButton() {
		String zed = newMember("Zed"), ann = newMember("Ann");
		MainActivity main = startLoggedIn(ann, "secret1");
		OtherCentreActivity profile = profile(main, "Zed");
		profile.findViewById(R.id.btn_block).performClick();
		waitFor("the block", () -> profile.getString(R.string.toast_block_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.items("block").stream().anyMatch(b -> b.get("a").equals(id(ann)) && b.get("b").equals(id(zed))));
		// The main page status for Ann no longer contains Zed's userid in its JSON.
		assertFalse(post("api_main/getMainPageMemberStatus", "m", ann, "p", "secret1").contains("\"userid\":\"" + id(zed) + "\""));
		profile.findViewById(R.id.btn_chat).performClick();
		// The blocked dialog is recognised by its btn_right.
		waitFor("the blocked dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_right) != null);
		Dialog blocked = ShadowDialog.getLatestDialog();
		assertEquals(profile.getString(R.string.dialog_blockByMe_msg), texts(blocked.findViewById(R.id.tv_dialogMsg)).get(0));
		// btn_right of this dialog removes the block.
		blocked.findViewById(R.id.btn_right).performClick();
		// The success toast is the two strings joined, with nothing between them.
		String unblocked = profile.getString(R.string.text_block_cancel) + profile.getString(R.string.text_success);
		waitFor("the unblock", () -> unblocked.equals(ShadowToast.getTextOfLatestToast()));
		// No block item made by Ann is left on the server.
		assertTrue(StubServer.items("block").stream().noneMatch(b -> b.get("a").equals(id(ann))));
	}

	@Test
	public void reportAMember() {
		String zed = newMember("Zed");
		OtherCentreActivity profile = profile(startLoggedIn(newMember("Ann"), "secret1"), "Zed");
		profile.findViewById(R.id.btn_report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		((EditText) report.findViewById(R.id.et_context)).setText("ab");
		// A two-letter report is refused at once with the hint toast.
		report.findViewById(R.id.btn_report).performClick();
		assertEquals(profile.getString(R.string.dialog_report_hint), ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.et_context)).setText("rude messages");
		report.findViewById(R.id.btn_report).performClick();
		waitFor("the report", () -> profile.getString(R.string.toast_report_success).equals(ShadowToast.getTextOfLatestToast()));
		// The stored report holds Zed's id as target and the text as note.
		assertTrue(StubServer.items("report").stream().anyMatch(r -> r.get("target").equals(id(zed)) && r.get("note").equals("rude messages")));
	}

	@Test
	public void sayHiToEveryone() {
		String bob = newMember("Bob");
		StubServer.setField("member", id(bob), "gender", "M");
		MainActivity main = startLoggedIn(newMember("Ann"), "secret1");
		// The record button is pressed on the chats tab, where its dialog is confirmed with btn_ok
		// and not btn_right.
		main.findViewById(R.id.btn_main_chattable).performClick();
		waitFor("the chats tab", () -> main.getSupportFragmentManager().getFragments().size() > 0);
		main.findViewById(R.id.btn_main_record).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor("the reply", () -> main.getString(R.string.text_sayhello_ok).equals(ShadowToast.getTextOfLatestToast()));
		// Bob receives a notice with Ann's nickname in its content.
		assertTrue(notices(bob).stream().anyMatch(n -> n.get("content").equals("Ann says hello")));
	}

	@Test
	public void aMembersRecordings() {
		String zed = newMember("Zed");
		// Four hundred zero bytes stand as the audio file; the upload carries the title and
		// category 11.
		upload(zed, "api_recorder/uploadRec", "audio", "r.mp3", new byte[400], "title", "Night song", "category", "11");
		OtherCentreActivity profile = profile(startLoggedIn(newMember("Ann"), "secret1"), "Zed");
		profile.findViewById(R.id.btn_diantai).performClick();
		SearchFMResultActivity works = follow(SearchFMResultActivity.class);
		AbsListView grid = works.findViewById(R.id.gridView);
		waitFor("the recordings", () -> rowOf(grid, "Night song") >= 0);
		// Passes position 0 and id 0, since Night song is Zed's only recording.
		grid.performItemClick(row(grid, "Night song"), 0, 0);
		// The player screen gets the recordings as a Serializable RecordAudioList extra.
		Intent player = startedNext(RadioListPagerActivity.class);
		assertEquals("Night song", ((List<RecordAudioInfo>) player.getSerializableExtra("RecordAudioList")).get(0).getTitle());
	}

	@Test
	public void aMembersVideos() {
		String zed = newMember("Zed");
		upload(zed, "api_video/uploadVideo", "video", "v.mp4", new byte[400], "title", "Beach walk", "duration", "12");
		OtherCentreActivity profile = profile(startLoggedIn(newMember("Ann"), "secret1"), "Zed");
		profile.findViewById(R.id.btn_video).performClick();
		OthersVideoActivity videos = follow(OthersVideoActivity.class);
		AbsListView grid = videos.findViewById(R.id.gridView);
		waitFor("the videos", () -> rowOf(grid, "Beach walk") >= 0);
		// The play button of the row starts the video player with the VideoInfo in its video
		// extra.
		row(grid, "Beach walk").findViewById(R.id.btn_play).performClick();
		assertEquals("Beach walk", ((VideoInfo) startedNext(VideoPlayerActivity.class).getSerializableExtra("video")).getTitle());
	}
}
