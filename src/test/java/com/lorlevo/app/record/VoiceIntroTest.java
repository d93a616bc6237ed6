/*
 * Records a voice self-introduction from the profile screen and checks the whole upload path. The
 * take is made by tapping record twice around four seconds of simulated time. It is uploaded with
 * the stub's auto-approval switched off, then fetched back from the stub's file URL so its length
 * can be compared. Finally the profile's status icon must show the center_audit_big image.
 */
package com.lorlevo.app.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.PersonalInformationActivity;
import com.lorlevo.app.activity.RecordVoiceActivity;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.thevoicelover2.app.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Map;

import stubserver.StubServer;

/** Recording my voice self-intro from my profile. */
public class VoiceIntroTest extends AudioTestCase {

	@Test
	public void recordMyVoiceIntro() throws Exception {
		String email = newMember("Vera");
		MainActivity main = startLoggedIn(email, "secret1");
		menu(main, R.string.text_sldingmenu_7);
		PersonalInformationActivity me = follow(PersonalInformationActivity.class);
		// The private radioAnnouncerInfo field is read by reflection. The profile must have loaded
		// before its record button is tapped.
		waitFor("my profile", () -> ReflectionHelpers.getField(me, "radioAnnouncerInfo") != null);
		me.findViewById(R.id.img_record).performClick();
		RecordVoiceActivity voice = follow(RecordVoiceActivity.class);

		voice.findViewById(R.id.btn_record).performClick();
		// While recording, the level line (voicLine) is visible; it is hidden again once the take
		// stops.
		runUntil("recording", () -> voice.findViewById(R.id.voicLine).getVisibility() == View.VISIBLE);
		pass(4000);
		voice.findViewById(R.id.btn_record).performClick();
		runUntil("the take loaded", () -> voice.findViewById(R.id.voicLine).getVisibility() == View.GONE
				&& RecorderAndPlayUtil.getInstence().getDuration() > 0);
		seekHalfway(voice.findViewById(android.R.id.content));
		int ms = millis(AppConfig.TEMP_RECORD_FILE);
		// Auto-approval is switched off so the stored voice_status stays at 1 after the upload.
		// The finally block turns it back on so later tests keep the default.
		StubServer.setAutoApprove(false);
		try {
			voice.findViewById(R.id.btn_complete).performClick();
			waitFor("the upload", voice::isFinishing);
		} finally {
			StubServer.setAutoApprove(true);
		}

		Map<String, Object> u = StubServer.memberByEmail(email);
		assertEquals(1, ((Number) u.get("voice_status")).intValue());
		java.io.File served = java.io.File.createTempFile("voice", ".mp3");
		try (java.io.InputStream in = new URL("http://app.talkhub.example/files/" + u.get("voice")).openStream()) {
			java.nio.file.Files.write(served.toPath(), in.readAllBytes());
		}
		// The served file must have the same length in ms as the local take, showing the upload
		// arrived whole.
		assertEquals(ms, millis(served.getPath()));
		// Returning the result to the profile screen is what makes it update the status icon
		// checked below.
		returnResult(voice, me);
		ImageView state = me.findViewById(R.id.img_recordState);
		assertEquals(R.drawable.center_audit_big, shadowOf(state.getDrawable()).getCreatedFromResId());
	}
}
