/*
 * Shows one announcer's fine records in a grid with pull-to-refresh and pull-up paging, fetching
 * 21 at a time for the member_id held by the hosting FMFineDetailActivity. getData posts
 * credentials and paging to the records endpoint and parses RecordAudioInfo items into dataList,
 * the same list the adapter and the click handler use. A startIndex of 0 replaces the list and
 * other offsets append. Tapping a cell opens RadioListPagerActivity with the whole list and the
 * tapped position. loadingStateLayout shows loading, no-data, error or nothing, and onFinished
 * closes both pull indicators.
 */
package com.lorlevo.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.adapter.FMAnchorGridAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnchorWorksFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
	private LoadingStateLayout loadingStateLayout;
	private PullToRefreshLayout refresh_view;
	private GridView gridView;
	private FMAnchorGridAdapter adapter;
	private ArrayList<RecordAudioInfo> dataList=new ArrayList<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_anchor_works, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// mCount is set before the first request, so every call in this fragment, including
		// retries and paging, asks for 21 items.
		mCount=21;
		getData(0, mCount);
	}
	@Override
	protected void initView() {
		super.initView();
		loadingStateLayout=(LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		refresh_view=(PullToRefreshLayout) getViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		gridView=(GridView)getViewById(R.id.gridView);
		adapter=new FMAnchorGridAdapter(getActivity(), dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
    			// The grid has no header, so the position is used directly as the dataList index.
    			bundle.putInt("index", position);
    			bundle.putSerializable("RecordAudioList", dataList);
    			openActivity(RadioListPagerActivity.class, bundle);
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tapping the state layout retries from offset 0, but only when a network is connected.
		case R.id.loadingStateLayout:
            if(!isNetworkConnected()){
            	showToast(R.string.toast_network_fail);
            	return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getData(0, mCount);
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout view) {
		// A refresh restarts at offset 0; the old rows are cleared only once the reply succeeds.
		getData(0, mCount);
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout view) {
		// The offset is the loaded count: after one page of 21 this asks for start=21, numbers=21.
		getData(dataList.size(), mCount);
	}
	
	/**
	 * 获取该主播的精品录播列表
	 */
	private void getData(final int startIndex,final int count){
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("p", new StringBody(password));
			String s=email+"lover"+password;
			// s is the first eight characters of MD5Util.encode over email, the literal lover and
			// password.
			String md5s = MD5Util.encode(s).substring(0, 8);
			entity.addPart("m", new StringBody(email));
			entity.addPart("s", new StringBody(md5s));	
			entity.addPart("lang", new StringBody(lang));	
			entity.addPart("start", new StringBody(String.valueOf(startIndex)));
			entity.addPart("numbers", new StringBody(String.valueOf(count)));
			// member_id comes from the host activity, which must be FMFineDetailActivity or the
			// cast throws.
			entity.addPart("member_id", new StringBody(((FMFineDetailActivity) getActivity()).member_id));
			// The multipart parts reach the request only as the body of params, which is what send
			// receives.
			params.setBodyEntity(entity);
			HttpUtil httpUtil=new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,"https://app.sample-host.example/index.php/api_main/getRecordsFineByMemberId",params,new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						if(startIndex==0){
							dataList.clear();
						}
						List<RecordAudioInfo> list =null;
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// Only code 1 carries a data array; any other code shows the server's msg
						// and leaves list null.
						if(code==1){
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							list = gson.fromJson(json.getString("data"), new TypeToken<List<RecordAudioInfo>>() {
							}.getType());
						}else{
							showToast(json.getString("msg"));
						}
						if(list!=null&&list.size()>0){
							dataList.addAll(list);
							if(list.size()<count){
							}
						}
						// NODATA appears only when nothing has loaded; otherwise the adapter gets
						// the shared list.
						if(dataList.size()==0){
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
						}else{
							adapter.setData(dataList);
						}
					} catch (Exception e) {
						// A bad or unparsable reply still shows whatever was already loaded, and
						// an empty list gets the network-error screen instead of NODATA.
						e.printStackTrace();
						adapter.setData(dataList);
						if(dataList.size()==0){
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}
					}
				}
				@Override
				public void onFinished() {
					super.onFinished();
					// Hides the state layout whenever rows exist, so a failed later page keeps the
					// grid visible.
					if(dataList.size()>0){
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
					// Both indicators are finished, which ends whichever one, refresh or
					// load-more, started this request.
					refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
					refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				@Override
				public void onFailure(String error) {
					// The error screen replaces the grid only when it is empty; otherwise only the
					// toast appears.
					if(dataList.size()==0){
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					}
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
