/*
 * Covers the blind-chat voice posts. posted uploads a post for a fresh member through the stub
 * API, as if from another device. blindTab opens the tab and returns the SincereFragment's view,
 * and row waits for the list row that shows a title. The tests play posts, record and trim a new
 * post, reply by voice within the 3 s and 15 s limits, and manage a member's own posts from the
 * side menu. Throughout, they check the stub's "sincere" and "scomment" items; replies needs the
 * post to exist, as it reads the post's id.
 */
package com.lorlevo.app.sincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MySincereActivity;
import com.lorlevo.app.activity.RecordSincereActivity;
import com.lorlevo.app.fragment.SincereFragment;
import com.lorlevo.app.record.AudioTestCase;
import com.lorlevo.app.util.PlayUtilForSincere;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** Blind-chat voice posts. */
public class SincereTest extends AudioTestCase {

	private static Map<String, Object> post(String title) {
		// Returns the first stored post with this exact title, or null when none matches.
		return StubServer.items("sincere").stream().filter(r -> title.equals(r.get("title"))).findFirst().orElse(null);
	}

	private static long replies(String title) {
		String id = String.valueOf(post(title).get("id"));
		// Replies are matched on sincere_id as strings, since the stored ids may be numbers.
		return StubServer.items("scomment").stream().filter(c -> id.equals(String.valueOf(c.get("sincere_id")))).count();
	}

	/** A member posts a voice message from another device. */
	private static String posted(String name, String title) {
		String email = newMember(name);
		upload("api_sincere/uploadSincere", "m", email, "p", "secret1", "title", title, "is_public", "Y", "sincere", mp3(4));
		return email;
	}

	/** The row of a list that shows the given title, once laid out. */
	private static View row(ViewGroup list, String title) {
		// The one-element array lets the lambda pass back the match. When several children show
		// the title, the last one scanned wins.
		View[] found = new View[1];
		runUntil("the row " + title, () -> {
			// Only children already laid out are scanned, so the wait lasts until the row has been
			// drawn.
			for (int i = 0; i < list.getChildCount(); i++)
				if (texts(list.getChildAt(i)).contains(title)) found[0] = list.getChildAt(i);
			return found[0] != null;
		});
		return found[0];
	}

	private static View blindTab(MainActivity main) {
		main.findViewById(R.id.btn_main_blindchat).performClick();
		// The tab's view is found by the fragment's type. If no SincereFragment is attached, an
		// AssertionError is thrown.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof SincereFragment) return f.getView();
		throw new AssertionError("no blind-chat tab");
	}

	@Test
	public void browseAndPlayPosts() {
		posted("Bea", "Tell me a secret");
		View tab = blindTab(startLoggedIn(newMember("Cal"), "secret1"));
		View row = row(tab.findViewById(R.id.gridView), "Tell me a secret");
		row.findViewById(R.id.btn_play).performClick();
		runUntil("playing", () -> PlayUtilForSincere.getInstence().isPlaying());
		// The player's private fileUrl field is read by reflection; it must end with the stored
		// file name under "/files/".
		String playing = ReflectionHelpers.getField(PlayUtilForSincere.getInstence(), "fileUrl");
		assertTrue(playing, playing.endsWith("/files/" + post("Tell me a secret").get("sincere")));
	}

	@Test
	public void postAVoiceMessage() {
		MainActivity main = startLoggedIn(newMember("Dan"), "secret1");
		main.findViewById(R.id.btn_main_blindchat).performClick();
		main.findViewById(R.id.btn_main_record).performClick();
		RecordSincereActivity screen = follow(RecordSincereActivity.class);
		take(screen, R.id.btn_record, 5);
		int before = millis(AppConfig.TEMP_RECORD_FILE);
		screen.findViewById(R.id.btn_radio_edit).performClick();
		// Only the right thumb moves, to 2/5 of a 5-second take, so the span from the start to
		// about second 2 is marked for cutting.
		drag(screen.findViewById(R.id.seekbar), false, 2.0 / 5);
		int cut = seconds(screen, R.id.tv_timeRight);
		screen.findViewById(R.id.btn_radio_cut).performClick();
		confirm();
		// The trim counts as done once the player's duration matches the file and the file is more
		// than a second shorter than before.
		runUntil("the trim", () -> RecorderAndPlayUtil.getInstence().getDuration() == millis(AppConfig.TEMP_RECORD_FILE)
				&& millis(AppConfig.TEMP_RECORD_FILE) < before - 1000);
		screen.findViewById(R.id.btn_complete).performClick();
		confirm();
		((EditText) screen.findViewById(R.id.et_title)).setText("Guess who I am");
		((CheckBox) screen.findViewById(R.id.ck_isPublic)).setChecked(false);
		screen.findViewById(R.id.btn_submit).performClick();
		waitFor("the post", screen::isFinishing);
		Map<String, Object> p = post("Guess who I am");
		assertEquals("N", p.get("is_public"));
		// Example: a 5000 ms take with 2 s cut gives 3000 ms, so the stored duration must be 3 s,
		// within 1.
		assertEquals((before - cut * 1000) / 1000, ((Number) p.get("duration")).intValue(), 1);
	}

