/*
 * Holds two fixed fragment pages that share one Bundle carrying categories_id: AllPostFragment at
 * position 0 and MyFavouritePostFragment at position 1. getItem returns the instances created
 * here.
 */
package com.lorlevo.app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorlevo.app.fragment.AllPostFragment;
import com.lorlevo.app.fragment.BaseFragment;
import com.lorlevo.app.fragment.MyFavouritePostFragment;

import java.util.ArrayList;
import java.util.List;

public class PostPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public PostPagerAdapter(FragmentManager fm, String categories_id) {
		super(fm);
		Bundle bundle = new Bundle();
		bundle.putString("categories_id",categories_id);
		BaseFragment f1 = new MyFavouritePostFragment();
		f1.setArguments(bundle);
		BaseFragment f2 = new AllPostFragment();
		f2.setArguments(bundle);
		// The order of the add calls sets the page positions, so all posts come first even though
		// the favourites fragment is created first.
		this.fragments.add(f2);
		this.fragments.add(f1);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		if(fragments==null){
			return 0;
		}
		return fragments.size();
	}
}
