/*
 * Runs member and recording searches through the app's own screens against data seeded in
 * StubServer. openSearch and searchRecordings repeat the taps that lead from the main screen to
 * each search. choose fills one filter through SingleChooseActivity and delivers the chooser's
 * result to the search screen through its shadow. Each test then waits for the result screen's
 * list or its toast before asserting.
 */
package com.lorlevo.app.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.SearchFMResultActivity;
import com.lorlevo.app.activity.SearchPeopleActivity;
import com.lorlevo.app.activity.SearchPeopleResultActivity;
import com.lorlevo.app.activity.SingleChooseActivity;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Searching members and recordings. */
public class SearchTest extends MembersTestCase {

	/**
	 * Opens the more popup, read from MainActivity's private morePopupWindow field, and taps its
	 * first button to reach the member search.
	 */
	private static SearchPeopleActivity openSearch(MainActivity main) {
		main.findViewById(R.id.btn_mainMore).performClick();
		PopupWindow more = ReflectionHelpers.getField(main, "morePopupWindow");
		more.getContentView().findViewById(R.id.btn_more1).performClick();
		SearchPeopleActivity search = follow(SearchPeopleActivity.class);
		// Returns only after the screen has set all three option lists it loads, read through
		// reflection on its private fields.
		waitFor("the lists", () -> ReflectionHelpers.getField(search, "spkLangInfoList") != null
				&& ReflectionHelpers.getField(search, "IdentityList") != null && ReflectionHelpers.getField(search, "occupationList") != null);
		return search;
	}

	/** Picks an item in SingleChooseActivity, opened by a tap on the view, and hands the choice back. */
	private static void choose(Activity from, int viewId, String item) {
		from.findViewById(viewId).performClick();
		SingleChooseActivity chooser = follow(SingleChooseActivity.class);
		ListView list = chooser.findViewById(R.id.listView);
		int at = rowOf(list, item);
		// Clicks with a row view freshly built by the adapter, so the row does not have to be laid
		// out on screen.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		// The chooser's result reaches the search screen only through this call, which passes the
		// chooser's own intent, result code and result data.
		shadowOf(from).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void searchMembersWithFilters() {
		// Four members share the typed prefix and start with the same language, city and
		// occupation. The three lines after the loop each change one field on one of the last
		// three, so each chosen filter must drop exactly one of them for the single expected row
		// to remain.
		String[] found = {newMember("Quinn"), newMember("Quincy"), newMember("Quiana"), newMember("Quilla")};
		for (String m : found) {
			StubServer.setField("member", id(m), "spk_lang_id", "3");
			StubServer.setField("member", id(m), "city_id", "101");
			StubServer.setField("member", id(m), "occupation_id", "2");
		}
		StubServer.setField("member", id(found[1]), "city_id", "102");
		StubServer.setField("member", id(found[2]), "identity", 1);
		StubServer.setField("member", id(found[3]), "occupation_id", "1");
		String ann = newMember("Ann");
		StubServer.setField("member", id(ann), "country_id", "1");
		SearchPeopleActivity search = openSearch(startLoggedIn(ann, "secret1"));
		((EditText) search.findViewById(R.id.et_nick)).setText("Qui");
		choose(search, R.id.tv_lang, "English");
		choose(search, R.id.tv_identity, "Voice date");
		choose(search, R.id.tv_city, "Taipei");
		choose(search, R.id.tv_work, "Engineer");
		choose(search, R.id.tv_online, "Online");
		search.findViewById(R.id.btn_complete).performClick();
		SearchPeopleResultActivity result = follow(SearchPeopleResultActivity.class);
		AbsListView list = visibleList(result.getWindow().getDecorView());
		// Waits for the first member's row; the count check then requires the other three to have
		// been filtered out.
		waitFor("the results", () -> rowOf(list, "Quinn") >= 0);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void ageRangeFromTheSliderAndNoMatch() {
		newMember("Rhea");
		SearchPeopleActivity search = openSearch(startLoggedIn(newMember("Ann"), "secret1"));
		View slider = search.findViewById(R.id.seekbar);
		// Reads the slider's private geometry so the drag starts at maxPosition on the track's
		// middle line.
		int from = ReflectionHelpers.getField(slider, "maxPosition"), y = ReflectionHelpers.getField(slider, "midY");
		int start = ReflectionHelpers.getField(slider, "lineStartX"), length = ReflectionHelpers.getField(slider, "lineLength");
		// Maps age 30 onto a track running from 18 to 99: with lineStartX 20 and lineLength 810,
		// to is 20 + 810 * 12 / 81 = 140.
		int to = start + length * (30 - 18) / (99 - 18);
		long t = SystemClock.uptimeMillis();
		// A down, move and up sequence 50 ms apart drags from maxPosition to the computed x; the
		// age label must then show 30.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
		assertTrue(texts(search.findViewById(R.id.tv_age)).get(0).contains("30"));
		((EditText) search.findViewById(R.id.et_nick)).setText("Rhea");
		search.findViewById(R.id.btn_complete).performClick();
		SearchPeopleResultActivity result = follow(SearchPeopleResultActivity.class);
		// With no match the result screen finishes itself and reports the empty search as a toast.
		waitFor("the empty result", () -> result.isFinishing());
		assertEquals(result.getString(R.string.text_search_people_empty), ShadowToast.getTextOfLatestToast());
	}

	private static SearchFMResultActivity searchRecordings(MainActivity main, String keyword) {
		// Switches to the radio tab, opens its search field, types the keyword and taps search;
		// the recording results open as a new activity.
		main.findViewById(R.id.btn_main_radio).performClick();
		main.findViewById(R.id.btn_main_search).performClick();
		((EditText) main.findViewById(R.id.et_keyword)).setText(keyword);
		main.findViewById(R.id.tv_search).performClick();
		return follow(SearchFMResultActivity.class);
	}

	@Test
	public void searchRecordingsByKeyword() {
		String zed = newMember("Zed");
		// Both recordings belong to one member and share a category, so only the titles decide
		// which one the keyword finds.
		upload(zed, "api_recorder/uploadRec", "audio", "r.mp3", new byte[400], "title", "Moon river", "category", "11");
		upload(zed, "api_recorder/uploadRec", "audio", "r.mp3", new byte[400], "title", "Sunrise", "category", "11");
		// The keyword is lower case while the title is capitalised, so the search is expected to
		// match regardless of case.
		SearchFMResultActivity result = searchRecordings(startLoggedIn(newMember("Ann"), "secret1"), "moon");
		AbsListView grid = result.findViewById(R.id.gridView);
		waitFor("the recordings", () -> rowOf(grid, "Moon river") >= 0);
		// The second title must have no row, as the keyword does not occur in it.
		assertEquals(-1, rowOf(grid, "Sunrise"));
	}
}
