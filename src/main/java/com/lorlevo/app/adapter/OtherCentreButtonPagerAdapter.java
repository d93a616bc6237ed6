/*
 * Shows a fixed list of prebuilt views as ViewPager pages. Each view is added to the container
 * when its page is created and removed when the page is destroyed, and the view itself is the page
 * key.
 */
package com.lorlevo.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class OtherCentreButtonPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public OtherCentreButtonPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inserted at child index 0. The returned view is the key that
		// isViewFromObject compares by identity.
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
