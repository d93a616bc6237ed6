package com.lorlevo.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.RecordActivity;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** P1-P3: recording, editing and publishing an audio show. */
public class RecordTest extends AudioTestCase {

	/** Radio tab, mic button, then a take of about the given seconds; returns the record screen with the take loaded. */
	static RecordActivity recordShow(String name, int seconds) {
		MainActivity main = startLoggedIn(newMember(name), "secret1");
		main.findViewById(R.id.btn_main_radio).performClick();
		main.findViewById(R.id.btn_main_record).performClick();
		RecordActivity screen = follow(RecordActivity.class);
		take(screen, R.id.btn_record, seconds);
		return screen;
	}

	/** Starts a take with the button, lets it run, stops it, and waits for the player to load the result. */
	static void take(RecordActivity screen, int button, int seconds) {
		screen.findViewById(button).performClick();
		runUntil("recording", () -> screen.findViewById(R.id.voicLine).getVisibility() == View.VISIBLE);
		pass(seconds * 1000L);
		float level = ReflectionHelpers.getField(screen.findViewById(R.id.voicLine), "volume");
		assertTrue("sound level " + level, level > 10000);
		screen.findViewById(button).performClick();
		runUntil("the take loaded", () -> screen.findViewById(R.id.btn_play).isEnabled()
				&& !((TextView) screen.findViewById(R.id.tv_timeRight)).getText().toString().equals("00:00"));
	}

	@Test
	public void recordAShow() {
		RecordActivity screen = recordShow("Rita", 4);
		File mp3 = new File(AppConfig.TEMP_RECORD_FILE);
		int ms = millis(mp3.getPath());
		assertTrue("length " + ms, ms >= 3500 && ms < 6000);
		assertEquals(String.format("00:%02d", ms / 1000), ((TextView) screen.findViewById(R.id.tv_timeRight)).getText().toString());
		screen.findViewById(R.id.btn_play).performClick();
		assertTrue(com.lorlevo.app.util.RecorderAndPlayUtil.getInstence().isPlaying());
	}
}
