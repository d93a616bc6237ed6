/*
 * Robolectric tests that drive the radio screens end to end against the stub backend that
 * StubServer exposes. Most tests publish recordings as one member through publish, start the app
 * logged in as another, and reach a recording through openRadioTab and rowShowing, which scrolls a
 * grid until a row's text matches. Each test then checks both the screens and the items the stub
 * server stored, such as listens, follows, favourites, comments and reports. Time is fake:
 * waitRunning steps the main looper in 100 ms slices, and explicit idleFor calls advance the clock
 * so that players reach their timers.
 */
package com.lorlevo.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.FMFineListActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyCollectionActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.fragment.AnchorWorksFragment;
import com.lorlevo.app.fragment.RadioDetailFragment;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Listening to recordings, from the Radio tab on. */
public class RadioTest extends RadioTestCase {

	/**
	 * Adds a short suffix to titles so that rows left on the shared stub server by other tests
	 * don't match. The value is nanoTime modulo 1,000,000 written in base 36, so it has at most
	 * four characters; for example, 234567 becomes "50zr".
	 */
	private static String tag() {
		return Long.toString(System.nanoTime() % 1000000, 36);
	}

	@Test
	public void browseByCategory() {
		String author = newMember("Ava"), t = tag();
		publish(author, "Love letter " + t, "11", false, 20);
		publish(author, "Bedtime tale " + t, "21", false, 20);
		MainActivity main = startLoggedIn(newMember("Ben"), "secret1");
		GridView grid = openRadioTab(main, "All");
		rowShowing(grid, "Love letter " + t);
		rowShowing(grid, "Bedtime tale " + t);
		GridView tabs = main.findViewById(R.id.gridView_tab);
		clickRow(tabs, rowShowing(tabs, "Stories"));
		// The grid reloads asynchronously after the tab click, so the check waits until the first
		// recording has left the list before it looks for the second.
		waitRunning("the Stories list", () -> !texts(grid).contains("Love letter " + t));
		rowShowing(grid, "Bedtime tale " + t);
		assertFalse(texts(grid).contains("Love letter " + t));
	}

	@Test
	public void unlockAPaidRecordingAfterThePreview() {
		String author = newMember("Cleo"), t = tag();
		// A paid recording 60 seconds long; the test keeps its id to find its listen item later.
		String id = publish(author, "Paid show " + t, "31", true, 60);
		String me = newMember("Dan");
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = openRadioTab(main, "Music");
		clickRow(grid, rowShowing(grid, "Paid show " + t));
		ActivityController<RadioListPagerActivity> player = open(RadioListPagerActivity.class);
		View page = detail(player.get(), "Paid show " + t).getView();
		TextView state = page.findViewById(R.id.tv_play);
		play(page);
		// Sixteen seconds of fake time let the preview run out: the label is back to "Play" and
		// the charge dialog is up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("Play", state.getText().toString());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.dialog_charge_msg)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The screen and its player are torn down before the server-side checks; this test,
		// playAndSwipeToTheNext and aPreviewIsNotCharged each wait for the listen or charge only
		// after this step.
		player.pause().stop().destroy();
		// The listener starts at 200 points, which aPreviewIsNotCharged confirms when nothing is
		// charged, and ends at 30. That is 170 deducted, and the next line checks that the author
		// gained the same 170.
		waitFor("the charge", () -> ((Number) StubServer.memberByEmail(me).get("chat_point")).intValue() == 30);
		assertEquals(170, ((Number) StubServer.memberByEmail(author).get("chat_point_profit")).intValue());
		assertEquals("Y", StubServer.items("listen").stream().filter(l -> id.equals(l.get("record_id"))).findFirst().get().get("paid"));
	}

