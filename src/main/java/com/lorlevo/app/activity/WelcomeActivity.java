/*
 * Startup screen. onCreate starts the version check, and when the check calls
 * UpdateListener.finish, the screen opens LoginRegisterActivity and closes itself.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.thevoicelover2.app.R;

/**
 * 功能：启动页。检查版本更新，之后进入登陆注册界面（自动登陆由LoginFragment完成）
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * 版本检查结束（已是最新、用户选择稍后更新或网络失败）时回调
     */
    public interface UpdateListener {
        void finish();
    }

    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        checkVersionUpdate(new UpdateListener() {
            @Override
            public void finish() {
                goLogin();
            }
        });
    }

    private void goLogin() {
        // The started flag and the isFinishing check make sure a second callback, or one that
        // arrives after the screen is closing, does not open the login screen again.
        if (started || isFinishing()) {
            return;
        }
        started = true;
        openActivity(LoginRegisterActivity.class);
        finish();
    }
}
