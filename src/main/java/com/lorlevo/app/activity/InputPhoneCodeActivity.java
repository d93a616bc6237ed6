/*
 * Confirms a phone number by SMS. The previous screen passes the country code and number as
 * extras. "Get code" sends them with the stored email, password and signature to the send-SMS
 * endpoint. "Complete" posts the typed code to the confirm endpoint. On code 1 it opens
 * MainActivity with flag 1 and closes both the number-entry screen and this one. Both requests
 * show a loading dialog that closes when the request finishes.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.AppManager;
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

/**
 * 输入验证码
 */
public class InputPhoneCodeActivity extends BaseActivity {
    /**
     * Read once in initView from the launching intent and reused for each code request, so
     * resending goes to the same number.
     */
    private String phone_code, phone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_code);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        phone_code = getIntent().getStringExtra("phone_code");
        phone_number = getIntent().getStringExtra("phone_number");

        getViewByIdToClick(R.id.btn_getCode);//发送验证码
        getViewByIdToClick(R.id.btn_complete);//完成
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_getCode:
                // Each tap sends a new request; this screen adds no cooldown.
                sendAuthSms();
                break;
            case R.id.btn_complete:
                confirmAuthSms();
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void sendAuthSms() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity params = new MultipartEntity();
            params.addPart("m", new StringBody(m));
            params.addPart("p", new StringBody(p));
            // Same signature as the other member requests: the first 8 characters of
            // MD5Util.encode(email + "lover" + password).
            String s = MD5Util.encode(m + "lover" + p).substring(0, 8);
            params.addPart("s", new StringBody(s));
            // The phone values are forwarded as received in the extras, with no local validation.
            params.addPart("phone_code", new StringBody(phone_code));
            params.addPart("phone_number", new StringBody(phone_number));
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_member_account/sendAuthSms", params, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog(R.string.dialog_logining_submit, false);
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("code");
                        if (code == 1) {
                            // Code 1 only confirms that the SMS was sent; any other code shows the
                            // server's msg text.
                            showToast(R.string.text_bindingPhone4);
                        } else {
                            InputPhoneCodeActivity.this.showToast(object.getString("msg"));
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

    /**
     * 验证短信验证码
     */
    private void confirmAuthSms() {

        try {
            String sms_code = getEtContent(R.id.tv_phoneCode);//验证码
            // The empty check runs before any request is built, so a blank field never reaches the
            // server.
            if (StringUtils.isEmpty(sms_code)) {
                showToast(R.string.text_input_phone);
                return;
            }
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");

            MultipartEntity params = new MultipartEntity();
            params.addPart("m", new StringBody(m));
            params.addPart("p", new StringBody(p));
            String s = MD5Util.encode(m + "lover" + p).substring(0, 8);
            params.addPart("s", new StringBody(s));
            // The confirm call carries only the credentials, the signature and the typed code. It
            // does not repeat the phone number, so the server must match the code against the
            // earlier send request.
            params.addPart("sms_code", new StringBody(sms_code));
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_member_account/confirmAuthSms", params, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog(R.string.dialog_logining_submit, false);
                }

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("code");
                        if (code == 1) {
                            Bundle bundle = new Bundle();
                            // flag 1 is passed to MainActivity as the marker for arriving from
                            // this flow.
                            bundle.putInt("flag", 1);
                            openActivity(MainActivity.class, bundle);
                            // Finishing InputPhoneNumberActivity and then this screen means back
                            // navigation from MainActivity does not return into the phone-binding
                            // steps.
                            AppManager.getAppManager().finishActivity(InputPhoneNumberActivity.class);
                            finish();
                        } else {
                            InputPhoneCodeActivity.this.showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // The loading dialog closes here whether the confirmation succeeded or failed.
                    closeLoadingDialog();
                }

                @Override
                public void onFailure(String msg) {
                    // A transport failure shows the generic network toast and leaves the typed
                    // code in place for another try.
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
