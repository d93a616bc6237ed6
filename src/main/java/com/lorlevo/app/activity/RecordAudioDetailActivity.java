/*
 * Shows one published audio recording: a header with the owner's name, earnings, time, player,
 * like and comment counts and two switches for charging and public visibility, above a paged list
 * of comments. onCreate reads a RecordAudioInfo from the intent, builds the views, then
 * getRecordByID fetches the full record; on success it replaces recordAudioInfo and setData fills
 * the header and starts loading comments. Each server call posts a multipart form with the stored
 * email, password, an 8-character signature and a record id picked the same way, and treats a JSON
 * reply with code 1 as success. The datas list backs the adapter and also sets the paging offset.
 */
package com.lorlevo.app.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.RadioDetailMessageAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.MyRecordLayout;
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
 * @Description: 已发布的音频详情
 */
public class RecordAudioDetailActivity extends BaseActivity implements View.OnTouchListener ,RefreshListView.OnLoadMoreListener,CompoundButton.OnCheckedChangeListener{
	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;
	private RadioDetailMessageAdapter adapter;
	/**
	 * Shared with the adapter built in initView. Comment pages are appended here and a newly
	 * posted comment is inserted at index 0, so its size is also the next page's start offset.
	 */
	private List<CommentInfo> datas = new ArrayList<CommentInfo>();


	private TextView tv_name;
	private TextView tv_earnings;
	private TextView tv_time;
	private MyRecordLayout layout_record;
	private EditText et_message;
	
	private TextView tv_enjoy_good;
	private TextView tv_enjoy_message;
	
	private CheckBox ck_isCharge;
	private CheckBox ck_isPublic;

