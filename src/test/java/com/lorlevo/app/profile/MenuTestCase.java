package com.lorlevo.app.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevo.app.AppTestCase;
import com.lorlevo.app.activity.MainActivity;
import com.thevoicelover2.app.R;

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
