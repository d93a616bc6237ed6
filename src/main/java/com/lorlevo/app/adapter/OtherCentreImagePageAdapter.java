/*
 * Supplies one OtherCentreImageFragment per ImageInfo, each built from its own image plus the
 * shared RadioAnnouncerInfo and ImageSelectListener. setData replaces the list and notifies the
 * pager. Because getItemPosition returns POSITION_NONE, every current page is treated as no longer
 * present after each notify.
 */
package com.lorlevo.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.fragment.OtherCentreImageFragment;
import com.lorlevo.app.widget.ImageSelectListener;

import java.util.List;

public class OtherCentreImagePageAdapter extends FragmentPagerAdapter {
	private List<ImageInfo> pics;
	private RadioAnnouncerInfo radioAnnouncerInfo;
	ImageSelectListener imageSelectListener;

	public OtherCentreImagePageAdapter(FragmentManager fragmentManager,
                                       List<ImageInfo> pics, RadioAnnouncerInfo radioAnnouncerInfo, ImageSelectListener imageSelectListener) {
		super(fragmentManager);
		this.pics = pics;
		this.radioAnnouncerInfo = radioAnnouncerInfo;
		this.imageSelectListener = imageSelectListener;
	}

	/**
	 * The list reference is replaced and any previous list is dropped, then the pager is told the
	 * count may have changed.
	 */
	public void setData(List<ImageInfo> pics) {
		this.pics = pics;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		OtherCentreImageFragment otherCentreImageFragment = new OtherCentreImageFragment();
		return OtherCentreImageFragment.newInstance(pics.get(position), radioAnnouncerInfo, imageSelectListener);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager can be bound before setData supplies images.
		if(pics!=null){
			return pics.size();
		}
		return 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
