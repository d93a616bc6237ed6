/*
 * Shows one post inside a pager and keeps it in step with the server. The PostInfo from the
 * arguments only supplies a product id. getPostDetail posts that id with stored credentials and a
 * signature, replaces postInfo with the server's copy, and setData fills the text views, the HTML
 * WebView and the optional link button, then broadcasts the new post. LoadingStateLayout shows the
 * loading and error states and acts as the retry button. The WebView is paused and resumed with
 * the fragment and with pager visibility, and torn down in onDestroy. myWebChromeClient moves page
 * videos into video_fullView for full screen, hiding the scroll view and the host
 * PostDetailPagerActivity's views until full screen ends.
 */
package com.lorlevo.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.activity.WebViewActivity;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class PostDetailFragment extends BaseFragment{
	private PostInfo postInfo;
	private WebView tv_content;
	private ScrollView scrollView;
	private TextView btn_contentUrl,tv_tag,tv_manyPeople,tv_postTitle;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The argument copy is only a seed; getPostDetail overwrites this field with the server's
		// version on success.
		postInfo = (PostInfo) getArguments().getSerializable("POST");
		View view = inflater.inflate(R.layout.fragment_post_detail , null);
		initView(view);
		// The request starts before the view is returned, so initView must already have set
		// loadingStateLayout and the text views that the callbacks touch.
		getPostDetail(postInfo.getProduct_id());
		return view ;
	}
	
	LoadingStateLayout loadingStateLayout;
	protected void initView(View view){
		loadingStateLayout = (LoadingStateLayout)view.findViewById(R.id.loadingStateLayout);
		// The whole state layout is clickable; onClick treats its id as a retry request.
		loadingStateLayout.setOnClickListener(this);
		video_fullView = (FrameLayout) view.findViewById(R.id.video_fullView);

		AdView mAdView = (AdView) view.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    mAdView.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	          // Code to be executed when an ad finishes loading.
	        	System.out.println("onAdLoaded:");
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	          // Code to be executed when an ad request fails.
	        	System.out.println("errorCode:"+errorCode);
	        }

	        @Override
	        public void onAdOpened() {
	          // Code to be executed when an ad opens an overlay that
	          // covers the screen.
	        	System.out.println("onAdOpened:");
	        }

	        @Override
	        public void onAdLeftApplication() {
	          // Code to be executed when the user has left the app.
	        	System.out.println("onAdLeftApplication:");
	        }

	        @Override
	        public void onAdClosed() {
	          // Code to be executed when when the user is about to return
	          // to the app after tapping on an ad.
	        	System.out.println("onAdClosed:");
	        }
	    });

		tv_tag = (TextView)view.findViewById(R.id.tv_tag);
		tv_manyPeople = (TextView)view.findViewById(R.id.tv_manyPeople);
		tv_postTitle = (TextView)view.findViewById(R.id.tv_postTitle);
		tv_content = (WebView)view.findViewById(R.id.tv_content);
		// These plain clients are replaced in setSettings once content arrives, which is when
		// full-screen video support is installed.
		tv_content.setWebChromeClient(new WebChromeClient());
		tv_content.setWebViewClient(new WebViewClientListener());
		btn_contentUrl = (TextView)view.findViewById(R.id.btn_contentUrl);
		btn_contentUrl.setOnClickListener(this);
		scrollView = (ScrollView)view.findViewById(R.id.scrollView);
		
		if (postInfo == null) {
		}
	}
	
	
	
	public void onResume(){
		super.onResume();
		if(tv_content!=null){
			tv_content.onResume();
			tv_content.resumeTimers();
			// A landscape request made by this activity is kept across resume; any other requested
			// orientation is reset to unspecified.
			if(getActivity().getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
	
	public void onPause(){
		super.onPause();
		if(tv_content!=null){
			tv_content.onPause();
			tv_content.pauseTimers();
		}
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {//相当于Fragment的onResume  
			if(tv_content!=null){
				tv_content.onResume();
				tv_content.resumeTimers();
			}
		}else{  //相当于Fragment的onPause  
			if(tv_content!=null){
				tv_content.onPause();
				tv_content.pauseTimers();
			}
		}
	} 
	
	public void onDestroy(){
		super.onDestroy();
		// The full-screen view is removed first. Loading about:blank and then stopLoading halts
		// any playing page. The clients are cleared so no callback reaches this fragment after
		// destroy, and nulling tv_content makes the null checks in onPause and setUserVisibleHint
		// skip it.
		video_fullView.removeAllViews();//移除全屏播放的view
		tv_content.loadUrl("about:blank");
		tv_content.stopLoading();
		tv_content.setWebChromeClient(null);
		tv_content.setWebViewClient(null);
		tv_content.destroy();
		tv_content = null;
	}
	
	// 设置Web属性
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setSettings(WebSettings webSetting) {
		// Runs from setData each time non-empty content loads, so it also creates
		// xwebchromeclient; hideCustomView depends on this having happened.
		webSetting.setBuiltInZoomControls(true);
		// 隐藏webview缩放按钮
		webSetting.setDisplayZoomControls(false);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		// 表单数据
		webSetting.setSavePassword(true);
		webSetting.setSaveFormData(true);
		// support javascript
		webSetting.setJavaScriptEnabled(true);
		// 地理定位
		webSetting.setGeolocationEnabled(true);
		// Geolocation permissions are stored under the app's private files directory.
		webSetting.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
		
		// enable the dom storage
		webSetting.setDomStorageEnabled(true);
		// enabled to detect multiple windows
		webSetting.setSupportMultipleWindows(true);
		
		xwebchromeclient = new myWebChromeClient();
		tv_content.setWebChromeClient(xwebchromeclient);
		tv_content.setWebViewClient(new WebViewClientListener());
	}
	  
	
	class WebViewClientListener extends WebViewClient{
		/**
		 * Every link the page opens is loaded in this same WebView; returning true tells WebView
		 * the app has handled the URL.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	private myWebChromeClient xwebchromeclient;
	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			scrollView.setVisibility(View.INVISIBLE);
			((PostDetailPagerActivity)getActivity()).setViewVisible(View.GONE);
			// Only one full-screen view is held at a time: a second request is answered at once
			// through its own callback, while the first view's callback is kept for
			// onHideCustomView.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				video_fullView.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				video_fullView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		/**
		 * 退出网页全屏时候调用
		 */
		public void onHideCustomView() {
			// Does nothing when no video is full screen, so hideCustomView can be called without
			// checking first.
			if (xCustomView == null)
				return;
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			xCustomView.setVisibility(View.GONE);
			video_fullView.removeView(xCustomView);
			xCustomView = null;
			video_fullView.setVisibility(View.GONE);
			// The WebView is told full screen has ended only after the view is detached from
			// video_fullView.
			xCustomViewCallback.onCustomViewHidden();
			scrollView.setVisibility(View.VISIBLE);
			((PostDetailPagerActivity)getActivity()).setViewVisible(View.VISIBLE);
		}

		// 视频加载时进程条
		public View getVideoLoadingProgressView() {
			// Inflated once on first request and then reused.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}
	}
	
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout video_fullView;// 全屏时视频加载view
	
	/**
	 * True between onShowCustomView storing a view and onHideCustomView clearing it.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}
	
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	
	@Override
	public void onClick(View v) {
		// Both buttons need a post, so clicks are ignored until one is set.
		if(postInfo == null){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_contentUrl:
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			// Passes the current post, which after a successful load is the server's copy rather
			// than the argument.
			intent.putExtra("PostInfo", postInfo);
			startActivity(intent);
			break;
		case R.id.loadingStateLayout:
			// Without a connection the retry only shows a toast and the error state stays visible.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			getPostDetail(postInfo.getProduct_id());
			break;
		default:
			break;
		}
	}
	
	private void getPostDetail(String product_id){
		// A null id sends no request and leaves the layout in whatever state it already has.
		if (product_id == null) {
			return;
		}
		try {
			// 2: loading
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");

			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(email));
			multipartEntity.addPart("p", new StringBody(password));
			// signature: first 8 chars of md5(email + "lover" + password)
			String signSource = email + "lover" + password;
			String md5 = MD5Util.encode(signSource);
			String s = md5.substring(0, 8);
			multipartEntity.addPart("s", new StringBody(s));
			// Both callers pass postInfo.getProduct_id(), so this field read matches the
			// parameter.
			multipartEntity.addPart("product_id", new StringBody(postInfo.getProduct_id()));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.podcast-site.example/index.php/api_article/getArticleContent", multipartEntity, new OnHttpLoadListener() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// A code of 1 means success; the "data" string is parsed into a fresh
						// PostInfo that replaces the field.
						if (json.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							postInfo = gson.fromJson(json.getString("data"), PostInfo.class);
							setData();
						} else {
							showToast(json.getString("msg"));
							// 1: network error
							loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
						}

					} catch (Exception e) {
						// A parse failure is only printed; the state is still NETWORK_LOADING, so
						// onFinished then hides the layout.
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// 4: hide layout
					if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
				}

				@Override
				public void onFailure(String error) {
					showToast(R.string.toast_network_fail);
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while building or sending the request is shown as the retry state too.
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
		}
	}
	
	/**
	 * 加载content
	 */
	private void setData(){
		// The HTTP callback can arrive after the fragment is detached, when getString and
		// getActivity would no longer work.
		if(!isAdded()){
			return;
		}
		// For example "From：<product_no> / <friendly time>", using a full-width colon.
		tv_tag.setText(getString(R.string.text_from)+"："+postInfo.getProduct_no()+" / "+StringUtils.friendly_time(postInfo.getProduct_date_added()));
		tv_postTitle.setText(postInfo.getProduct_name());
		
		String content = postInfo.getProduct_content();
		tv_manyPeople.setText(postInfo.getProduct_click()+getString(R.string.text_manyPeople));
		// Empty content hides the WebView and skips setSettings, so JavaScript and the video
		// client are never enabled for it.
		if(StringUtils.isEmpty(content)){
			tv_content.setVisibility(View.GONE);
		}else{
			setSettings(tv_content.getSettings());
			// A null base URL means relative links in the HTML have no origin to resolve against.
			tv_content.loadDataWithBaseURL(null, postInfo.getProduct_content(), "text/html", "UTF-8", null);
		}
		if(StringUtils.isEmpty(postInfo.getProduct_msg())){
			btn_contentUrl.setVisibility(View.GONE);
		}else{
			btn_contentUrl.setText(postInfo.getProduct_msg());
		}
		// Resets the scroll position to the top 1500 ms after the content is set.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 1500);
		
		// The broadcast carries the refreshed post under "postInfo" for any registered receiver.
		Intent intent = new Intent("com.lorlevo.app.postinfo");
		intent.putExtra("postInfo", postInfo);
		getActivity().sendBroadcast(intent);
	}
}
