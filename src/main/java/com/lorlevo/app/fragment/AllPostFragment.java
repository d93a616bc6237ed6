/*
 * Shows one category's posts in an auto-paging list. initView reads categories_id and requests the
 * first mCount posts, and each scroll to the end asks for the next page, starting at the current
 * size of datas. Parsed PostInfo objects go into datas, which is the list the adapter shares,
 * while loadingStateLayout switches between loading, no-data, error and hidden. Tapping a post
 * opens PostDetailPagerActivity with the whole list and the tapped index, first showing a one-time
 * confirmation dialog for posts whose product_18ban is Y. Edited posts come back through
 * onActivityResult, and collect or uncollect broadcasts replace matching posts by product id.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.adapter.PostListAdapter;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllPostFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private LoadingStateLayout loadingStateLayout;
	private String categories_id;
	private RefreshListView listView;
	private PostListAdapter adapter;
	private ArrayList<PostInfo> datas = new ArrayList<>();
    private BroadReceiver receiver;
    /**
     * Index into datas of the post being opened; onActivityResult and the dialog's right button
     * both read it, so onItemClick must set it before either runs.
     */
    private int index = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_all_post, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Registered here and removed in onDestroy, so collect and uncollect broadcasts update
		// datas for the fragment's whole lifetime.
		receiver = new BroadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorlevo.app.post_collect");
		intentFilter.addAction("com.lorlevo.app.post_uncollect");
		getActivity().registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skips unregistering when the fragment is detached or onActivityCreated never created the
		// receiver.
		if(getActivity()!=null&&receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		// The arguments must carry categories_id; every request sends it as category_id.
		categories_id=getArguments().getString("categories_id");
		loadingStateLayout=(LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout_all);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView=(RefreshListView)getViewById(R.id.listView_all);
		// Pull-to-refresh is off, so paging happens only through auto load-more at the list's end.
		listView.setCanRefresh(false);
		listView.setAutoLoadMore(true);
		listView.setOnItemClickListener(this);
		adapter=new PostListAdapter(getActivity(), datas);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The current item count is the start offset: if mCount is 10, after two pages
				// this asks for start=20, numbers=10.
				getPostList(datas.size(), mCount);
			}
		});
		getPostList(0, mCount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(getActivity(), PostDetailPagerActivity.class);
		if(position<=datas.size()){
			// The list position is one ahead of the datas index, so tapping position 3 opens
			// datas.get(2).
			index=position-1;
			intent.putExtra("POSTS", datas);
			intent.putExtra("index", index);
			// The flag becomes true once the user accepts the dialog, and after that flagged posts
			// open directly.
			boolean isShow18jindialog = PreferenceUtils.getBoolean("isShow18JinDialog");
			if(datas.get(index).getProduct_18ban().equals("Y")&&!isShow18jindialog){
				//显示18禁弹框
				show18JinDialog();
				}else{
					startActivityForResult(intent, 100);
				}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a result intent there is nothing to merge back into the list.
		if(data==null){
			return;
		}else{
			Bundle bundle = data.getExtras();
			// The detail screen returns the post under POSTINFO, and it replaces the entry at
			// index only when index is inside datas.
			PostInfo postBean = (PostInfo) bundle.getSerializable("POSTINFO");
			if(index>=0&&index<datas.size()){
				datas.set(index, postBean);
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts the credentials, a short signature, language, paging window and category, then merges
	 * the reply into datas; startIndex 0 replaces the list and any other value appends.
	 */
	private void getPostList(final int startIndex,final int count){
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String s=email+"lover"+password;
			// s is the first eight characters of MD5Util.encode over email, the literal lover and
			// password, recomputed on each call.
			String md5s = MD5Util.encode(s).substring(0, 8);
			entity.addPart("s", new StringBody(md5s));	
			entity.addPart("lang", new StringBody(lang));	
			entity.addPart("start", new StringBody(String.valueOf(startIndex)));
			entity.addPart("numbers", new StringBody(String.valueOf(count)));
			entity.addPart("category_id", new StringBody(categories_id));
			HttpUtil httpUtil=new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,"https://app.sample-host.example/index.php/api_article/getArticleByCat",entity,new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						// Clearing inside the success callback keeps the old rows visible while a
						// reload is in flight.
						if(startIndex==0){
							datas.clear();
						}
						List<PostInfo> list =null;
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// Only code 1 carries a data array; any other code shows the server's msg
						// and leaves list null.
						if(code==1){
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							list = gson.fromJson(json.getString("data"), new TypeToken<List<PostInfo>>() {
							}.getType());
						}else{
							showToast(json.getString("msg"));
						}
						if(list!=null&&list.size()>0){
							datas.addAll(list);
							// A short page ends paging: 7 results for count 10 turns auto
							// load-more off.
							if(list.size()<count){
								listView.setCanLoadMore(false);
							}
						}
						// NODATA appears only when nothing has been loaded at all.
						if(datas.size()==0){
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
						}else{
							adapter.setData(datas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinished() {
					super.onFinished();
					// Hides the state layout whenever rows exist, so a failed later page leaves
					// the list on screen.
					if(datas.size()>0){
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
				}
				@Override
				public void onFailure(String error) {
					// The error screen replaces the list only when nothing has loaded; otherwise
					// only the toast appears.
					if(datas.size()==0){
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					}
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadingStateLayout_all:
            // Tapping the state layout retries from offset 0, but only when a network is
            // connected.
            if(!isNetworkConnected()){
            	showToast(R.string.toast_network_fail);
            	return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getPostList(0, mCount);
			break;
		}
	}
	
	class BroadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces every row whose product id matches the broadcast post, then redraws; a post
			// that is not in this category's list changes nothing.
			PostInfo post = (PostInfo)intent.getSerializableExtra("POST");
			for(int i=0;i<datas.size();i++){
				if(datas.get(i).getProduct_id().equals(post.getProduct_id())){
					datas.set(i, post);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示18禁弹框
	 */
	private void show18JinDialog() {
		// Only the right button acts: it records that the warning was accepted, opens the pager at
		// index the same way onItemClick does, and dismisses the dialog; the left button and plain
		// click do nothing.
		Button2Dialog button2Dialog = new Button2Dialog(getActivity(), R.string.dialog_18jin_left, R.string.dialog_18jin_right, R.string.dialog_18jin_msg);
		button2Dialog.show();
		button2Dialog.setOnDialogClickListener(new OnDialogClickListener() {

			@Override
			public void onRightClick(Dialog dialog) {
				PreferenceUtils.setBoolean("isShow18JinDialog", true);
				Intent intent=new Intent(getActivity(), PostDetailPagerActivity.class);
				intent.putExtra("POSTS", datas);
				intent.putExtra("index", index);
				startActivityForResult(intent, 100);
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
				
			}

			@Override
			public void onClick(Dialog dialog) {

			}
		});
	}
}
