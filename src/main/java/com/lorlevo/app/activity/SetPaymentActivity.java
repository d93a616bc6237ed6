/*
 * Lets the user enter an account for one payment method and saves it as the withdrawal setting.
 * The PaymentInfo passed in the starting intent supplies the logo, the name used in the hint and
 * link texts, and the sign-up URL opened in WebViewActivity. On a successful save, the method name
 * and account are returned to the caller through setResult.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.bean.PaymentInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class SetPaymentActivity extends BaseActivity{

	private PaymentInfo paymentInfo;
	private EditText et_account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_payment);
		// The caller must pass a PaymentInfo, because initView and onClick read its fields
		// directly.
		paymentInfo = (PaymentInfo)  getIntent().getSerializableExtra("PaymentInfo");
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		
		getViewByIdToClick(R.id.btn_complete);
		ImageView img_logo = (ImageView) getViewById(R.id.img_logo);
		et_account = (EditText) getViewById(R.id.et_account);
		TextView btn_register = (TextView) getViewByIdToClick(R.id.btn_register);
		btn_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_register.getPaint().setAntiAlias(true);
		
		
		img_logo.setImageResource(paymentInfo.getLogo());
		// The hint and the register link text are both formatted with the payment method's name.
		et_account.setHint(String.format(getString(R.string.text_payment_account_hint), paymentInfo.getName()));
		btn_register.setText(String.format(getString(R.string.text_payment_account_register), paymentInfo.getName()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_complete:
			// An empty account shows a toast, and nothing is sent.
			if(StringUtils.isEmpty(getEtContent(et_account)))
				showToast(R.string.text_payment_account_empty);
			else
				updateWithdrawSetting();
			break;
		case R.id.btn_register:
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("URL", paymentInfo.getUrl());
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void updateWithdrawSetting() {

		try {
			// These credentials come from preferences. The signature is built the same way as
			// elsewhere: the first eight characters of MD5Util.encode over the email, a fixed word
			// and the password.
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(m));
			entity.addPart("p", new StringBody(p));
			String sourceStr = m + "lover" + p;
			String sign_str = MD5Util.encode(sourceStr).substring(0, 8);
			entity.addPart("s", new StringBody(sign_str));
			final String account = getEtContent(et_account);
			entity.addPart("account", new StringBody(account));
			// "current" names the payment method whose account is being set.
			entity.addPart("current", new StringBody(paymentInfo.getName()));
			
			new HttpUtil().send(HttpRequest.HttpMethod.POST,
					"https://service.example/index.php/api_me/updateWithdrawSetting", entity, new OnHttpLoadListener() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog opened here is closed in onFinished, which runs after
							// both success and failure.
							showLoadingDialog(R.string.dialog_logining_submit, false);
						}
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject job = new JSONObject(result);
								int code = job.getInt("code");
								// On code 1, the method name and account go back to the caller
								// with RESULT_OK and the screen closes; any other code shows the
								// server message and keeps the screen open.
								if (code == 1) {
									showToast(getString(R.string.text_update)+getString(R.string.text_success));
									Intent intent = new Intent();
									intent.putExtra("current", paymentInfo.getName());
									intent.putExtra("account", account);
									setResult(RESULT_OK,intent);
									finish();
								} else {
									showToast(job.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinished() {
							super.onFinished();
							closeLoadingDialog();
						}

						@Override
						public void onFailure(String msg) {
							showToast(R.string.toast_network_fail);
            				
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
}
}
