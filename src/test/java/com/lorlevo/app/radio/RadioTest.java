package com.lorlevo.app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.fragment.RadioDetailFragment;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** R1-R14: listening to recordings, from the Radio tab on. */
public class RadioTest extends RadioTestCase {

	private static String tag() {
		return Long.toString(System.nanoTime() % 1000000, 36);
	}

	@Test
	public void browseByCategory() {
		String author = newMember("Ava"), t = tag();
		publish(author, "Love letter " + t, "11", false, 20);
		publish(author, "Bedtime tale " + t, "21", false, 20);
		MainActivity main = startLoggedIn(newMember("Ben"), "secret1");
		GridView grid = openRadioTab(main, "All");
		rowShowing(grid, "Love letter " + t);
		rowShowing(grid, "Bedtime tale " + t);
		GridView tabs = main.findViewById(R.id.gridView_tab);
		clickRow(tabs, rowShowing(tabs, "Stories"));
		waitRunning("the Stories list", () -> !texts(grid).contains("Love letter " + t));
		rowShowing(grid, "Bedtime tale " + t);
		assertFalse(texts(grid).contains("Love letter " + t));
	}

	@Test
	public void unlockAPaidRecordingAfterThePreview() {
		String author = newMember("Cleo"), t = tag();
		String id = publish(author, "Paid show " + t, "31", true, 60);
		String me = newMember("Dan");
		MainActivity main = startLoggedIn(me, "secret1");
		GridView grid = openRadioTab(main, "Music");
		clickRow(grid, rowShowing(grid, "Paid show " + t));
		ActivityController<RadioListPagerActivity> player = open(RadioListPagerActivity.class);
		View page = detail(player.get(), "Paid show " + t).getView();
		TextView state = page.findViewById(R.id.tv_play);
		waitRunning("playing", () -> {
			if (!"Stop".contentEquals(state.getText())) {
				page.findViewById(R.id.btn_play).performClick();
			}
			return "Stop".contentEquals(state.getText());
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals("Play", state.getText().toString());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.dialog_charge_msg)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		player.pause().stop().destroy();
		waitFor("the charge", () -> ((Number) StubServer.memberByEmail(me).get("chat_point")).intValue() == 30);
		assertEquals(170, ((Number) StubServer.memberByEmail(author).get("chat_point_profit")).intValue());
		assertEquals("Y", StubServer.items("listen").stream().filter(l -> id.equals(l.get("record_id"))).findFirst().get().get("paid"));
	}

	private static RadioDetailFragment detail(RadioListPagerActivity player, String title) {
		RadioDetailFragment[] found = new RadioDetailFragment[1];
		waitRunning("the player page of " + title, () -> {
			for (androidx.fragment.app.Fragment f : player.getSupportFragmentManager().getFragments()) {
				if (f instanceof RadioDetailFragment && f.getView() != null
						&& texts(f.getView()).contains(title)) {
					found[0] = (RadioDetailFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
