/*
 * Shows a menu dialog whose rows record a numeric result and close it; callers show it, optionally
 * call setGiftQualified, then read getResult after dismissal. The sign-in row opens a nested
 * SignInDialog and copies its result back when that dialog closes, closing this one only when the
 * result is 1. The third message row has a listener but no matching case, so tapping it does
 * nothing.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.thevoicelover2.app.R;

public class ADDialog extends Dialog implements View.OnClickListener {

	Context context;
	TextView tv_dialogMsg4;
	SignInDialog signInDialog;
	/**
	 * Reset to 0 on every show, so closing through the OK button leaves 0.
	 */
	int result = 0;   //1：签到，2：领取考拉，3：在线挣美元
	String giftQualified;
	String status;
	public ADDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.dialog_ad);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		TextView tv_dialogMsg = (TextView)findViewById(R.id.tv_dialogMsg);
		TextView tv_dialogMsg2 = (TextView)findViewById(R.id.tv_dialogMsg2);
		TextView tv_dialogMsg3 = (TextView)findViewById(R.id.tv_dialogMsg3);
		tv_dialogMsg4 = (TextView)findViewById(R.id.tv_dialogMsg4);
		tv_dialogMsg.setOnClickListener(this);
		tv_dialogMsg2.setOnClickListener(this);
		tv_dialogMsg3.setOnClickListener(this);
		tv_dialogMsg4.setOnClickListener(this);
        		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			dismiss();
			break;
		case R.id.tv_dialogMsg:
			// 签到
			if(signInDialog == null){
				signInDialog = new SignInDialog(context);
			}
			signInDialog.setCancelable(false);
			signInDialog.setCanceledOnTouchOutside(false);
			if(!signInDialog.isShowing()){
				signInDialog.show();
			}
			
			signInDialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any value the sign-in dialog reports is copied here, even when this dialog
					// stays open.
					result = signInDialog.getResult();
					if(result == 1){
						dismiss();
					}
				}
			});
			break;
			
        case R.id.tv_dialogMsg2: // 领取考拉
        	result = 2;
			dismiss();
			break;
        case R.id.tv_dialogMsg4: // 在线挣美元
        	// Only a "Y" qualification lets this row close the dialog; otherwise the tap is
        	// ignored.
        	if("Y".equals(giftQualified)){
        	result = 3;
        	dismiss();
        	}
			break;
		default:
			break;
		}
	}
	@Override
	public void show() {
		super.show();
		result = 0;
	}
	public int getResult(){
		return result;
	}
	public void setGiftQualified(String giftQualified) {
		// tv_dialogMsg4 is only assigned in onCreate, so call this after show() has created the
		// dialog.
		this.giftQualified = giftQualified;
		if("Y".equals(giftQualified)){//按钮是点击状态
			tv_dialogMsg4.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.mission), null);
		}else{
			tv_dialogMsg4.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.completed), null);
		}
		
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setAdListener(AdListener adListener) {
		
	}
	
}
