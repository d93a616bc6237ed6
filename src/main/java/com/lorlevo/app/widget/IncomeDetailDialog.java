/*
 * Shows a full-width breakdown of the user's earnings by source, for today or for the month
 * depending on the constructor flag. onCreate binds the views, hides two rows for male users and
 * starts a signed POST request with the stored email and password, while a progress bar covers the
 * content. A successful reply fills five amount fields. A failure, a non-1 code or a malformed
 * reply shows a toast and dismisses the dialog, and dismissing also cancels the pending request.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class IncomeDetailDialog extends Dialog {

	private Activity context;
	private boolean isToday;

	private TextView tv_earnings_liaotian;  //聊天收益
	private TextView tv_earnings_diantai;  //电台收益
	private TextView tv_earnings_xunxi;  //讯息收益
	private TextView tv_earnings_gift;  //收礼收益

	private View layout;
	private ProgressBar progressBar;

	/**
	 * Held so dismiss can cancel the request if the dialog closes before the reply arrives.
	 */
	private HttpHandler<String> httpHandler;
	private View ll_liaotian, ll_chat;
	private TextView tv_earnings_video;

	public IncomeDetailDialog(Activity context, boolean isToday) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.isToday = isToday;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_income_detail);
		// Set after setContentView so the window spans the screen width while its height follows
		// the content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		layout = findViewById(R.id.layout);
		ll_liaotian = findViewById(R.id.ll_liaotian);
		ll_chat = findViewById(R.id.ll_chat);
		tv_earnings_liaotian = (TextView) findViewById(R.id.tv_earnings_liaotian);
		tv_earnings_diantai = (TextView) findViewById(R.id.tv_earnings_diantai);
		tv_earnings_gift = (TextView) findViewById(R.id.tv_earnings_shouli);
		tv_earnings_xunxi = (TextView) findViewById(R.id.tv_earnings_xunxi);
		tv_earnings_video = (TextView) findViewById(R.id.tv_earnings_video);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Assumes a logged-in user with a non-null gender; only "M" hides the chat rows.
		if (AppContext.getUserInfo().getGender().equals("M")) {
			ll_liaotian.setVisibility(View.GONE);
			ll_chat.setVisibility(View.GONE);
		}
		getIncomeDetail();
	}

	private void getIncomeDetail() {
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(m));
			params.addPart("p", new StringBody(p));
			// The s part is the first 8 characters of MD5Util.encode applied to the email, a fixed
			// infix and the password, joined in that order.
			String s = m + "SIGN_SALT_PLACEHOLDER" + p;
			params.addPart("s", new StringBody(MD5Util.encode(s).substring(0,
					8)));
			// isToday chooses between the daily and the monthly detail endpoint; both take the
			// same parameters.
			String url = isToday ? "https://app.example/index.php/api_me/getMyProfitTodayDetail"
					: "https://app.example/index.php/api_me/getMyProfitMonthDetail";
			httpHandler = new HttpUtil().send(HttpRequest.HttpMethod.POST, url, params,
					new OnHttpLoadListener() {
						@Override
						public void onFailure(String error) {
							Toast.makeText(context, R.string.toast_network_fail,
									Toast.LENGTH_SHORT).show();
							dismiss();
						}

						@Override
						public void onFinished() {
							// Swaps the spinner for the content layout; the amounts are filled
							// separately in onSuccess.
							super.onFinished();
							layout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only code 1 counts as success; any other code shows the server's
								// msg and closes the dialog.
								int code = jsonObject.getInt("code");
								if (code == 1) {
									// getString throws if a key is missing, which lands in the
									// catch below and closes the dialog, so all five keys must be
									// present.
									JSONObject data = jsonObject.getJSONObject("data");
									String talk = data.getString("talk");
									String radio = data.getString("radio");
									String gift = data.getString("gift");
									String message = data.getString("message");
									String video = data.getString("video");
									// Each amount gets the text_coin suffix, and an empty value
									// shows as 0: "12" becomes 12 plus the suffix, while ""
									// becomes 0 plus the suffix.
									if (video != null && !StringUtils.isEmpty(video)) {
										tv_earnings_video.setText(video + getContext().getResources().getString(R.string.text_coin));
									} else {
										tv_earnings_video.setText("0" + getContext().getResources().getString(R.string.text_coin));
									}
									if (talk != null && !StringUtils.isEmpty(talk)) {
										tv_earnings_liaotian.setText(talk + getContext().getResources().getString(R.string.text_coin));
									} else {
										tv_earnings_liaotian.setText("0" + getContext().getResources().getString(R.string.text_coin));
									}
									if (radio != null && !StringUtils.isEmpty(radio)) {
										tv_earnings_diantai.setText(radio + getContext().getResources().getString(R.string.text_coin));
									} else {
										tv_earnings_diantai.setText("0" + getContext().getResources().getString(R.string.text_coin));
									}
									if (gift != null && !StringUtils.isEmpty(gift)) {
										tv_earnings_gift.setText(gift + getContext().getResources().getString(R.string.text_coin));
									} else {
										tv_earnings_gift.setText("0" + getContext().getResources().getString(R.string.text_coin));
									}
									if (message != null && !StringUtils.isEmpty(message)) {
										tv_earnings_xunxi.setText(message + getContext().getResources().getString(R.string.text_coin));
									} else {
										tv_earnings_xunxi.setText("0" + getContext().getResources().getString(R.string.text_coin));
									}
								} else {
									Toast.makeText(context, jsonObject.getString("msg"),
											Toast.LENGTH_SHORT).show();
									dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.toast_network_fail,
										Toast.LENGTH_SHORT).show();
								dismiss();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		// Cancels any in-flight request before closing; this also runs when the callbacks
		// themselves call dismiss.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		super.dismiss();
	}

}
