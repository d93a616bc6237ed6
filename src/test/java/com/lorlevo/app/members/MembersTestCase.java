package com.lorlevo.app.members;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Helpers of the members and search tests: the member tab, list rows, drags, uploads as another device. */
abstract class MembersTestCase extends AppTestCase {

	@Before
	public void listMode() {
		PreferenceUtils.setBoolean("isGrid", false);
	}

	/** Gives a member a voice intro in the given review state (2 approved, 1 pending). */
	static void voice(String email, int status) {
		StubServer.setField("member", id(email), "voice", "intro.mp3");
		StubServer.setField("member", id(email), "voice_status", status);
	}

	/** The member tab's visible list or grid. */
	static AbsListView memberList(MainActivity main) {
		View root = null;
		for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MemberFragment) root = f.getView();
		return visibleList(root);
	}

	static AbsListView visibleList(View root) {
		return root.findViewById(R.id.refresh_view).getVisibility() == View.VISIBLE ? root.findViewById(R.id.gridView)
				: root.findViewById(R.id.listView);
	}

	/** The row whose texts include the given text, or -1. */
	static int rowOf(AbsListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) if (texts(a.getView(i, null, list)).contains(text)) return i;
		return -1;
	}

	static View row(AbsListView list, String text) {
		return list.getAdapter().getView(rowOf(list, text), null, list);
	}

	/** Opens a member's profile from the member list, as a tap on the row does. */
	static OtherCentreActivity profile(MainActivity main, String nickname) {
		AbsListView list = memberList(main);
		waitFor("the member " + nickname, () -> rowOf(list, nickname) >= 0);
		row(list, nickname).findViewById(R.id.layout).performClick();
		OtherCentreActivity profile = follow(OtherCentreActivity.class);
		waitFor("the profile", () -> texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.text_nick) + "：" + nickname));
		return profile;
	}

	/** The resource an image view's drawable came from. */
	static int icon(View v) {
		return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** A finger drag over a view: down, moves by dy in steps, up. */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = dy > 0 ? 100 : 100 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

		static String id(String email) {
		return (String) StubServer.memberByEmail(email).get("id");
	}

	/** The banners (in-app notices) the server holds for a member. */
	static List<Map<String, Object>> notices(String email) {
		return StubServer.items("tnotice").stream().filter(n -> n.get("member_id").equals(id(email))).collect(Collectors.toList());
	}

	static boolean follows(String a, String b) {
		return StubServer.items("follow").stream().anyMatch(f -> f.get("a").equals(id(a)) && f.get("b").equals(id(b)));
	}

	/** A multipart upload as the member's own device sends it: text fields and one file. */
	static String upload(String email, String path, String fileField, String fileName, byte[] file, String... kv) {
		try {
			String b = "----b" + System.nanoTime(), head = "";
			HttpURLConnection c = (HttpURLConnection) new URL("https://app.talkhub.example/index.php/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			List<String> all = new ArrayList<>(Arrays.asList("m", email, "p", "secret1"));
			all.addAll(Arrays.asList(kv));
			for (int i = 0; i < all.size(); i += 2)
				head += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + all.get(i) + "\"\r\n\r\n" + all.get(i + 1) + "\r\n";
			head += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName + "\"\r\n\r\n";
			try (OutputStream out = c.getOutputStream()) {
				out.write(head.getBytes(StandardCharsets.UTF_8));
				out.write(file);
				out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
