/*
 * Walks through topics and articles from the main screen. more opens the overflow popup, topics
 * follows its topic button, and category finds a named tile in the two-column waterfall and opens
 * its post list. posts turns the list's pager to the all-posts page (0) or the favourites page (1)
 * and waits for a given number of posts. The adapters hold two items besides the posts, so n posts
 * means n+2 entries, and post i sits at row i+1. Favourites are checked in the stub's "afav"
 * items, and the adult-warning answer is kept in PreferenceUtils.
 */
package com.lorlevo.app.topic;

import static com.lorlevo.app.video.VideoTest.drawer;
import static com.lorlevo.app.video.VideoTest.find;
import static com.lorlevo.app.video.VideoTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.activity.PostListActivity;
import com.lorlevo.app.activity.SinglePostActivity;
import com.lorlevo.app.activity.SystemNoticeActivity;
import com.lorlevo.app.activity.TopicActivity;
import com.lorlevo.app.activity.WebViewActivity;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Topics, posts, favourite posts and the 18+ warning, from the main screen on. */
public class TopicTest extends AppTestCase {

	static PopupWindow more(MainActivity main) {
		main.findViewById(R.id.btn_mainMore).performClick();
		// The popup returned is the latest one the application has shown, i.e. the one this click
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static TopicActivity topics(MainActivity main) {
		more(main).getContentView().findViewById(R.id.btn_more3).performClick();
		return follow(TopicActivity.class);
	}

	/** Taps the topic tile with this name in the waterfall. */
	static PostListActivity category(TopicActivity topics, String name) {
		ViewGroup frame = topics.findViewById(R.id.layout_frame);
		waitFor("the topics", () -> frame.getChildCount() > 1);
		// The second child of layout_frame holds the two list columns, side 0 and side 1.
		ViewGroup buddies = (ViewGroup) frame.getChildAt(1);
		for (int side = 0; side < 2; side++) {
			ListView list = (ListView) buddies.getChildAt(side);
			// The tile used is the selected item, or the first visible one when nothing is
			// selected (position below 0). Only that one tile per column is compared with the
			// name.
			int at = list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition();
			// A fresh view is built from the adapter so its text can be read whether or not it is
			// laid out; it must be a TextView.
			View tile = list.getAdapter().getView(at, null, list);
			if (name.contentEquals(((TextView) tile).getText())) {
				list.performItemClick(tile, at, list.getAdapter().getItemId(at));
			}
		}
		return follow(PostListActivity.class);
	}

	static ListView posts(PostListActivity screen, int page, int count) {
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(page);
		// Page 0 holds listView_all and any other page holds listView_my.
		int id = page == 0 ? R.id.listView_all : R.id.listView_my;
		waitFor("the pages", () -> screen.findViewById(id) != null);
		ListView list = screen.findViewById(id);
		// The adapter has two more items than posts, e.g. 2 posts give 4 items.
		waitFor("the posts", () -> list.getAdapter().getCount() - 2 == count);
		return list;
	}

	static String titleAt(ListView list, int i) {
		// Row i+1 is used because post i sits one row down in the adapter.
		return ((TextView) row(list, i + 1).findViewById(R.id.tv_title)).getText().toString();
	}

	static void open(ListView list, int i) {
		list.performItemClick(row(list, i + 1), i + 1, 0);
	}

	/** The title shown on this page of the post pager, or "" while it loads. */
	static String shownTitle(PostDetailPagerActivity screen, int page) {
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(page);
		// The page's post id is taken from the POSTS list in the intent. The fragment is matched
		// by its POST argument, since the pager may keep several fragments. The result is "" while
		// the page's fragment has no view.
		String id = ((PostInfo) ((List<?>) screen.getIntent().getSerializableExtra("POSTS")).get(page)).getProduct_id();
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && id.equals(((PostInfo) f.getArguments().getSerializable("POST")).getProduct_id())) {
				return ((TextView) f.getView().findViewById(R.id.tv_postTitle)).getText().toString();
			}
		}
		return "";
	}

	static boolean favourite(String email, String post) {
		// In "afav" items, a holds the member id and b the article id; both are compared as
		// strings.
		String me = (String) StubServer.memberByEmail(email).get("id");
		for (Map<String, Object> f : StubServer.items("afav")) if (me.equals(f.get("a")) && post.equals(f.get("b"))) return true;
		return false;
	}

	@Test
	public void topicCategoriesOpenTheirPosts() {
		PostListActivity list = category(topics(startLoggedIn(newMember("Tia"), "secret1")), "Voice care");
		assertEquals("Voice care", ((TextView) list.findViewById(R.id.tv_activityTitle)).getText().toString());
	}

	@Test
	public void topicsAreHiddenWhenTheServerSaysSo() {
		String email = newMember("Hal");
		// Setting show_topic to "N" for this member must hide the topic button in the popup.
		StubServer.setField("member", (String) StubServer.memberByEmail(email).get("id"), "show_topic", "N");
		PopupWindow more = more(startLoggedIn(email, "secret1"));
		assertEquals(View.GONE, more.getContentView().findViewById(R.id.btn_more3).getVisibility());
	}

	@Test
	public void liveOpensTheLiveSiteInAWebView() {
		TopicActivity topics = topics(startLoggedIn(newMember("Liv"), "secret1"));
		topics.findViewById(R.id.btn_live).performClick();
		WebViewActivity web = follow(WebViewActivity.class);
		// The live button loads this fixed URL into the in-app WebView.
		assertEquals("http://tw.pikolive.com", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void postsOfACategoryAllAndMyFavourites() {
		String email = newMember("Pat");
		// Article 2 is made a favourite before login, so the favourites page starts with that one
		// post.
		post("api_article/insertFavoriteArticle", "m", email, "p", "secret1", "article_id", "2");
		PostListActivity screen = category(topics(startLoggedIn(email, "secret1")), "Love tips");
		ListView all = posts(screen, 0, 2);
		assertEquals("Starting a conversation", titleAt(all, 0));
		assertEquals("The first call", titleAt(all, 1));
		screen.findViewById(R.id.btn_myPost).performClick();
		assertEquals("The first call", titleAt(posts(screen, 1, 1), 0));
	}

	@Test
	public void readAPostSwipeToTheNextAndFavouriteIt() {
		String email = newMember("Ray");
		PostListActivity screen = category(topics(startLoggedIn(email, "secret1")), "Love tips");
		// The favourites list is taken while still empty, so the same view can be checked after
		// favouriting from the detail screen.
		ListView mine = posts(screen, 1, 0);
		open(posts(screen, 0, 2), 0);
		PostDetailPagerActivity detail = follow(PostDetailPagerActivity.class);
		waitFor("the post", () -> shownTitle(detail, 0).equals("Starting a conversation"));
		waitFor("the next post", () -> shownTitle(detail, 1).equals("The first call"));
		// The pager now shows the second post, so this tap favourites article 2.
		detail.findViewById(R.id.btn_collect).performClick();
		waitFor("the favourite", () -> favourite(email, "2"));
		waitFor("my favourites", () -> mine.getAdapter().getCount() - 2 == 1);
		// A second tap undoes the favourite, both on the server and in the favourites list.
		detail.findViewById(R.id.btn_collect).performClick();
		waitFor("the unfavourite", () -> !favourite(email, "2"));
		waitFor("my favourites", () -> mine.getAdapter().getCount() - 2 == 0);
	}

	@Test
	public void theSourceLinkOpensInAWebView() {
		PostListActivity screen = category(topics(startLoggedIn(newMember("Sol"), "secret1")), "Love tips");
		open(posts(screen, 0, 2), 0);
		PostDetailPagerActivity detail = follow(PostDetailPagerActivity.class);
		waitFor("the post", () -> shownTitle(detail, 0).equals("Starting a conversation"));
		find(detail.findViewById(R.id.viewpager), "talkhub.example/tips/openers").performClick();
		WebViewActivity web = follow(WebViewActivity.class);
		assertEquals("http://talkhub.example/tips/openers", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void longPressRemovesAFavouritePost() {
		String email = newMember("Lou");
		post("api_article/insertFavoriteArticle", "m", email, "p", "secret1", "article_id", "1");
		ListView mine = posts(category(topics(startLoggedIn(email, "secret1")), "Love tips"), 1, 1);
		// The long-click listener is called directly for row 1, which holds the only favourite.
		// The dialog's right button confirms the removal.
		mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor("the removal", () -> !favourite(email, "1"));
		waitFor("the list", () -> mine.getAdapter().getCount() - 2 == 0);
	}

	@Test
	public void aPostFromANoticeOpensAlone() {
		String email = newMember("Nia");
		// The notice's link points at article 3, and its jump button opens that post on its own
		// screen.
		StubServer.notice((String) StubServer.memberByEmail(email).get("id"), "New tip", "Read our newest tip",
				"noti_postdetail?id=3");
		SystemNoticeActivity notices = drawer(startLoggedIn(email, "secret1"), R.string.text_sldingmenu_14, SystemNoticeActivity.class);
		ListView list = notices.findViewById(R.id.listView);
		waitFor("the notice", () -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.btn_jump).performClick();
		SinglePostActivity single = follow(SinglePostActivity.class);
		waitFor("the post", () -> "Warm up your voice".contentEquals(((TextView) single.findViewById(R.id.tv_postTitle)).getText()));
		single.findViewById(R.id.btn_collect).performClick();
		// The toast uses a custom view; the wait lasts until its text starts with "Favourite".
		waitFor("the favourite", () -> ShadowToast.getLatestToast().getView() != null && ((TextView) ShadowToast.getLatestToast()
				.getView().findViewById(R.id.tv_toast)).getText().toString().startsWith("Favourite"));
		assertTrue(favourite(email, "3"));
		single.findViewById(R.id.btn_collect).performClick();
		waitFor("the unfavourite", () -> !favourite(email, "3"));
	}

	@Test
	public void theAdultWarningComesOnceAndCanBeDeclined() {
		ListView all = posts(category(topics(startLoggedIn(newMember("Eve"), "secret1")), "Voice care"), 0, 2);
		// The warning flag starts unset, so opening the second post of this category raises the
		// dialog.
		assertFalse(PreferenceUtils.getBoolean("isShow18JinDialog"));
		open(all, 1);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("This topic is for adults only. Are you 18 or older?",
				((TextView) warning.findViewById(R.id.tv_dialogMsg)).getText().toString());
		warning.findViewById(R.id.btn_left).performClick();
		// The left button declines, so no screen is started.
		assertNull(nextStarted());
		warning.findViewById(R.id.btn_right).performClick();
		// The right button stores the flag and opens the post.
		assertTrue(PreferenceUtils.getBoolean("isShow18JinDialog"));
		follow(PostDetailPagerActivity.class);
		ShadowDialog.reset();
		// With the flag stored and the shadow dialogs reset, opening the same post again shows no
		// dialog.
		open(all, 1);
		assertNull(ShadowDialog.getLatestDialog());
		follow(PostDetailPagerActivity.class);
	}
}
