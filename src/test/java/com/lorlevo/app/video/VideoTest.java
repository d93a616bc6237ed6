package com.lorlevo.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.MyVideoActivity;
import com.lorlevo.app.activity.VideoPublishActivity;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import melrato.whole.record.RecorderActivity;
import stubserver.StubServer;

/** V1-V8: recording, publishing, listing, watching and talking about videos, from the main screen on. */
public class VideoTest extends AppTestCase {

	/** Opens a drawer entry of the main screen by its text and returns the screen it starts. */
	static <T extends Activity> T drawer(MainActivity main, int title, Class<T> screen) {
		main.findViewById(R.id.img_head).performClick();
		String text = main.getString(title);
		find(main.findViewById(R.id.drawer_layout), text).performClick();
		return follow(screen);
	}

	static View find(View root, String text) {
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
	static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The camera app: answers the capture request with a clip of this size and length. */
	static VideoPublishActivity record(RecorderActivity recorder, int bytes, int ms) throws Exception {
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		try (OutputStream out = new FileOutputStream(AppContext.mMP4)) {
			out.write(new byte[bytes]);
		}
		String path = AppContext.mMP4.getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
		return follow(VideoPublishActivity.class);
	}

	static VideoPublishActivity recordFromMyVideos(MainActivity main, int bytes, int ms) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MyVideoActivity mine = drawer(main, R.string.text_sldingmenu_11, MyVideoActivity.class);
		mine.findViewById(R.id.btn_complete).performClick();
		return record(follow(RecorderActivity.class), bytes, ms);
	}

	/** Another device publishes a video (multipart, as the app sends it); returns its id on the server. */
	static String upload(String email, String title, int seconds, String charge) {
		try {
			String b = "----b" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String[][] fields = {{"m", email}, {"p", "secret1"}, {"title", title}, {"duration", "" + seconds},
					{"is_charge", charge}, {"is_public", "Y"}};
			for (String[] f : fields) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			for (String part : new String[]{"image", "video"}) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"x."
						+ (part.equals("image") ? "jpg" : "mp4") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				body.write(new byte[2048]);
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/index.php/api_video/uploadVideo").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toByteArray());
			}
			try (InputStream in = c.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<code>1</code>"));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		String id = null;
		for (Map<String, Object> v : StubServer.items("video")) if (title.equals(v.get("title"))) id = (String) v.get("id");
		return id;
	}

	static Map<String, Object> video(String title) {
		for (Map<String, Object> v : StubServer.items("video")) if (title.equals(v.get("title"))) return v;
		return null;
	}

	@Test
	public void recordAVideoOpensThePublishScreen() throws Exception {
		MainActivity main = startLoggedIn(newMember("Vic"), "secret1");
		VideoPublishActivity publish = recordFromMyVideos(main, 4096, 20000);
		assertEquals(20000, publish.getIntent().getIntExtra("Duration", 0));
		assertEquals(AppContext.mMP4.getPath(), publish.getIntent().getStringExtra("VideoFilePath"));
		assertTrue(AppContext.mCropFile.length() > 0);
	}

	@Test
	public void publishABigVideoCompressesAndUploadsIt() throws Exception {
		String email = newMember("Pia");
		VideoPublishActivity publish = recordFromMyVideos(startLoggedIn(email, "secret1"), 7 * 1024 * 1024 + 10, 20000);
		((EditText) publish.findViewById(R.id.et_title)).setText("Sunset walk");
		publish.findViewById(R.id.ck_isCharge).performClick();
		publish.findViewById(R.id.btn_submit).performClick();
		waitFor("the upload", () -> video("Sunset walk") != null);
		Map<String, Object> v = video("Sunset walk");
		assertEquals(StubServer.memberByEmail(email).get("id"), v.get("member_id"));
		assertEquals("Y", v.get("is_charge"));
		assertEquals(20, ((Number) v.get("duration")).intValue());
		waitFor("the message", () -> "Published".equals(ShadowToast.getTextOfLatestToast()));
	}
}
