/*
 * Static dialog helpers: item pickers built on AlertDialog that report the chosen element and its
 * index, and one app-wide spinner held in a static field. Each showLoadingDialog call closes the
 * previous spinner first, and closeLoadingDialog always clears the field.
 */
package com.lorlevo.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class DialogUtils {
	public interface OnItemChoicedListener {
		void OnItemChoiced(Object object, int index);
	}

	public interface OnYesListener {
		void onYes();
	}

	public interface OnNoListener {
		void onNo();
	}

	public static void showSingleChoicedDialog(Context context, final List<?> list, final OnItemChoicedListener listener) {
		// A null or empty list shows nothing and never calls the listener.
		if (list == null || list.size() == 0)
			return;

		final String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			// Labels come from toString(), but the callback gets the original element at the same
			// index.
			items[i] = list.get(i).toString();
		}
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.OnItemChoiced(list.get(which), which);

			}
		};
		new AlertDialog.Builder(context).setItems(items, clickListener).show();
	}

	/**
	 * Unlike the List version this has no null or empty check; items goes straight to the builder.
	 */
	public static void showSingleChoicedDialog(Context context, final String[] items, final OnItemChoicedListener listener) {

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.OnItemChoiced(items[which], which);

			}
		};
		new AlertDialog.Builder(context).setItems(items, clickListener).show();
	}

	/**
	 * Shared by every caller, so showing a spinner from one screen replaces any spinner another
	 * screen put up.
	 */
	private static ProgressDialog loadingDialog;

	public static ProgressDialog showLoadingDialog(Context mContext) {
		return showLoadingDialog(mContext, "", false, null);
	}

	public static ProgressDialog showLoadingDialog(Context mContext, int res) {
		String text = mContext.getResources().getString(res);
		return showLoadingDialog(mContext, text, false, null);
	}

	public static ProgressDialog showLoadingDialog(Context mContext, String message, boolean cancelable,
			DialogInterface.OnDismissListener dismissListener) {
		closeLoadingDialog();
		loadingDialog = new ProgressDialog(mContext);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(cancelable);
		// Any exception from show() is swallowed and the dialog is still returned, without the
		// dismiss listener.
		try {
			loadingDialog.show();

			if (dismissListener != null) {
				loadingDialog.setOnDismissListener(dismissListener);
			}
		} catch (Exception e) {
		}

		return loadingDialog;
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// IllegalArgumentException from dismiss() is ignored; the final assignment below also
			// drops a dialog that exists but is not showing.
			try {
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {

			} finally {
				loadingDialog = null;
			}
		}
		loadingDialog = null;
	}
}
