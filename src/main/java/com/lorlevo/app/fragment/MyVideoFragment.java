/*
 * Shows a grid of videos fetched from the server page by page, plus a slide-in comment panel for
 * one chosen video. getData fills the shared datas list, which backs the grid adapter, the comment
 * actions and the broadcast receiver. Pull-to-refresh restarts at index 0, while load-more
 * continues from datas.size(). Tapping an item's comment action opens the panel, which loads that
 * video's comments into lists and lets the user post one, then reloads them. A video_charge
 * broadcast updates the charge flag of matching entries in datas.
 */
package com.lorlevo.app.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import melrato.whole.record.RecorderActivity;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.CommitAdapter;
import com.lorlevo.app.adapter.MyVideoAdapter;
import com.lorlevo.app.bean.CommentVideoInfo;
import com.lorlevo.app.bean.VideoInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.SoftKeyBoardListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
	private GridView gridView;
	private MyVideoAdapter adapter;
	/**
	 * Backing list for the grid; the positions given to showCommitDialog and insertVideoComment
	 * index into it, so it must not shrink while the panel is open.
	 */
	public ArrayList<VideoInfo> datas = new ArrayList<VideoInfo>();
	/**
	 * Sent as the flag field of every list request; setType has to be called before
	 * onActivityCreated, because the first request reads it there.
	 */
	int type;
	private LoadingStateLayout loadingStateLayout;
	private PullToRefreshLayout refresh_view;
	private SoftKeyBoardListener softKeyBoardListener;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_live, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// The first page is requested only after initView, because the response callbacks use the
		// adapter, the loading layout and the refresh view.
		getData(0, mCount);
		IntentFilter filter=new IntentFilter();
		filter.addAction("video_charge");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is
		// removed again in onDestroy.
		ContextCompat.registerReceiver(mContext, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void initView() {
		super.initView();
		recyclerViewCommit = (RecyclerView)getViewById(R.id.recyclerViewCommit);
		commit = getViewById(R.id.commit);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state; the getData callbacks later switch it to hidden, no-data or
		// network-error.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		gridView = (GridView) getViewById(R.id.gridView);
		tv_comments = (TextView)getViewById(R.id.tv_comments);
		adapter = new MyVideoAdapter(getActivity(),datas);
		gridView.setAdapter(adapter);
		// Only the commit flag acts, by opening the comment panel; back is accepted and ignored.
		adapter.setOnItemClickListerer(new MyVideoAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int positioion, String flag) {
				switch (flag){
					case "back":
						break;
					case "commit":
						showCommitDialog(positioion);
						break;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myReceiver!=null){
			mContext.unregisterReceiver(myReceiver);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	CommitAdapter commitAdapter;
	View commit;
	Animation showAction;
	RecyclerView recyclerViewCommit;
	private boolean isScroll=true;
	/**
	 * Reuses one CommitAdapter over lists across calls, shows the cached comment count and fetches
	 * fresh comments. It then slides the panel in and rebinds the cancel, backdrop and send
	 * listeners, so each acts on the current position.
	 */
	public void showCommitDialog(final int position) {
		ImageView img_myHead= (ImageView) getViewById(R.id.img_myHead);
		GlideUtil.load_c(mContext, userInfo.getFile(),img_myHead,AppContext.getUserInfo().getGender().equals("M")?R.drawable.answer_no_photo_m:R.drawable.answer_no_photo_w);
		if (commitAdapter==null){
			commitAdapter = new CommitAdapter(mContext,lists);
			recyclerViewCommit.setLayoutManager(new LinearLayoutManager(mContext));
			recyclerViewCommit.setAdapter(commitAdapter);
		}else {
			commitAdapter.notifyDataSetChanged();
		}
		// The header is the label string followed by the count cached on the VideoInfo, for
		// example (3) when getComments returns 3; insertVideoComment raises it after a post.
		tv_comments.setText(getString(R.string.text_all_comment) + "(" + datas.get(position).getComments() + ")");
		getVideoCommentsByID(datas.get(position).getVideo_id());
		showAction = AnimationUtils.loadAnimation(mContext, R.anim.actionsheet_dialog_in);
		commit.startAnimation(showAction);
		commit.setVisibility(View.VISIBLE);
		final TextView tv_shape= (TextView) getViewById(R.id.tv_shape);
		tv_shape.setVisibility(View.VISIBLE);
		// Cleared while the panel is open; both the cancel row and the backdrop set it back to
		// true when they close the panel.
		isScroll=false;
		LinearLayout ll_cancel = (LinearLayout) getViewById(R.id.ll_cancel);
		ll_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commit.setVisibility(View.GONE);
				tv_shape.setVisibility(View.GONE);
				isScroll=true;
			}
		});
		tv_shape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				commit.setVisibility(View.GONE);
				tv_shape.setVisibility(View.GONE);
				isScroll=true;
			}
		});
		et_context = (EditText) getViewById(R.id.et_context);
		ImageButton btn_send= (ImageButton) getViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts only when both the typed text and the video id are non-empty; otherwise
				// the tap does nothing.
				if(!StringUtils.isEmpty(et_context.getText().toString()) && !StringUtils.isEmpty(datas.get(position).getVideo_id())){
					insertVideoComment(position,et_context.getText().toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.loadingStateLayout:
				// Tapping the error or no-data layout retries the first page, but only when a
				// network is available.
				if (!isNetworkConnected()) {
					showToast(R.string.toast_network_fail);
				} else {
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
					getData(0, mCount);
				}
				break;
		}
	}


	public void setVisible() {
		// mContext may not be set yet when this is called early, so it falls back to the hosting
		// activity.
		if (mContext==null){
			mContext=getActivity();
		}
		// Without the camera permission it asks for it with request code 2 and returns, without
		// opening the recorder.
		if (mContext!=null && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
			return;
		}
		openActivity(RecorderActivity.class);
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		getData(0, mCount);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The next page starts where the list ends: with 20 items loaded and a count of 10, it
		// asks for start 20 and numbers 10.
		getData(datas.size(), mCount);
	}
	/**
	 * Posts the stored credentials, the signature, type, language and the paging window. Page 0
	 * replaces datas; any other start appends to it. The callbacks then choose the loading layout
	 * state.
	 */
	private void getData(final int startIndex, final int count) {
		try {
			String userId = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			RequestParams requestParams = new RequestParams();
			MultipartEntity mEntity = new MultipartEntity();
			mEntity.addPart("p", new StringBody(password));
			// request signature: first 8 chars of MD5(email + "lover" + password)
			String md5 = userId + "lover" + password;
			mEntity.addPart("flag", new StringBody(type + ""));
			mEntity.addPart("m", new StringBody(userId));
			mEntity.addPart("s", new StringBody(MD5Util.encode(md5).substring(0, 8)));
			mEntity.addPart("lang", new StringBody(lang));
			mEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
			mEntity.addPart("numbers", new StringBody(String.valueOf(count)));
			requestParams.setBodyEntity(mEntity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST,"https://api.sample-app.example/index.php/api_main/getMainPageVideo",requestParams,new OnHttpLoadListener() {
				@Override
				public void onSuccess(String result) {
					try {
						// Clearing happens before the code check, so a refresh whose reply has a
						// code other than 1 still empties the list and ends in the no-data state.
						if (startIndex == 0) {
							datas.clear();
						}
						List<VideoInfo> infos = null;
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new GsonBuilder()
									.enableComplexMapKeySerialization()
									.create();
							infos = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<VideoInfo>>() {
							}.getType());
						}else showToast(jsonObject.getString("msg"));
						if (infos!=null && infos.size()>0) {
							datas.addAll(infos);
							if(infos.size() == count){

							}
						}
						// An empty list after the reply shows the no-data view; otherwise the
						// adapter is handed the whole list again.
						if (datas.size() == 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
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
					if (datas.size() > 0) {
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
					refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
					refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				@Override
				public void onFailure(String msg) {
					// The error layout appears only when nothing is listed yet; with items already
					// shown, only the toast appears.
					if (datas.size() == 0) {
						loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					}
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	EditText et_context;
	TextView tv_comments;
	/**
	 * Shows a non-cancellable loading dialog, which onFinished closes. When the reply code is 1,
	 * it clears the input and raises the local count. It then updates the header and refetches the
	 * comment list, instead of adding the new comment locally.
	 */
	public void insertVideoComment(final int position, String comments) {
		showLoadingDialog("", false);
		MyMultipartEntity multipartEntity = new MyMultipartEntity();
		multipartEntity.addPart("video_id", datas.get(position).getVideo_id());
		multipartEntity.addPart("comment", comments);
		new HttpUtil().send(HttpRequest.HttpMethod.POST,"https://api.sample-app.example/index.php/api_video/insertVideoComment",multipartEntity,new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						Toast.makeText(mContext, mContext.getString(R.string.toast_comment_success), Toast.LENGTH_SHORT).show();
						et_context.setText("");
						// The local count goes up by one, for example from 3 to 4, without
						// reloading the video list.
						datas.get(position).setComments(datas.get(position).getComments() + 1);
						tv_comments.setText(mContext.getString(R.string.text_all_comment) + "(" + datas.get(position).getComments() + ")");
						getVideoCommentsByID(datas.get(position).getVideo_id());
						hideKeyboard();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String msg) {
			}
			@Override
			public void onFinished() {
				super.onFinished();
				closeLoadingDialog();
			}
		});
	}
	List<CommentVideoInfo> lists = new ArrayList<>();

	/**
	 * Replaces lists with the server's comments for video_id and refreshes commitAdapter; it
	 * relies on showCommitDialog having created that adapter first.
	 */
	public void getVideoCommentsByID(String video_id) {
		MyMultipartEntity multipartEntity = new MyMultipartEntity();
		multipartEntity.addPart("video_id", video_id);
		new HttpUtil().send(HttpRequest.HttpMethod.POST,"https://api.sample-app.example/index.php/api_video/getVideoCommentsByID",multipartEntity,new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						Gson gson = new GsonBuilder()
								.enableComplexMapKeySerialization()
								.create();
						// The list is cleared only when the code is 1, so a failed reply leaves
						// the earlier comments in place.
						lists.clear();
						lists.addAll(gson.fromJson(jsonObject.getString("data"), new TypeToken<List<CommentVideoInfo>>() {}.getType()));
						commitAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String msg) {
			}
		});
	}

	MyReceiver myReceiver=new MyReceiver();

	/**
	 * Copies is_charge from the broadcast's video extra onto every listed video with the same id;
	 * it does not refresh the adapter.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			VideoInfo videoInfo= (VideoInfo) intent.getSerializableExtra("video");
			for (VideoInfo info : datas) {
				if (videoInfo.getVideo_id().equals(info.getVideo_id())) info.setIs_charge(videoInfo.getIs_charge());
			}
		}
	}

}
