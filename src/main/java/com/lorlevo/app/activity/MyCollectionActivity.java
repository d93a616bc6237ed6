/*
 * Shows the signed-in user's favorite recordings in a swipe-menu list, loads them from a server
 * API, and lets the user remove one by swiping. onCreate builds the views and requests the first
 * page, and a tap on the loading overlay retries that request when the network is up. Each request
 * is a multipart POST that carries the stored email and password plus a short MD5-based signature.
 * Its listener updates the shared datas list, the adapter and the overlay state. Tapping a row
 * passes the whole list and the tapped index to RadioListPagerActivity, while the swipe action
 * cancels that favorite on the server and then removes it locally.
 */
package com.lorlevo.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyCollectionAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenu;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuCreator;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuItem;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	// view
	private LoadingStateLayout loadingStateLayout; // 错误图层

	// data
	private MyCollectionAdapter adapter;
	/**
	 * Backing list shared by the loader, the delete action and item taps; once data arrives the
	 * adapter is handed this same list through setData.
	 */
	private ArrayList<RecordAudioInfo> datas = new ArrayList<RecordAudioInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);

		initView();
		// Starting at offset 0 makes the success handler clear any old items before adding the
		// page.
		getData(0, mCount);
	}

	@Override
	protected void initView() {
		super.initView();

		setActivityTitle(R.string.text_MyCollection);
		setViewVisibile(R.id.view_titleLine);
		// The overlay is registered for clicks so that onClick can retry loading from the error or
		// empty state.
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // 加载中

		// ListView的侧滑菜单
		SwipeMenuListView listView = (SwipeMenuListView) getViewById(R.id.listView);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter starts with null data and only gets datas after the first successful load.
		adapter = new MyCollectionAdapter(this, null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.loadingStateLayout) {
			if (!isNetworkConnected()) { // 无网络
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			// Reloads from offset 0, so the list is replaced rather than appended to.
			getData(0, mCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The receiving screen gets the full list plus the tapped index, so it can page through
		// every favorite starting from the one tapped.
		bundle.putInt("index", position);
		bundle.putSerializable("RecordAudioList", datas);
		openActivity(RadioListPagerActivity.class, bundle);
	}

	/**
	 * The creator adds a single menu item, so index is not checked; position is the row's index in
	 * datas.
	 */
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// 取消收藏
		deleteRecordFavorite(position);
	}

	/**
	 * Builds one swipe action per row: a grey item 100 dp wide with red text, whose taps all go to
	 * onMenuItemClick.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
			deleteItem.setWidth(TDevice.dpToPixel(100));
			deleteItem.setTitle(getString(R.string.text_cancelCollection));
			deleteItem.setTitleSize(14);
			deleteItem.setTitleColor(Color.RED);
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * 获得我收藏的列表
	 * 
	 * @param start
	 * @param count
	 */
	private void getData(final int start, final int count) {
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			RequestParams rp = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			// The signature part is the first 8 characters of the MD5 of the email, a fixed word
			// and the password joined together.
			String text = email + "lover" + password;
			entity.addPart("s", new StringBody(MD5Util.encode(text).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("start", new StringBody(String.valueOf(start)));
			// start and numbers ask the server for a window of count records beginning at offset
			// start.
			entity.addPart("numbers", new StringBody(String.valueOf(count)));
			rp.setBodyEntity(entity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_main/getMainPageRecordsStatusByMyFavorite", rp, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String result) {
					try {
						// Clearing only for offset 0 lets later pages append while a fresh load
						// replaces the list. The clear runs before the code check, so a reload
						// that the server rejects leaves datas empty and shows the no-data state.
						if (start == 0) {
							datas.clear();
						}

						JSONObject jsonObj = new JSONObject(result);
						List<RecordAudioInfo> list = null;
						if (jsonObj.getInt("code") == 1) {
							list = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(jsonObj.getString("data"), new TypeToken<List<RecordAudioInfo>>() {
							}.getType());
						} else { // 错误
							showToast(jsonObj.getString("msg"));
						}
						boolean isNull = true; // 列表最大加载完成
						if (list != null && list.size() > 0) {
							datas.addAll(list);
							if (list.size() >= count) {
								isNull = false;
							}
						}

						// Once datas is empty the no-data state stays shown, because onFinished
						// only hides the overlay when datas has items.
						if (datas.size() == 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA); // 无数据
						} else {
							adapter.setData(datas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Runs after success or failure; hiding only when items exist keeps the
					// no-data or network-error overlay visible for a retry tap.
					if (datas.size() > 0) {
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
				}

				@Override
				public void onFailure(String strMsg) {
					// If items are already shown, a failed load only shows a toast and keeps the
					// existing list instead of covering it with the error overlay.
					if (datas.size() == 0) {
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR); // 网络错误
					}
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param position 点击我的收藏中的那一项
	 */
	private void deleteRecordFavorite(final int position) {
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			RequestParams rp = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String text = email + "lover" + password;
			entity.addPart("s", new StringBody(MD5Util.encode(text).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			// record_id comes from the first non-empty value among getR_record_id, getRid and
			// getRecord_id; if all three are empty, getRecord_id's value is still sent.
			if (!StringUtils.isEmpty(datas.get(position).getR_record_id())) {
				entity.addPart("record_id", new StringBody(datas.get(position).getR_record_id()));
			} else if (!StringUtils.isEmpty(datas.get(position).getRid())) {
				entity.addPart("record_id", new StringBody(datas.get(position).getRid()));
			} else {
				entity.addPart("record_id", new StringBody(datas.get(position).getRecord_id()));
			}
			rp.setBodyEntity(entity);
			// The item is captured now, so the success handler removes this record rather than
			// whatever sits at position when the response arrives.
			final RecordAudioInfo item = datas.get(position);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_main/deleteRecordFavorite", rp, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// On success the record is dropped locally and the adapter redrawn;
						// removing the last one switches the overlay to the no-data state.
						if (jsonObj.getInt("code") == 1) {
							datas.remove(item);
							adapter.notifyDataSetChanged();
							if (datas.size() == 0) {
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
							}
						} else { // 错误
							showToast(jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String strMsg) {
					// A failed delete leaves datas unchanged, so the row stays in the list.
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
