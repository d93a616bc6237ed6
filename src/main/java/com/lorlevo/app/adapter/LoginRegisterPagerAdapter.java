/*
 * Two-page pager for the login/register screen. getItem builds a new fragment on each call:
 * LoginFragment for position 0 and RegisterFragment otherwise. FragmentPagerAdapter keeps created
 * fragments, so getItem runs only when a page is first needed.
 */
package com.lorlevo.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorlevo.app.fragment.LoginFragment;
import com.lorlevo.app.fragment.RegisterFragment;

/**
 * 登陆/注册页：第0页登陆，第1页注册
 */
public class LoginRegisterPagerAdapter extends FragmentPagerAdapter {

    public LoginRegisterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new LoginFragment();
        }
        // Any position other than 0 gets the register page; getCount limits positions to 0 and 1.
        return new RegisterFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
