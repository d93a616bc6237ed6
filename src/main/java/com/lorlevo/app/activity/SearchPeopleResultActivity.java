/*
 * Shows the members that match the search filters passed in as extras, loading them page by page
 * from a POST endpoint. Results fill one shared list, shown either in a grid or in a list
 * depending on a stored preference. Pull-to-refresh reloads from offset 0, and load-more continues
 * from the current size. A registered broadcast receiver updates the seen time of a matching entry
 * while the screen is open.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MainGridAdapter;
import com.lorlevo.app.adapter.MainListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleResultActivity extends BaseActivity implements
PullToRefreshLayout.OnRefreshListener{
	private LoadingStateLayout loadingStateLayout;
	/**
	 * Both adapters share this list. Refresh replaces its contents and load-more appends to it, so
	 * its size doubles as the offset of the next page.
	 */
	private List<RadioAnnouncerInfo> dataList = new ArrayList<RadioAnnouncerInfo>();
	private PullToRefreshLayout refresh_view;
	private GridView gridView;
	private MainGridAdapter adapter;
	private PullToRefreshLayout  refresh_view2;
	private ListView listView;
	private MainListAdapter listAdapter;
	
	/**
	 * These are the filter values as received; each null one is left out of the request.
	 */
	private String nickname,fromage,toage,online,charge,Identity,appointment,spk_lang,city,occupation;
	/**
	 * Read from preferences in initView, this flag decides which of the two views, adapters and
	 * pull layouts is live.
	 */
	Boolean isGrid;
	private BroadReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_people_result);
		
		receiver = new BroadReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens for the seen-time action so that a matching row here is updated while the screen
		// is open; the receiver is unregistered in onDestroy.
		filter.addAction("com.lorlevo.app.seen_time");
		registerReceiver(receiver, filter);
		nickname = getIntent().getStringExtra("nickname");
		fromage = getIntent().getStringExtra("fromage");
		toage = getIntent().getStringExtra("toage");
		online = getIntent().getStringExtra("online");
		charge = getIntent().getStringExtra("charge");
		Identity = getIntent().getStringExtra("Identity");
		spk_lang = getIntent().getStringExtra("spk_lang");
		city = getIntent().getStringExtra("city");
		occupation = getIntent().getStringExtra("occupation");
		appointment = getIntent().getStringExtra("appointment");
		
		
		initView();
		// The first page starts at offset 0 and uses the inherited page size mCount.
		getData(0,mCount);
	} 
	
	class BroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
			String userId = intent.getStringExtra("userId");
				// Scans every loaded entry for the broadcast userId. Each match gets a new seen
				// time, and the active adapter is told to redraw.
				for (int i = 0; i < dataList.size(); i++) {
					if(dataList.get(i).getUserid().equals(userId)){
						dataList.get(i).setSeen_time("abc");
						if(isGrid){
							adapter.notifyDataSetChanged();
						}else{
							listAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_search_people_result);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view2 = (PullToRefreshLayout) getViewById(R.id.refresh_view2);
		refresh_view2.setOnRefreshListener(this);
		
		 gridView = (GridView) getViewById(R.id.gridView);
		 listView = (ListView) getViewById(R.id.listView);
		 adapter = new MainGridAdapter(this, dataList);
		 gridView.setAdapter(adapter);
		 isGrid = PreferenceUtils.getBoolean("isGrid");
		// Only one of the two pull layouts is made visible, and only its adapter is created in
		// this branch.
		if(isGrid){
			adapter = new MainGridAdapter(this, dataList);
			 gridView.setAdapter(adapter);
			refresh_view.setVisibility(View.VISIBLE);
			refresh_view2.setVisibility(View.GONE);
		}else{
			listAdapter = new MainListAdapter(this, dataList);
			 listView.setAdapter(listAdapter);
			 refresh_view.setVisibility(View.GONE);
			 refresh_view2.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loadingStateLayout:
			// Tapping the loading or error layout retries from offset 0, but only when a network
			// connection is available.
			if(!isNetworkConnected()){
				showToast(R.string.toast_network_fail);
			}else{
				loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
				getData(0,mCount);
			}
			break;
		default:
			break;
		}
	}
	private void getData(final int startIndex,int count){
		String password = PreferenceUtils.getString("password");
		MultipartEntity entity = new MultipartEntity();
		try {
			// The credentials are the email, the stored password and a signature "s". The
			// signature is the first eight characters of MD5Util.encode applied to the email, a
			// fixed word and the password.
			entity.addPart("m", new StringBody(userInfo.getEmail()));
			entity.addPart("p", new StringBody(password));
			String sourceStr = userInfo.getEmail() + "lover" + password;
			String sign_str = MD5Util.encode(sourceStr).substring(0, 8);
			entity.addPart("s", new StringBody(sign_str));
			entity.addPart("lang", new StringBody(lang));
			// start and numbers page the results. For example, after 20 entries are loaded,
			// load-more asks for start 20.
			entity.addPart("start", new StringBody(startIndex+""));
			entity.addPart("numbers", new StringBody(count+""));
			entity.addPart("fromage", new StringBody(fromage));
			entity.addPart("toage", new StringBody(toage));
			if(online!=null)
				entity.addPart("online", new StringBody(online));
			if(charge!=null)
				entity.addPart("charge", new StringBody(charge));
			LogUtils.w(Identity+"-----------------------Identity----------------");
			if(Identity!=null)
				entity.addPart("identity", new StringBody(Identity));
			LogUtils.w(appointment+"-----------------------appointment----------------"+("2".equals(appointment)?"Y":"N"));
			// Appointment is sent as a flag: id "2" becomes "Y", and any other id, such as "1",
			// becomes "N".
			if(appointment!=null)
				entity.addPart("appointment", new StringBody("2".equals(appointment)?"Y":"N"));
			if(spk_lang!=null)
				entity.addPart("spk_lang", new StringBody(spk_lang));
			if(city!=null)
				entity.addPart("city", new StringBody(city));
			if(occupation!=null)
				entity.addPart("occupation", new StringBody(occupation));
			// Nickname is sent only when it is non-empty, because the search screen always puts
			// this extra, even when the field is blank.
			if(!StringUtils.isEmpty(nickname))
				entity.addPart("nickname", new StringBody(nickname));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST,
				"https://service.example/index.php/api_main/getMainPageMemberStatusBySearch", entity, new OnHttpLoadListener() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject job = new JSONObject(result);
							int code = job.getInt("code");
							if (code == 1) {
								// Offset 0 means a refresh, so the old rows are dropped before the
								// new page is added.
								if(startIndex==0)
									dataList.clear();
								 String dataStr = job.getString("data");
								 List<RadioAnnouncerInfo> infoList =  new GsonBuilder().enableComplexMapKeySerialization()
									        .create().fromJson(dataStr, new TypeToken<List<RadioAnnouncerInfo>>() {
											}.getType());
								 if(null != infoList){
										dataList.addAll(infoList);
										if(infoList.size()<count)
										{
											
										}
									}
								 // If the list is still empty after the update, nothing matched;
								 // the screen shows a toast and closes instead of showing an empty
								 // grid or list.
								 if(isGrid){
									 adapter.setData(dataList);
									 if(adapter.getCount()==0){
										 showToast(R.string.text_search_people_empty);
										 finish();
									 }
								 }else{
									 listAdapter.setData(dataList);
									 if(listAdapter.getCount()==0){
										 showToast(R.string.text_search_people_empty);
										 finish();
									 }
								 }
								
							} else {
								showToast(job.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed response shows the no-data state only when nothing is
							// loaded yet, so earlier pages stay visible.
							if(isGrid){
								if(adapter.getCount()==0)
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
							}else{
								if(listAdapter.getCount()==0)
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
							}
							e.printStackTrace();
						}
					}
					@Override
					public void onFinished() {
						super.onFinished();
						// This runs after both success and failure. The loading overlay is hidden
						// only when there are rows, and both pull layouts are released so that
						// whichever one is visible stops its spinner.
						if(dataList.size()>0)
							loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						refresh_view2.refreshFinish(PullToRefreshLayout.SUCCEED);
						refresh_view2.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					@Override
					public void onFailure(String msg) {
						// A network failure with no rows shows the error layout, which retries
						// when tapped.
						if(dataList.size()==0)
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						showToast(R.string.toast_network_fail);
						
					}
				});
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getData(0,mCount);
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more continues from the current row count.
		getData(dataList.size(),mCount);
	}
}
