/*
 * Shows an announcer's profile: age, country, city, height, mood and up to five tags, read from
 * the radioAnnouncerInfo field of the hosting FMFineDetailActivity. initView only binds views, and
 * nothing is filled until a refresh_fm_fine_info broadcast calls setData. The host must therefore
 * set radioAnnouncerInfo before sending that broadcast. The receiver is registered in
 * onActivityCreated and removed in onDestroyView.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

public class AnchorInfoFragment extends BaseFragment {
	/**
	 * tv_tag through tv_tag5 show the first five tags in order; setData never changes ll_tags.
	 */
	TextView tv_age,tv_country,tv_city,tv_height,tv_mood,tv_tag,tv_tag2,tv_tag3,tv_tag4,tv_tag5;
	LinearLayout ll_tags;
	private ReceiveBroadCast receiveBroadCast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_anchor, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorlevo.app.refresh_fm_fine_info");
		getActivity().registerReceiver(receiveBroadCast, intentFilter);
	}

	@Override
	public void onDestroyView() {
		// Nulling the field after unregistering makes a second onDestroyView skip the unregister
		// call.
		if (receiveBroadCast != null) {
			getActivity().unregisterReceiver(receiveBroadCast);
			receiveBroadCast = null;
		}
		super.onDestroyView();
	}
	@Override
	protected void initView() {
		super.initView();
		tv_age = (TextView)getViewById(R.id.tv_age);
		tv_country = (TextView)getViewById(R.id.tv_country);
		tv_city = (TextView)getViewById(R.id.tv_city);
		tv_height = (TextView)getViewById(R.id.tv_height);
		tv_mood = (TextView)getViewById(R.id.tv_mood);
		ll_tags = (LinearLayout)getViewById(R.id.ll_tags);
		tv_tag = (TextView)getViewById(R.id.tv_tag);
		tv_tag2 = (TextView)getViewById(R.id.tv_tag2);
		tv_tag3 = (TextView)getViewById(R.id.tv_tag3);
		tv_tag4 = (TextView)getViewById(R.id.tv_tag4);
		tv_tag5 = (TextView)getViewById(R.id.tv_tag5);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * 刷新
	 */
	private void setData() {
		// The cast requires FMFineDetailActivity as host; any other activity throws
		// ClassCastException.
		RadioAnnouncerInfo radioAnnouncerInfo = ((FMFineDetailActivity) getActivity()).radioAnnouncerInfo;
		// 年龄
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getBirth_year())) {
			// Birth parts are joined as year-month-day, e.g. 1990-5-3, and StringUtils.getAge
			// turns that string into the number shown before the age unit; only the year is
			// checked for emptiness.
			String mBirth = radioAnnouncerInfo.getBirth_year()+"-"+radioAnnouncerInfo.getBirth_month()+"-"+radioAnnouncerInfo.getBirth_day();
			tv_age.setText(getString(R.string.text_age) + "："
					+ StringUtils.getAge(mBirth) + getString(R.string.text_age_unit));
		} else {
			tv_age.setText(getString(R.string.text_age) + "："
					+ getString(R.string.text_not_filled));
		}

		// 国家
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getCountry())) {
			// Each field follows one pattern: label, full-width colon, then the value, or the
			// not-filled text when the value is empty.
			tv_country.setText(getString(R.string.text_country) + "："
					+ radioAnnouncerInfo.getCountry());
		} else {
			tv_country.setText(getString(R.string.text_country) + "："
					+ getString(R.string.text_not_filled));
		}
		// 城市
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getCity())) {
			tv_city.setText(getString(R.string.text_city) + "："
					+ radioAnnouncerInfo.getCity());
		} else {
			tv_city.setText(getString(R.string.text_city) + "："
					+ getString(R.string.text_not_filled));
		}
		// 身高
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getHeight())) {
			tv_height.setText(getString(R.string.text_stature) + "："
					+ radioAnnouncerInfo.getHeight());
		} else {
			tv_height.setText(getString(R.string.text_stature) + "："
					+ getString(R.string.text_not_filled));
		}
		// 心情
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getSlogan())) {
			// Mood puts its value on a new line below the label, unlike the single-line fields
			// above.
			tv_mood.setText(getString(R.string.text_mood_singleline) + "："
					+ "\n" + radioAnnouncerInfo.getSlogan());
		} else {
			tv_mood.setText(getString(R.string.text_mood_singleline) + "："
					+ "\n" + getString(R.string.text_not_filled));
		}
		

		// 标签
		int size = radioAnnouncerInfo.getTags_list().size();
		// All five tag views are hidden first, so tags from an earlier refresh do not linger when
		// the new list is shorter.
		tv_tag.setVisibility(View.GONE);
		tv_tag2.setVisibility(View.GONE);
		tv_tag3.setVisibility(View.GONE);
		tv_tag4.setVisibility(View.GONE);
		tv_tag5.setVisibility(View.GONE);
		if (size != 0) {
			// Cases fall through until case 1: three tags show tv_tag3, tv_tag2 and tv_tag, and
			// tags past the fifth are never shown.
			switch (Math.min(size, 5)) {
			case 5:
				tv_tag5.setVisibility(View.VISIBLE);
				tv_tag5.setText(radioAnnouncerInfo.getTags_list()
						.get(4).getName());
			case 4:
				tv_tag4.setVisibility(View.VISIBLE);
				tv_tag4.setText(radioAnnouncerInfo.getTags_list()
						.get(3).getName());
			case 3:
				tv_tag3.setVisibility(View.VISIBLE);
				tv_tag3.setText(radioAnnouncerInfo.getTags_list()
						.get(2).getName());
			case 2:
				tv_tag2.setVisibility(View.VISIBLE);
				tv_tag2.setText(radioAnnouncerInfo.getTags_list()
						.get(1).getName());
			case 1:
				tv_tag.setVisibility(View.VISIBLE);
				tv_tag.setText(radioAnnouncerInfo.getTags_list()
						.get(0).getName());
				break;
			}
		}
	}
	
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.w("--ReceiveBroadCast---");
			// The filter registers only this action, and this check repeats it before refreshing.
			if (intent.getAction().equals(
					"com.lorlevo.app.refresh_fm_fine_info")) {
				setData();
			}
		}
	}
}
