/*
 * A LinearLayout that plays one recorded audio track through RecorderAndPlayUtil and overlays up
 * to two effect tracks, each in its own MediaPlayer that starts when the main position reaches a
 * parsed start second. setRecodeAudio loads the record, its cover image and the effect players.
 * onPlayerPrepared then enables the play button. onPlayerPlaying drives the time labels, the
 * slider, effect starts, seen-marking and the 15-second stop for charged records, and onMinChanged
 * keeps the effects aligned after a seek. The flags isPlaying, isFirstPlay, isCompletion1/2 and
 * isPrepared1/2 are shared between the click handlers and these player callbacks.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.ApiUtil;
import com.lorlevo.app.util.BitmapCacheUtil;
import com.lorlevo.app.util.Blur;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherRecordLayout extends LinearLayout implements MaterialRangeSlider.RangeSliderListener, RecorderAndPlayUtil.onPlayerListener, View.OnClickListener{
	
	private Context context;
	
	/**
	 * isPlaying and isFirstPlay both start true, so the first play() never resumes effect players;
	 * on that pass the effects start only from position checks in onPlayerPlaying.
	 */
	private boolean isPlaying = true;
	/**
	 * True when an effect has finished, was rewound or never ran; false when it was paused
	 * partway, which is the only case play() resumes it.
	 */
	private boolean isCompletion1 = true;
	private boolean isCompletion2 = true;
	private boolean isFirstPlay = true;
	private int listendTime = 0;
	// 图像宽度
	private static final int IMG_WIDTH = 750;
	// 图像高度
	private static final int IMG_HEIGHT = 440;
	
	private ImageButton btn_play, btn_enjoy_good, btn_enjoy_collect;
	private TextView tv_title, tv_play, tv_timeLeft, tv_timeRight;
	private ImageView imageView;
	private MediaPlayer mVideoPlayer1, mVideoPlayer2;
	private RecordAudioInfo recordAudioInfo;
	private RecorderAndPlayUtil playUtil;
	private MaterialRangeSlider seekbar;
	private View ll_more;
	/**
	 * Set only by onPlayerPrepared; until then a click on the play button does nothing.
	 */
	private boolean isonPrepared = false;
	/**
	 * Set by setRecodeAudioToPlay so onPlayerPrepared starts playback by itself; pause() clears it
	 * so a later prepare does not autostart.
	 */
	private boolean isToPlay = false;//是否去播放音频
	private boolean isPay = false;
	
	/**
	 * Set by the prepared listeners after prepareAsync and cleared by releaseEffectPlayers; the
	 * callbacks below touch an effect player's start, pause and seek only while its flag is set.
	 */
	private boolean isPrepared1;
	private boolean isPrepared2;
	MediaPlayer.OnCompletionListener onCompletionListener1 = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			isCompletion1 = true;
		}
	};
	MediaPlayer.OnCompletionListener onCompletionListener2 = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			isCompletion2 = true;
		}
	};
	MediaPlayer.OnPreparedListener preparedListener1 = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared1 = true;
		}
	};
	MediaPlayer.OnPreparedListener preparedListener2 = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared2 = true;
		}
	};
	/**
	 * Effect start offsets in whole seconds, parsed by getAddTime from the record's start timings.
	 */
	private int firstTime, secondTime;
	/**
	 * onPlayerPlaying clears this after its first seen-marking; onPlayerCompletion checks it but
	 * does not clear it.
	 */
	private boolean sendBroadcast = true;

	public OtherRecordLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public OtherRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView() {
		View root = inflate(getContext(), R.layout.layout_other_record, null);
		addView(root);
		imageView = ViewHolder.get(root, R.id.imageView);
		btn_play = ViewHolder.get(root, R.id.btn_play, this);
		btn_enjoy_good = ViewHolder.get(root, R.id.btn_enjoy_good, this);
		ViewHolder.get(root, R.id.btn_enjoy_message, this);
		ViewHolder.get(root, R.id.btn_enjoy_more, this);
		btn_enjoy_collect = ViewHolder.get(root, R.id.btn_enjoy_collect, this);
		ll_more = ViewHolder.get(root, R.id.ll_more);
		
		tv_title = ViewHolder.get(root, io.rong.imkit.R.id.tv_title);
		tv_play = ViewHolder.get(root, R.id.tv_play);
		tv_timeLeft = ViewHolder.get(root, R.id.tv_timeLeft);
		tv_timeRight = ViewHolder.get(root, R.id.tv_timeRight);
		seekbar = ViewHolder.get(root, R.id.seekbar);
		// Keeps the 750:440 image ratio at full screen width; e.g. width 1080 gives 1080*440/750 =
		// 633 after integer division.
		int imgHeight = TDevice.getScreenWidth() * IMG_HEIGHT / IMG_WIDTH;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imgHeight);
		imageView.setLayoutParams(params);
		playUtil = new RecorderAndPlayUtil();
		// From here on this view receives the prepared, playing, completion and buffering
		// callbacks of the main track.
		playUtil.setonPlayerListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles on the main player's state; when it is stopped and not yet prepared the click is
		// ignored.
		case R.id.btn_play:
			if (playUtil.isPlaying()) {
				pause();
			}else {//点击开始播放按钮，判断双音效1，双音效2是否播放
				if (isonPrepared) {
					play();
				}
			}
			break;
		case R.id.btn_enjoy_more:
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			}else {
				ll_more.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm sets isPay, so the 15-second check in onPlayerPlaying stops interrupting, then
	 * resumes through play(); cancel leaves playback paused.
	 */
	private void showDialog() {
		Button2Dialog dialog = new Button2Dialog(context, R.string.btn_cancel, R.string.btn_confirm, R.string.dialog_charge_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			
			@Override
			public void onRightClick(Dialog dialog) {
				isPay = true;
				play();
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
				
			}
			
			@Override
			public void onClick(Dialog dialog) {
				
			}
		});
	}
	
	/**
	 * For a charged record with chat_point below 170 this shows a dialog and returns before
	 * anything starts.
	 */
	private void play() {
		if (recordAudioInfo.isCharge()) {//是收费的
			if (AppContext.getUserInfo().getChat_point() < 170) {//余额不足
				DialogUtil.showNoRadioSecondDialog((Activity)getContext());
				return;
			}
		}
		playUtil.start();
		btn_play.setImageResource(R.drawable.btn_myrecord_stop);
		tv_play.setText("Stop");
		// Resumes only effects paused midway on a later play; finished or unstarted ones wait for
		// their start second in onPlayerPlaying.
		if (mVideoPlayer1 != null && !isPlaying && !isCompletion1 && !isFirstPlay) {
			mVideoPlayer1.start();
			isCompletion1 = false;
		}
		if (mVideoPlayer2 != null && !isPlaying && !isCompletion2 && !isFirstPlay) {
			mVideoPlayer2.start();
			isCompletion2 = false;
		}
		isPlaying = true;
		isFirstPlay = false;
		String userid = null;
		// Picks the id in order R_record_id, then rid, then record_id; e.g. empty R_record_id and
		// rid "12" sends "12".
		if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {//精选录音
			userid = recordAudioInfo.getR_record_id();
		}else if (!StringUtils.isEmpty(recordAudioInfo.getRid())){
			userid = recordAudioInfo.getRid();
		}else {
			userid = recordAudioInfo.getRecord_id();
		}
		if (userid != null) {
			sayHello(userid, "7");
		}
	}
	
	/**
	 * Posts type and userid2 as multipart form fields; the reply's code is read and then dropped,
	 * and onFailure does nothing.
	 */
	public void sayHello(String otherUserId, String type){
		MyMultipartEntity multipartEntity = new MyMultipartEntity();
		multipartEntity.addPart("type", type);
		multipartEntity.addPart("userid2", otherUserId);
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample.example/index.php/api_me/sayHello", multipartEntity, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String body) {
				try {
					JSONObject object = new JSONObject(body);
					object.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String err) {
			}
		});
	}
	
	public void pause() {
		// Returns before any record has been set.
		if (recordAudioInfo == null) {
			return;
		}
		
		isToPlay = false;//不让播放音频
		if (playUtil != null && btn_play != null) {
			isPlaying = false;
			playUtil.pause();
			if (recordAudioInfo.isCharge()) {
				btn_play.setImageResource(R.drawable.enjoy_play_r);
			}else {
				btn_play.setImageResource(R.drawable.btn_myrecord_play);
			}
			tv_play.setText("Play");
			// Pausing a running effect marks it unfinished so the next play() resumes it from the
			// same point.
			if (mVideoPlayer1 != null && mVideoPlayer1.isPlaying()) {
				mVideoPlayer1.pause();
				isCompletion1 = false;
			}
			if (mVideoPlayer2 != null && mVideoPlayer2.isPlaying()) {
				mVideoPlayer2.pause();
				isCompletion2 = false;
			}
		}
	}
	
	/**
	 * isToPlay must be set before setRecodeAudio so the prepared callback it leads to starts
	 * playback.
	 */
	public void setRecodeAudioToPlay(RecordAudioInfo info){
		isToPlay = true;
		setRecodeAudio(info);
	}
	
	public void setRecodeAudio(RecordAudioInfo info){
		// Resets the callback count for the new record, so seen-marking and getListendTime measure
		// this record only.
		listendTime = 0;//重新计算听播时间
		recordAudioInfo = info;
		LogUtils.w(info.getTitle() + "----------------------" + info.getSeen_time());
		GlideUtil.loadWithCallback(getContext(), recordAudioInfo.getImage(), imageView, new GlideUtil.ImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUrl, ImageView imageView, Bitmap loadedImage) {
				// Blurs the cover only while seen time is empty, caching the blurred bitmap by URL
				// so later loads reuse it; otherwise the loaded image stays as is.
				if (StringUtils.isEmpty(recordAudioInfo.getSeen_time())) {//没听过
					if (BitmapCacheUtil.getInstence().getBitmap(imageUrl) != null) {
						imageView.setImageBitmap(BitmapCacheUtil.getInstence().getBitmap(imageUrl));
					}else {
						Bitmap bmp = Blur.apply(getContext(), loadedImage);
						imageView.setImageBitmap(bmp);
						BitmapCacheUtil.getInstence().addBitmap(imageUrl, bmp);
					}
				}
				
			}
		});
		tv_title.setText(info.getTitle());
		// Effect players are set up only when the record has a main audio URL.
		if (info.getAudio() != null) {
			setFilePath(info.getAudio());
		}
		if (info.isCharge()) {//如果是收费的音频，把icon换一下
			btn_play.setImageResource(R.drawable.enjoy_play_r);
		}
	}
	
	public void setPay(boolean isPay) {
		this.isPay = isPay;
	}
	
	/**
	 * Must run after recordAudioInfo is set, since it reads the effect fields and volume; the old
	 * effect players are released first so their state does not carry over.
	 */
	public void setFilePath(String path) {
		playUtil.setFileUrl(path);
		releaseEffectPlayers();
		if (!StringUtils.isEmpty(recordAudioInfo.getEffect_file_1())) {
			mVideoPlayer1 = getMediaPlayer(recordAudioInfo.getEffect_file_1());
			firstTime = getAddTime(recordAudioInfo.getEffect_file_1_start_timing());
			mVideoPlayer1.setOnCompletionListener(onCompletionListener1);
			mVideoPlayer1.setOnPreparedListener(preparedListener1);
		}
		if (!StringUtils.isEmpty(recordAudioInfo.getEffect_file_2())) {
			mVideoPlayer2 = getMediaPlayer(recordAudioInfo.getEffect_file_2());
			secondTime = getAddTime(recordAudioInfo.getEffect_file_2_start_timing());
			mVideoPlayer2.setOnCompletionListener(onCompletionListener2);
			mVideoPlayer2.setOnPreparedListener(preparedListener2);
		}
	}

	private void releaseEffectPlayers() {
		if (mVideoPlayer1 != null) {
			mVideoPlayer1.release();
			mVideoPlayer1 = null;
		}
		if (mVideoPlayer2 != null) {
			mVideoPlayer2.release();
			mVideoPlayer2 = null;
		}
		isPrepared1 = false;
		isPrepared2 = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseEffectPlayers();
	}
	
	/**
	 * Parses "h:m:s" or "m:s" into seconds, e.g. "01:02:03" gives 3723 and "02:30" gives 150; a
	 * single part such as "45" gives 0 and parts past the third are ignored.
	 */
	private int getAddTime(String addTime){
		String [] times = addTime.split(":");
		int second = 0;
		if (times.length > 2) {
			second = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[2]);
		}else if (times.length > 1) {
			second = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
		}
		
		return second;
	}
	 
	/**
	 * Preparation finishes later through the listeners attached by setFilePath; a volume of 80
	 * becomes 0.8, and 0 or less keeps the default, while an exception is printed and the player
	 * is still returned.
	 */
	private MediaPlayer getMediaPlayer(String filePath){
		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepareAsync();
			if (recordAudioInfo.getVolume() > 0) {
				float volume = recordAudioInfo.getVolume() / 100f * 1.0f;
				mediaPlayer.setVolume(volume, volume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mediaPlayer;
	}
	
	@Override
	public void onPlayerPrepared(int duration) {
		isonPrepared = true;
		LogUtils.w(StringUtils.simpleTime(duration) + "===音频时长===");
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		seekbar.setRangeSliderListener(this);
		if (isToPlay) {//如果需要播放音频
			playUtil.start();
			btn_play.setImageResource(R.drawable.btn_myrecord_stop);
			tv_play.setText("Stop");
			isPlaying = true;
			isFirstPlay = false;
		}
	}

	@Override
	public void onPlayerCompletion() {
		if (recordAudioInfo.isCharge()) {//如果是收费的音频，把icon换一下
			btn_play.setImageResource(R.drawable.enjoy_play_r);
		}else {
			btn_play.setImageResource(R.drawable.btn_myrecord_play);
		}
		seekbar.reset();
		tv_timeLeft.setText(StringUtils.simpleTime(0));
		tv_play.setText("Play");
		
		if (mVideoPlayer1 != null && isPrepared1) {
			mVideoPlayer1.pause();
			mVideoPlayer1.seekTo(0);
		}
		if (mVideoPlayer2 != null && isPrepared2) {
			mVideoPlayer2.pause();
			mVideoPlayer2.seekTo(0);
		}
		isPlaying = false;
		isCompletion1 = true;
		isCompletion2 = true;
		if (listendTime > 2) {
			if (recordAudioInfo != null && sendBroadcast) {
				recordAudioInfo.setSeen_time("abc");
				GlideUtil.load(getContext(), recordAudioInfo.getImage(), imageView);
				ApiUtil.insertEverSeen(recordAudioInfo.getUserid());
			}
		}
	}
	
	/**
	 * For an unpaid record, a count of 15 or more is stored back as 14, e.g. 20 becomes 14.
	 */
	public int getListendTime(){
		if (listendTime >= 15 && !isPay) {
			listendTime = 14;
		}
		return listendTime;
	}
	
	public String getIs_charge(){
		return recordAudioInfo.getIs_charge();
	}

	@Override
	public void onPlayerPlaying(int position, int duration) {
		// Returning on a zero duration keeps the slider division below from dividing by zero.
		if (duration == 0) {
			return;
		}
		// Counts playing callbacks, not milliseconds. The seen-marking thresholds here and in
		// onPlayerCompletion depend on how often RecorderAndPlayUtil calls back.
		listendTime ++;
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		tv_timeLeft.setText(StringUtils.simpleTime(position));
		// Maps position to the slider scale, e.g. max 100, position 30000, duration 120000 gives
		// 25.
		seekbar.setMinProgress(seekbar.getMax() * position / duration);
		if (mVideoPlayer1 != null && isPrepared1) {
			// Matches on whole seconds, so with firstTime 5 any position from 5000 to 5999 calls
			// start(), which may repeat within that second.
			if (position / 1000 == firstTime) {
				mVideoPlayer1.start();
			}
		}
		if (mVideoPlayer2 != null && isPrepared2) {
			if (position / 1000 == secondTime) {
				mVideoPlayer2.start();
			}
		}
		if (listendTime > 5) {
			if (recordAudioInfo != null && sendBroadcast) {
				recordAudioInfo.setSeen_time("abc");
				GlideUtil.load(getContext(), recordAudioInfo.getImage(), imageView);
				ApiUtil.insertEverSeen(recordAudioInfo.getUserid());
				sendBroadcast = false;
			}
		}
		
		LogUtil.print(position + "===" + duration);
		// A charged, playing, unpaid record pauses at 15 seconds and asks for confirmation.
		if (position >= 15 * 1000) {
			LogUtil.print(position);
			if (recordAudioInfo.isCharge() && playUtil.isPlaying() && !isPay) {
				pause();
				showDialog();
			}
		}
	}
	@Override
	public void onBufferingUpdate(int percent, int secondaryProgress) {
		seekbar.setMiddleProgress(percent);
	}

	@Override
	public void onMinChanged(int min) {
		//用户设定的滚动位置
		int position = playUtil.getDuration() * min / seekbar.getMax();
		playUtil.seekTo(position);
		tv_timeLeft.setText(StringUtils.simpleTime(position));
		if (mVideoPlayer1 != null && isPrepared1) {
			// Seeks an effect only while the position is inside its window; with firstTime 10 and
			// an 8000 ms effect, 15000 seeks to 5000, while 20000 falls outside, so it is paused,
			// rewound and marked finished.
			if (position / 1000 >= firstTime && position - (firstTime * 1000) < mVideoPlayer1.getDuration()) {
				if (playUtil.isPlaying()) {
					mVideoPlayer1.start();
				}
				mVideoPlayer1.seekTo(position - (firstTime * 1000));
				isCompletion1 = false;
			}else {
				mVideoPlayer1.pause();
				mVideoPlayer1.seekTo(0);
				isCompletion1 = true;
			}
		}
		if (mVideoPlayer2 != null && isPrepared2) {
			if (position / 1000 >= secondTime && position - (secondTime * 1000) < mVideoPlayer2.getDuration()) {
				if (playUtil.isPlaying()) {
					mVideoPlayer2.start();
				}
				mVideoPlayer2.seekTo(position - (secondTime * 1000));
				isCompletion2 = false;
			}else {
				mVideoPlayer2.pause();
				mVideoPlayer2.seekTo(0);
				isCompletion2 = true;
			}
		}
	}

	@Override
	public void onMaxChanged(int max) {
		
	}
}
