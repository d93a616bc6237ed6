/*
 * Shows the signed-in user's recorded audio list, fetched once at creation and again when the
 * loading layout is tapped while online. getMyRecordList posts the stored email and password with
 * a short MD5 signature, parses the JSON "data" array with Gson into datas, and moves the loading
 * layout between loading, no-data, error and hidden states. Item clicks and the delete broadcast
 * edit datas in place and then redraw the adapter. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyRecordAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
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

public class MyRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Handed to the adapter at construction and later edited in place by the HTTP callbacks, item
	 * clicks and the broadcast receiver.
	 */
	private List<RecordAudioInfo> datas=new ArrayList<RecordAudioInfo>();
	private MyRecordAdapter adapter;
	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord);
		
		initView();
		
		
		// Listens for the delete action so a record removed on another screen also leaves this
		// list; it is registered before the first fetch.
		receiver  = new BroadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlevo.app.delete_record_audio");
        //注册广播
        registerReceiver(receiver,filter);
		getMyRecordList(0, mCount);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because receiver is only assigned in onCreate.
        if(receiver!=null) unregisterReceiver(receiver);
    }

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_sldingmenu_10);
		setViewVisibile(R.id.btn_complete);
		setText(R.id.btn_complete, getText(R.string.text_goto_record).toString());
		getViewByIdToClick(R.id.btn_complete);
		loadingStateLayout=getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state until the first response arrives.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		
		listView=getViewById(R.id.listView);
		// Pull-to-refresh and load-more are both off, so a tap on the loading layout is the only
		// way to reload.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(false);
		listView.setOnItemClickListener(this);
		
		adapter=new MyRecordAdapter(this, datas);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_complete:
			openActivity(RecordActivity.class);
			break;
		case R.id.loadingStateLayout:
			if(!isNetworkConnected()){
				showToast(R.string.toast_network_fail);
			}else{
				// Old rows are cleared first so the empty-list checks in the callbacks treat this
				// as a fresh load and can show the error or no-data state.
				datas.clear();
    			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
				getMyRecordList(0, mCount);
			}
			break;
		default:
			break;
		}
	}
	
	private void getMyRecordList(int start,int nums){
		String email=PreferenceUtils.getString("email");
		String pass=PreferenceUtils.getString("password");
		RequestParams params=new RequestParams();
        MultipartEntity entity = new MultipartEntity();
        try {
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(pass));
			String s=email+"lover"+pass;
			String md5=MD5Util.encode(s);
			md5=md5.substring(0, 8);
			entity.addPart("s", new StringBody(md5));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("start", new StringBody(String.valueOf(start)));
			entity.addPart("numbers", new StringBody(String.valueOf(1000)));
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_main/getMainPageRecordsStatusByMyself",params, new OnHttpLoadListener() {
			
			@Override
			public void onSuccess(String responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo);
					int retCode=jsonObject.getInt("code");
					// Code 1 means success; any other code shows the server's msg text as a toast.
					if(retCode==1){
						 Gson gson = new GsonBuilder()
                  		.enableComplexMapKeySerialization()
                  		.create();
						List<RecordAudioInfo> als=gson.fromJson(jsonObject.getString("data"), new TypeToken<List<RecordAudioInfo>>(){}.getType());
						// A null or empty result leaves existing rows untouched, so the screen
						// only shows NODATA when nothing was loaded before.
						if(als!=null&&als.size()>0){
            				datas.clear();
							datas.addAll(als);
						}
						if(datas.size()==0){
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
						}else{
							adapter.setData(datas);
						}
					}else{
						showToast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(datas.size()==0) loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}
			}
			@Override
			public void onFinished() {
				super.onFinished();
				// The overlay is hidden whenever rows exist; both completion calls on the list are
				// made even though refresh and load-more are disabled.
				if(datas.size()>0) loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
			}
			
			@Override
			public void onFailure(String error) {
				if(datas.size()==0) loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
				showToast(R.string.toast_network_fail);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// List positions run one ahead of datas indices, so position 1 opens datas.get(0).
		RecordAudioInfo recordAudioInfo=datas.get(position-1);
		Intent intent=new Intent(this, RecordAudioDetailActivity.class);
		intent.putExtra("RecordAudioInfo", recordAudioInfo);
		startActivity(intent);
		// Subtracts this record's record_nums from the stored total and zeroes it locally; a
		// stored total of 5 and an item count of 2 leaves 3.
		PreferenceUtils.setInt("record_nums", PreferenceUtils.getInt("record_nums")-datas.get(position-1).getRecord_nums());
		datas.get(position-1).setRecord_nums(0);
		adapter.notifyDataSetChanged();
		
	}
	private BroadReceiver receiver;
	class BroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			 String Record_id = intent.getStringExtra("Record_id");
			 
			 for(int i=0; i<datas.size(); i++){
				 RecordAudioInfo info = datas.get(i);
				 
				 String id;
				 // The id to match is r_record_id when non-empty, else rid when non-empty, else
				 // record_id; with an empty r_record_id and rid "7", the comparison uses "7".
				 if(!StringUtils.isEmpty(info.getR_record_id()))
					 id = info.getR_record_id();
				 else if(!StringUtils.isEmpty(info.getRid()))
					 id = info.getRid();
				 else
					 id = info.getRecord_id();
				 
				 // A null Record_id matches nothing; on a match the row is removed, and the screen
				 // switches to NODATA once the list is empty.
				 if(Record_id!=null&&id.equals(Record_id)){
					 datas.remove(i);
					 if(datas.size()==0){
						 loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);					 
					 }else{
						 adapter.notifyDataSetChanged();
					 }
				 }
			 }

		}
	}
	
}
