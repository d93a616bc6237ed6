/*
 * One page per post in the given list. Because this is a FragmentStatePagerAdapter, pages that go
 * off screen may be destroyed with their state saved, and getItem rebuilds them as needed. Each
 * new fragment receives its post as a serializable argument.
 */
package com.lorlevo.app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.fragment.PostDetailFragment;

import java.util.ArrayList;

/**
 * 文章详情翻页：每篇文章一个PostDetailFragment，文章放在参数"POST"中
 */
public class PostDetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The list is stored as given; if it changes, the pager must be told to refresh.
     */
    private ArrayList<PostInfo> data;

    public PostDetailPagerAdapter(FragmentManager fm, ArrayList<PostInfo> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("POST", data.get(position));
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never called with it.
        return data == null ? 0 : data.size();
    }
}
