/*
 * Builds a two-button confirmation dialog from strings or string resource IDs, with reminder or
 * announcement styling picked by type. The constructors store the button labels and message, and
 * onCreate applies them; null values keep the layout's own text. Either button passes the dialog
 * to the matching callback of an optional OnDialogClickListener and then dismisses it.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.thevoicelover2.app.R;

public class Button2Dialog extends Dialog implements View.OnClickListener {

	private String btnLeft;
	private String btnRight;
	private String dialogMsg;
	private OnDialogClickListener listener;
	/**
	 * Kept as a field, unlike the right button, so it stays reachable after onCreate.
	 */
	Button btn_left;
	public static final int TYPE_REMIND = 1;
	public static final int TYPE_ANNOUNCEMENT = 2;
	/**
	 * The context-only constructor leaves this 0, matching neither type, so no logo or title is
	 * set and cancelling stays enabled.
	 */
	int type;

	public Button2Dialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public Button2Dialog(Context context, String btnLeft, String btnRight,
			String dialogMsg) {
		this(context, btnLeft, btnRight, dialogMsg, TYPE_REMIND);
	}

	public Button2Dialog(Context context, String btnLeft, String btnRight,
			String dialogMsg, int type) {
		super(context, R.style.MyDialog);
		this.btnLeft = btnLeft;
		this.btnRight = btnRight;
		this.dialogMsg = dialogMsg;
		this.type = type;
	}

	public Button2Dialog(Context context, int btnLeft, int btnRight,
			int dialogMsg) {
		this(context, btnLeft, btnRight, dialogMsg, TYPE_REMIND);
	}

	/**
	 * Both labels and the message are resolved from resources at once; the four-argument form
	 * passes TYPE_REMIND.
	 */
	public Button2Dialog(Context context, int btnLeft, int btnRight,
			int dialogMsg, int type) {
		super(context, R.style.MyDialog);
		this.btnLeft = context.getResources().getString(btnLeft);
		this.btnRight = context.getResources().getString(btnRight);
		this.dialogMsg = context.getResources().getString(dialogMsg);
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_button2);
		ImageView img_logo = (ImageView) findViewById(R.id.img_logo);
		TextView tv_dialogTitle = (TextView) findViewById(R.id.tv_dialogTitle);
		if (type == TYPE_REMIND) {
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_remind));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_perfectinfo_title));
		} else if (type == TYPE_ANNOUNCEMENT) {
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_announcement));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_announcement_title));
			// Announcement dialogs can only be closed through one of the two buttons.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
		TextView tv_dialogMsg = (TextView) findViewById(R.id.tv_dialogMsg);
		btn_left = (Button) findViewById(R.id.btn_left);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		if (btnLeft != null) {
			btn_left.setText(btnLeft);
		}
		if (btnRight != null) {
			btn_right.setText(btnRight);
		}
		if (dialogMsg != null) {
			tv_dialogMsg.setText(dialogMsg);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is optional; with none set, a tap still closes the dialog.
		switch (v.getId()) {
		case R.id.btn_left:
			if (listener != null) {
				listener.onLeftClick(this);
			}
			break;
		case R.id.btn_right:
			if (listener != null) {
				listener.onRightClick(this);
			}
			break;
		default:
			break;
		}
		// Dismissal follows the callback, so the callback runs while the dialog is still shown.
		dismiss();
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

}
