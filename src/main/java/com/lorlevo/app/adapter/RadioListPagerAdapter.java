/*
 * Feeds a ViewPager with one RadioDetailFragment per RecordAudioInfo in datas, passing the
 * position and the item as serializable arguments; FragmentStatePagerAdapter rebuilds dropped
 * pages through getItem.
 */
package com.lorlevo.app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.fragment.RadioDetailFragment;

import java.util.ArrayList;

public class RadioListPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<RecordAudioInfo> datas;

    public RadioListPagerAdapter(FragmentManager fm, ArrayList<RecordAudioInfo> datas) {
        super(fm);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        RadioDetailFragment radioFragment = new RadioDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("position", position);
        bundle.putSerializable("RecordAudioInfo", datas.get(position));
        radioFragment.setArguments(bundle);
        return radioFragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never asks getItem for a page of it.
        return datas != null ? datas.size() : 0;
    }

    public RecordAudioInfo getItemData(int position) {
        return datas.get(position);
    }

    // 需重写此方法，否则notifyDataSetChanged()无效
    @Override
    public int getItemPosition(Object object) {
        // Every page then counts as changed, so after notifyDataSetChanged every fragment is
        // rebuilt from the current datas.
        return PagerAdapter.POSITION_NONE;
    }
}