	@Test
	public void sortAndFilter() {
		String author = newMember("Eve"), me = newMember("Finn"), t = tag();
		String kept = publish(author, "Kept song " + t, "32", false, 20);
		publish(author, "Other song " + t, "32", false, 20);
		// The favourite is stored server-side before login, so the collection filter has something
		// to show on its first load.
		post("api_main/insertRecordFavorite", "m", me, "p", "secret1", "record_id", kept);
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = openRadioTab(main, "All");
		rowShowing(grid, "Other song " + t);
		main.findViewById(R.id.btn_smart).performClick();
		// settle waits for each reload to finish; without it the next click or check would see the
		// previous list.
		settle(grid);
		main.findViewById(R.id.btn_my_collection).performClick();
		settle(grid);
		// The static sort selection records the mode that the collection button chose.
		assertEquals(6, MainActivity.selectNum_Sort);
		rowShowing(grid, "Kept song " + t);
		assertFalse(texts(grid).contains("Other song " + t));
	}

	@Test
	public void featuredAnchors() {
		// The featured list is searched by nickname, not by title, so the names rather than the
		// titles carry the tag.
		String author = newMember("Gia" + tag()), other = newMember("Ike" + tag());
		// Both recordings get 3 likes before login, so both anchors are expected in the featured
		// list.
		StubServer.setField("record", publish(author, "Fine show", "22", false, 20), "likes", 3);
		StubServer.setField("record", publish(other, "Other show", "22", false, 20), "likes", 3);
		MainActivity main = startLoggedIn(newMember("Hal"), "secret1");
		openRadioTab(main, main.getString(R.string.text_radio_fine));
		FMFineListActivity list = follow(FMFineListActivity.class);
		String name = (String) StubServer.memberByEmail(author).get("nickname");
		clickRow(list.findViewById(R.id.gridView), rowShowing(list.findViewById(R.id.gridView), name));
		FMFineDetailActivity page = follow(FMFineDetailActivity.class);
		waitRunning("the anchor's name", () -> name.contentEquals(((TextView) page.findViewById(R.id.tv_name)).getText()));

		// another anchor's page opened above this one and closed again: this page still follows its own anchor
		String otherName = (String) StubServer.memberByEmail(other).get("nickname");
		// The featured list is still alive beneath the first anchor's page, so it can open a
		// second anchor page on top.
		clickRow(list.findViewById(R.id.gridView), rowShowing(list.findViewById(R.id.gridView), otherName));
		FMFineDetailActivity above = follow(FMFineDetailActivity.class);
		waitRunning("the other anchor's name", () -> otherName.contentEquals(((TextView) above.findViewById(R.id.tv_name)).getText()));
		above.finish();
		page.findViewById(R.id.btn_attention).performClick();
		String authorId = (String) StubServer.memberByEmail(author).get("id");
		// The follow item's "b" field must hold the first author's id, which proves that the page
		// under the closed one kept its own anchor.
		waitFor("the follow", () -> StubServer.items("follow").stream().anyMatch(f -> authorId.equals(f.get("b"))));
	}

	@Test
	public void playAndSwipeToTheNext() {
		String author = newMember("Ida"), me = newMember("Jon"), t = tag();
		// "Second tune" is published before "First tune"; the test expects swiping right from the
		// first to reach the second.
		String second = publish(author, "Second tune " + t, "12", false, 60);
		publish(author, "First tune " + t, "12", false, 60);
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = openRadioTab(main, "Feelings");
		clickRow(grid, rowShowing(grid, "First tune " + t));
		ActivityController<RadioListPagerActivity> player = open(RadioListPagerActivity.class);
		play(detail(player.get(), "First tune " + t));
		ViewPager pages = player.get().findViewById(R.id.viewpager);
		// Swipes to the next pager page, the same as a user fling, with smooth scrolling.
		pages.setCurrentItem(pages.getCurrentItem() + 1, true);
		play(detail(player.get(), "Second tune " + t));
		// Eight seconds of the 60-second tune play before teardown, and that counts as one listen
		// of the second recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		player.pause().stop().destroy();
		waitFor("the listen", () -> StubServer.items("listen").stream().anyMatch(l -> second.equals(l.get("record_id"))));
		assertEquals(1, ((Number) record(second).get("seen_num")).intValue());
		String authorId = (String) StubServer.memberByEmail(author).get("id");
		// The author must also have a notice of type "7", compared as a string because the stored
		// value may be numeric.
		assertTrue(StubServer.items("tnotice").stream().anyMatch(n -> authorId.equals(n.get("member_id")) && "7".equals(String.valueOf(n.get("type")))));
	}

