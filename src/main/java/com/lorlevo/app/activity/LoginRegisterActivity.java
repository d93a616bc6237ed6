/*
 * Shows login and registration pages in a ViewPager and keeps the two tab labels in step with the
 * visible page. A tap on a label restyles it and scrolls the pager. A swipe reaches
 * onPageSelected, which applies the same styling, so both paths go through changeButtonStyle with
 * the page index. Each creation also sets the "show_notice" preference to true.
 */
package com.lorlevo.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlevo.app.adapter.LoginRegisterPagerAdapter;
import com.lorlevo.app.util.PreferenceUtils;
import com.thevoicelover2.app.R;

/**
 * 功能：登陆注册主界面
 */
public class LoginRegisterActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    //登陆按钮
    private TextView btn_login;
    //注册按钮
    private TextView btn_rigster;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        //显示 条款、声明
        PreferenceUtils.setBoolean("show_notice", true);
        initView();

    }

    @Override
    protected void initView() {
        super.initView();
        btn_login = (TextView) getViewByIdToClick(R.id.btn_login);
        btn_rigster = (TextView) getViewByIdToClick(R.id.btn_rigster);
        viewPager = (ViewPager) getViewById(R.id.viewPager);

        // onClick and changeButtonStyle treat page 0 as login and page 1 as register, so the
        // adapter's page order has to match.
        LoginRegisterPagerAdapter adapter = new LoginRegisterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Swipes call back into onPageSelected, so the labels follow the page even when no label
        // was tapped.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_login://登陆
                changeButtonStyle(0);
                // If the page really changes, the pager also calls onPageSelected, which applies
                // the same style again with the same index.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btn_rigster: //注册
                changeButtonStyle(1);
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    //登陆/注册按钮 点击样式
    private void changeButtonStyle(int type) {
        // The bounds must be set because setCompoundDrawables draws nothing for a drawable whose
        // bounds are empty.
        Drawable blueDrawable = getResources().getDrawable(R.drawable.icon_line_blue);
        blueDrawable.setBounds(0, 0, blueDrawable.getMinimumWidth(), blueDrawable.getMinimumHeight());

        // Any value other than 0 selects the register styling; only pages 0 and 1 reach here.
        if (type == 0) {
            btn_login.setTextColor(getResources().getColor(R.color.font_black));
            btn_rigster.setTextColor(getResources().getColor(R.color.font_black_tran));

            btn_login.setCompoundDrawables(null, null, null, blueDrawable);
            btn_rigster.setCompoundDrawables(null, null, null, null);
        } else {
            btn_login.setTextColor(getResources().getColor(R.color.font_black_tran));
            btn_rigster.setTextColor(getResources().getColor(R.color.font_black));

            btn_login.setCompoundDrawables(null, null, null, null);
            btn_rigster.setCompoundDrawables(null, null, null, blueDrawable);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page index goes straight in as the style type, so page 1 highlights the register
        // label.
        changeButtonStyle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