	@Test
	public void theMicAsksForPermissionFirst() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		MainActivity main = startLoggedIn(newMember("Ona"), "secret1");
		main.findViewById(R.id.btn_main_blindchat).performClick();
		main.findViewById(R.id.btn_main_record).performClick();
		grantAsked(main, Manifest.permission.RECORD_AUDIO);
		follow(RecordSincereActivity.class);
	}

	@Test
	public void replyWithVoiceBetween3And15Seconds() {
		posted("Eva", "Sing for me");
		View tab = blindTab(startLoggedIn(newMember("Fin"), "secret1"));
		row(tab.findViewById(R.id.gridView), "Sing for me").findViewById(R.id.btn_comment).performClick();
		// Tapping a post's comment button opens the reply panel (commit) inside the same tab.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.commit).getVisibility());

		// a reply stops by itself at 15 s, and no more can be added to it
		tab.findViewById(R.id.btn_record).performClick();
		runUntil("recording", () -> tab.findViewById(R.id.voicLine).getVisibility() == View.VISIBLE);
		// The main looper is advanced by 15 seconds of simulated time to reach the automatic stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		runUntil("the automatic stop", () -> tab.findViewById(R.id.voicLine).getVisibility() == View.GONE
				&& RecorderAndPlayUtil.getInstence().getDuration() == millis(AppConfig.TEMP_RECORD_FILE));
		// A further tap on record must not start recording again; the level line is still hidden
		// 300 ms later.
		tab.findViewById(R.id.btn_record).performClick();
		pass(300);
		assertEquals(View.GONE, tab.findViewById(R.id.voicLine).getVisibility());
		// this take is under 3 s of sound: the code's own message
		tab.findViewById(R.id.btn_complete).performClick();
		assertEquals(tab.getContext().getString(R.string.text_recordactivity_time3_prompt), ShadowToast.getTextOfLatestToast());
		// The refused reply is never sent to the server.
		assertEquals(0, replies("Sing for me"));

		// The over-long take is deleted before a 4-second take is recorded and sent.
		tab.findViewById(R.id.btn_delete).performClick();
		confirm();
		take(tab, R.id.btn_record, 4);
		seekHalfway(tab);
		tab.findViewById(R.id.btn_complete).performClick();
		RecyclerView list = tab.findViewById(R.id.recyclerViewCommit);
		runUntil("my reply listed", () -> list.getAdapter().getItemCount() == 1);
		assertEquals(1, replies("Sing for me"));
		// The comment counter's text ends with the reply count in brackets.
		assertTrue(((TextView) tab.findViewById(R.id.tv_comments)).getText().toString().endsWith("(1)"));
	}

	/** Gus's post with one voice reply, on his "My blind chats" screen (from the side menu). */
	private static View myPosts(String title) {
		String email = posted("Gus", title);
		// A second member replies with a 3-second voice file, so the post has exactly one reply.
		upload("api_sincere/insertSincereComment", "m", newMember("Hal"), "p", "secret1", "sincere_id", String.valueOf(post(title).get("id")),
				"comment", mp3(3));
		MainActivity main = startLoggedIn(email, "secret1");
		menu(main, R.string.text_sldingmenu_15);
		MySincereActivity screen = follow(MySincereActivity.class);
		// The screen hosts its list in the fragment with id fragment, and that fragment's view is
		// returned.
		return screen.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
	}

	@Test
	public void myPostsAndTheirReplies() {
		View mine = myPosts("Any night owls?");
		View row = row(mine.findViewById(R.id.gridView), "Any night owls?");
		// The row's counter shows the number of replies.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_sincere_nums)).getText().toString());
		row.findViewById(R.id.btn_comment).performClick();
		RecyclerView list = mine.findViewById(R.id.recyclerViewCommit);
		runUntil("the reply", () -> list.getAdapter().getItemCount() == 1);
		// Opening the replies sets the stored unseen count to 0.
		assertEquals(0, ((Number) post("Any night owls?").get("unseen")).intValue());
		View reply = list.getChildAt(0);
		assertEquals("Hal", ((TextView) reply.findViewById(R.id.tv_msgUser)).getText().toString());
		reply.findViewById(R.id.img_play).performClick();
		runUntil("the reply playing", () -> PlayUtilForSincere.getInstence().isPlaying());
		// The owner can also record in the reply panel.
		take(mine, R.id.btn_record, 4);
		seekHalfway(mine);
	}

	@Test
	public void makePrivateThenDeleteMyPost() {
		View mine = myPosts("Early birds?");
		ViewGroup grid = mine.findViewById(R.id.gridView);
		CheckBox open = row(grid, "Early birds?").findViewById(R.id.ck_isPublic);
		assertTrue(open.isChecked());
		open.performClick();
		// Unticking public must be stored as is_public "N".
		waitFor("private", () -> "N".equals(post("Early birds?").get("is_public")));
		// The row is looked up again rather than reusing the earlier view.
		row(grid, "Early birds?").findViewById(R.id.btn_delete).performClick();
		confirm();
		waitFor("the deletion", () -> post("Early birds?") == null);
		// After the server deletes the post, the grid must drop its row.
		runUntil("the row gone", () -> !texts(grid).contains("Early birds?"));
	}
}
