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

import java.util.ArrayList;
import java.util.List;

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
