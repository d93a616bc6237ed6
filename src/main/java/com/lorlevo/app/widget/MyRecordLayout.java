/*
 * Custom view that plays one recorded audio track and deletes it on request. The main track goes
 * through the shared RecorderAndPlayUtil, and this layout is its player listener. Up to two extra
 * MediaPlayers play effect sounds that start at set offsets into the track. Playback progress,
 * slider drags, pause and completion all go through the same isPrepared/isCompletion flags to keep
 * the effects in step. setRecodeAudio must be called before play or delete, because setFilePath
 * and deleteRecoreAudio both read recordAudioInfo.
 */
package com.lorlevo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.AppManager;
import com.lorlevo.app.activity.RecordAudioDetailActivity;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.Map;

/**
 * Effect players are released on detach and whenever a new file is set, so at most one pair is
 * alive per layout.
 */
public class MyRecordLayout extends LinearLayout implements MaterialRangeSlider.RangeSliderListener,
		RecorderAndPlayUtil.onPlayerListener, View.OnClickListener{
	private ImageButton btn_play;
	private TextView tv_title, tv_play, tv_timeLeft, tv_timeRight;
	private ImageView imageView;
	private MaterialRangeSlider seekbar;
	private RecorderAndPlayUtil playUtil;
	private ImageButton btn_delete;
	private static final int IMG_WIDTH = 750;
	private static final int IMG_HEIGHT = 440;
	private RecordAudioInfo recordAudioInfo;
	/**
	 * Set false by pause and completion; onClick only resumes effect players while it is false.
	 */
	private boolean isPlaying = true;
	/**
	 * True means the effect is idle or finished and must not be resumed by the play button, only
	 * restarted by the progress or seek callbacks.
	 */
	private boolean isCompletion1 = true;
	private boolean isPrepared1;
	private boolean isPrepared2;
	private boolean isCompletion2 = true;
	private MediaPlayer mVideoPlayer1;
	private MediaPlayer mVideoPlayer2;
	/**
	 * Effect start offsets in whole seconds into the main track, parsed by getAddTime.
	 */
	private int firstTime;
	private int secondTime;
	private boolean isFirstPlay = true;

	public MyRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyRecordLayout(Context context) {
		super(context);
		initView();
	}

	/**
	 * The play button stays disabled until onPlayerPrepared reports that the main track can play.
	 */
	private void initView() {
		View convertView = View.inflate(getContext(), R.layout.layout_myrecord,
				null);
		addView(convertView);
		imageView = ViewHolder.get(convertView, R.id.imageView);
		btn_play = ViewHolder.get(convertView, R.id.btn_play);
		btn_play.setEnabled(false);
		btn_delete = ViewHolder.get(convertView, R.id.btn_delete);
		tv_title = ViewHolder.get(convertView, io.rong.imkit.R.id.tv_title);
		tv_play = ViewHolder.get(convertView, R.id.tv_play);
		tv_timeLeft = ViewHolder.get(convertView, R.id.tv_timeLeft);
		tv_timeRight = ViewHolder.get(convertView, R.id.tv_timeRight);
		seekbar = ViewHolder.get(convertView, R.id.seekbar);
		seekbar.setRangeSliderListener(this);
		btn_play.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		// Keeps the 750:440 image ratio at full screen width, e.g. width 1080 gives 1080*440/750 =
		// 633 px after integer division.
		int width = TDevice.getScreenWidth();
		int height = width * IMG_HEIGHT / IMG_WIDTH;
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		imageView.setLayoutParams(lParams);
		// playUtil is a shared instance, so registering here makes this layout receive its player
		// callbacks.
		playUtil = RecorderAndPlayUtil.getInstence();
		playUtil.setonPlayerListener(this); 
	}

 
	@Override
	public void onClick(View v) {  
		switch (v.getId()) {
		case R.id.btn_play:
			if (playUtil.isPlaying()) {
				pause();
			} else {
				playUtil.start();
				btn_play.setImageResource(R.drawable.btn_myrecord_stop);
				tv_play.setText("Stop");
				// Resumes an effect only if it was paused part way through, not on the first
				// press; effects that have not begun wait for onPlayerPlaying to reach their start
				// second.
				if (mVideoPlayer1 != null && !isPlaying && !isCompletion1&&!isFirstPlay) {
					mVideoPlayer1.start();
					isCompletion1 = false;
					 
				}
				if (mVideoPlayer2 != null && !isPlaying && !isCompletion2&&!isFirstPlay) {
					mVideoPlayer2.start();
					isCompletion2 = false; 
				}
				isPlaying = true;
				isFirstPlay = false;
			}
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	public void pause() {
		isPlaying = false;
		playUtil.pause();
		btn_play.setImageResource(R.drawable.btn_myrecord_play);
		tv_play.setText("Play");
		if(mVideoPlayer1!=null&&mVideoPlayer1.isPlaying()){
			mVideoPlayer1.pause();
			// Marked unfinished so the next play press resumes this effect from where it stopped.
			isCompletion1 = false;
    	}
		if(mVideoPlayer2!=null&&mVideoPlayer2.isPlaying()){
    		mVideoPlayer2.pause();
    	    isCompletion2 = false;
		 
    	}
	}

	private void showDeleteDialog() {
		Button2Dialog dialog = new Button2Dialog(getContext(),
				R.string.btn_no, R.string.btn_yes, R.string.dialog_delete_record);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
			@Override
			public void onRightClick(Dialog dialog) {
				deleteRecoreAudio();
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
	 * Stores the record before setFilePath, which reads the effect fields from it.
	 */
	public void setRecodeAudio(RecordAudioInfo recordAudioInfo) {
		this.recordAudioInfo = recordAudioInfo;
		GlideUtil.load(getContext(), recordAudioInfo.getImage(), imageView);
		tv_title.setText(recordAudioInfo.getTitle());
		setFilePath(recordAudioInfo.getAudio());

	}

	public void setFilePath(String filePath) {
		 
	 

		// Frees the previous record's effect players and resets the prepared flags before new ones
		// are created.
		releaseEffectPlayers();
		playUtil.setNetWorkFileUrl(filePath);

		if (!StringUtils.isEmpty(recordAudioInfo.getEffect_file_1())) {
			mVideoPlayer1 = getMediaPlayer(recordAudioInfo.getEffect_file_1());
			firstTime = getAddTime(recordAudioInfo
					.getEffect_file_1_start_timing());
			mVideoPlayer1.setOnCompletionListener(onCompletionListener1);
			mVideoPlayer1.setOnPreparedListener(preparedListener1);
		}

		if (!StringUtils.isEmpty(recordAudioInfo.getEffect_file_2())) {
			mVideoPlayer2 = getMediaPlayer(recordAudioInfo.getEffect_file_2());
			secondTime = getAddTime(recordAudioInfo
					.getEffect_file_2_start_timing());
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
	 * Parses "h:m:s" or "m:s" into seconds, e.g. "1:02:03" gives 3723 and "2:30" gives 150; a
	 * value without a colon gives 0.
	 */
	private int getAddTime(String str) {
		String[] time = str.split(":");
		int timeS = 0;
		if (time.length > 2) {
			timeS = Integer.parseInt(time[0]) * 3600
					+ Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
		} else if (time.length > 1) {
			timeS = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
		}
		return timeS;
	}

	/**
	 * Preparation is asynchronous, so the player cannot be started until its prepared listener
	 * sets the matching flag. Exceptions are printed and the player object is still returned.
	 */
	private MediaPlayer getMediaPlayer(String url) {
		MediaPlayer mMediaPlayer = null;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
			if (recordAudioInfo.getVolume() > 0) {
				// Maps a 0–100 volume to the player's 0.0–1.0 scale, e.g. 80 gives 0.8; a volume
				// of 0 or less keeps the default.
				float volume = recordAudioInfo.getVolume() / 100f * 1.0f;
				mMediaPlayer.setVolume(volume, volume);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mMediaPlayer;

	}

	@Override
	public void onPlayerPrepared(int time) {
		btn_play.setEnabled(true);
		tv_timeRight.setText(StringUtils.simpleTime(time));

	}

	@Override
	public void onPlayerCompletion() {
		btn_play.setImageResource(R.drawable.btn_myrecord_play);
		seekbar.reset();
		tv_timeLeft.setText(StringUtils.simpleTime(0));
		tv_play.setText("Play");
		if (mVideoPlayer1 != null&&isPrepared1) {
			mVideoPlayer1.pause();
			mVideoPlayer1.seekTo(0);
		}
		if (mVideoPlayer2 != null&&isPrepared2) {
			mVideoPlayer2.pause();
			mVideoPlayer2.seekTo(0);
		}
		isPlaying = false;
		isCompletion1 = true;
		isCompletion2 = true;

	}

	@Override
	public void onPlayerPlaying(int currentTime, int duration) {
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		tv_timeLeft.setText(StringUtils.simpleTime(currentTime));
		// Moves the slider thumb to the same fraction of its range, e.g. max 100, current 30000 ms
		// of 120000 ms gives 25.
		seekbar.setMinProgress(seekbar.getMax() * currentTime / duration);

		// Starts the effect when the track's whole second equals the effect's start second;
		// repeated callbacks within that second call start again.
		if (mVideoPlayer1 != null&&isPrepared1&&currentTime/1000==firstTime) {
			mVideoPlayer1.start();
			 
		}

		if (mVideoPlayer2 != null&&isPrepared2&&currentTime/1000==secondTime) {
			mVideoPlayer2.start();
		}

	

	}

	@Override
	public void onBufferingUpdate(int percent, int currentTime) {
		// Buffering percent is drawn as the slider's middle (buffered) mark.
		seekbar.setMiddleProgress(percent);
	}

	MediaPlayer.OnCompletionListener onCompletionListener1 = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			isCompletion1 = true;
		}
	};
	MediaPlayer.OnCompletionListener onCompletionListener2 = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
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
	 * Converts the thumb position back to milliseconds, e.g. 50 of 100 on a 120000 ms track gives
	 * 60000.
	 */
	@Override
	public void onMinChanged(int min) { 
		int playPosition = min * playUtil.getDuration() / seekbar.getMax();
		playUtil.seekTo(playPosition);
		tv_timeLeft.setText(StringUtils.simpleTime(playPosition));
		if (mVideoPlayer1 != null&&isPrepared1) {
			// Within an effect's span, the effect seeks to the matching offset, e.g. start 45 s at
			// position 60000 gives 15000 ms into the effect. Outside the span it is paused,
			// rewound and marked finished.
			if (playPosition / 1000 >= firstTime
					&& playPosition - firstTime * 1000 < mVideoPlayer1.getDuration()) {
				// Only starts the effect if the main track is playing, so seeking while paused
				// only moves its position.
				if (playUtil.isPlaying()) {
					mVideoPlayer1.start();
				}
				mVideoPlayer1.seekTo(playPosition - firstTime * 1000);
				isCompletion1 = false;
			} else {
				mVideoPlayer1.pause();
				mVideoPlayer1.seekTo(0);
				isCompletion1 = true;
			}

		}

		if (mVideoPlayer2 != null&&isPrepared2) {
			if (playPosition / 1000 >= secondTime
					&& playPosition - secondTime * 1000 < mVideoPlayer2.getDuration()) {
				if (playUtil.isPlaying()) {
					mVideoPlayer2.start();
				}
				mVideoPlayer2.seekTo(playPosition - secondTime * 1000);
				isCompletion2 = false;
			} else {
				mVideoPlayer2.pause();
				mVideoPlayer2.seekTo(0);
				isCompletion2 = true;
			}
		}

	}

	@Override
	public void onMaxChanged(int max) {

	}
	/**
	 * Kept as a field so the success callback can broadcast the id that was actually sent.
	 */
	String record_id = null;
 
	/**
	 * Posts the stored email and user id with a check value made from the first 8 hex characters
	 * of the MD5 of email + "lover" + user id.
	 */
	private void deleteRecoreAudio(){ 
		String m = PreferenceUtils.getString("email");
		String userId = PreferenceUtils.getString("userid");
		RequestParams requestParams = new RequestParams();
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("m", new StringBody(m));
			entity.addPart("userid", new StringBody(userId));
			String s = m + "lover" + userId;
			entity.addPart("s", new StringBody(MD5Util.encode(s)
					.substring(0, 8)));
			// The id sent is r_record_id if set, then rid, then record_id.
			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				record_id = recordAudioInfo.getR_record_id();
				entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			} else {
				if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
					record_id = recordAudioInfo.getRid();
					entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
				} else {
					record_id = recordAudioInfo.getRecord_id();
					entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
				}
			}
			LogUtils.w("email:" + m + "=======userid:" + userId
					+ "---------------" + recordAudioInfo.getRecord_id()
					+ "=========" + recordAudioInfo.getRid());
			requestParams.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = new HttpUtil();
		httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.example/index.php/api_recorder/deleteRec", requestParams,
				new OnHttpLoadListener() {
					@Override
					public void onSuccess(String t) {
						Map<String, String> map = XmlUtils.parse(t);
						// Code "1" means success: other screens get the deleted id by broadcast, a
						// toast is shown and the detail activity is closed. Any other code shows
						// the server's msg text.
						if (map.get("code").equals("1")) {
							Intent intent = new Intent();
							intent.putExtra("Record_id", record_id);
							intent.setAction("com.lorlevo.app.delete_record_audio");
							getContext().sendBroadcast(intent);
							Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
							AppManager.getAppManager().finishActivity(RecordAudioDetailActivity.class);
						} else {
							Toast.makeText(getContext(), map.get("msg"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
					}

					@Override
					public void onFailure(String error) {
						Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				});

	
	}
}