	/**
	 * Starts as the intent extra and is replaced by the server copy in getRecordByID. The like,
	 * comment, paging and switch requests all take their record id from whichever object is
	 * current.
	 */
	private RecordAudioInfo recordAudioInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio_detail);
		// Must be read before getRecordByID, which needs its id fields to build the request.
		recordAudioInfo = (RecordAudioInfo) getIntent().getSerializableExtra("RecordAudioInfo");
		// Views are created before the fetch because setData, run from the fetch callback, writes
		// to them.
		initView();
		getRecordByID();
	}

	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_sldingmenu_10);
		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
		// The overlay shows the loading state until getRecordByID's onFinished hides it or
		// onFailure switches it to the error state.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

		listView = getViewById(R.id.listView);
		listView.setOnLoadListener(this);

		View headView = View.inflate(this, R.layout.layout_myradio_detail_head, null);
		ImageView img_head = ViewHolder.get(headView, R.id.img_head);
		
		tv_name = ViewHolder.get(headView, R.id.tv_name);
		tv_earnings = ViewHolder.get(headView, R.id.tv_earnings);
		tv_time = ViewHolder.get(headView, R.id.tv_time);
		layout_record = ViewHolder.get(headView, R.id.layout_record);
		
		ImageView imgMsgHead = ViewHolder.get(headView, R.id.img_msgHead);
		et_message = ViewHolder.get(headView, R.id.et_message);
		// The touch listener stops the list from taking scroll gestures that start inside the
		// message box.
		et_message.setOnTouchListener(this);
		ViewHolder.get(headView, R.id.btn_sendMessage,this);
		tv_enjoy_good = ViewHolder.get(headView, R.id.tv_enjoy_good);
		tv_enjoy_message = ViewHolder.get(headView, R.id.tv_enjoy_message);
		ViewHolder.get(headView, R.id.btn_enjoy_good,this);

		ck_isCharge = ViewHolder.get(headView, R.id.ck_isCharge);
		ck_isCharge.setOnCheckedChangeListener(this);
		ck_isPublic = ViewHolder.get(headView, R.id.ck_isPublic);
		ck_isPublic.setOnCheckedChangeListener(this);

		// setCompoundDrawables uses the drawable's own bounds, so they are set first to 46x23 dp.
		// The drawable goes in the end (right) slot of the checkbox.
		Drawable left = getResources().getDrawable(R.drawable.checkbox_setting_on_off);
		left.setBounds(0, 0, TDevice.dpToPixel(46), TDevice.dpToPixel(23));
		ck_isCharge.setCompoundDrawables(null, null, left, null);

		// A separate Drawable instance per checkbox, so each one keeps its own bounds and checked
		// state.
		Drawable leftPublic = getResources().getDrawable(R.drawable.checkbox_setting_on_off);
		leftPublic.setBounds(0, 0, TDevice.dpToPixel(46), TDevice.dpToPixel(23));
		ck_isPublic.setCompoundDrawables(null, null, leftPublic, null);

		// Both avatars show the signed-in user's picture, not the recording owner's.
		GlideUtil.load_c(this, userInfo.getFile(), img_head, true);
		GlideUtil.load_c(this, userInfo.getFile(), imgMsgHead, true);

		// The header is added before setAdapter, so it scrolls as the list's first row.
		listView.addHeaderView(headView);

		adapter = new RadioDetailMessageAdapter(this, datas);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_message:
			// While a finger is down on the message box, parents may not intercept, so the list
			// does not scroll away from the text. The block is released on ACTION_UP.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;

		}

		// Returning false lets the EditText still handle the event itself, for focus and cursor.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loadingStateLayout:
			// Tapping the overlay retries only when a network is present. Otherwise it shows a
			// toast and keeps the current state.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getRecordByID();
			break;
		case R.id.btn_sendMessage://发表评论
			insertRecordComment();
			break;
		case R.id.btn_enjoy_good://提交音频点赞
			insertRecordLike();

			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the header player and the shared PlayUtil instance are paused so that no audio
		// keeps playing once the screen is left.
		layout_record.pause();
		PlayUtil.getInstence().pause();
	}
	@Override
	protected void onDestroy() {
		// Paused before super.onDestroy, while the activity is still valid.
		RecorderAndPlayUtil.getInstence().pause();
		super.onDestroy();
	}

	/**
	 * Posts a like and, on code 1, raises the local like count by one without fetching the record
	 * again. Any other code shows the server's msg.
	 */
	private void insertRecordLike() {
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			// The signature is the MD5 of email, a fixed literal and password, and only its first
			// 8 characters are sent as "s". The same recipe is used in every request here.
			String sign =
					m + "lover" + p;
			String md5 = MD5Util.encode(sign).substring(0, 8);
			multipartEntity.addPart("s", new StringBody(md5));
			multipartEntity.addPart("lang", new StringBody(lang));
			// Record id priority: R_record_id if non-empty, else Rid if non-empty, else Record_id.
			// This is the same order used in the other four requests.
			if(!StringUtils.isEmpty(recordAudioInfo.getR_record_id())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			}else if(!StringUtils.isEmpty(recordAudioInfo.getRid())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			}else{
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}
			
			params.setBodyEntity(multipartEntity);
			HttpUtil mHttpUtil = new HttpUtil();
			mHttpUtil.send(HttpRequest.HttpMethod.POST, "https://app.audioclub.example/index.php/api_main/insertRecordLike", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONObject json = new JSONObject(t);
						if (json.getInt("code") == 1) {
							recordAudioInfo.setLikes(recordAudioInfo.getLikes()+1);
							tv_enjoy_good.setText(recordAudioInfo.getLikes()+"");
						} else {
							showToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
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
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 发表评论
	 */
	private void insertRecordComment(){
		// Final so the success callback can add the same text to the local list after the box is
		// cleared.
		final String message=et_message.getText().toString();
		// An empty box shows a prompt and sends nothing.
		if(StringUtils.isEmpty(message)){
			showToast(R.string.toast_input_comment);
			return;
		}
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String sign =
					m + "lover" + p;
			String md5 = MD5Util.encode(sign).substring(0, 8);
			multipartEntity.addPart("s", new StringBody(md5));
			multipartEntity.addPart("lang", new StringBody(lang));
			multipartEntity.addPart("comment", new StringBody(message));
			if(!StringUtils.isEmpty(recordAudioInfo.getR_record_id())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			}else if(!StringUtils.isEmpty(recordAudioInfo.getRid())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			}else{
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}
			
			params.setBodyEntity(multipartEntity);
			HttpUtil mHttpUtil = new HttpUtil();
			mHttpUtil.send(HttpRequest.HttpMethod.POST, "https://app.audioclub.example/index.php/api_main/insertRecordComment", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONObject json = new JSONObject(t);
						if (json.getInt("code") == 1) {
							showToast(R.string.toast_comment_success);
							recordAudioInfo.setComments(recordAudioInfo.getComments()+1);
							tv_enjoy_message.setText(recordAudioInfo.getComments()+"");

							et_message.setText("");
							// The new comment is built from the signed-in user's profile instead
							// of being reloaded from the server.
							CommentInfo info=new CommentInfo();
							info.setMember_id(userInfo.getMid());
							info.setNickname(userInfo.getNickname());
							info.setIdentity_name(userInfo.getIdentity_name());
							info.setIdentity(userInfo.getIdentity()+"");
							info.setComment(message);
							info.setFile(userInfo.getFile());
							// Inserting at index 0 shows the comment at the top. Because paging
							// uses datas.size() as the start, it also moves the next page
							// request's start up by one.
							datas.add(0, info);
							adapter.notifyDataSetChanged();
							// The keyboard is hidden only after the comment is accepted, so on
							// failure the user keeps typing.
							hideKeyboard();
						} else {
							showToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overrides the base version. It hides the soft keyboard only when the window's softInputMode
	 * is not SOFT_INPUT_STATE_HIDDEN and some view has focus, since that view supplies the window
	 * token.
	 */
	@Override
	public void hideKeyboard(){
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        int flag=getWindow().getAttributes().softInputMode; 
        if(flag!=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
	        if (getCurrentFocus() != null) {
	        	//获取布局文件中 第一个获取焦点的控件   
	            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                    InputMethodManager.HIDE_NOT_ALWAYS);
	        }
        }
	}
	
	private InputMethodManager manager;

	/**
	 * 根据id获取音频详情
	 */
	private void getRecordByID() {
		// Unlike the like and comment calls, this request has no "lang" part.
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String sign =
					m + "lover" + p;
			String md5 = MD5Util.encode(sign).substring(0, 8);
			multipartEntity.addPart("s", new StringBody(md5));
			if(!StringUtils.isEmpty(recordAudioInfo.getR_record_id())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			}else if(!StringUtils.isEmpty(recordAudioInfo.getRid())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			}else{
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}
			
			params.setBodyEntity(multipartEntity);
			HttpUtil mHttpUtil = new HttpUtil();
			mHttpUtil.send(HttpRequest.HttpMethod.POST, "https://app.audioclub.example/index.php/api_recorder/getRecordByID", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONObject json = new JSONObject(t);
						if (json.getInt("code") == 1) {
							// The "data" field is parsed as a new RecordAudioInfo that replaces
							// the intent copy in full, so fields the server omits become Gson
							// defaults.
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							recordAudioInfo=gson.fromJson(json.getString("data"), RecordAudioInfo.class);
							setData();
						} else {
							showToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Only the loading state is cleared. An error state already set by onFailure
					// stays on screen.
					if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
						loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
					}
				}

				@Override
				public void onFailure(String msg) {
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the header from the fetched record and asks the list to load more, which reaches
	 * onLoadMore here. With datas empty, that first request starts at 0.
	 */
	private void setData(){
		tv_name.setText(recordAudioInfo.getNickname());
		tv_time.setText(StringUtils.friendly_time2(recordAudioInfo.getUpdatetime()));
		tv_earnings.setText(String.format(getString(R.string.text_shouyi), recordAudioInfo.getProfit()));
		layout_record.setRecodeAudio(recordAudioInfo);
		tv_enjoy_good.setText(recordAudioInfo.getLikes()+"");
		tv_enjoy_message.setText(recordAudioInfo.getComments()+"");
		listView.onLoadMore();
		//租费解租
		ck_isCharge.setOnCheckedChangeListener(null);
		ck_isPublic.setOnCheckedChangeListener(null);

		if(recordAudioInfo.isCharge()){
			ck_isCharge.setChecked(true);
		}else{
			ck_isCharge.setChecked(false);
		}
		
		if(recordAudioInfo.isPublic()){
			ck_isPublic.setChecked(true);
		}else{
			ck_isPublic.setChecked(false);
		}
		ck_isCharge.setOnCheckedChangeListener(this);
		ck_isPublic.setOnCheckedChangeListener(this);
	}

	@Override
	public void onLoadMore() {
		// Start is the number of comments already held and count is the inherited page size
		// mCount. For example, with 10 held and mCount 10, the next request asks for start 10,
		// numbers 10.
		getCommentData(datas.size(), mCount);
	}

	private void getCommentData(final int startIndex, final int count){
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String sign =
					m + "lover" + p;
			String md5 = MD5Util.encode(sign).substring(0, 8);
			multipartEntity.addPart("s", new StringBody(md5));
			multipartEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
			multipartEntity.addPart("numbers", new StringBody(String.valueOf(count)));
			if(!StringUtils.isEmpty(recordAudioInfo.getR_record_id())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			}else if(!StringUtils.isEmpty(recordAudioInfo.getRid())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			}else{
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}

			HttpUtil mHttpUtil = new HttpUtil();
			// This request passes the multipart entity itself rather than wrapping it in
			// RequestParams as the other calls do.
			mHttpUtil.send(HttpRequest.HttpMethod.POST, "https://app.audioclub.example/index.php/api_recorder/getRecordCommentsByID", multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String t) {
					try {
						// A request from start 0 clears the list first, so a reload replaces the
						// comments. This runs before the reply code is checked.
						if(startIndex==0){
							datas.clear();
						}
						JSONObject json=new JSONObject(t);
						if(json.getInt("code")==1){
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							List<CommentInfo> data = gson.fromJson(json.getString("data"), new TypeToken<List<CommentInfo>>(){}.getType());
							if (data != null && data.size() > 0) {
								datas.addAll(data);
								// A short page ends paging. For example, if count is 10 and 4
								// arrive, setCanLoadMore(false) stops further loads.
								if (data.size() < count) {
									listView.setCanLoadMore(false);
								}
							}
							// An empty list also disables loading more, and the adapter is not
							// updated in that case.
							if (datas.size() == 0) {
								listView.setCanLoadMore(false);
							} else {
								adapter.setData(datas);
							}
						} else {
							showToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Both the refresh and load-more indicators are reset on every outcome, so the
					// list can take a later request.
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}

				@Override
				public void onFailure(String msg) {
					showToast(R.string.toast_network_fail);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Debug output to standard out with the view id, the new state as Y/N and both checkbox
		// ids.
		System.out.println("buttonView.getId(): "+buttonView.getId()+"  "+(isChecked?"Y":"N")+" "+R.id.ck_isCharge+" "+R.id.ck_isPublic);
		switch (buttonView.getId()) {
		case R.id.ck_isCharge:
			if(isChecked){//租费
				//若时长不足五分钟，则不可租费
				if(recordAudioInfo.getDuration()<5*60){
					showToast(R.string.text_recordactivity_time5_prompt);
					ck_isCharge.setChecked(false);
					return;
				}

				// Both branches send the new state; only turning charging on goes through the
				// duration check first.
				setCharge(isChecked,1);
			}else{
				setCharge(isChecked,1);
			}

			break;
		case R.id.ck_isPublic:
			// The public switch reuses setCharge with flag 2, so its value is sent as is_public
			// instead of is_charge.
			setCharge(isChecked,2);
			break;
		}

	}
	/**
	 * flag 1 sends is_charge and flag 2 sends is_public, each as "Y" or "N" from isCharge, to the
	 * same endpoint. Any other flag sends only the id. The switch has already changed on screen,
	 * so on code 1 only the local record is updated; otherwise revertCheck undoes the switch.
	 */
	private void setCharge(final boolean isCharge,final int flag){
		try {
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String sign =
					m + "lover" + p;
			String md5 = MD5Util.encode(sign).substring(0, 8);
			multipartEntity.addPart("s", new StringBody(md5));
			if(!StringUtils.isEmpty(recordAudioInfo.getR_record_id())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			}else if(!StringUtils.isEmpty(recordAudioInfo.getRid())){
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			}else{
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}
			if(flag==1){
				if(isCharge){
					multipartEntity.addPart("is_charge", new StringBody("Y"));
				}else{
					multipartEntity.addPart("is_charge", new StringBody("N"));
				}
			}else if(flag==2){
				if(isCharge){
					multipartEntity.addPart("is_public", new StringBody("Y"));
				}else{
					multipartEntity.addPart("is_public", new StringBody("N"));
				}
			}

			HttpUtil mHttpUtil = new HttpUtil();
			mHttpUtil.send(HttpRequest.HttpMethod.POST, "https://app.audioclub.example/index.php/api_recorder/resetRec_is_charge", multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String t) {
					try {
						JSONObject json=new JSONObject(t);
						// Keeping recordAudioInfo in step lets later reads of isCharge or isPublic
						// match what the server accepted.
						if(json.getInt("code")==1){//设置成功，更新本地数据
							if(flag==1){
								if(isCharge){
									recordAudioInfo.setIs_charge("Y");
								}else{
									recordAudioInfo.setIs_charge("N");
								}
							}else if(flag==2){
								if(isCharge){
									recordAudioInfo.setIs_public("Y");
								}else{
									recordAudioInfo.setIs_public("N");
								}
							}
						} else {
							showToast(json.getString("msg"));
							// A rejected change flips the switch back, so the screen again matches
							// the server.
							revertCheck(flag, isCharge);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String msg) {
					showToast(R.string.toast_network_fail);
					revertCheck(flag, isCharge);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the box for flag back to !isCharge, the state before the tap, with its listener
	 * detached. Without that, the rollback would fire onCheckedChanged and send another request.
	 */
	private void revertCheck(int flag, boolean isCharge){
		CheckBox box = flag==1 ? ck_isCharge : ck_isPublic;
		box.setOnCheckedChangeListener(null);
		box.setChecked(!isCharge);
		box.setOnCheckedChangeListener(this);
	}
}
