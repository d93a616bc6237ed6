/*
 * Drives the "My recordings" screen end to end against a stub backend. myRecordings registers a
 * member, uploads two public recordings, has a second member comment on one of them, logs the
 * owner in and opens the screen from the side menu. The tests then read rows off the list and open
 * a recording's detail screen. There they change privacy, try the paid flag, like, comment and
 * delete, checking both the views and the records the stub server holds. record looks a recording
 * up by title, so it returns null once that recording is deleted.
 */
package com.lorlevo.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyRecordActivity;
import com.lorlevo.app.activity.RecordAudioDetailActivity;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.widget.RefreshListView;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** My recordings, and managing one of them. */
public class MyRecordTest extends AudioTestCase {

	private static Map<String, Object> record(String title) {
		// Returns the first stored recording with this exact title, or null when none matches.
		return StubServer.items("record").stream().filter(r -> title.equals(r.get("title"))).findFirst().orElse(null);
	}

	/** A member with two published recordings (one commented on by a listener) opens "My recordings" from the side menu. */
	private static MyRecordActivity myRecordings(String name) {
		String email = newMember(name);
		for (String title : new String[]{name + "'s first show", name + "'s second show"})
			upload("api_recorder/uploadRec", "m", email, "p", "secret1", "title", title, "category", "11", "is_charge", "N", "is_public", "Y", "audio", mp3(2));
		String listener = newMember("Lis");
		// Only the second show gets a comment, so its detail screen starts with exactly one
		// comment, "Lovely voice".
		post("api_main/insertRecordComment", "m", listener, "p", "secret1", "record_id", String.valueOf(record(name + "'s second show").get("id")), "comment", "Lovely voice");
		MainActivity main = startLoggedIn(email, "secret1");
		menu(main, R.string.text_sldingmenu_10);
		MyRecordActivity screen = follow(MyRecordActivity.class);
		// The first show's title appearing in the window is taken as the sign that the list has
		// loaded from the server.
		waitFor("my recordings", () -> texts(screen.getWindow().getDecorView()).contains(name + "'s first show"));
		return screen;
	}

	/** The comments a detail screen's list holds (rows below the header may be off screen). */
	private static java.util.List<String> comments(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<>();
		// Only CommentInfo items are collected, so any other items the adapter holds add nothing
		// to the result.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CommentInfo) out.add(((CommentInfo) list.getAdapter().getItem(i)).getComment());
		return out;
	}

	@Test
	public void myRecordingsAreListed() {
		MyRecordActivity screen = myRecordings("Mia");
		// both approved (the backend approves at once here), in category 11
		assertTrue(texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Mia's first show", "Mia's second show", "Love letters", "Approved")));
	}

	@Test
	public void manageOneRecording() {
		MyRecordActivity screen = myRecordings("Max");
		ListView list = screen.findViewById(R.id.listView);
		// The two shows can be listed in either order, so the tap position is worked out. If the
		// second show comes before the first it is clicked at position 1, otherwise at 2.
		int row = texts(list).indexOf("Max's second show") < texts(list).indexOf("Max's first show") ? 1 : 2;
		list.performItemClick(null, row, 0);
		RecordAudioDetailActivity detail = follow(RecordAudioDetailActivity.class);
		ListView comments = detail.findViewById(R.id.listView);
		runUntil("the comments", () -> comments(comments).contains("Lovely voice"));
		String id = String.valueOf(record("Max's second show").get("id"));

		((CheckBox) detail.findViewById(R.id.ck_isPublic)).performClick();
		// Unticking the public box must reach the server, seen as the stored is_public turning to
		// "N".
		waitFor("private", () -> "N".equals(record("Max's second show").get("is_public")));
		CheckBox paid = detail.findViewById(R.id.ck_isCharge);
		paid.performClick();
		// The paid switch is refused here: the prompt toast appears, the box stays unticked and
		// the stored is_charge stays "N".
		assertEquals(detail.getString(R.string.text_recordactivity_time5_prompt), ShadowToast.getTextOfLatestToast());
		assertTrue(!paid.isChecked() && "N".equals(record("Max's second show").get("is_charge")));

		detail.findViewById(R.id.btn_enjoy_good).performClick();
		// A single like raises the shown count from nothing to "1".
		waitFor("the like", () -> ((TextView) detail.findViewById(R.id.tv_enjoy_good)).getText().toString().equals("1"));
		((EditText) detail.findViewById(R.id.et_message)).setText("Thanks all");
		detail.findViewById(R.id.btn_sendMessage).performClick();
		// The comment counter reaches 2: the listener's earlier comment plus this one.
		waitFor("my comment", () -> ((TextView) detail.findViewById(R.id.tv_enjoy_message)).getText().toString().equals("2"));
		// The new comment is listed above the older one.
		assertEquals(java.util.Arrays.asList("Thanks all", "Lovely voice"), comments(comments));
		assertEquals(2, StubServer.items("comment").stream().filter(c -> id.equals(String.valueOf(c.get("record_id")))).count());
		assertEquals(1, ((Number) record("Max's second show").get("likes")).intValue());

		detail.findViewById(R.id.btn_delete).performClick();
		confirm();
		// Deleting closes the detail screen. The stored recording must then be gone and the list
		// must no longer show it.
		waitFor("the deletion", detail::isFinishing);
		assertNull(record("Max's second show"));
		runUntil("the list without it", () -> !texts(list).contains("Max's second show"));
	}

	/** A recording with more comments than one page: loading more brings the rest, each comment once. */
	@Test
	public void commentsLoadPageByPage() {
		MyRecordActivity screen = myRecordings("Ada");
		String id = String.valueOf(record("Ada's second show").get("id")), fan = newMember("Fan");
		for (int i = 1; i <= 50; i++)
			post("api_main/insertRecordComment", "m", fan, "p", "secret1", "record_id", id, "comment", "Note " + i);
		ListView list = screen.findViewById(R.id.listView);
		list.performItemClick(null, texts(list).indexOf("Ada's second show") < texts(list).indexOf("Ada's first show") ? 1 : 2, 0);
		RefreshListView comments = follow(RecordAudioDetailActivity.class).findViewById(R.id.listView);
		runUntil("the first page", () -> comments(comments).size() == 50);
		comments.onLoadMore();
		runUntil("the second page", () -> comments(comments).contains("Lovely voice"));
		assertEquals(51, comments(comments).size());
	}
}
