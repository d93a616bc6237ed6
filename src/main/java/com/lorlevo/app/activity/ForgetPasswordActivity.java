/*
 * Requests a password reset for an email address. The send button checks connectivity and then
 * validates the typed address. It posts only that address to the forgot-password endpoint, with a
 * non-cancelable loading dialog open while the request runs. The reply is parsed as XML, and its
 * numeric code chooses which one-button dialog the user sees.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}
	@Override
	protected void initView() {
		super.initView();
		getViewByIdToClick(R.id.btn_send);
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked before any input validation, so when offline the network toast
		// appears even if the email field is empty.
		if (isNetworkConnected()) {
			sendPw();
		} else {
			showToast(R.string.toast_network_fail);
		}
	}

	/**
	 * 忘记密码
	 */
	private void sendPw() {
		String m = getEtContent(R.id.et_email);
		// The empty check runs before the format check, so a blank field gets its own message
		// rather than the invalid-address one.
		if (StringUtils.isEmpty(m)) {
			showToast(R.string.toast_login_email_null);
			return;
		}
		if (!StringUtils.isEmail(m)) {
			showToast(R.string.toast_login_email_error);
			return;
		}

		try {
			MultipartEntity params = new MultipartEntity();
			// Unlike the signed member requests elsewhere, this call sends only the address under
			// "m", with no password or signature.
			params.addPart("m", new StringBody(m));

			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_member_account/forgotpw", params,
					new OnHttpLoadListener() {
						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog("正在提交请求...", false);
						}

						@Override
						public void onSuccess(String data) {
							String code = XmlUtils.parse(data).get("code");
							// The code is read from the XML reply and must parse as an integer.
							// Only 1 and -1 produce a dialog; any other value leaves the screen
							// unchanged apart from closing the loading dialog.
							switch (Integer.parseInt(code)) {
								case 1:
									// On success the stored autoLogin flag is switched off before
									// the "email sent" dialog is shown.
									PreferenceUtils.setBoolean("autoLogin", false);
									Button1Dialog button1Dialog = new Button1Dialog(ForgetPasswordActivity.this, "知道了", getString(R.string.dialog_send_email));
									button1Dialog.show();
									break;
								case -1:
									Button1Dialog button1Dialog1 = new Button1Dialog(ForgetPasswordActivity.this, "知道了", getString(R.string.dialog_login_fail));
									button1Dialog1.show();
									break;
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();
							// The dialog opened in onStart is closed here, so the success path and
							// the failure path share one place where it goes away.
							closeLoadingDialog();
						}

						@Override
						public void onFailure(String msg) {
							showToast("提交失败");
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
