/*
 * Shows the signed-in user's paid orders, fetched from a server API each time getData runs.
 * getData puts the overlay into the loading state before sending the request. The listener then
 * either replaces the data list with the parsed orders or sets the overlay to the empty or error
 * state. onFinished depends on that order: it hides the overlay only if no handler has moved it
 * out of the loading state. A tap on the overlay retries the request when the network is up.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyPurchasingListAdapter;
import com.lorlevo.app.bean.PurchasingInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的购买列表
 */
public class MyPurchasingListActivity extends BaseActivity {

	// view
	private LoadingStateLayout loadingStateLayout;

	// data
	private List<PurchasingInfo> data = new ArrayList<PurchasingInfo>();
	private MyPurchasingListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_purchasing_list);
		
		initView();
		getData();
	}

	@Override
	protected void initView() {
		super.initView();

		setActivityTitle(R.string.btn_purchasing_list);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		ListView listView = (ListView) getViewById(R.id.listView);
		// The adapter starts with no data and receives the parsed list through setData.
		adapter = new MyPurchasingListAdapter(this, null);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.loadingStateLayout) {
			if (!isNetworkConnected()) { // 无网络
				showToast(R.string.toast_network_fail);
				return;
			}
			// No state reset is needed here, because getData itself switches the overlay to
			// loading first.
			getData();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		try {
			// This is set before the request so that onFinished can tell whether success or
			// failure changed the state.
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // 加载中
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String text = email + "lover" + password;
			entity.addPart("s", new StringBody(MD5Util.encode(text).substring(0, 8)));
			// Unlike the other list requests, the entity is passed straight to send rather than
			// wrapped in RequestParams, and no lang part is added.
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_pay/getMyPaidOrder", entity, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							// The field is replaced rather than appended to, so each load shows
							// only the latest list from the server.
							data = gson.fromJson(jsonObj.getString("data"), new TypeToken<List<PurchasingInfo>>() {
							}.getType());
							if (data.size() == 0) {
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA); // 无数据
							} else {
								adapter.setData(data);
							}
						} else {
							// A non-success code shows the server's message and the error overlay,
							// which the user can tap to retry.
							showToast(jsonObj.getString("msg"));
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Only a still-loading overlay is hidden; the no-data and error states set by
					// the other handlers stay visible.
					if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
				}

				@Override
				public void onFailure(String strMsg) {
					// Failure always switches to the error overlay, whether or not a previous list
					// is still in the adapter.
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR); // 网络错误
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
