package com.lorlevo.app.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.util.tailor.CheapMP3;
import com.lorlevo.app.util.tailor.CheapSoundFile;
import com.lorlevo.app.widget.Button2Dialog;
import com.thevoicelover2.app.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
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
}
