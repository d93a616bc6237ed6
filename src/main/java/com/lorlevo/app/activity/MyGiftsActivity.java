/*
 * Lists the gifts the signed-in user has received, fetched once from a server API into a list with
 * pull-to-refresh and load-more turned off. onCreate sets up the views and calls getData, and a
 * tap on the loading overlay calls getData again when the network is up. The request's listener
 * appends the results to the data list the adapter was built with. It then sets the overlay to
 * empty, error or hidden. Tapping a row opens OtherCentreActivity with that gift's user id.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyGiftsAdapter;
import com.lorlevo.app.bean.GiftInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的礼物
 */
public class MyGiftsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// view
	private RefreshListView listView; // 列表
	private LoadingStateLayout loadingStateLayout; // 错误图层

	// data
	private ArrayList<GiftInfo> data = new ArrayList<GiftInfo>();
	private MyGiftsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_record);

		initView();
		getData();
	}

	@Override
	protected void initView() {
		super.initView();

		setActivityTitle(R.string.text_sldingmenu_18);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // 加载中

		// Pull-to-refresh and load-more are both disabled, so the list only ever shows what
		// getData fetched.
		listView = (RefreshListView) findViewById(R.id.listView);
		// 不能下拉刷新
		listView.setCanRefresh(false);
		// 自动加载更多
		listView.setAutoLoadMore(true);
		// 是否可以加载更多
		listView.setCanLoadMore(false);
		listView.setOnItemClickListener(this);
		// The adapter is built over data itself, and the later setData call hands it that same
		// list.
		adapter = new MyGiftsAdapter(this, data);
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
			// getData appends to data without clearing it. The overlay stays shown only while data
			// is empty, so a retry from it does not duplicate rows.
			getData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The list position is one greater than the index in data, so position 1 reads
		// data.get(0); subtracting one maps the tapped row to its gift.
		bundle.putString("userId", data.get(position - 1).getUserid());
		openActivity(OtherCentreActivity.class, bundle);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			RequestParams rp = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String text = email + "lover" + password;
			// The signature is the first 8 characters of the MD5 of the email, a fixed word and
			// the password, the same as in the other requests.
			entity.addPart("s", new StringBody(MD5Util.encode(text).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			rp.setBodyEntity(entity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/getMyGifts", rp, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<GiftInfo> list = null;
						if (jsonObj.getInt("code") == 1) {
							list = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(jsonObj.getString("data"), new TypeToken<List<GiftInfo>>() {
							}.getType());
						} else { // 错误
							showToast(jsonObj.getString("msg"));
						}
						// Results are appended. A non-success code leaves list null, so data keeps
						// whatever it already had.
						if (list != null && list.size() > 0) {
							data.addAll(list);
						}

						if (data.size() == 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA); // 无数据
						} else {
							adapter.setData(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Runs after success or failure: the overlay is hidden only if rows exist, and
					// the list's refresh and load-more indicators are reset in every case.
					if (data.size() > 0) {
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
					listView.onRefreshComplete(); // 完成刷新
					listView.onLoadMoreComplete(); // 加载更多完成
				}

				@Override
				public void onFailure(String strMsg) {
					// A failure while rows are already present keeps them visible and only shows a
					// toast.
					if (data.size() == 0) {
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR); // 网络错误
					}
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
