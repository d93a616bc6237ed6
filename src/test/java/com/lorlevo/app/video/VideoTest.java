/*
 * Drives the app through its video features: recording a clip, publishing it, listing one's own
 * videos, favourites and another member's videos, paying for and downloading paid videos, and
 * liking, commenting on, replying to and reporting videos. Server state is set up beforehand,
 * either with direct posts or with upload, which sends the same multipart request the app sends.
 * Each test then works the screens by clicking views, moving from screen to screen with follow and
 * checking the StubServer's stored items. Lists load asynchronously, so the tests poll with
 * waitFor instead of asserting at once. The static helpers are reused across tests: drawer, grid
 * and row lead from the main screen to a laid-out list row.
 */
package com.lorlevo.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyVideoActivity;
import com.lorlevo.app.activity.MyVideoCollectionActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.activity.OthersVideoActivity;
import com.lorlevo.app.activity.VideoPublishActivity;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;

import melrato.whole.record.RecorderActivity;
import melrato.whole.videoPlayer.VideoPlayerActivity;
import stubserver.StubServer;

/** Recording, publishing, listing, watching and talking about videos, from the main screen on. */
public class VideoTest extends AppTestCase {

	/** Opens a drawer entry of the main screen by its text and returns the screen it starts. */
	public static <T extends Activity> T drawer(MainActivity main, int title, Class<T> screen) {
		// The head image is tapped before the search, so the drawer entries are reached through
		// the same tap a user makes.
		main.findViewById(R.id.img_head).performClick();
		String text = main.getString(title);
		// If no view in the drawer has exactly this text, find returns null and this line throws a
		// NullPointerException, which fails the test.
		find(main.findViewById(R.id.drawer_layout), text).performClick();
		return follow(screen);
	}

	/**
	 * Searches depth first and returns the first TextView whose whole text equals the given
	 * string, or null if none matches. contentEquals compares the characters of any CharSequence,
	 * so styled text still matches.
	 */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Lays a list out and returns its row at this position. */
	public static View row(AbsListView list, int position) {
		// Robolectric creates no list rows until the list is measured and laid out, so the list is
		// given a fixed 1080 by 4000 size first.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		// Child views are numbered from the first visible row, so the adapter position is shifted.
		// For example, position 1 with first visible position 0 gives child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The camera app: answers the capture request with a clip of this size and length. */
	static VideoPublishActivity record(RecorderActivity recorder, int bytes, int ms) throws Exception {
		// The recorder must already have started the capture request. This takes that intent and
		// checks that it asks for a video capture.
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// Writes zero bytes of the requested length into the app's own output file, so tests can
		// tell clips apart by size.
		try (OutputStream out = new FileOutputStream(AppContext.mMP4)) {
			out.write(new byte[bytes]);
		}
		String path = AppContext.mMP4.getPath();
		// The shadow retriever answers only for paths registered with it. The app's reads of
		// duration, size, rotation and the frame at time 1 therefore get these values for this
		// file.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		// The result carries no data Intent, so the app must fall back to its own output file.
		// aSecondTakePublishesTheSecondClip covers the case where a Uri is returned.
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
		return follow(VideoPublishActivity.class);
	}

	static VideoPublishActivity recordFromMyVideos(MainActivity main, int bytes, int ms) throws Exception {
		// Camera permission is granted in advance so that no permission prompt stops the record
		// button.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MyVideoActivity mine = drawer(main, R.string.text_sldingmenu_11, MyVideoActivity.class);
		mine.findViewById(R.id.btn_complete).performClick();
		return record(follow(RecorderActivity.class), bytes, ms);
	}

	/** Another device publishes a video (multipart, as the app sends it); returns its id on the server. */
	static String upload(String email, String title, int seconds, String charge) {
		try {
			// The nanoTime suffix makes a boundary that is unlikely to occur in the body.
			String b = "----b" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String[][] fields = {{"m", email}, {"p", "secret1"}, {"title", title}, {"duration", "" + seconds},
					{"is_charge", charge}, {"is_public", "Y"}};
			// Each text field becomes its own part: a boundary line, a disposition header, a blank
			// line, then the value.
			for (String[] f : fields) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			// Two file parts, image and video, each carry 2048 zero bytes as their content.
			for (String part : new String[]{"image", "video"}) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"x."
						+ (part.equals("image") ? "jpg" : "mp4") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				body.write(new byte[2048]);
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// The closing boundary ends in "--", which marks the end of the multipart body.
			body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/index.php/api_video/uploadVideo").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toByteArray());
			}
			try (InputStream in = c.getInputStream()) {
				// The upload counts as accepted only if the response contains a code of 1.
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<code>1</code>"));
			}
		} catch (Exception e) {
			// Any I/O failure is rethrown as an AssertionError, so the test that called upload
			// fails instead of carrying on with no video.
			throw new AssertionError(e);
		}
		String id = null;
		// The loop keeps scanning after a match, so with duplicate titles the last match is
		// returned, and null is returned when nothing matches.
		for (Map<String, Object> v : StubServer.items("video")) if (title.equals(v.get("title"))) id = (String) v.get("id");
		return id;
	}

