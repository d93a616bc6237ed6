package com.lorlevo.app.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.thevoicelover2.app.R;

import org.robolectric.Robolectric;

import stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reaches a screen as a user does: the own avatar on the main screen opens the drawer, then a menu item. */
public abstract class MenuTestCase extends AppTestCase {

	protected static <T extends Activity> T fromDrawer(MainActivity main, String item, Class<T> type) {
		main.findViewById(R.id.img_head).performClick();
		ViewGroup items = main.findViewById(R.id.layout_menu_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			if (((TextView) v).getText().toString().equals(item)) {
				v.performClick();
				return follow(type);
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Clicks the view until the app starts an activity of the given class (the click waits for data), then starts it. */
	protected static <T extends Activity> T clickUntil(View view, Class<T> type) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> {
			view.performClick();
			Intent next;
			while ((next = nextStarted()) != null) if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	protected static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	protected static String id(String email) {
		return (String) StubServer.memberByEmail(email).get("id");
	}

	/** Publishes a record for the member as the recording screen does (a multipart upload), returns its id. */
	protected static String uploadRecord(String email, String title) throws Exception {
		String b = "----rec" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] f : new String[][]{{"m", email}, {"p", "secret1"}, {"title", title}, {"category", "11"}})
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"a.mp3\"\r\n"
				+ "Content-Type: audio/mpeg\r\n\r\n").getBytes("UTF-8"));
		body.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0});
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("https://app.talkhub.example/index.php/api_recorder/uploadRec").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		c.getInputStream().close();
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> r : StubServer.items("record")) if (id(email).equals(r.get("member_id"))) mine.add(r);
		return String.valueOf(mine.get(mine.size() - 1).get("id"));
	}

	/** The texts of every row the list's adapter holds (laid out or not). */
	protected static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** Taps a row as the user does. */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks the first view in the tree that shows this text. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("nothing shows " + text + " in " + texts(root));
		v.performClick();
	}

	protected static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
