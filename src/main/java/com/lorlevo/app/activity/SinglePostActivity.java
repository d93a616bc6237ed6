/*
 * Hosts the detail of a single post, identified by the id query parameter of a "uri" extra, with a
 * favourite button that toggles the post's favourite state on the server. initView builds a
 * PostInfo holding only that id and hands it to PostDetailFragment; a broadcast receiver
 * registered in onCreate replaces postInfo with the PostInfo sent under the postinfo action and
 * sets the button icon from its favourite flag. A button click posts credentials, a short
 * signature and the article id to the add or remove endpoint chosen by the current flag, and on
 * code 1 flips the flag and icon and shows a brief custom toast.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.fragment.PostDetailFragment;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class SinglePostActivity extends BaseActivity{

	private ImageButton btn_collect;
	private PostInfo postInfo;
	private Toast toast;
	private ReceiveBroadCast receiveBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_post);
		// Registered here and unregistered in onDestroy, so updates are received for the
		// activity's whole lifetime.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorlevo.app.postinfo");
		registerReceiver(receiveBroadCast, filter); 
		initView();		
	}

	class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lorlevo.app.postinfo")){
				if(intent != null){
					// This replaces the id-only placeholder from initView; onClick ignores the
					// button until a broadcast has supplied a post with a product name.
					postInfo = (PostInfo) intent.getSerializableExtra("postInfo");
					// Only "Y" counts as favourite; any other value shows the unselected icon.
					if(postInfo.getIsFavorite().equals("Y")){//收藏了
						btn_collect.setImageResource(R.drawable.enjoy_attention);
					}else{
						btn_collect.setImageResource(R.drawable.enjoy_attention_d);
					}
				}
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiveBroadCast != null){
			unregisterReceiver(receiveBroadCast);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		btn_collect = (ImageButton) getViewByIdToClick(R.id.btn_collect);
		String uri = getIntent().getStringExtra("uri");
		String id = null;
		// With a missing or empty uri the id stays null and the fragment gets a post with no id.
		if(!StringUtils.isEmpty(uri)){
			id = Uri.parse(uri).getQueryParameter("id");
		}
		// Placeholder holding just the id; the fragment receives it under the "POST" key.
		postInfo = new PostInfo();
		postInfo.setProduct_id(id);
		
		PostDetailFragment fragment = new PostDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("POST", postInfo);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collect:
			// The placeholder's product name is null, so clicks before the receiver has replaced
			// postInfo do nothing.
			if(postInfo.getProduct_name() != null){
				collect();
			}
			break;
		default:
			break;
		}
	}

	private void showCollextToast(String text) {
		View layout = View.inflate(this, R.layout.toast_collect, null);
		TextView tv_toast = (TextView) layout.findViewById(R.id.tv_toast);
		tv_toast.setText(text);
		toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchors the toast at the top right, pushed down by the button's bottom edge so it
		// appears just below the button.
		toast.setGravity(Gravity.RIGHT | Gravity.TOP, 0, btn_collect.getBottom());
		toast.show();
		// Cuts the toast off after one second instead of letting it run its full short duration.
		toastHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * The message content is ignored; any message cancels whichever toast the field holds at that
	 * moment.
	 */
	private Handler toastHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			toast.cancel();
		};
	};


	private void collect(){
		try{
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			final MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			// Signature: email, the fixed text and password joined, encoded by MD5Util, and cut to
			// its first 8 characters.
			String str = email + "lover" + password;
			String s = MD5Util.encode(str).substring(0, 8);
			entity.addPart("s", new StringBody(s));
			entity.addPart("article_id", new StringBody(postInfo.getProduct_id()));
			String url = "https://app.service.example/index.php/api_article/insertFavoriteArticle";
			// The current flag picks the request: favourite posts are removed, others are added.
			if(postInfo.getIsFavorite().equals("Y")){//收藏了
				url = "https://app.service.example/index.php/api_article/deleteFavoriteArticle";
			}
			new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						// On code 1 the local flag flips to match the server, so the next click
						// sends the opposite request.
						if(obj.getInt("code") == 1){
							if(postInfo.getIsFavorite().equals("Y")){//收藏了
								btn_collect.setImageResource(R.drawable.enjoy_attention_d);
								showCollextToast(getString(R.string.text_cancelCollection));
								postInfo.setIsFavorite("N");
							}else{
								btn_collect.setImageResource(R.drawable.enjoy_attention);
								showCollextToast(getString(R.string.btn_collect) + getString(R.string.text_success));
								postInfo.setIsFavorite("Y");
							}
						}else{
							// Any other code shows the server's "msg" text.
							showToast(obj.getString("msg"));
						}
					} catch (Exception e) {
						// A reply that is not JSON or lacks "code" is reported as a network
						// failure.
						e.printStackTrace();
						showToast(R.string.toast_network_fail);
					}
				}
				
				@Override
				public void onFinished() {
					super.onFinished();
				}
				
				@Override
				public void onFailure(String msg) {
					showToast(R.string.toast_network_fail);
				}
			});
		}catch(Exception e){
			// Exceptions while building the request are only logged, and no request is sent.
			e.printStackTrace();
		}
	}
	
}
