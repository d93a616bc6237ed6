/*
 * Shown when the account has been signed in elsewhere. As soon as it is set up it turns off
 * auto-login and exits the PortSipSdkHelper instance, and it ignores the back key. The exit button
 * first finishes every activity and then opens LoginRegisterActivity. The re-login button turns
 * auto-login back on before opening it, and this screen finishes afterwards.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorlevo.app.AppManager;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

public class ChatConflictActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conflict);
        initView();
    }

    @Override
    protected void initView() {
        getViewByIdToClick(R.id.btn_exit);
        getViewByIdToClick(R.id.btn_relogin);
        PreferenceUtils.setBoolean("autoLogin", false);
        PortSipSdkHelper.getInstence(this).exit();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_exit:
                AppManager.getAppManager().finishAllActivity();
                openActivity(LoginRegisterActivity.class);
                break;
            case R.id.btn_relogin:
                PreferenceUtils.setBoolean("autoLogin", true);
                openActivity(LoginRegisterActivity.class);
                break;
        }
        finish();
    }
}
