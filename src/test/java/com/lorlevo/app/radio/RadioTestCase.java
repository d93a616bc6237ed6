package com.lorlevo.app.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.thevoicelover2.app.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Helpers for the radio tests: recordings published from another device, the Radio tab, its grid. */
public abstract class RadioTestCase extends AppTestCase {

	/** Every recording the app loads plays for a minute under the shadow player. */
	@Before
	public void playersKnowAMinuteOfAudio() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Like follow(), but keeps the controller so that the test can close the screen. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type, startedNext(type)).setup();
	}

	/** Publishes a recording of the given seconds as the member (a multipart upload from their device); returns its id. */
	protected static String publish(String email, String title, String category, boolean paid, int seconds) {
		try {
			String b = "----b" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String[] kv = {"m", email, "p", "secret1", "title", title, "category", category, "is_charge", paid ? "Y" : "N", "is_public", "Y"};
			for (int i = 0; i < kv.length; i += 2) {
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"a.mp3\"\r\n"
					+ "Content-Type: audio/mpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			byte[] mp3 = new byte[seconds * 16000]; // one 128 kbit/s MPEG-1 layer III header, then silence
			mp3[0] = (byte) 0xFF;
			mp3[1] = (byte) 0xFB;
			mp3[2] = (byte) 0x90;
			body.write(mp3);
			body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.talkhub.example/index.php/api_recorder/uploadRec").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toByteArray());
			}
			c.getInputStream().readAllBytes();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		List<Map<String, Object>> records = StubServer.items("record");
		for (int i = records.size() - 1; i >= 0; i--) {
			if (title.equals(records.get(i).get("title"))) {
				return String.valueOf(records.get(i).get("id"));
			}
		}
		throw new AssertionError("not published: " + title);
	}

	protected static Map<String, Object> record(String id) {
		for (Map<String, Object> r : StubServer.items("record")) {
			if (id.equals(String.valueOf(r.get("id")))) {
				return r;
			}
		}
		return null;
	}

	/** Lets the main looper's clock run (frames, timers, players) until the condition holds. */
	protected static void waitRunning(String what, java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			waitFor(what, () -> true);
			if (i > 20) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		waitFor(what, condition);
	}

	/** Opens the Radio tab from the bottom bar, picks the category, and returns the recordings grid. */
	protected static GridView openRadioTab(MainActivity main, String category) {
		main.findViewById(R.id.btn_main_radio).performClick();
		GridView tabs = main.findViewById(R.id.gridView_tab);
		clickRow(tabs, rowShowing(tabs, category));
		View sort = main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof com.lorlevo.app.fragment.RecordsSortFragment).findFirst().get().getView();
		return sort.findViewById(R.id.gridView);
	}

	/** Waits until the list shows a row with the text (scrolling through it), and returns that row's position. */
	protected static int rowShowing(AdapterView<?> grid, String text) {
		int[] at = {-1, 0};
		waitRunning("a row showing " + text, () -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (texts(grid.getChildAt(i)).contains(text)) {
					at[0] = grid.getFirstVisiblePosition() + i;
					return true;
				}
			}
			if (grid.getCount() > 0) {
				grid.setSelection(at[1]++ % grid.getCount());
			}
			return false;
		});
		return at[0];
	}

	protected static void clickRow(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
