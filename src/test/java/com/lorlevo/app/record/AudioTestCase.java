package com.lorlevo.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.tailor.CheapMP3;
import com.lorlevo.app.util.tailor.CheapSoundFile;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.thevoicelover2.app.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The microphone gives a 440 Hz tone; the media player knows an MP3's length from its frames (local file or served URL). */
public abstract class AudioTestCase extends AppTestCase {

	@Before
	public void audio() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		final long[] at = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				for (int i = 0; i + 1 < n; i += 2, at[0]++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / 44100));
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
				return n;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(millis(ReflectionHelpers.getField(ds, "dataSource")), 0));
	}

	/** Length in ms of an MP3 file or URL, from its frames. */
	protected static int millis(String source) {
		try {
			File f = new File(source);
			if (source.startsWith("http")) {
				f = File.createTempFile("media", ".mp3");
				try (InputStream in = new URL(source).openStream()) {
					Files.write(f.toPath(), in.readAllBytes());
				}
			}
			CheapMP3 mp3 = (CheapMP3) CheapSoundFile.create(f.getPath(), null);
			return (int) (1000L * mp3.getNumFrames() * mp3.getSamplesPerFrame() / mp3.getSampleRate());
		} catch (Exception e) {
			throw new AssertionError(source, e);
		}
	}

	/** Like waitFor, but lets the clock run too, so delayed messages (timers, the player's prepare) arrive. */
	protected static void runUntil(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** Lets the clock and the main looper run for about the given real time (a take records in real time). */
	protected static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		runUntil("time to pass", () -> System.currentTimeMillis() >= end);
	}

	/** Clicks the right ("yes") button of the latest Button2Dialog. */
	protected static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof Button2Dialog)) throw new AssertionError("no confirm dialog: " + d);
		d.findViewById(R.id.btn_right).performClick();
	}

	/** An MP3 of a tone of the given seconds (what another device's recorder would upload). */
	protected static byte[] mp3(int seconds) {
		LameEncoder enc = new LameEncoder(new javax.sound.sampled.AudioFormat(44100, 16, 1, true, false), 64, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[44100 * 2 * seconds], buf = new byte[enc.getMP3BufferSize()];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int at = 0; at < pcm.length; at += 4410) {
			out.write(buf, 0, enc.encodeBuffer(pcm, at, Math.min(4410, pcm.length - at), buf));
		}
		out.write(buf, 0, enc.encodeFinish(buf));
		enc.close();
		return out.toByteArray();
	}

	/** A multipart request to the backend, as another device sends uploads: text fields, and byte[] values as files. */
	protected static String upload(String path, Object... keysAndValues) {
		try {
			String b = "----b" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				Object v = keysAndValues[i + 1];
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i] + "\""
						+ (v instanceof byte[] ? "; filename=\"" + keysAndValues[i] + ".mp3\"\r\nContent-Type: application/octet-stream" : "")
						+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				body.write(v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes(StandardCharsets.UTF_8));
				body.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.talkhub.example/index.php/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.toByteArray());
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the side menu from the head picture and clicks the item with the given title. */
	protected static void menu(Activity main, int title) {
		main.findViewById(R.id.img_head).performClick();
		ViewGroup items = main.findViewById(R.id.layout_menu_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			if (item.getText().toString().equals(main.getString(title))) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + main.getString(title));
	}

	/** Starts a take with the button (or its confirm dialog), lets it run, stops it, and waits for the player to load the result. */
	protected static void take(Activity screen, int button, int seconds) {
		take(screen.getWindow().getDecorView(), button, seconds);
	}

	/** The same within one part of a screen (a fragment's view). */
	protected static void take(View screen, int button, int seconds) {
		screen.findViewById(button).performClick();
		if (button == R.id.btn_replace) confirm();
		runUntil("recording", () -> screen.findViewById(R.id.voicLine).getVisibility() == View.VISIBLE);
		pass(seconds * 1000L);
		float level = ReflectionHelpers.getField(screen.findViewById(R.id.voicLine), "volume");
		assertTrue("sound level " + level, level > 10000);
		screen.findViewById(button).performClick();
		runUntil("the take stopped", () -> screen.findViewById(R.id.voicLine).getVisibility() == View.GONE);
		runUntil("the take loaded", () -> RecorderAndPlayUtil.getInstence().getDuration() == millis(AppConfig.TEMP_RECORD_FILE));
	}

	/** Drags a handle of the range slider (min or max) to a fraction of its line. */
	protected static void drag(MaterialRangeSlider slider, boolean min, double to) {
		int from = ReflectionHelpers.getField(slider, min ? "minPosition" : "maxPosition");
		int start = ReflectionHelpers.getField(slider, "lineStartX"), length = ReflectionHelpers.getField(slider, "lineLength");
		float y = (int) ReflectionHelpers.getField(slider, "midY");
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, (float) (start + length * to), y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, (float) (start + length * to), y, 0));
	}

	/** Moves a player's slider halfway, as the slider tells its listener of a move: the take and its shown time follow. */
	protected static void seekHalfway(View screen) {
		RecorderAndPlayUtil player = RecorderAndPlayUtil.getInstence();
		MaterialRangeSlider slider = screen.findViewById(R.id.seekbar);
		slider.getRangeSliderListener().onMinChanged(slider.getMax() / 2);
		int half = player.getDuration() / 2;
		runUntil("the seek", () -> ((MediaPlayer) ReflectionHelpers.getField(player, "mPlayer")).getCurrentPosition() == half);
		assertEquals(StringUtils.simpleTime(half), ((TextView) screen.findViewById(R.id.tv_timeLeft)).getText().toString());
	}

	/** A shown mm:ss time, in whole seconds. */
	protected static int seconds(Activity screen, int id) {
		String[] t = ((TextView) screen.findViewById(id)).getText().toString().split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	protected static void returnResult(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(new Intent(from, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
