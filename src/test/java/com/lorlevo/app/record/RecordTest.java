/*
 * Exercises the recording screen. recordShow logs a new member in, opens the screen from the radio
 * tab's mic button and records a take, which lands in AppConfig.TEMP_RECORD_FILE. The tests
 * measure that file with millis and edit it by dragging the range slider's two thumbs, then
 * cutting or replacing the span between them. They also publish a take with a title, category and
 * cropped cover and check the record the stub server stores. All tests share that temp file and
 * the RecorderAndPlayUtil singleton, so each step waits for the file to change before measuring
 * it.
 */
package com.lorlevo.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ChooseRecordCatActivity;
import com.lorlevo.app.activity.ChooseRecordImgActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.RecordPublishActivity;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.activity.RecordActivity;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import stubserver.StubServer;

/** Recording, editing and publishing an audio show. */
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

	@Test
	public void recordAShow() {
		RecordActivity screen = recordShow("Rita", 4);
		File mp3 = new File(AppConfig.TEMP_RECORD_FILE);
		int ms = millis(mp3.getPath());
		// A 4-second take must measure between 3500 and 5999 ms, which leaves slack for start and
		// stop timing.
		assertTrue("length " + ms, ms >= 3500 && ms < 6000);
		// The right-hand time label shows whole seconds, e.g. 4200 ms gives "00:04".
		assertEquals(String.format("00:%02d", ms / 1000), ((TextView) screen.findViewById(R.id.tv_timeRight)).getText().toString());
		screen.findViewById(R.id.btn_play).performClick();
		assertTrue(RecorderAndPlayUtil.getInstence().isPlaying());
	}

	@Test
	public void editTheRecording() {
		RecordActivity screen = recordShow("Edda", 6);
		int before = millis(AppConfig.TEMP_RECORD_FILE);
		screen.findViewById(R.id.btn_radio_edit).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_edit).getVisibility());
		MaterialRangeSlider slider = screen.findViewById(R.id.seekbar);
		// The thumbs are dragged to 2/6 and 4/6 of the slider, which on a 6-second take marks
		// roughly seconds 2 to 4.
		drag(slider, true, 2.0 / 6);
		drag(slider, false, 4.0 / 6);
		// The span is read from the two time labels, so it is in whole seconds.
		int removed = seconds(screen, R.id.tv_timeRight) - seconds(screen, R.id.tv_timeLeft);
		assertTrue(removed > 0);
		screen.findViewById(R.id.btn_radio_cut).performClick();
		confirm();
		// The wait lasts until the file is more than 500 ms shorter, so the measurement below is
		// taken on the cut file, not the old one.
		runUntil("the cut", () -> millis(AppConfig.TEMP_RECORD_FILE) < before - 500);
		int cut = millis(AppConfig.TEMP_RECORD_FILE);
		// Example: a 6000 ms take with 2 s removed must come out at 4000 ms, give or take 300.
		assertEquals(before - removed * 1000, cut, 300);

		// On the roughly 4-second cut take, 1/4 and 2/4 mark about one second.
		drag(slider, true, 1.0 / 4);
		drag(slider, false, 2.0 / 4);
		int replaced = seconds(screen, R.id.tv_timeRight) - seconds(screen, R.id.tv_timeLeft);
		take(screen, R.id.btn_replace, 3);
		// Replacing drops the marked span and inserts the new 3 s take, e.g. 4000 - 1000 + 3000 =
		// 6000 ms, within 600.
		assertEquals(cut - replaced * 1000 + 3000, millis(AppConfig.TEMP_RECORD_FILE), 600);

		// Completing and then deleting removes the temp file, resets the time to "00:00" and
		// disables submitting.
		screen.findViewById(R.id.btn_complete).performClick();
		confirm();
		screen.findViewById(R.id.btn_delete).performClick();
		confirm();
		assertFalse(new File(AppConfig.TEMP_RECORD_FILE).exists());
		assertEquals("00:00", ((TextView) screen.findViewById(R.id.tv_timeRight)).getText().toString());
		assertFalse(screen.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void publishTheRecording() throws Exception {
		RecordActivity record = recordShow("Paul", 4);
		record.findViewById(R.id.btn_submit).performClick();
		RecordPublishActivity publish = follow(RecordPublishActivity.class);
		((EditText) publish.findViewById(R.id.et_title)).setText("Morning songs");
		// The private recordCatsString field is read by reflection. It must be set, meaning the
		// categories have loaded, before the type picker is tapped.
		waitFor("the categories", () -> ReflectionHelpers.getField(publish, "recordCatsString") != null);
		publish.findViewById(R.id.tv_type).performClick();
		ChooseRecordCatActivity cats = follow(ChooseRecordCatActivity.class);
		// The category ListView is the first child of the container with id list.
		ListView list = (ListView) ((ViewGroup) cats.findViewById(R.id.list)).getChildAt(0);
		list.performItemClick(null, 1, 0);
		// Hands the chooser's result back to the publish screen, which then shows the picked
		// category's name.
		returnResult(cats, publish);
		assertEquals(((RecordCatInfo) list.getAdapter().getItem(1)).getName(), ((TextView) publish.findViewById(R.id.tv_type)).getText().toString());

		// Camera permission is granted first so that the cover tap opens its dialog, whose first
		// item leads to the image chooser.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		publish.findViewById(R.id.img_cover).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ChooseRecordImgActivity images = follow(ChooseRecordImgActivity.class);
		ListView pics = images.findViewById(R.id.listView);
		waitFor("the covers", () -> pics.getAdapter() != null && pics.getAdapter().getCount() > 1);
		String first = (String) pics.getAdapter().getItem(1);
		// The cache file name is built from the item string's hashCode plus ".png" in the image
		// cache directory.
		File cached = new File(AppConfig.IMAGE_CACHE_DIR + "/" + first.hashCode() + ".png");
		// The cached cover only counts once its last four bytes equal the end value checked in
		// readTail, so the file is not copied half written.
		runUntil("the cover cached", () -> cached.exists() && cached.length() > 8 && readTail(cached) == 0xAE426082);
		pics.performItemClick(null, 1, 0);
		// the system's crop screen: writes the cropped picture where it was asked to
		Intent crop = shadowOf(images).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Files.copy(cached.toPath(), AppContext.mCropFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(images).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppContext.mCropFile)));
		returnResult(images, publish);

		publish.findViewById(R.id.btn_submit).performClick();
		waitFor("the upload", publish::isFinishing);
		Map<String, Object> rec = StubServer.items("record").stream().filter(r -> "Morning songs".equals(r.get("title"))).findFirst().get();
		// The stored category must be the id of the same list item whose name was shown.
		assertEquals(((RecordCatInfo) list.getAdapter().getItem(1)).getId(), rec.get("category"));
		assertEquals("N", rec.get("is_charge"));
		assertTrue(record.isFinishing());
		// The stored member_id must match the logged-in member's id. Both are compared as strings,
		// since their stored types may differ.
		assertEquals(String.valueOf(rec.get("member_id")), String.valueOf(StubServer.memberByEmail(AppContext.getUserInfo().getEmail()).get("id")));
		// The stored duration is in whole seconds and may differ from the file's length by 1.
		assertEquals(millis(AppConfig.TEMP_RECORD_FILE) / 1000, ((Number) rec.get("duration")).intValue(), 1);
	}

	@Test
	public void takesAddUpToThreeSecondsAndTheDraftIsKept() {
		RecordActivity record = recordShow("Nora", 2);
		int first = millis(AppConfig.TEMP_RECORD_FILE);
		record.findViewById(R.id.btn_submit).performClick();
		// Submitting a 2-second take is refused with the time3 prompt.
		assertEquals(record.getString(R.string.text_recordactivity_time3_prompt), ShadowToast.getTextOfLatestToast());
		take(record, R.id.btn_record, 2);
		// A second take is appended to the first, so the file roughly doubles, within 400 ms.
		assertEquals(first * 2, millis(AppConfig.TEMP_RECORD_FILE), 400);
		record.findViewById(R.id.btn_submit).performClick();
		RecordPublishActivity publish = follow(RecordPublishActivity.class);
		((EditText) publish.findViewById(R.id.et_title)).setText("Draft title");
		// Going back from the publish screen and submitting again must bring back the typed title.
		publish.onBackPressed();
		record.findViewById(R.id.btn_submit).performClick();
		assertEquals("Draft title", ((EditText) follow(RecordPublishActivity.class).findViewById(R.id.et_title)).getText().toString());
	}

	@Test
	public void theMicAsksForPermissionFirst() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		MainActivity main = startLoggedIn(newMember("Olga"), "secret1");
		main.findViewById(R.id.btn_main_radio).performClick();
		main.findViewById(R.id.btn_main_record).performClick();
		// The mic first asks for RECORD_AUDIO; the record screen is only expected after grantAsked
		// answers that request.
		grantAsked(main, Manifest.permission.RECORD_AUDIO);
		follow(RecordActivity.class);
	}

	/** The last 4 bytes of a file (a whole PNG ends with its IEND chunk's CRC). */
	static int readTail(File f) {
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			// The last four bytes are read as one int in ByteBuffer's default big-endian order. A
			// missing file or one shorter than four bytes throws, which is caught and returns 0.
			return java.nio.ByteBuffer.wrap(b, b.length - 4, 4).getInt();
		} catch (Exception e) {
			return 0;
		}
	}
}
