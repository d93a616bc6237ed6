/*
 * Builds a one-button message dialog from strings or string resource IDs, styled as a reminder or
 * an announcement by its type. Text from the constructor or setDialogMsg is stored and applied
 * when onCreate inflates the layout. A click on the OK button notifies an optional listener and
 * then dismisses the dialog.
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

public class Button1Dialog extends Dialog implements View.OnClickListener {

	private String btnOK;
	private String dialogMsg;
	private OnDialogClickListener listener;
	public static final int TYPE_REMIND = 1;
	public static final int TYPE_ANNOUNCEMENT = 2;
	/**
	 * TYPE_REMIND or TYPE_ANNOUNCEMENT; the context-only constructor leaves it 0, so onCreate sets
	 * neither logo nor title.
	 */
	int type;
	TextView tv_dialogMsg;

	public Button1Dialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public Button1Dialog(Context context, String btnOK, String dialogMsg) {
		this(context, btnOK, dialogMsg, TYPE_REMIND);
	}

	public Button1Dialog(Context context, String btnOK, String dialogMsg, int type) {
		super(context, R.style.MyDialog);
		this.btnOK = btnOK;
		this.dialogMsg = dialogMsg;
		this.type = type;
	}

	public Button1Dialog(Context context, int btnOK, int dialogMsg) {
		this(context, btnOK, dialogMsg, TYPE_REMIND);
	}

	/**
	 * Resolves both IDs immediately, so an unknown ID throws Resources.NotFoundException here
	 * rather than in onCreate.
	 */
	public Button1Dialog(Context context, int btnOK, int dialogMsg, int type) {
		super(context, R.style.MyDialog);
		this.btnOK = context.getResources().getString(btnOK);
		this.dialogMsg = context.getResources().getString(dialogMsg);
		this.type = type;
	}
	/**
	 * Works before or after creation: the text is kept for onCreate and, once the view exists, is
	 * also pushed to it directly.
	 */
	public void setDialogMsg(String dialogMsg) {
		this.dialogMsg = dialogMsg;
		if(tv_dialogMsg!=null){
			tv_dialogMsg.setText(dialogMsg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_button1);
		ImageView img_logo = (ImageView)findViewById(R.id.img_logo);
		TextView tv_dialogTitle = (TextView)findViewById(R.id.tv_dialogTitle);
		if(type == TYPE_REMIND){
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_remind));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_perfectinfo_title));
		}else if(type == TYPE_ANNOUNCEMENT){
			img_logo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.logo_announcement));
			tv_dialogTitle.setText(getContext().getResources().getString(R.string.dialog_announcement_title));
			// Announcements cannot be closed by back or by an outside touch, only through the
			// button.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
		tv_dialogMsg = (TextView) findViewById(R.id.tv_dialogMsg);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		if (btn_ok != null) {
			btn_ok.setText(btnOK);
		}
		// A null message keeps whatever text the layout itself defines.
		if (dialogMsg != null) {
			tv_dialogMsg.setText(dialogMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if(listener!=null){
				listener.onClick(this);
			}
			break;
		default:
			break;
		}
		// Runs after the listener callback, so the callback sees the dialog still showing.
		dismiss();
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}
	
}
