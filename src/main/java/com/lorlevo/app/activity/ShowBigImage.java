/*
 * Shows one or more images full screen in a swipeable pager and closes when any page is tapped.
 * onCreate reads either an image list or a single image from the launching intent, builds the
 * pager adapter over it and opens at the requested index. Each page is a zoomable PhotoView whose
 * tap listener is the activity itself.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.zoomimage.HackyViewPager;
import com.lorlevo.app.zoomimage.PhotoView;
import com.lorlevo.app.zoomimage.PhotoViewAttacher;

import java.util.ArrayList;

/**
 * 显示大图
 */
public class ShowBigImage extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<String> newsList = (ArrayList<String>) getIntent()
				.getSerializableExtra("NEWS_LIST");
		String image = getIntent().getStringExtra("IMAGE");
		// Without a NEWS_LIST extra, the single IMAGE extra becomes a one-item list, so the pager
		// always has a list to page over even for one image.
		if(newsList == null){
			newsList = new ArrayList<String>();
			newsList.add(image);
		}
		// INDEX defaults to 0, the first page; setCurrentItem below jumps to it after the adapter
		// is set.
		int index = getIntent().getIntExtra("INDEX", 0);
		// The pager is created in code and becomes the whole content view, so no layout file is
		// used.
		HackyViewPager mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);
		SamplePagerAdapter adapter = new SamplePagerAdapter(newsList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(index);
	}

	class SamplePagerAdapter extends PagerAdapter {
		private ArrayList<String> newsList;
		public SamplePagerAdapter(ArrayList<String> newsList) {
			this.newsList = newsList;
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Every page shares the activity as tap listener, so a tap anywhere on any image ends
			// up in onViewTap and closes the screen.
			photoView.setOnViewTapListener(ShowBigImage.this);
			String image = newsList.get(position);
			GlideUtil.load(ShowBigImage.this, image, photoView);
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the PhotoView returned by instantiateItem, so removing it undoes
			// exactly the add made there.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the page view itself as its key object.
			return view == object;
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

}
