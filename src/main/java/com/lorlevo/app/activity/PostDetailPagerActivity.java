/*
 * Shows a swipeable pager of post details built from a serialized list passed in the intent,
 * opening at the given index, and lets the user toggle whether the shown post is a favourite. The
 * page-change callback keeps currentPostInfo and index in step with the visible page and sets the
 * collect button's icon from the post's favourite flag, where "Y" means favourited. A tap on the
 * button sends a signed multipart POST whose endpoint depends on that flag. On a success code the
 * flag is flipped on the same PostInfo object, a broadcast announces the change, and a short toast
 * appears under the button.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.lorlevo.app.adapter.PostDetailPagerAdapter;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文章详情
 */
public class PostDetailPagerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Holds the last toast created by showCollextToast so that toastHandler can cancel it.
	 */
	private Toast toast;
	private ViewPager viewpager;
	private ImageButton btn_collect;
	private View layout_titleView;
	private ArrayList<PostInfo> data;
	private int index;
	private PostInfo currentPostInfo;

	/**
	 * Cancels the toast one second after showCollextToast queues a message, so it disappears
	 * earlier than its LENGTH_SHORT duration would allow.
	 */
	private Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			toast.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postdetail_pager);
		// Expects the POSTS extra to be an ArrayList of PostInfo and the index to fall within it;
		// index defaults to 0 when the extra is absent.
		data = (ArrayList<PostInfo>) getIntent().getSerializableExtra("POSTS");
		index = getIntent().getIntExtra("index", 0);
		currentPostInfo = data.get(index);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		layout_titleView = getViewById(R.id.layout_titleView);
		TextView tv_activityTitle = (TextView) findViewById(R.id.tv_activityTitle); // 标题
		btn_collect = (ImageButton) getViewByIdToClick(R.id.btn_collect); // 收藏
		viewpager = (ViewPager) getViewById(R.id.viewpager);
		viewpager.setAdapter(new PostDetailPagerAdapter(getSupportFragmentManager(),data));
		viewpager.setOnPageChangeListener(this);
		viewpager.setCurrentItem(index);

		tv_activityTitle.setText("文章");
		// Any value other than "Y", including "N", shows the not-favourited icon.
		if(currentPostInfo.getIsFavorite().equals("Y"))//已经收藏
			btn_collect.setImageResource(R.drawable.enjoy_attention);
		else//未收藏
			btn_collect.setImageResource(R.drawable.enjoy_attention_d);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_collect:
			collect();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the post that the collect button acts on equal to the visible page, so collect()
		// targets the article the user is looking at.
		currentPostInfo = data.get(position);
		index = position;
		LogUtils.w(currentPostInfo.getProduct_name()+"==============="+currentPostInfo.getIsFavorite());
		if(currentPostInfo.getIsFavorite().equals("Y"))//已经收藏
			btn_collect.setImageResource(R.drawable.enjoy_attention);
		else//未收藏
			btn_collect.setImageResource(R.drawable.enjoy_attention_d);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 弹窗提示
	 * 
	 * @param text
	 */
	private void showCollextToast(String text) {
		View view = View.inflate(this, R.layout.toast_collect, null);
		TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast);
		tv_toast.setText(text);
		toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchors the toast at the top-right, pushed down by the collect button's bottom edge so
		// it appears just below the button.
		toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, btn_collect.getBottom());
		toast.show();
		toastHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 收藏
	 */
	private void collect() {
		try {
			String email = PreferenceUtils.getString("email");
			String password = PreferenceUtils.getString("password");
			MultipartEntity params = new MultipartEntity();
			params.addPart("m", new StringBody(email));
			params.addPart("p", new StringBody(password));

			// Signature sent as "s": the first eight characters of MD5Util's encoding of the
			// email, a fixed word and the password, joined in that order.
			String es = email + "lover" + password;
			es = MD5Util.encode(es).substring(0, 8);
			params.addPart("s", new StringBody(es));
			params.addPart("article_id", new StringBody(currentPostInfo.getProduct_id()));
			// Captured so the callback updates the post that was tapped, even if the user swipes
			// to another page before the response arrives.
			final PostInfo post = currentPostInfo;
			final String url;
			// Favourited posts go to the delete endpoint and all others to the insert endpoint.
			if(currentPostInfo.getIsFavorite().equals("Y"))//已经收藏,执行取消收藏
				url = "https://app.sample-host.example/index.php/api_article/deleteFavoriteArticle";
			else
				url = "https://app.sample-host.example/index.php/api_article/insertFavoriteArticle";
			
			HttpUtil http = new HttpUtil();
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String json) {
							try {
								JSONObject obj = new JSONObject(json);
								if (obj.getInt("code") == 1) {// 成功
									// Checks the flag before it is flipped below, which matches
									// the endpoint chosen when the request was sent.
									if(post.getIsFavorite().equals("Y")) {//已经收藏,执行取消收藏
										// Changes the icon only when the tapped post is still the
										// visible one; otherwise onPageSelected sets the icon from
										// the updated flag when the user returns to that page.
										if(post == currentPostInfo)
										btn_collect
												.setImageResource(R.drawable.enjoy_attention_d);
										showCollextToast(getString(R.string.text_cancelCollection));
										post.setIsFavorite("N");
										
										// Carries the changed post under the POST extra to any
										// receiver registered for this action.
										Intent intent = new Intent();
										intent.setAction("com.lorlevo.app.post_uncollect");
										intent.putExtra("POST", post);
										sendBroadcast(intent);
									} else {
										if(post == currentPostInfo)
										btn_collect
										.setImageResource(R.drawable.enjoy_attention);
										showCollextToast(getString(R.string.btn_collect)+getString(R.string.text_success));
										post.setIsFavorite("Y");
										
										Intent intent = new Intent();
										intent.setAction("com.lorlevo.app.post_collect");
										intent.putExtra("POST", post);
										sendBroadcast(intent);
									}
								} else {
									// Any code other than 1 shows the server's msg text and leaves
									// the favourite flag unchanged.
									showToast(obj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String json) {
							showToast(R.string.toast_network_fail);
						}

						@Override
						public void onFinished() {
							super.onFinished();
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the title bar; it is public so that callers outside this activity can use it.
	 */
	public void setViewVisible(int visibility) {
		layout_titleView.setVisibility(visibility);
	}

}
