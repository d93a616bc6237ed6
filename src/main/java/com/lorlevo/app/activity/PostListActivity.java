/*
 * Shows a two-page pager of posts for one menu category, which arrives as the MenuItem extra. Page
 * 0 holds all posts and page 1 the user's liked ones, and the category name appears in the title
 * and in both tab labels. Tab taps and page swipes stay in sync because both go through onClick: a
 * swipe calls performClick on the matching tab, which resets both tab backgrounds, marks the
 * chosen tab as pressed, and sets the pager's current item.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlevo.app.adapter.PostPagerAdapter;
import com.lorlevo.app.bean.MenuItem;
import com.thevoicelover2.app.R;

public class PostListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private TextView btn_allPost, btn_myPost;
	private ViewPager viewpager;
	public String[] menutexts;
	public MenuItem menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postlist);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		menutexts = getResources().getStringArray(R.array.menu_text);
		menu = (MenuItem) getIntent().getSerializableExtra("MenuItem");
		getViewByIdToClick(R.id.btn_enjoy_home);
		btn_myPost = (TextView) getViewByIdToClick(R.id.btn_myPost);
		btn_allPost = (TextView) getViewByIdToClick(R.id.btn_allPost);
		viewpager = (ViewPager) getViewById(R.id.viewpager);
		viewpager.setAdapter(new PostPagerAdapter(getSupportFragmentManager(),menu.getCategories_id()));
		viewpager.setOnPageChangeListener(this);

		TextView tv_activityTitle = (TextView) findViewById(R.id.tv_activityTitle);
		tv_activityTitle.setText(menu.getCategories_name());
		
		btn_myPost.setText("我喜欢的"+menu.getCategories_name());
		btn_allPost.setText("所有"+menu.getCategories_name());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both tabs are reset before the switch marks the selected one, while the home button
		// leaves the tab state as it is.
		if (v.getId() != R.id.btn_enjoy_home) {
			btn_allPost.setBackgroundResource(R.drawable.btn_mytopic_d);
			btn_myPost.setBackgroundResource(R.drawable.btn_alltopic_d);
		}
		switch (v.getId()) {
		case R.id.btn_enjoy_home:
			this.openActivity(MainActivity.class);
			break;
		case R.id.btn_allPost:
			btn_allPost.setBackgroundResource(R.drawable.btn_mytopic_p);
			viewpager.setCurrentItem(0, true);
			break;
		case R.id.btn_myPost:
			btn_myPost.setBackgroundResource(R.drawable.btn_alltopic_p);
			viewpager.setCurrentItem(1, true);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Reuses the tab click path so that a swipe highlights the matching tab in the same
			// way a tap does.
			btn_allPost.performClick();
			break;
		case 1:
			btn_myPost.performClick();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
