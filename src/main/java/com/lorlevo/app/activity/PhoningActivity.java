/*
 * Runs one voice call through PortSipSdkHelper in one of three modes, chosen by the intent extras:
 * calling a given announcer, calling one picked at random after an on-screen shuffle, or taking an
 * incoming call that the user answers or rejects by dragging a button. When the helper reports
 * that the call has started, a one-second runnable counts talkTime, updates the label and hangs up
 * once the cost reaches the user's chat points. The helper's end callbacks and the hang-up button
 * lead to finishCall. For charged outgoing calls, finishCall fetches the billed record from the
 * server, subtracts points locally and broadcasts a refresh. A proximity sensor drives a wake lock
 * that turns the screen off near the ear.
 */
package com.lorlevo.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ApiUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.SendGiftDialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话界面
 * 
 */

public class PhoningActivity extends BaseActivity implements
		android.view.View.OnTouchListener, PortSipSdkHelper.OnPhoningStateListener, SensorEventListener {

	private ImageView img_head; // 头像
	private TextView tv_name; // 名字
	private View layout_ringing; // 响铃
	private ImageView img_ringing; // 响铃动画
	private TextView tv_talkTime; // 通话时长
	private View layout; // 滑动按钮
	private ImageView btn_start; // 接通通话
	private ImageView btn_end; // 拒绝通话

	private ImageView img_arrowStart;
	private ImageView img_arrowEnd;

	private ImageView btn_trumpet;// 扬声器
	private ImageView btn_gift;// 送礼物
	private ImageView btn_mute;// 静音
	private ImageView btn_hangUp; // 挂断电话

	/**
	 * SIP id of the other party; comes from the intent for incoming calls and is replaced by the
	 * announcer's sipid in callUp and finishCall.
	 */
	private String number;

	/**
	 * Shared helper instance; onCreate registers this activity as its phoning-state listener, so
	 * the on*PhoneCall callbacks below arrive from it.
	 */
	private PortSipSdkHelper portSipSdkHelper;

	// 触摸状态
	private static final int TOUCH_NULL = 0;
	/**
	 * TOUCH_START and TOUCH_END mean a drag began on the answer or reject button; CALL_START and
	 * CALL_END mean the drag crossed its threshold, after which onTouch ignores every further
	 * touch.
	 */
	private static final int TOUCH_START = 1;
	private static final int TOUCH_END = 2;
	private static final int CALL_START = 3;
	private static final int CALL_END = 4;

	/**
	 * Where the finger went down; moves are measured from here.
	 */
	float downX;
	float downY;
	/**
	 * Original bounds of the dragged button, restored on ACTION_UP when the drag stops short of
	 * the threshold.
	 */
	float leftX;
	float topY;
	float right;
	float bottom;
	int touchState = TOUCH_NULL;
	/**
	 * Seconds counted by the timer since onStartPhoneCall; it is also the billed duration used for
	 * local deductions and sent by decreseTalkSeconds.
	 */
	private int talkTime = 0;
	private int residualTalkTime = 0;
	/**
	 * Candidates for the random call; when non-empty it selects random mode in initView.
	 */
	private List<RadioAnnouncerInfo> dataList;
	/**
	 * Current callee. It stays null for incoming calls, because getUserBySipId parses into a local
	 * variable instead.
	 */
	private RadioAnnouncerInfo radioAnnouncerInfo;
	/**
	 * Plays the looping ringback for outgoing calls until the call starts or ends.
	 */
	private SoundPool soundPool;
	/**
	 * Plays the looping system ringtone for incoming calls.
	 */
	private MediaPlayer mMediaPlayer;
	private boolean isHandsfreeState, isMuteState;
	private AudioManager audioManager;

	// 屏幕灭掉监听
	private SensorManager mManager;
	/**
	 * Proximity wake lock: held while something covers the sensor, which switches the screen off.
	 */
	private PowerManager localPowerManager = null;
	private PowerManager.WakeLock localWakeLock = null;
	/**
	 * True on the receiving side; such calls skip both the out-of-points hang-up and server
	 * billing.
	 */
	private boolean isAnswer = false;
	/**
	 * Set once the server has returned the call record, so a later finishCall or
	 * decreseTalkSeconds does not bill again.
	 */
	private boolean isSendingTalkTime = false;
	private boolean isFreeTalkTime = false;
	/**
	 * Bounds of the hang-up button, captured on ACTION_DOWN; viewLeft is the x that answer and
	 * reject drags must reach.
	 */
	int viewLeft;

	int viewRight;

	int viewTop;

	int viewBottom;

	/**
	 * Horizontal run divided by vertical rise of the diagonal path the dragged button follows,
	 * e.g. 300 px across over 150 px up gives 2, so 100 px of x movement shifts the button 50 px
	 * vertically.
	 */
	float scale;
	/**
	 * Counts finished billing requests; onFinished adds one, and from 3 on, finishCall and
	 * decreseTalkSeconds skip the server.
	 */
	int try_cut = 1;
	String new_call = "Y";
	/**
	 * Set by finishCall; the timer reads it to stop itself.
	 */
	private boolean isFinishTalk;
	/**
	 * Removes the timer when it gets message 1. Going through a message matters: the removal runs
	 * after run() has already re-posted itself, and a removal made inside run() would be undone by
	 * the postDelayed at its end.
	 */
	final Handler handlerStop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				handler.removeCallbacks(runnable);
			}
			super.handleMessage(msg);
		}
	};
	// 计时
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick adds one second before any check, so the tick that sees isFinishTalk still
			// counts and displays.
			talkTime++;

			if (isFinishTalk) {
				Message msg = new Message();
				msg.what = 1;
				handlerStop.sendMessage(msg);
			}
			// On the fifth tick, records the announcer as seen.
			if (talkTime == 5) {
				if (radioAnnouncerInfo != null) {
				radioAnnouncerInfo.setSeen_time("abc");
				ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
			}}
			// Cost so far is talkTime times (rate / 60) in integer arithmetic. With rate 120 that
			// is 2 per second, so 100 points hang up at 50 seconds, while a rate below 60 gives 0
			// and hangs up only when points are already at or below 0. This applies only to
			// charged outgoing calls by a user whose gender is not "F".
			if (radioAnnouncerInfo != null
					&& talkTime
							* (Integer.valueOf(radioAnnouncerInfo
									.getTalk_charge_rate()) / 60) >= userInfo
									.getChat_point() && isAnswer == false && (AppContext.getUserInfo().getGender()==null||!AppContext.getUserInfo().getGender().equals("F")) && radioAnnouncerInfo.getTalk_charge()
							.equals("Y")) {
				System.out.println("挂断电话");
				portSipSdkHelper.hangUp();
				finishCall();
				return;
			}
			tv_talkTime.setText(StringUtils.postionToTime(talkTime));
			// When the minute number (talkTime / 60 + 1) differs from phoning, phoning is updated
			// and getCreditNow is called. Minute 1 is stored as 99999, which blocks this branch
			// until the else branch records minute 2 at talkTime 60. After that, each new minute
			// passes this branch again.
			if (phoning != talkTime / 60 + 1
					&& phoning != 99999) {
				phoning = talkTime / 60 + 1;
				if (phoning == 1) {
					phoning = 99999;
				}
				getCreditNow(null);
			} else if (talkTime / 60 + 1 == 2 && phoning != 2) {
				phoning = 2;
				getCreditNow(null);
			}
			// Re-arms the tick; stopping it means removing this pending post.
			handler.postDelayed(this, 1000);
		}
	};
	/**
	 * Base delay of the shuffle; random() multiplies it by 3 or 4 near the end to slow the
	 * animation.
	 */
	private final static int INTERVAL_TIME = 100; // ms

	/**
	 * Holds the sample id from load, then the stream id from play; -1 means the ringback is
	 * stopped and must not start.
	 */
	int soundID;

	/**
	 * Guards finishCall so it runs once per attempt; onFinished of the billing request sets it
	 * back to true so the hang-up button can try again.
	 */
	boolean once = true;
	/**
	 * Set in finish(); a late shuffle message 100 then finishes instead of picking a callee.
	 */
	private boolean isActivityFinished = false;
	int chooseTime = 0;

	/**
	 * Leaves at once unless SIP registration has succeeded. Otherwise it reads the mode extras,
	 * registers for call state and sets up audio and sensors before the views, so audioManager
	 * exists when callUp switches to the earpiece.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoning);
		if (PortSipSdkHelper.isRegisterSuccess() == false) {
			showLongToast(R.string.text_wait_portsip_register);
			finish();
			return;
		}
		// Up to 10 streams on the system stream, used only for the ringback sample.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		dataList = (List<RadioAnnouncerInfo>) getIntent().getSerializableExtra(
				"RadioAnnouncerList");
		radioAnnouncerInfo = (RadioAnnouncerInfo) getIntent()
				.getSerializableExtra("RadioAnnouncerInfo");
		number = getIntent().getStringExtra("number");
		portSipSdkHelper = PortSipSdkHelper.getInstence(this);
		portSipSdkHelper.setOnPhoningStateListener(this);
		isSendingTalkTime = false;
		isAnswer = false;
		initSetting();
		initView();
	}

	/**
	 * Chooses the mode: a non-empty dataList starts the shuffle, an announcer dials directly, and
	 * neither means an incoming call.
	 */
	@Override
	protected void initView() {
		super.initView();
		img_head = (ImageView) getViewById(R.id.img_head);
		tv_name = (TextView) getViewById(R.id.tv_name);
		layout_ringing = getViewById(R.id.layout_ringing);
		img_ringing = (ImageView) getViewById(R.id.img_ringing);
		tv_talkTime = (TextView) getViewById(R.id.tv_talkTime);
		layout = getViewById(R.id.layout);
		btn_start = (ImageView) getViewById(R.id.btn_start);
		btn_end = (ImageView) getViewById(R.id.btn_end);
		img_arrowStart = (ImageView) getViewById(R.id.img_arrowStart);
		img_arrowEnd = (ImageView) getViewById(R.id.img_arrowEnd);
		btn_trumpet = (ImageView) getViewByIdToClick(R.id.btn_trumpet);
		btn_gift = (ImageView) getViewByIdToClick(R.id.btn_gift);
		btn_mute = (ImageView) getViewByIdToClick(R.id.btn_mute);
		btn_hangUp = (ImageView) getViewByIdToClick(R.id.btn_hangUp);
		if (dataList != null && dataList.size() > 0) { // 随机选择主播

			img_arrowStart.setVisibility(View.GONE);
			img_arrowEnd.setVisibility(View.GONE);
			btn_start.setVisibility(View.GONE);
			btn_end.setVisibility(View.GONE);
			btn_hangUp.setVisibility(View.VISIBLE);
			btn_hangUp.setEnabled(true);
			// A gift needs 360 chat points at the start of a call; below that the button is greyed
			// out and disabled.
			if (userInfo.getChat_point() < 360) {
				btn_gift.setImageResource(R.drawable.answer_iftoff);
				btn_gift.setEnabled(false);
			}
			random();
		} else if (radioAnnouncerInfo != null) {
			if (userInfo.getChat_point() < 360) {
				btn_gift.setImageResource(R.drawable.answer_iftoff);
				btn_gift.setEnabled(false);
			}
			callUp();
		} else { // 打给我的

			// Incoming call: hang-up stays disabled until a drag answers, gifts are off, and the
			// lock-screen service started here is stopped in onDestroy.
			isAnswer = true;
			((AnimationDrawable) img_arrowStart.getDrawable()).start();
			((AnimationDrawable) img_arrowEnd.getDrawable()).start();
			layout.setOnTouchListener(this);
			btn_hangUp.setEnabled(false);
			layout_ringing.setVisibility(View.GONE);
			btn_gift.setImageResource(R.drawable.answer_iftoff);
			btn_gift.setEnabled(false);
			startService(new Intent(this, ScreenAndLockService.class));
			try {
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.setAudioStreamType(AudioManager
						.STREAM_RING);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
			getUserBySipId();
		}
	}

	/**
	 * Creates the proximity wake lock and registers for proximity events; onDestroy undoes both.
	 */
	@SuppressLint("InvalidWakeLockTag")
	private void initSetting() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		localWakeLock = this.localPowerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		Sensor mSensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

	}

	/**
	 * Handles the in-call buttons: gift, hang-up, microphone mute and speaker toggles.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_gift:
			// At least 180 points must remain after taking talkTime off, e.g. 400 points after 250
			// seconds leaves 150, so the no-seconds dialog is shown.
			if (userInfo.getChat_point() - talkTime < 180) {
				DialogUtil.showNoTalkSecondDialog(this);
			} else {
				if (radioAnnouncerInfo != null)
					new SendGiftDialog(this, radioAnnouncerInfo.getUserid(),
							btn_gift).show();
			}
			break;
		case R.id.btn_hangUp:
			// Disables itself until the billing request's onFinished makes it clickable again.
			portSipSdkHelper.hangUp();
			btn_hangUp.setClickable(false);
			finishCall();
			break;
		case R.id.btn_mute:
			if (isMuteState) {
				btn_mute.setImageResource(R.drawable.btn_tquiet);
				audioManager.setMicrophoneMute(false);
				isMuteState = false;
			} else {
				btn_mute.setImageResource(R.drawable.btn_tquiet02);
				audioManager.setMicrophoneMute(true);
				isMuteState = true;
			}
			break;
		case R.id.btn_trumpet:
			if (isHandsfreeState) {
				closeSpeakerOn();
				btn_trumpet.setImageResource(R.drawable.btn_tsound);
				isHandsfreeState = false;
			} else {
				openSpeakerOn();
				btn_trumpet.setImageResource(R.drawable.btn_tsound02);
				isHandsfreeState = true;
			}
			break;
		}
	}

	/**
	 * Shows the callee (photo from file, else file2), starts the ringing animation and dials the
	 * announcer's sipid. A null sipid shows a toast, but the ringback still starts.
	 */
	private void callUp() {
		tv_name.setText(radioAnnouncerInfo.getNickname());
		String file = null;
		if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
			file = radioAnnouncerInfo.getFile();
		} else if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())) {
			file = radioAnnouncerInfo.getFile2();
		}
		GlideUtil.load_head(getApplicationContext(), file, img_head);
		layout_ringing.setVisibility(View.VISIBLE);
		((AnimationDrawable) img_ringing.getDrawable()).start();
		img_arrowStart.setVisibility(View.GONE);
		img_arrowEnd.setVisibility(View.GONE);
		btn_start.setVisibility(View.GONE);
		btn_end.setVisibility(View.GONE);
		btn_hangUp.setVisibility(View.VISIBLE);
		btn_hangUp.setEnabled(true);
		number = radioAnnouncerInfo.getSipid();
		if (radioAnnouncerInfo.getSipid() != null)
			PortSipSdkHelper.getInstence(this).call(radioAnnouncerInfo.getSipid());
		else
			showToast(R.string.text_call_prompt6);
		LogUtils.w("对方的号码==========================" + number);
		// Loading is asynchronous; the listener plays the sample looping (loop -1) only if soundID
		// is not -1. If the call started or ended before loading finished, soundID is already -1
		// and no ringback starts.
		soundID = soundPool.load(this, R.raw.ring, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				if (soundID != -1) {
					soundID = soundPool.play(sampleId, 1, 1, 0, -1, 1);
				}
			}
		});
		closeSpeakerOn();
	}

	/**
	 * Drives the answer and reject gestures for incoming calls. Each button is dragged along a
	 * diagonal toward the hang-up button, and reaching its left edge answers or rejects.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchState == CALL_START || touchState == CALL_END) {
			return true;
		}
		int layoutHeight = layout.getHeight();
		int buttonHeight = btn_hangUp.getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			viewLeft = btn_hangUp.getLeft();
			viewRight = btn_hangUp.getRight();
			viewTop = btn_hangUp.getTop();
			viewBottom = btn_hangUp.getBottom();
			// Computed on each press from the current layout, giving the slope that later maps x
			// movement to y.
			scale = (float) (viewRight - btn_start.getRight())
					/ (btn_start.getTop() - viewTop);
			downX = event.getX();
			downY = event.getY();
			Rect start = new Rect();
			btn_start.getHitRect(start);
			// Hit-tests the answer button first, then the reject button; a press on neither leaves
			// TOUCH_NULL, and later moves are ignored.
			if (start.contains((int) downX, (int) downY)) {
				touchState = TOUCH_START;
				leftX = btn_start.getLeft();
				topY = btn_start.getTop();
				right = btn_start.getRight();
				bottom = btn_start.getBottom();
				break;
			}
			btn_end.getHitRect(start);
			if (start.contains((int) downX, (int) downY)) {
				touchState = TOUCH_END;
				leftX = btn_end.getLeft();
				topY = btn_end.getTop();
				right = btn_end.getRight();
				bottom = btn_end.getBottom();
				break;
			}
			touchState = TOUCH_NULL;
			break;
		case MotionEvent.ACTION_MOVE:

			if (touchState == TOUCH_NULL) {
				return true;
			}
			float moveX = event.getX();
			// New left edge is the original left plus the finger's x offset.
			int moveLeft = (int) (leftX + moveX - downX);
			if (touchState == TOUCH_START) {
				// Keeps the button square (buttonHeight on each side) and raises it by moveLeft /
				// scale from a base 40 px below the hang-up bottom offset.
				btn_start.layout(
						moveLeft,
						layoutHeight
								- btn_hangUp.getBottom()
								- (int) (moveLeft / scale) + 40,
						moveLeft + buttonHeight,
						layoutHeight
								- btn_hangUp.getBottom()
								- (int) (moveLeft / scale) + buttonHeight + 40);
				// Reaching the hang-up button's left edge answers once and swaps the UI to the
				// in-call layout; CALL_START then blocks further drags.
				if (moveLeft >= viewLeft) {
					touchState = CALL_START;
					btn_hangUp.setVisibility(View.VISIBLE);
					btn_hangUp.setImageResource(R.drawable.answerend);
					btn_hangUp.setEnabled(true);
					btn_start.setVisibility(View.GONE);
					btn_end.setVisibility(View.GONE);
					img_arrowStart.setVisibility(View.GONE);
					img_arrowEnd.setVisibility(View.GONE);
					portSipSdkHelper.answerCall();
				}
			} else {
				// Uses the absolute x offset, so dragging left still raises the button, with a 70
				// px base offset.
				btn_end.layout(
						moveLeft,
						layoutHeight
								- btn_hangUp.getBottom()
								- (int) (Math.abs(moveX - downX) / scale) + 70,
						moveLeft + buttonHeight,
						layoutHeight
								- btn_hangUp.getBottom()
								- (int) (Math.abs(moveX - downX) / scale)
								+ buttonHeight + 70);
				// Moving left to the hang-up button's left edge rejects and closes out the call.
				if (moveLeft <= viewLeft) {
					portSipSdkHelper.rejectCall();
					finishCall();
					touchState = CALL_END;
					btn_hangUp.setVisibility(View.VISIBLE);
					btn_hangUp.setImageResource(R.drawable.answerend);
					btn_start.setVisibility(View.GONE);
					btn_end.setVisibility(View.GONE);
					img_arrowStart.setVisibility(View.GONE);
					img_arrowEnd.setVisibility(View.GONE);
				}
			}
			break;
		// Releasing short of the threshold snaps the dragged button back to its original bounds.
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_START) {
				btn_start.layout((int) leftX, (int) topY, (int) right,
						(int) bottom);
			} else if (touchState == TOUCH_END) {
				btn_end.layout((int) leftX, (int) topY, (int) right,
						(int) bottom);
			} else if (touchState == CALL_START || touchState == CALL_END) {
				break;
			} else {
				touchState = TOUCH_NULL;
				img_arrowStart.setVisibility(View.VISIBLE);
				img_arrowEnd.setVisibility(View.VISIBLE);
			}
			break;
		}
		return true;
	}
	
	/**
	 * Connected: starts the timer, stops both ring sounds and saves new_call "Y" with both SIP ids
	 * so the call can be identified later.
	 */
	@Override
	public void onStartPhoneCall() {
		layout_ringing.setVisibility(View.GONE);
		tv_talkTime.setVisibility(View.VISIBLE);
		talkTime = 0;
		handler.postDelayed(runnable, 1000);
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
		if (soundPool != null) {
			if (soundID != -1) {
				soundPool.stop(soundID);
				soundID = -1;
			}
		}
		PreferenceUtils.setString("new_call", "Y");
		PreferenceUtils.setString("sipid1", userInfo.getSip_account());
		PreferenceUtils.setString("sipid2", number);
		closeSpeakerOn();
	}

	@Override
	public void onEndPhoneCall() {
		finishCall();
	}

	@Override
	public void onRejectPhoneCall() {
		showToast(R.string.text_call_prompt1);
		finishCall();
	}

	@Override
	public void onOffLine() {
		showToast(R.string.text_call_prompt2);
		finishCall();
	}

	@Override
	public void onCallFailed() {
		showToast(R.string.text_call_prompt3);
		finishCall();
	}

	@Override
	public void onAnswerCallFailed() {
		showToast(R.string.text_call_prompt4);
		finishCall();
	}

	/**
	 * Common end of every call path. After stopping sounds and pending shuffle messages, it either
	 * finishes at once or fetches the server's billed record.
	 */
	private void finishCall() {
		if (once) {
			once = false;
		} else {
			return;
		}

		if (radioAnnouncerInfo != null) {
			// Adds the callee to the app-wide idlist before anything else.
			AppContext.idlist.add(radioAnnouncerInfo.getUserid());
		}
		PreferenceUtils.setString("last_phone_time", ""
				+ new Date().getTime());
		isFinishTalk = true;
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
		if (soundPool != null) {
			if (soundID != -1) {
				soundPool.stop(soundID);
				soundID = -1;
			}
		}
		// Cancels a pending final pick, exit or dial from the shuffle, so no call is placed after
		// ending.
		handlerChoose.removeMessages(100);
		handlerChoose.removeMessages(101);
		handlerChoose.removeMessages(102);
		LogUtils.w(((talkTime < 4) ? true : false) + "---------" + isAnswer
				+ "============" + isSendingTalkTime);
		// Skips billing when retries are exhausted, the call lasted under 4 seconds, it was
		// incoming, it was already billed, or talk is free. For example, a 3-second call finishes
		// directly, with new_call set to "N" unless try_cut reached 3.
		if (try_cut >= 3 || (talkTime < 4 || isAnswer || isSendingTalkTime || !radioAnnouncerInfo
				.getTalk_charge().equals("Y"))) {
			if (try_cut < 3) {
				PreferenceUtils.setString("new_call",
						"N");
			}
			finish();
			return;
		}
		showLoadingDialog(R.string.dialog_finish_call, false);
		try {
			number = radioAnnouncerInfo.getSipid();
			if (number == null)
				showToast(R.string.text_call_prompt6);
			userInfo = AppContext.getUserInfo();
			String password = PreferenceUtils
					.getString("password");
			if (StringUtils.isEmpty(password)) {
				password = userInfo.getPass();
			}
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("sipid1",
					new StringBody(userInfo.getSip_account()));
			multipartEntity.addPart("pass", new StringBody(password));
			multipartEntity.addPart("sipid2", new StringBody(number));
			System.out.println(userInfo.getSip_account() + ","
					+ number);
			new HttpUtil().send(
					HttpRequest.HttpMethod.POST,
					"https://" + userInfo.getSip_host()
							+ "/api/api_get_talkinfo.php", multipartEntity,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String result) {
							// Keeps the text from the first "{" to the first "}", e.g. x{"a":1}y
							// becomes {"a":1}.
							if (!StringUtils.isEmpty(result)) {
								if (result.contains("{") && result.contains("}"))
								{
									result = result.substring(
											result.indexOf("{"),
											result.indexOf("}") + 1);
									System.out.println("responseInfo:" + result);
								}
							}
							try {
								JSONObject jsonObject = new JSONObject(result);
								String calldate = jsonObject
										.getString("calldate");
								String billsec = jsonObject
										.getString("billsec");
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								Date date = null;
								try {
									date = sdf.parse(calldate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Marking the call billed and zeroing talkTime makes any later
								// billing check skip.
								isSendingTalkTime = true;
								PreferenceUtils.setString("new_call",
										"N");
								talkTime = 0;
								closeLoadingDialog();
								// Shows the end time and billed duration; the activity finishes
								// only when its button is pressed.
								Button1Dialog button2Dialog = new Button1Dialog(
										PhoningActivity.this,
										getString(R.string.text_back),
										getString(R.string.text_call_finishtime)
												+ ":" + sdf.format(date)
												+ "\n"
												+ getString(R.string.text_call_time)
												+ ":"
												+ StringUtils
														.postionToTime(Integer
																.valueOf(billsec)));
								button2Dialog.setOnDialogClickListener(new OnDialogClickListener() {
									@Override
									public void onRightClick(Dialog dialog) {
									}

									@Override
									public void onLeftClick(Dialog dialog) {
									}

									@Override
									public void onClick(Dialog dialog) {
										finish();
									}
								});
								button2Dialog.show();
								// Deducts locally: billsec of 3 or less counts as 0. Otherwise,
								// e.g. billsec 125 at rate 120 costs 125 × 2 = 250 points. The
								// broadcast makes other screens refresh the balance.
								if (AppContext.getUserInfo().getGender()==null||!AppContext.getUserInfo().getGender().equals("F")) {
									billsec = Integer.valueOf(billsec) <= 3 ? "0"
											: billsec;
									AppContext
											.getUserInfo()
											.setChat_point(
													AppContext
															.getUserInfo()
															.getChat_point()
															- Integer
																	.valueOf(billsec)
															* (Integer
																	.valueOf(radioAnnouncerInfo
																					.getTalk_charge_rate()) / 60));
									System.out.println("通话结束的聊币数："
											+ AppContext.getUserInfo()
													.getChat_point());
									Intent receiver = new Intent();
									receiver.setAction("com.lorlevo.app.refresh_chatpoint");
									sendBroadcast(receiver);
								}

							} catch (Exception e) {
								e.printStackTrace();
								closeLoadingDialog();
								decreseTalkSeconds();
								if (AppContext.getUserInfo().getGender()==null||!AppContext.getUserInfo().getGender().equals("F")) {
									if (Integer.valueOf(talkTime) <= 3) {
										talkTime = 0;
									}
									AppContext
											.getUserInfo()
											.setChat_point(
													AppContext
															.getUserInfo()
															.getChat_point()
															- Integer
																	.valueOf(talkTime)
															* (Integer
																	.valueOf(radioAnnouncerInfo
																					.getTalk_charge_rate()) / 60));
									System.out.println("通话结束的聊币数："
											+ AppContext.getUserInfo()
													.getChat_point());
									Intent receiver = new Intent();
									receiver.setAction("com.lorlevo.app.refresh_chatpoint");
									sendBroadcast(receiver);
									finish();
								}
							}
						}

						// Counts the attempt, re-enables hang-up and re-arms once, so after three
						// attempts finishCall finishes directly without the server.
						@Override
						public void onFinished() {

							super.onFinished();
							try_cut += 1;
							btn_hangUp.setClickable(true);
							once = true;
						}

						// Same fallback as a parse failure: report the seconds, deduct locally and
						// finish.
						@Override
						public void onFailure(String result) {
							closeLoadingDialog();
							decreseTalkSeconds();
							if (AppContext.getUserInfo().getGender()==null||!AppContext.getUserInfo().getGender().equals("F")) {
								if (Integer.valueOf(talkTime) <= 3) {
									talkTime = 0;
								}
								AppContext
										.getUserInfo()
										.setChat_point(
												AppContext
														.getUserInfo()
														.getChat_point()
														- Integer
																.valueOf(talkTime)
														* (Integer
																.valueOf(radioAnnouncerInfo
																		.getTalk_charge_rate()) / 60));
								System.out.println("通话结束的聊币数："
										+ AppContext.getUserInfo()
												.getChat_point());
								Intent receiver = new Intent();
								receiver.setAction("com.lorlevo.app.refresh_chatpoint");
								sendBroadcast(receiver);
								finish();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			closeLoadingDialog();
			decreseTalkSeconds();
			finish();
		}
	}

	/**
	 * Runs the shuffle on the main thread. Message 100 makes the final pick, 101 finishes, 102
	 * dials, and any lower value shows that list position.
	 */
	private Handler handlerChoose = new Handler() { // 处理接收 到的消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Picks a fresh random callee rather than the last one shown, then dials after 4
				// s. An empty list or a finished activity leaves after 3 s instead.
				if (dataList.size() > 0 && !isActivityFinished) {
					int index = new Random().nextInt(dataList.size());
					radioAnnouncerInfo = dataList.get(index);
					tv_name.setText(radioAnnouncerInfo.getNickname());
					String file = null;
					if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
						file = radioAnnouncerInfo.getFile();
					} else if (!StringUtils.isEmpty(radioAnnouncerInfo
							.getFile2())) {
						file = radioAnnouncerInfo.getFile2();
					}
					GlideUtil.load_head(getApplicationContext(), file, img_head);
					handlerChoose.sendEmptyMessageDelayed(102, 4000);
				} else {
					handlerChoose.sendEmptyMessageDelayed(101, 3000);
				}
				break;
			case 101:
				finish();
				break;
			case 102:
				callUp();
				break;
			default:
				LogUtils.w(msg.what + "--------------------" + dataList.size());
				// Shuffle frames show the name and photo only; nothing is dialed here.
				if (msg.what < dataList.size()) {
					radioAnnouncerInfo = dataList.get(msg.what);
					tv_name.setText(radioAnnouncerInfo.getNickname());
					String file = null;
					if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
						file = radioAnnouncerInfo.getFile();
					} else if (!StringUtils.isEmpty(radioAnnouncerInfo
							.getFile2())) {
						file = radioAnnouncerInfo.getFile2();
					}
					GlideUtil.load_head(getApplicationContext(), file, img_head);
				}
				break;
			}
		};
	};

	/**
	 * 通话结束通知服务器扣除通话秒数
	 */
	public void decreseTalkSeconds() {
		// Posts talkTime as the billed seconds using the same skip rule as finishCall. It is
		// reached only from finishCall's failure paths, and its response code is read but not
		// acted on.
		if (try_cut >= 3 || (talkTime < 4 || isAnswer || isSendingTalkTime||!radioAnnouncerInfo.getTalk_charge().equals("Y"))) {
			if (try_cut < 3) {
				PreferenceUtils.setString("new_call",
						"N");
			}
			return;
		}

		// Falls back to the account password when none is saved in preferences.
		userInfo = AppContext.getUserInfo();
		String password = PreferenceUtils
				.getString("password");
		String currentPassword = null;
		if (StringUtils.isEmpty(password)) {
			currentPassword = userInfo.getPass();
		} else {
			currentPassword = password;
		}
		MyMultipartEntity multipartEntity = new MyMultipartEntity();
		multipartEntity.addPart("sipid1", userInfo.getSip_account());
		multipartEntity.addPart("pass", currentPassword);
		multipartEntity.addPart("sipid2", number);
		multipartEntity.addPart("billsec", talkTime);
		new HttpUtil()
				.send(HttpRequest.HttpMethod.POST,
						"https://app.callservice.example/index.php/api_talk/decreseTalkSeconds_NEWv2",
						multipartEntity, new OnHttpLoadListener() {

							@Override
							public void onSuccess(String result) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									jsonObject.getInt("code");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String result) {

							}
						});
	}

	/**
	 * 根据 sipid 获取主播信息
	 */
	private void getUserBySipId() {

		// Loads the caller's name and photo by SIP id for an incoming call. The request carries
		// the saved email and password plus a signature made of the first 8 characters of the MD5
		// of email + "lover" + password.
		try {
			String username = PreferenceUtils
					.getString("email");
			String password = PreferenceUtils
					.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(username));
			multipartEntity.addPart("p", new StringBody(password));
			String encode = username + "lover" + password;
			multipartEntity.addPart("s",
					new StringBody(MD5Util.encode(encode).substring(0, 8)));
			multipartEntity.addPart("lang", new StringBody(lang));
			multipartEntity.addPart("sipid", new StringBody(number));
			new HttpUtil()
					.send(HttpRequest.HttpMethod.POST,
							"https://app.callservice.example/index.php/api_main/getMemberAllInfoBySipID",
							multipartEntity, new OnHttpLoadListener() {

								@Override
								public void onSuccess(String result) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										int code = jsonObject.getInt("code");
										if (code == 1) {
											Gson instance = new GsonBuilder()
													.enableComplexMapKeySerialization()
													.create();
											// Parsed into a local, so only the name and photo
											// change.
											RadioAnnouncerInfo radioAnnouncerInfo = instance
													.fromJson(
															jsonObject
																	.getString("data"),
															RadioAnnouncerInfo.class);
											tv_name.setText(radioAnnouncerInfo
													.getNickname());
											String file = null;
											if (!StringUtils
													.isEmpty(radioAnnouncerInfo
															.getFile())) {
												file = radioAnnouncerInfo
														.getFile();
											} else if (!StringUtils
													.isEmpty(radioAnnouncerInfo
															.getFile2())) {
												file = radioAnnouncerInfo
														.getFile2();
											}
											GlideUtil.load_head(getApplicationContext(), file,
													img_head);
										} else {
											showToast(jsonObject
													.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String result) {

								}
							});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both ring sounds and flags the activity finished before closing, so late shuffle
	 * messages do not pick a callee.
	 */
	@Override
	public void finish() {
		isActivityFinished = true;
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
		if (soundPool != null) {
			if (soundID != -1) {
				soundPool.stop(soundID);
				soundID = -1;
			}
		}
		super.finish();
	}

	/**
	 * Back does nothing, so the call can only be left through hang-up, reject or a call-state
	 * callback.
	 */
	@Override
	public void onBackPressed() {
	}

	int index = 0;

	/**
	 * A background thread walks list positions from a random start, posting each to handlerChoose.
	 * It stops once index reaches randomNomal + 60, e.g. start 2 and randomNomal 3 gives positions
	 * for index 2 through 62, then posts 100 for the final pick.
	 */
	private void random() {
		index = new Random().nextInt(dataList.size());
		new Thread(new Runnable() {
			public void run() {
				int randomNomal = new Random().nextInt(dataList.size());
				while (index < randomNomal + 60) {

					Message message = new Message();
					message.what = index % dataList.size();
					index++;
					handlerChoose.sendMessage(message);
					// Frames are 100 ms apart below index 50, 300 ms from 51 to 59, and 400 ms
					// otherwise, including exactly 50.
					if (index < 50) {
						try {
							Thread.sleep(INTERVAL_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (index > 50 && index < 60) {
						try {
							Thread.sleep(INTERVAL_TIME * 3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							Thread.sleep(INTERVAL_TIME * 4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				Message message = new Message();
				message.what = 100;
				handlerChoose.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Routes call audio to the loudspeaker in communication mode.
	 */
	protected void openSpeakerOn() {
		try {
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
			audioManager
					.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes call audio back to the earpiece; it checks audioManager for null, so it is harmless
	 * before initSetting.
	 */
	protected void closeSpeakerOn() {
		try {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);

				}
				audioManager
						.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the players, restores normal audio mode and the microphone, hangs up any call still
	 * up, drops the wake lock and sensor listener, and stops the lock-screen service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setMicrophoneMute(false);
		}
		PortSipSdkHelper.getInstence(this).hangUp();
		if (mManager != null) {
			localWakeLock.setReferenceCounted(false);
			localWakeLock.release();
			mManager.unregisterListener(this);
			}
		stopService(new Intent(this, ScreenAndLockService.class));
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int arg1) {
	}

	/**
	 * A distance of 0 means something covers the sensor, and the wake lock is acquired once. Any
	 * other reading releases it; with reference counting off, one release frees it however many
	 * times it was acquired.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] its = event.values;
		if (its == null) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
		if (its[0] == 0.0) {
				if (localWakeLock.isHeld()) {
					return;
				} else {
					localWakeLock.acquire();
				}
			} else {
				if (!localWakeLock.isHeld()) {
					return;
				} else {
					localWakeLock.setReferenceCounted(false);
					localWakeLock.release();
				}
			}
		}
	}
	}
