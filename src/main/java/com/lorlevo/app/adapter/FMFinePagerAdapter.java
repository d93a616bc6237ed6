/*
 * Two-page pager for a featured host's details. getItem builds a new fragment on every call:
 * AnchorInfoFragment for position 0 and AnchorWorksFragment otherwise. FragmentPagerAdapter keeps
 * the fragments it has created, so getItem runs only when a page is first built.
 */
package com.lorlevo.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorlevo.app.fragment.AnchorInfoFragment;
import com.lorlevo.app.fragment.AnchorWorksFragment;

/**
 * 精选主播详情：第0页主播资料，第1页作品
 */
public class FMFinePagerAdapter extends FragmentPagerAdapter {

    public FMFinePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AnchorInfoFragment();
        }
        // Any position other than 0 gets the works page; getCount limits positions to 0 and 1.
        return new AnchorWorksFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
