/*
 * Lets a logged-in user change their password. onClick checks the fields in order: current
 * password present and equal to the stored one, new password present, confirmation present and
 * equal to it. It shows a toast and stops at the first failure. It then posts the stored email and
 * password, a signature, the language and the new password. When the server returns code 1, the
 * new password replaces the stored one, so later signed requests are built from it.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_setting_13);
        setViewVisibile(R.id.btn_complete);
        getViewByIdToClick(R.id.btn_complete);
    }

    /**
     * Every click that reaches this method runs the full check-and-submit sequence.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The stored password is both the value the typed current password must match and the one
        // used to sign the request.
        final String oldPassword = PreferenceUtils.getString("password");
        String currentPassword = getEtContent(R.id.et_password1);
        String newPassword = getEtContent(R.id.et_password2);
        String confirmPassword = getEtContent(R.id.et_password3);
        if (StringUtils.isEmpty(currentPassword)) {
            showToast(R.string.toast_reset_password_1);
            return;
        }
        if (!oldPassword.equals(currentPassword)) {
            showToast(R.string.toast_reset_password_5);
            return;
        }
        if (StringUtils.isEmpty(newPassword)) {
            showToast(R.string.toast_reset_password_2);
            return;
        }
        if (StringUtils.isEmpty(confirmPassword)) {
            showToast(R.string.toast_reset_password_3);
            return;
        }
        if (!newPassword.equals(confirmPassword)) {
            showToast(R.string.toast_reset_password_4);
            return;
        }
        try {
            String email = PreferenceUtils.getString("email");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(oldPassword));
            // Same signature scheme as the voice upload: the first 8 characters of the MD5 of
            // email + "lover" + stored password.
            String md5 = MD5Util.encode(email + "lover" + oldPassword);
            entity.addPart("s", new StringBody(md5.substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("newpw", new StringBody(newPassword));
            // The multipart entity travels as the body of the RequestParams passed to send.
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.audioapp.example/index.php/api_member_account/resetPW", params, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog(R.string.dialog_logining_submit, false);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            showToast(getString(R.string.text_setting_13) + getString(R.string.text_success));
                            // Keeps the stored password in step with the server.
                            PreferenceUtils.setString("password", newPassword);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparseable response is reported with the same toast as a network
                        // failure.
                        showToast(R.string.toast_network_fail);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    closeLoadingDialog();
                }

                @Override
                public void onFailure(String ex) {
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            // If building the parts throws, no request is sent and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