	/**
	 * Returns the first stored video with this title, or null. Tests poll it to wait for an upload
	 * or a deletion to reach the server.
	 */
	static Map<String, Object> video(String title) {
		for (Map<String, Object> v : StubServer.items("video")) if (title.equals(v.get("title"))) return v;
		return null;
	}

	@Test
	public void recordAVideoOpensThePublishScreen() throws Exception {
		MainActivity main = startLoggedIn(newMember("Vic"), "secret1");
		VideoPublishActivity publish = recordFromMyVideos(main, 4096, 20000);
		// The 20000 ms duration given to the retriever reaches the publish screen unchanged as the
		// "Duration" extra.
		assertEquals(20000, publish.getIntent().getIntExtra("Duration", 0));
		assertEquals(AppContext.mMP4.getPath(), publish.getIntent().getStringExtra("VideoFilePath"));
		// A non-empty crop file shows that a picture was written from the registered frame.
		assertTrue(AppContext.mCropFile.length() > 0);
	}

	/** A camera app that keeps its own file hands back its Uri: each take publishes that take's clip. */
	@Test
	public void aSecondTakePublishesTheSecondClip() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MyVideoActivity mine = drawer(startLoggedIn(newMember("Tam"), "secret1"), R.string.text_sldingmenu_11, MyVideoActivity.class);
		// Two takes of different sizes: if the second publish still pointed at the first clip, the
		// length check would see 3000 instead of 5000.
		for (int bytes : new int[]{3000, 5000}) {
			mine.findViewById(R.id.btn_complete).performClick();
			RecorderActivity recorder = follow(RecorderActivity.class);
			Intent capture = nextStarted();
			File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take" + bytes + ".mp4");
			Files.write(clip.toPath(), new byte[bytes]);
			// This time the camera returns the Uri of its own file, and the app must publish that
			// file's bytes.
			shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
			VideoPublishActivity publish = follow(VideoPublishActivity.class);
			assertEquals(bytes, new File(publish.getIntent().getStringExtra("VideoFilePath")).length());
		}
	}

	@Test
	public void publishABigVideoCompressesAndUploadsIt() throws Exception {
		String email = newMember("Pia");
		// 7 × 1024 × 1024 + 10 bytes is just over 7 MiB, the size this test treats as big.
		VideoPublishActivity publish = recordFromMyVideos(startLoggedIn(email, "secret1"), 7 * 1024 * 1024 + 10, 20000);
		((EditText) publish.findViewById(R.id.et_title)).setText("Sunset walk");
		// Clicking the paid checkbox once must lead to is_charge "Y" on the server.
		publish.findViewById(R.id.ck_isCharge).performClick();
		publish.findViewById(R.id.btn_submit).performClick();
		waitFor("the upload", () -> video("Sunset walk") != null);
		Map<String, Object> v = video("Sunset walk");
		assertEquals(StubServer.memberByEmail(email).get("id"), v.get("member_id"));
		assertEquals("Y", v.get("is_charge"));
		// The 20000 ms from the retriever is stored as 20, so the duration reaches the server in
		// seconds.
		assertEquals(20, ((Number) v.get("duration")).intValue());
		waitFor("the message", () -> "Published".equals(ShadowToast.getTextOfLatestToast()));
	}

	static GridView grid(Activity screen) {
		GridView grid = screen.findViewById(R.id.gridView);
		// The adapter fills only after the server answers, so callers get the grid back only once
		// it holds at least one video.
		waitFor("the videos", () -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	static String id(String email) {
		return (String) StubServer.memberByEmail(email).get("id");
	}

	static VideoPlayerActivity openMyFirstVideo(MainActivity main) {
		MyVideoActivity mine = drawer(main, R.string.text_sldingmenu_11, MyVideoActivity.class);
		// The click goes to ll_bg, the view that opens the player.
		row(grid(mine), 0).findViewById(R.id.ll_bg).performClick();
		return follow(VideoPlayerActivity.class);
	}

	@Test
	public void myVideosListMyVideoAndItsComments() {
		String me = newMember("Mae"), fan = newMember("Fay");
		String v = upload(me, "Piano cover", 30, "N");
		// A second member comments, which gives the owner one comment to see in the row count and
		// in the player.
		post("api_video/insertVideoComment", "m", fan, "p", "secret1", "video_id", v, "comment", "Lovely");
		MainActivity main = startLoggedIn(me, "secret1");
		MyVideoActivity mine = drawer(main, R.string.text_sldingmenu_11, MyVideoActivity.class);
		View row = row(grid(mine), 0);
		assertEquals("Piano cover", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_video_nums)).getText().toString());
		row.findViewById(R.id.ll_bg).performClick();
		VideoPlayerActivity player = follow(VideoPlayerActivity.class);
		TextView last = player.findViewById(R.id.tv_message);
		// The player shows the comment as "nickname: text".
		waitFor("the comments", () -> last.getText().toString().equals("Fay: Lovely"));
		// Opening the player clears the video's unseen counter on the server.
		assertEquals(0, ((Number) video("Piano cover").get("unseen")).intValue());
	}

	@Test
	public void deleteAVideoAndMakeItPaid() {
		String me = newMember("Dan");
		upload(me, "Old clip", 30, "N");
		upload(me, "New clip", 30, "N");
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = grid(drawer(main, R.string.text_sldingmenu_11, MyVideoActivity.class));
		// Row 0 here is "New clip": the later upload is listed first, so the paid flag is checked
		// on "New clip" and the deletion removes "Old clip".
		row(grid, 0).findViewById(R.id.ck_isCharge).performClick();
		waitFor("the paid flag", () -> "Y".equals(video("New clip").get("is_charge")));
		row(grid, 1).findViewById(R.id.btn_delete).performClick();
		// The deletion asks for confirmation in a dialog, and btn_right accepts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor("the deletion", () -> video("Old clip") == null);
		// After the deletion the list must reload to one row, and not merely lose the row on the
		// server.
		waitFor("the list", () -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void aShortVideoCannotBePaid() {
		String me = newMember("Sal");
		upload(me, "Tiny clip", 10, "N");
		GridView grid = grid(drawer(startLoggedIn(me, "secret1"), R.string.text_sldingmenu_11, MyVideoActivity.class));
		android.widget.CheckBox paid = row(grid, 0).findViewById(R.id.ck_isCharge);
		// The 10-second clip is under the 15-second minimum, so the app refuses at once and no
		// wait is needed.
		paid.performClick();
		assertEquals("Paid videos must be at least 15 seconds long", ShadowToast.getTextOfLatestToast());
		// The checkbox is reset, and the server keeps "N", so no request went out.
		assertTrue(!paid.isChecked());
		assertEquals("N", video("Tiny clip").get("is_charge"));
	}

	/** My favourite videos, with one of this member's videos in them. */
	static GridView favourites(String me, String owner, String title, String charge) {
		// 20 seconds is above the 15-second minimum, so the "Y" charge flag passed in is used as
		// given.
		String v = upload(owner, title, 20, charge);
		post("api_video/insertVideoFavorite", "m", me, "p", "secret1", "video_id", v);
		MainActivity main = startLoggedIn(me, "secret1");
		return grid(drawer(main, R.string.text_my_video_collection, MyVideoCollectionActivity.class));
	}

	@Test
	public void watchAPaidVideoPaysOnce() {
		String me = newMember("Wes"), owner = newMember("Uma");
		GridView grid = favourites(me, owner, "Paid dance", "Y");
		row(grid, 0).findViewById(R.id.btn_play).performClick();
		VideoPlayerActivity player = follow(VideoPlayerActivity.class);
		// Paying is done only when a vpay record exists and the player has been given a path, so
		// the wait checks both.
		waitFor("the payment", () -> StubServer.items("vpay").size() > 0
				&& shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoPath() != null);
		assertEquals(140, ((Number) StubServer.memberByEmail(me).get("chat_point")).intValue());
		assertEquals(60, ((Number) StubServer.memberByEmail(owner).get("chat_point_profit")).intValue());
		// After paying, the list's own copy of the video shows it as free, without a reload.
		assertEquals("N", ((com.lorlevo.app.bean.VideoInfo) grid.getAdapter().getItem(0)).getIs_charge());
		row(grid, 0).findViewById(R.id.btn_play).performClick();
		VideoPlayerActivity again = follow(VideoPlayerActivity.class);
		waitFor("the video", () -> shadowOf((android.widget.VideoView) again.findViewById(R.id.video_view)).getVideoPath() != null);
		// The second play leaves the coins unchanged, so paying happens once per video.
		assertEquals(140, ((Number) StubServer.memberByEmail(me).get("chat_point")).intValue());
		again.findViewById(R.id.meet_download).performClick();
		waitFor("the download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));
	}

	@Test
	public void tooFewCoinsForAPaidVideoShowsTheServerMessage() {
		String me = newMember("Poe"), owner = newMember("Ola");
		// Lowers this member's coins to 10 so the server refuses the payment.
		StubServer.setField("member", id(me), "chat_point", 10);
		GridView grid = favourites(me, owner, "Pricey show", "Y");
		row(grid, 0).findViewById(R.id.btn_play).performClick();
		VideoPlayerActivity player = follow(VideoPlayerActivity.class);
		waitFor("the refusal", () -> "Not enough coins".equals(ShadowToast.getTextOfLatestToast()));
		// A refused payment leaves the VideoView with no path.
		assertEquals(null, shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoPath());
		int dialogs = ShadowDialog.getShownDialogs().size();
		player.findViewById(R.id.meet_download).performClick();
		// Runs the main looper's queued work, so any dialog the download click would post is shown
		// before the count is taken.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The count must not grow: no download dialog may appear for a video that was not paid
		// for.
		assertEquals("an unpaid video downloads", dialogs, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Joins each item's is_charge flag in list order. For example, "YN" means the first video is
	 * still paid and the second is free.
	 */
	static String charges(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			s.append(((com.lorlevo.app.bean.VideoInfo) grid.getAdapter().getItem(i)).getIs_charge());
		}
		return s.toString();
	}

	/** Paying in the player frees that video, by id, in each open list (a member's Videos over my favourites). */
	@Test
	public void payingFreesThatVideoInEveryOpenList() {
		String me = newMember("Ivy"), owner = newMember("Oli"), other = newMember("Ned");
		upload(owner, "Paid one", 20, "Y");
		String two = upload(owner, "Paid two", 20, "Y"), three = upload(other, "Paid three", 20, "Y");
		// Only the videos with ids two and three are favourited, so the favourites list holds two
		// paid videos.
		for (String v : new String[]{two, three}) post("api_video/insertVideoFavorite", "m", me, "p", "secret1", "video_id", v);
		GridView favourites = grid(drawer(startLoggedIn(me, "secret1"), R.string.text_my_video_collection, MyVideoCollectionActivity.class));
		waitFor("both favourites", () -> favourites.getAdapter().getCount() == 2);
		View row = row(favourites, 1);
		assertEquals("Paid two", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		GridView theirs = ownersVideos(row, "Oli");
		waitFor("both videos", () -> theirs.getAdapter().getCount() == 2);
		row(theirs, 1).findViewById(R.id.btn_play).performClick();
		follow(VideoPlayerActivity.class);
		// The played row of the owner's list turns N while both favourites keep Y, so freeing
		// follows the video's id and not its row position.
		waitFor("the payment", () -> "YN".equals(charges(theirs)));
		assertEquals("YY", charges(favourites));
	}

	/** From a video's row: its owner's profile (once it shows their nickname), then their Videos list. */
	static GridView ownersVideos(View row, String nickname) {
		row.findViewById(R.id.tv_name).performClick();
		OtherCentreActivity profile = follow(OtherCentreActivity.class);
		// The profile loads asynchronously, so the wait holds until some text on the screen ends
		// with the nickname before the Videos button is used.
		waitFor("the profile", () -> texts(profile.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith(nickname)));
		profile.findViewById(R.id.btn_video).performClick();
		return grid(follow(OthersVideoActivity.class));
	}

	@Test
	public void browseFavouritesAndTheMembersVideos() {
		String me = newMember("Ben"), owner = newMember("Una");
		upload(owner, "Second song", 20, "N");
		// The owner has two videos, but only "First song" is favourited. The collection shows one
		// row, and the owner's list shows both.
		GridView grid = favourites(me, owner, "First song", "N");
		assertEquals(1, grid.getAdapter().getCount());
		View row = row(grid, 0);
		assertEquals("First song", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, ownersVideos(row, "Una").getAdapter().getCount());
	}

	@Test
	public void likeCommentOnAndReportAVideo() {
		String me = newMember("Lia"), owner = newMember("Rex");
		GridView grid = favourites(me, owner, "Street magic", "N");
		String v = (String) video("Street magic").get("id");
		row(grid, 0).findViewById(R.id.btn_enjoy_good).performClick();
		// Each check calls row again, so the list is laid out afresh and shows the updated like
		// count.
		waitFor("the like", () -> "1".equals(((TextView) row(grid, 0).findViewById(R.id.tv_likes)).getText().toString()));
		row(grid, 0).findViewById(R.id.btn_enjoy_collect).performClick();
		// The collect button toggles an existing favourite off. The check is that no vfav record
		// is left whose "b" field holds this video's id.
		waitFor("the unfavourite", () -> StubServer.items("vfav").stream().noneMatch(f -> v.equals(f.get("b"))));
		row(grid, 0).findViewById(R.id.btn_enjoy_message).performClick();
		// The comment panel is looked up from the root view and not from the row.
		View panel = grid.getRootView();
		((EditText) panel.findViewById(R.id.et_context)).setText("Great trick");
		panel.findViewById(R.id.btn_send).performClick();
		waitFor("the comment", () -> StubServer.items("vcomment").stream().anyMatch(c -> "Great trick".equals(c.get("comment"))
				&& v.equals(c.get("video_id")) && id(me).equals(c.get("member_id"))));
		row(grid, 0).findViewById(R.id.btn_enjoy_report).performClick();
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		((EditText) report.findViewById(R.id.et_context)).setText("no");
		report.findViewById(R.id.btn_report).performClick();
		assertEquals("Please enter at least 3 characters.", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.et_context)).setText("Copied from someone else");
		report.findViewById(R.id.btn_report).performClick();
		waitFor("the report", () -> StubServer.items("report").stream().anyMatch(r -> v.equals(r.get("target"))));
		// The report is stored with the video id as its target and the entered text as its note.
		assertEquals("Copied from someone else", StubServer.items("report").stream().filter(r -> v.equals(r.get("target")))
				.findFirst().get().get("note"));
	}

	/** The screen is closed while my comment is on its way: the comment is posted and its message still shows. */
	@Test
	public void closeTheScreenWhileACommentIsSent() {
		String me = newMember("Lee"), owner = newMember("Roy");
		post("api_video/insertVideoFavorite", "m", me, "p", "secret1", "video_id", upload(owner, "Card trick", 20, "N"));
		MainActivity main = startLoggedIn(me, "secret1");
		main.findViewById(R.id.img_head).performClick();
		// The drawer is opened by hand, without drawer, because drawer's follow would give a
		// started activity. This test needs a controller so it can drive the screen's lifecycle.
		find(main.findViewById(R.id.drawer_layout), main.getString(R.string.text_my_video_collection)).performClick();
		ActivityController<MyVideoCollectionActivity> screen =
				Robolectric.buildActivity(MyVideoCollectionActivity.class, startedNext(MyVideoCollectionActivity.class)).setup();
		GridView grid = grid(screen.get());
		row(grid, 0).findViewById(R.id.btn_enjoy_message).performClick();
		((EditText) grid.getRootView().findViewById(R.id.et_context)).setText("Neat");
		grid.getRootView().findViewById(R.id.btn_send).performClick();
		// The screen is torn down right after the send and before the server replies. The toast
		// and the stored comment must still appear.
		screen.pause().stop().destroy();
		waitFor("the message", () -> "Comment posted".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.items("vcomment").stream().anyMatch(c -> "Neat".equals(c.get("comment"))));
	}

	@Test
	public void replyToACommentOnMyVideo() {
		String me = newMember("Ria"), fan = newMember("Fin");
		String v = upload(me, "Guitar lesson", 40, "N");
		post("api_video/insertVideoComment", "m", fan, "p", "secret1", "video_id", v, "comment", "Which strings?");
		VideoPlayerActivity player = openMyFirstVideo(startLoggedIn(me, "secret1"));
		player.findViewById(R.id.btn_enjoy_message).performClick();
		RecyclerView list = player.findViewById(R.id.recyclerViewCommit);
		waitFor("the comment", () -> list.getAdapter().getItemCount() == 1);
		// The reply area is opened on the first row, which holds the fan's only comment.
		rowOf(list).findViewById(R.id.tv_reply).performClick();
		// The list is laid out again, so the row that is read now shows the reply area as open.
		View row = rowOf(list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reply).getVisibility());
		((EditText) row.findViewById(R.id.et_context)).setText("Nylon ones");
		row.findViewById(R.id.btn_send).performClick();
		waitFor("the reply", () -> "Reply sent".equals(ShadowToast.getTextOfLatestToast()));
		// The reply is stored on the comment itself, in its reply and reply_member fields.
		Map<String, Object> c = StubServer.items("vcomment").stream().filter(x -> v.equals(x.get("video_id"))).findFirst().get();
		assertEquals("Nylon ones", c.get("reply"));
		assertEquals(id(me), c.get("reply_member"));
		// The reply also appears in the row without reopening the player.
		assertEquals("Nylon ones", ((TextView) rowOf(list).findViewById(R.id.tv_reply2)).getText().toString());
	}

	/**
	 * Like row, but for a RecyclerView laid out 1080 by 2000, returning the first child shown.
	 */
	static View rowOf(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 2000);
		return list.getChildAt(0);
	}
}