	@Test
	public void tooFewCoinsLeadToTheWallet() {
		String author = newMember("Kim"), me = newMember("Lou"), t = tag();
		publish(author, "Costly " + t, "31", true, 60);
		// Setting 100 points, below the 170 that a charge deducts in
		// unlockAPaidRecordingAfterThePreview, makes the app offer the wallet instead.
		StubServer.setField("member", (String) StubServer.memberByEmail(me).get("id"), "chat_point", 100);
		MainActivity main = startLoggedIn(me, "secret1");
		View page = detail(openPlayer(main, "Music", "Costly " + t), "Costly " + t).getView();
		// Play is pressed again on each step until the low-coin dialog appears, because the first
		// presses may come before the page has loaded the price.
		waitRunning("the coin check", () -> {
			page.findViewById(R.id.btn_play).performClick();
			return ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
					.contains(main.getString(R.string.dialog_radiosecond_msg));
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// Confirming the dialog must start the top-up screen next.
		startedNext(VoucherCenterActivity.class);
	}

	@Test
	public void aPreviewIsNotCharged() {
		String author = newMember("Lars"), me = newMember("Mo"), t = tag();
		String id = publish(author, "Teaser " + t, "31", true, 60);
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = openRadioTab(main, "Music");
		clickRow(grid, rowShowing(grid, "Teaser " + t));
		ActivityController<RadioListPagerActivity> player = open(RadioListPagerActivity.class);
		play(detail(player.get(), "Teaser " + t));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		player.pause().stop().destroy();
		waitFor("the listen", () -> StubServer.items("listen").stream().anyMatch(l -> id.equals(l.get("record_id"))));
		assertEquals("N", StubServer.items("listen").stream().filter(l -> id.equals(l.get("record_id"))).findFirst().get().get("paid"));
		// The preview left the balance at the starting 200 points.
		assertEquals(200, ((Number) StubServer.memberByEmail(me).get("chat_point")).intValue());
	}

	@Test
	public void likeFavouriteAndReport() {
		String author = newMember("Max"), me = newMember("Nia"), t = tag();
		String id = publish(author, "Liked " + t, "11", false, 30);
		MainActivity main = startLoggedIn(me, "secret1");
		RadioDetailFragment detail = detail(openPlayer(main, "Feelings", "Liked " + t), "Liked " + t);
		View page = detail.getView();
		page.findViewById(R.id.btn_enjoy_good).performClick();
		// The like counter label reads "1" once the server has accepted the like.
		waitFor("the like", () -> "1".contentEquals(((TextView) page.findViewById(R.id.tv_enjoy_good)).getText()));
		assertEquals(1, ((Number) record(id).get("likes")).intValue());
		page.findViewById(R.id.btn_enjoy_good).performClick();
		// A second like is refused with a toast; the count is not rechecked.
		waitFor("the refusal", () -> "You already liked this record".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.btn_enjoy_collect).performClick();
		// A non-empty favourite time on the fragment's record is the sign that the favourite took
		// effect on screen.
		waitFor("the favourite", () -> !detail.getRecordAudioInfo().getRecord_favorite_time().isEmpty());
		assertTrue(StubServer.items("rfav").stream().anyMatch(f -> id.equals(f.get("b"))));
		page.findViewById(R.id.btn_enjoy_collect).performClick();
		// Pressing the same button again removes the favourite item from the server.
		waitFor("the unfavourite", () -> StubServer.items("rfav").stream().noneMatch(f -> id.equals(f.get("b"))));

		page.findViewById(R.id.btn_enjoy_more).performClick();
		page.findViewById(R.id.btn_enjoy_report).performClick();
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		((EditText) report.findViewById(R.id.et_context)).setText("no");
		// A two-letter note only gets the hint toast, checked at once with no waiting, so no
		// server call is awaited here.
		report.findViewById(R.id.btn_report).performClick();
		assertEquals(main.getString(R.string.dialog_report_hint), ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.et_context)).setText("Stolen music");
		report.findViewById(R.id.btn_report).performClick();
		waitFor("the report", () -> main.getString(R.string.toast_report_success).equals(ShadowToast.getTextOfLatestToast()));
		// The longer note is stored with the recording id as the report's target.
		assertEquals("Stolen music", StubServer.items("report").stream().filter(r -> id.equals(r.get("target"))).findFirst().get().get("note"));
	}

	@Test
	public void commentUnlessTheAuthorBlockedMe() {
		String author = newMember("Ola"), me = newMember("Pia"), t = tag();
		String id = publish(author, "Talked about " + t, "21", false, 30);
		MainActivity main = startLoggedIn(me, "secret1");
		View page = detail(openPlayer(main, "Stories", "Talked about " + t), "Talked about " + t).getView();
		page.findViewById(R.id.btn_sendMessage).performClick();
		// Sending with an empty box shows a prompt toast and no comment is stored.
		assertEquals(main.getString(R.string.toast_input_comment), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.et_message)).setText("Lovely voice");
		page.findViewById(R.id.btn_sendMessage).performClick();
		waitFor("the comment", () -> main.getString(R.string.toast_comment_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Lovely voice", StubServer.items("comment").stream().filter(c -> id.equals(c.get("record_id"))).findFirst().get().get("comment"));
		// The new comment must also appear in the page's own comment list.
		rowShowing(page.findViewById(R.id.listView), "Lovely voice");

		// The author blocks the listener server-side while the page stays open, so the next
		// comment is refused from the backend.
		post("api_main/insertBlock", "m", author, "p", "secret1", "userid2", (String) StubServer.memberByEmail(me).get("id"));
		((EditText) page.findViewById(R.id.et_message)).setText("Hello?");
		page.findViewById(R.id.btn_sendMessage).performClick();
		waitFor("the refusal", () -> "The author has blocked you".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followAndChatWithTheAuthorFromThePlayer() {
		String author = newMember("Quin"), me = newMember("Rae"), t = tag();
		publish(author, "Hear me " + t, "31", false, 30);
		MainActivity main = startLoggedIn(me, "secret1");
		RadioListPagerActivity player = openPlayer(main, "Music", "Hear me " + t);
		detail(player, "Hear me " + t);
		// Looking up the collect button inside the chat button's parent picks the one in the
		// player's bottom bar. The same id inside a detail page is the favourite button used in
		// likeFavouriteAndReport; here it follows the author.
		View bar = (View) player.findViewById(R.id.btn_enjoy_chat).getParent();
		bar.findViewById(R.id.btn_enjoy_collect).performClick();
		String authorId = (String) StubServer.memberByEmail(author).get("id");
		waitFor("the follow", () -> StubServer.items("follow").stream().anyMatch(f -> authorId.equals(f.get("b"))));
		player.findViewById(R.id.btn_enjoy_chat).performClick();
		ChatActivity chat = follow(ChatActivity.class);
		// The chat screen receives the author as a serialized RadioAnnouncerInfo extra.
		assertEquals(authorId, ((RadioAnnouncerInfo) chat.getIntent().getSerializableExtra("RadioAnnouncerInfo")).getUserid());
		// the avatar of an author who is not featured opens the profile
		detail(player, "Hear me " + t).getView().findViewById(R.id.img_head).performClick();
		// The profile screen is started with the author's id under "userId".
		assertEquals(authorId, startedNext(OtherCentreActivity.class).getStringExtra("userId"));
	}

	@Test
	public void featuredAuthorsAvatarOpensTheirPageWithInfoAndWorks() {
		String author = newMember("Sol"), t = tag();
		String id = publish(author, "Works " + t, "22", false, 30);
		// Three likes on the single recording are what this test sets up before expecting the
		// avatar to open the anchor page instead of the profile.
		StubServer.setField("record", id, "likes", 3);
		String me = newMember("Tia");
		MainActivity main = startLoggedIn(me, "secret1");
		// Login waits until PortSipSdkHelper.isRegisterSuccess returns true before the player is
		// opened.
		waitRunning("the call line", com.lorlevo.app.util.PortSipSdkHelper::isRegisterSuccess);
		View page = detail(openPlayer(main, "Stories", "Works " + t), "Works " + t).getView();
		page.findViewById(R.id.img_head).performClick();
		FMFineDetailActivity anchor = follow(FMFineDetailActivity.class);
		TextView tag1 = anchor.findViewById(R.id.tv_tag);
		// The info tab has loaded once the tag label shows "Voice date"; the age label must start
		// with the localized age prefix.
		waitRunning("the info tab", () -> "Voice date".contentEquals(tag1.getText()));
		assertTrue(((TextView) anchor.findViewById(R.id.tv_age)).getText().toString().startsWith(main.getString(R.string.text_age)));
		anchor.findViewById(R.id.btn_tab_work).performClick();
		// The works tab is pager page 1.
		assertEquals(1, ((ViewPager) anchor.findViewById(R.id.viewPager)).getCurrentItem());
		// The works grid lives in the AnchorWorksFragment among the activity's fragments, and it
		// must list the recording.
		rowShowing(anchor.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AnchorWorksFragment)
				.findFirst().get().getView().findViewById(R.id.gridView), "Works " + t);
		anchor.findViewById(R.id.btn_attention).performClick();
		String authorId = (String) StubServer.memberByEmail(author).get("id");
		waitFor("the follow", () -> StubServer.items("follow").stream().anyMatch(f -> authorId.equals(f.get("b"))));
	}

	@Test
	public void myFavouritesFromTheDrawer() {
		String author = newMember("Uma"), me = newMember("Vic"), t = tag();
		String id = publish(author, "Keeper " + t, "12", false, 30);
		post("api_main/insertRecordFavorite", "m", me, "p", "secret1", "record_id", id);
		MainActivity main = startLoggedIn(me, "secret1");
		main.findViewById(R.id.img_head).performClick();
		android.view.ViewGroup items = main.findViewById(R.id.layout_menu_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			// The loop has no break, so every drawer item with this text is clicked; only one is
			// expected.
			if (main.getString(R.string.text_sldingmenu_5).contentEquals(((TextView) items.getChildAt(i)).getText())) {
				items.getChildAt(i).performClick();
			}
		}
		MyCollectionActivity mine = follow(MyCollectionActivity.class);
		android.widget.ListView list = mine.findViewById(R.id.listView);
		// Collection rows show the title after a category prefix and a full-width colon.
		int row = rowShowing(list, "Heartbreak：Keeper " + t);
		clickRow(list, row);
		// The player is started with the clicked row's position as its "index" extra.
		assertEquals(row, startedNext(RadioListPagerActivity.class).getIntExtra("index", -1));
		java.util.ArrayList<View> remove = new java.util.ArrayList<>();
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition before the cancel button is found by its text.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewsWithText(remove, main.getString(R.string.text_cancelCollection), View.FIND_VIEWS_WITH_TEXT);
		remove.get(0).performClick();
		waitFor("the removal", () -> StubServer.items("rfav").stream().noneMatch(f -> id.equals(f.get("b"))));
	}

	@Test
	public void replyToACommentOnMyRecording() {
		String me = newMember("Wes"), fan = newMember("Xia"), t = tag();
		String id = publish(me, "My talk " + t, "22", false, 30);
		// The fan's comment is posted server-side before the author logs in.
		post("api_main/insertRecordComment", "m", fan, "p", "secret1", "record_id", id, "comment", "Great talk");
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = openRadioTab(main, "Stories");
		int row = rowShowing(grid, "My talk " + t);
		// The message button inside the author's own grid row opens the comment list, which sits
		// two parents above the grid.
		grid.getChildAt(row - grid.getFirstVisiblePosition()).findViewById(R.id.btn_enjoy_message).performClick();
		RecyclerView comments = ((View) grid.getParent().getParent()).findViewById(R.id.recyclerViewCommit);
		waitRunning("the comment", () -> texts(comments).contains("Great talk"));
		View item = comments.getChildAt(0);
		// The reply link is visible on a comment to the member's own recording.
		assertTrue(item.findViewById(R.id.tv_reply).isShown());
		item.findViewById(R.id.tv_reply).performClick();
		waitRunning("the reply box", () -> comments.getChildAt(0).findViewById(R.id.ll_reply).isShown());
		// The first row is looked up again after the wait instead of reusing the view held in
		// item.
		View box = comments.getChildAt(0);
		((EditText) box.findViewById(R.id.et_context)).setText("Thank you");
		box.findViewById(R.id.btn_send).performClick();
		waitFor("the reply", () -> main.getString(R.string.text_success_reply).equals(ShadowToast.getTextOfLatestToast()));
		// The reply is stored on the fan's comment item, in its "reply" field.
		assertEquals("Thank you", StubServer.items("comment").stream().filter(c -> id.equals(c.get("record_id"))).findFirst().get().get("reply"));
	}

	/** Opens the player on a recording from the Radio tab's category, and returns its page. */
	private static RadioListPagerActivity openPlayer(MainActivity main, String category, String title) {
		// follow keeps no controller, so callers of this helper can't pause or destroy the player
		// as open allows.
		GridView grid = openRadioTab(main, category);
		clickRow(grid, rowShowing(grid, title));
		return follow(RadioListPagerActivity.class);
	}

	private static void play(RadioDetailFragment page) {
		play(page.getView());
	}

	private static void play(View page) {
		// The label reads "Stop" while playing.
		TextView state = page.findViewById(R.id.tv_play);
		waitRunning("playing", () -> {
			// Pressing only while the label is not yet "Stop" keeps the loop from toggling
			// playback back off once it has started.
			if (!"Stop".contentEquals(state.getText())) {
				page.findViewById(R.id.btn_play).performClick();
			}
			return "Stop".contentEquals(state.getText());
		});
	}

	/** Waits for the list's loading layer to come and go, or to show that the list is empty. */
	private static void settle(GridView grid) {
		// The loading layer is two parents above the grid, as the comment list is in
		// replyToACommentOnMyRecording.
		LoadingStateLayout loading = ((View) grid.getParent().getParent()).findViewById(R.id.loadingStateLayout);
		// The short idle lets the reload show the loading layer first; otherwise the GONE check
		// could pass on the state from before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitRunning("the list", () -> loading.getVisibility() == View.GONE || loading.getErrorState() == LoadingStateLayout.NODATA);
	}

	private static RadioDetailFragment detail(RadioListPagerActivity player, String title) {
		// A one-slot array carries the match out of the lambda, which can only use effectively
		// final locals.
		RadioDetailFragment[] found = new RadioDetailFragment[1];
		waitRunning("the player page of " + title, () -> {
			// The pager keeps neighbouring pages alive, so every RadioDetailFragment with a view
			// is checked for the title; if several match, the last one in the list wins.
			for (androidx.fragment.app.Fragment f : player.getSupportFragmentManager().getFragments()) {
				if (f instanceof RadioDetailFragment && f.getView() != null
						&& texts(f.getView()).contains(title)) {
					found[0] = (RadioDetailFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
