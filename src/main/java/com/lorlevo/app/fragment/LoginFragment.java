/*
 * Signs a user in with email and password. Saved credentials are put back into the form, and the
 * login runs at once when auto-login is on and a network is available. The button runs verify,
 * then login. login posts the credentials, an eight-character MD5-derived field and the language,
 * then parses the XML reply into a map. On success it copies the reply into a UserInfo stored
 * through AppContext, saves credentials and flags in preferences, opens MainActivity and finishes
 * the host activity.
 */
package com.lorlevo.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ForgetPasswordActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.Map;

public class LoginFragment extends BaseFragment {

    /**
     * Filled from preferences in initView and read by both verify and login.
     */
    private EditText et_email, et_password;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so no container layout params are applied to the root.
        mView = layoutInflater.inflate(R.layout.fragment_login, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        et_email = (EditText) getViewById(R.id.et_email);
        et_password = (EditText) getViewById(R.id.et_password);
        // Registers this fragment's onClick for the login button and the forgot-password link.
        getViewByIdToClick(R.id.btn_loginFragment);
        getViewByIdToClick(R.id.tv_forgetPsw);
        // Restores the credentials that a successful login saved, so a returning user finds the
        // form filled.
        String email = PreferenceUtils.getString("email");
        String password = PreferenceUtils.getString("password");
        et_email.setText(email);
        et_password.setText(password);
        boolean autoLogin = PreferenceUtils.getBoolean("autoLogin");
        // Auto-login skips verify and sends the restored values as they are.
        if (autoLogin && isNetworkConnected()) {
            login();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_loginFragment:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                } else {
                    if (verify()) {
                        login();
                    }
                }
                break;
            case R.id.tv_forgetPsw:
                openActivity(ForgetPasswordActivity.class);
                break;
        }
    }

    /**
     * Checks run in order: empty email, then email format, then empty password. The first failure
     * shows its toast and returns false; password length is not checked.
     */
    private boolean verify() {
        String email = et_email.getText().toString();
        String password = et_password.getText().toString();
        if (StringUtils.isEmpty(email)) {
            showToast(R.string.toast_login_email_null);
            return false;
        }
        if (!StringUtils.isEmail(email)) {
            showToast(R.string.toast_login_email_error);
            return false;
        }
        if (StringUtils.isEmpty(password)) {
            showToast(R.string.toast_login_password_null);
            return false;
        }
        return true;
    }

    private void login() {

        // Declared final so the success callback can save the same values it sent.
        final String e = et_email.getText().toString();
        final String p = et_password.getText().toString();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("m", new StringBody(e));
            entity.addPart("p", new StringBody(p));
            String s = e + "lover" + p;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            // lang is supplied by BaseFragment.
            entity.addPart("lang", new StringBody(lang));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/login_v2", entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request starts; onFinished closes it on success and on failure
                // alike.
                showLoadingDialog(R.string.dialog_logining, true);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is XML flattened into key-value pairs. A missing or non-numeric
                    // code makes parseInt throw, and the outer catch only logs it.
                    Map<String, String> map = XmlUtils.parse(result);
                    int code = Integer.parseInt(map.get("code"));
                    if (code == 1) {
                        System.out.println("登录成功信息");
                        UserInfo user = new UserInfo();
                        user.setId(map.get("id"));
                        user.setEmail(map.get("email"));
                        user.setPass(map.get("pass"));
                        user.setPrepass(map.get("prepass"));
                        user.setPrepass_time(map.get("prepass_time"));
                        user.setUsername(map.get("username"));
                        // Numeric fields are parsed only when non-empty, so absent values keep
                        // UserInfo's defaults. A non-numeric value throws and stops the rest of
                        // the login.
                        if (!StringUtils.isEmpty(map.get("chat_point"))) {
                            user.setChat_point(Integer.parseInt(map.get("chat_point")));
                        }
                        if (!StringUtils.isEmpty(map.get("voice_status"))) {
                            user.setVoice_status(Integer.parseInt(map.get("voice_status")));
                        }
                        user.setLocation(map.get("location"));

                        user.setStatus(map.get("status"));
                        user.setMid(map.get("mid"));
                        user.setMember_id(map.get("member_id"));
                        user.setNickname(map.get("nickname"));
                        user.setBirth_year(map.get("birth_year"));
                        user.setBirth_month(map.get("birth_month"));
                        user.setBirth_day(map.get("birth_day"));
                        user.setGender(map.get("gender"));
                        user.setSpk_lang(map.get("spk_lang"));
                        user.setCountry(map.get("country"));
                        user.setCountry_id(map.get("country_id"));
                        user.setCity(map.get("city"));
                        user.setUpdatetime(map.get("updatetime"));
                        user.setMsg_charge(map.get("msg_charge"));
                        user.setTalk_charge(map.get("talk_charge"));
                        user.setIs_fine(map.get("is_fine"));
                        // The avatar file is copied only when status is "2"; otherwise it is left
                        // unset.
                        if (!StringUtils.isEmpty(map.get("status")) && map.get("status").equals("2")) {
                            user.setFile(map.get("file"));

                        }
                        user.setProperty(map.get("property"));
                        user.setSeq(map.get("seq"));
                        if (!StringUtils.isEmpty(map.get("last_online_time"))) {
                            user.setLast_online_time(Long.parseLong(map.get("last_online_time")));
                        }
                        if (!StringUtils.isEmpty(map.get("unread"))) {
                            user.setUnread(Integer.parseInt(map.get("unread")));
                        }
                        // The SIP fields come from the keys host, port, account and pass. "pass"
                        // is also the key used for setPass above.
                        user.setSip_host(map.get("host"));
                        user.setSip_port(map.get("port"));
                        user.setSip_account(map.get("account"));
                        user.setSip_pass(map.get("pass"));
                        user.setVoice(map.get("voice"));
                        user.setImtoken(map.get("imtoken"));
                        user.setSlogan(map.get("slogan"));
                        user.setHeight(map.get("height"));
                        user.setWeight(map.get("weight"));
                        user.setOccupation(map.get("occupation"));
                        if (!StringUtils.isEmpty(map.get("identity"))) {
                            user.setIdentity(Integer.parseInt(map.get("identity")));
                        }
                        user.setIdentity_name(map.get("identity_name"));
                        user.setNotification_voiceMe(map.get("notification_voiceMe"));
                        user.setShow_topic(map.get("show_topic"));
                        user.setpreferential_v2(map.get("preferential_v2"));
                        user.setShow_withdraw(map.get("show_withdraw"));
                        user.setShow_recharge(map.get("show_recharge"));
                        user.setPAYWAY(map.get("PAYWAY"));
                        user.setNotice(map.get("notice"));
                        // The user is stored before preferences are written and before
                        // MainActivity opens.
                        AppContext.saveUserInfo(user);

                        // Saving the typed credentials and turning on autoLogin makes the next
                        // launch prefill the form and log in at once.
                        PreferenceUtils.setString("email", e);
                        PreferenceUtils.setString("password", p);
                        PreferenceUtils.setBoolean("autoLogin", true);
                        PreferenceUtils.setString("userid", map.get("mid"));
                        PreferenceUtils.setString("userpass", map.get("userpass"));
                        // Parsed in its own try, so a missing or bad talk_second skips only this
                        // value and does not stop the login.
                        try {
                            PreferenceUtils.setInt("usablesecond", Integer.parseInt(map.get("talk_second")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showToast(R.string.toast_login_success);
                        // The host activity is finished after MainActivity opens, so going back
                        // does not return to the login screen.
                        openActivity(MainActivity.class);
                        getActivity().finish();
                    } else {
                        showToast(map.get("msg"));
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
            public void onFailure(String message) {
                // A network failure only shows a toast; the dialog is closed in onFinished.
                showToast(R.string.toast_network_fail);
            }
        });
    }
}
