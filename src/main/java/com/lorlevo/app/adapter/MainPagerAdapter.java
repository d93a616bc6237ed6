/*
 * Supplies four pages to a FragmentStatePagerAdapter: member, sincere, records sort and chat list,
 * at positions 0 to 3. Each page is cached in a field so getItem hands back the same instance each
 * time. instantiateItem overwrites that field with the fragment the manager actually attaches.
 * getLiveFragment lets callers reach page 1 directly.
 */
package com.lorlevo.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorlevo.app.fragment.ChatListFragment;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.fragment.RecordsSortFragment;
import com.lorlevo.app.fragment.SincereFragment;

/**
 * 设置fragment适配器
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
    MemberFragment                memberFragment;
    RecordsSortFragment           recordsSortFragment;
    SincereFragment               liveFragment;
    ChatListFragment              chatListFragment;//会话列表

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Any position above 2 falls through to the chat list page.
        if (i == 0) {
            if (memberFragment == null) {
                memberFragment = new MemberFragment();
            }
            return memberFragment;
        } else if (i == 1) {
            if (liveFragment == null) {
                liveFragment = new SincereFragment();
            }
            return liveFragment;
        } else if(i==2){
            if (recordsSortFragment == null) {
                recordsSortFragment = new RecordsSortFragment();
            }
            return recordsSortFragment;
        }else {
            if (chatListFragment == null) {
                chatListFragment = new ChatListFragment();
            }
            return chatListFragment;
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a state restore the manager can return a fragment it recreated itself instead of
        // one from getItem; storing it keeps each field pointing at the displayed instance.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            memberFragment = (MemberFragment) item;
        } else if (position == 1) {
            liveFragment = (SincereFragment) item;
        } else if (position == 2) {
            recordsSortFragment = (RecordsSortFragment) item;
        } else {
            chatListFragment = (ChatListFragment) item;
        }
        return item;
    }

    /**
     * Returns the instance the pager shows, creating it through getItem(1) if none exists yet.
     */
    public SincereFragment getLiveFragment() {
        if (liveFragment == null) {
            liveFragment = (SincereFragment) getItem(1);
        }
        return liveFragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the four branches of getItem and instantiateItem.
        return 4;
    }

}
