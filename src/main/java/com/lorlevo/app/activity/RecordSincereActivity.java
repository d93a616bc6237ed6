/*
 * Records a long voice message into one temporary MP3 file, lets the user cut out or re-record a
 * time range of it, plays it back, and uploads it with a title and a public flag. RecordManager
 * drives recording, and each finished take arrives in the result listener. There it is either
 * appended to TEMP_RECORD_FILE or spliced between two kept halves, after which the shared player
 * is pointed back at that file. The flag isTailoring, the second values tailorStart and tailorEnd
 * from the range slider, reRecord and recordState are shared between the click handler, the slider
 * listener, the player callbacks and the worker threads. Cutting and re-recording split the file
 * by MP3 frames on a background thread into TEMP_TAILOR_FILE_1, the audio before the range, and
 * TEMP_TAILOR_FILE_2, the audio after it, and then join the pieces again.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.CropHelper;
import com.lorlevo.app.util.tailor.CheapMP3;
import com.lorlevo.app.util.tailor.CheapSoundFile;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.VoiceLineView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.utils.FileUtils;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * 长录音（用户真情告白），支持编辑录音，音频监听，音频剪切
 */
public class RecordSincereActivity extends BaseActivity implements RecorderAndPlayUtil.onPlayerListener, OnDialogClickListener {

	/**
	 * Message codes the handler switches on; RECORDING is the one-second timer tick and
	 * RE_RECORDING starts a splice take once the file has been split.
	 */
	private static final int HANDLER_TAILOR_COMPLETION = 1001;
	private static final int HANDLER_RECORDING = 1002;
	private static final int HANDLER_VOICELINE = 1003;
	private static final int HANDLER_RE_RECORDING = 1004;
	private MaterialRangeSlider seekbarTop;
	private TextView tv_timeLeft, tv_timeRight;
	private VoiceLineView voicLine;

	private ImageButton  btn_radio_edit,btn_delete, btn_play, btn_record;
	private ImageButton btn_radio_cut, btn_play_2, btn_replace, btn_complete;
	LinearLayout ll;
	private EditText et_title;
	private CheckBox ck_isPublic;
	private RecorderAndPlayUtil playUtil;
	/**
	 * True while the edit panel is active: the slider shows two thumbs (type 2), playback is kept
	 * inside the selected range and the timer shows the length of the current take only.
	 */
	private boolean isTailoring = false;
	/**
	 * Chooses the delete dialog text and makes onRightClick wipe the recording files.
	 */
	private boolean isDeleteRecord = false;

	/**
	 * recordTime counts whole seconds of the whole file, seeded from the existing duration when a
	 * take starts; re_recordTime counts seconds of the current take only.
	 */
	private int recordTime = 0, re_recordTime = 0;

	/**
	 * Playback position in slider units (0..seekbarTop.getMax()), used to decide whether moving
	 * the start thumb should seek.
	 */
	private int currentPlayProgress;
	/**
	 * Selection bounds in whole seconds, because integer division truncates; e.g. duration 95000
	 * ms, max 100 and thumb at 40 give 95000*40/100 = 38000 ms, then 38 s.
	 */
	private int tailorStart, tailorEnd;
	TextView  btn_submit;
	/**
	 * Last state reported by RecordManager; it stays null until the first recording starts, so
	 * comparisons with RECORDING are false until then.
	 */
	RecordHelper.RecordState recordState;
	/**
	 * Parsed copy of the recording; its sample rate and samples per frame must be read into the
	 * next two fields before secondsToFrames is called.
	 */
	private CheapMP3 mSoundFile;

	private int mSampleRate;
	private int mSamplesPerFrame;

	/**
	 * Percentage 0–100 that getMediaPlayer maps onto MediaPlayer volume 0.0–1.0.
	 */
	private int volumePercent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Controls start disabled and leftover temp files are removed so each session begins with
		// no audio; whether TEMP_RECORD_FILE exists later decides whether leaving asks for
		// confirmation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_sincere);
		initView();
		cantClick();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
		FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
		FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
		FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
	
		// The player is a shared instance; registering this activity makes its prepared, playing
		// and completion callbacks drive the labels, slider and buttons below.
		playUtil = RecorderAndPlayUtil.getInstence();
		playUtil.setonPlayerListener(this);

	}

	@Override
	protected void initView() {
		super.initView();
		ck_isPublic = (CheckBox) getViewById(R.id.ck_isPublic);
		ck_isPublic.setChecked(true);
		et_title = (EditText) getViewById(R.id.et_title);
		btn_submit = (TextView) getViewByIdToClick(R.id.btn_submit);
		tv_timeLeft = (TextView) getViewById(R.id.tv_timeLeft);
		tv_timeRight = (TextView) getViewById(R.id.tv_timeRight);
		voicLine = (VoiceLineView) getViewById(R.id.voicLine);
		seekbarTop = (MaterialRangeSlider) getViewById(R.id.seekbar);
		seekbarTop.setEnabled(false);
		seekbarTop.setRangeSliderListener(seekbarListenerTop);
		btn_radio_edit = (ImageButton) getViewByIdToClick(R.id.btn_radio_edit);
		btn_play = (ImageButton) getViewByIdToClick(R.id.btn_play);
		btn_play.setImageResource(R.drawable.btn_play_d);
		btn_record = (ImageButton) getViewByIdToClick(R.id.btn_record);
		btn_delete = (ImageButton) getViewByIdToClick(R.id.btn_delete);
		btn_radio_cut = (ImageButton) getViewByIdToClick(R.id.btn_radio_cut);
		btn_play_2 = (ImageButton) getViewByIdToClick(R.id.btn_play_2);
		btn_replace = (ImageButton) getViewByIdToClick(R.id.btn_replace);
		btn_complete = (ImageButton) getViewByIdToClick(R.id.btn_complete);
		ll = (LinearLayout) getViewById(R.id.ll);
 
		// Each take is delivered as its own file, so it has to be merged into the working file
		// here.
		RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {

			@Override
			public void onResult(File result) {
				try {
					if (!reRecord) {
					
						// Normal recording: the take is joined onto the end of the working file,
						// so several start/stop cycles build one continuous recording.
						FileUtil.combine(AppConfig.TEMP_RECORD_FILE, new String[] { result.getPath() });
					} else {
						// Splice take: reRecordFile has already written the audio before the
						// selection to TEMP_TAILOR_FILE_1 and the audio after it to
						// TEMP_TAILOR_FILE_2, so the file becomes before + new take + after. The
						// result is copied over the working file and both halves are removed.
						reRecord = false;
				
						FileUtil.combine(AppConfig.TEMP_TAILOR_FILE_1, new String[] { result.getPath() });
						FileUtil.combine(AppConfig.TEMP_TAILOR_FILE_1, new String[] { AppConfig.TEMP_TAILOR_FILE_2 });
						FileUtil.copyFile(AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_RECORD_FILE);
						FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
						FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
					}
					// Re-pointing the player makes later duration reads and playback see the
					// merged file.
					playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
				} catch (IOException e) {
					e.printStackTrace();
					showToast(R.string.text_error_radio_combine);
				}
				// The take's own file is removed on both the success and the error path.
				FileUtil.deleteFile(result.getPath());
			}
		});

		RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {

			@Override
			public void onStateChange(RecordHelper.RecordState state) {
				// Only RECORDING and STOP change the UI; every other state is just stored.
				recordState = state;
				switch (state) {
				case RECORDING:
					startRecorder();
					break;
				case STOP:
					stopRecorder();
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(String error) {
			}
		});

	}

	private void stopRecorder() {

		// Restores the idle layout: stops the timer, hides the level meter, shows the slider again
		// and enables the controls through canClick.
		tv_timeLeft.setText("00:00");
		handler.removeMessages(HANDLER_RECORDING);
		handler.removeMessages(HANDLER_VOICELINE);
		voicLine.setVisibility(View.GONE);
		btn_record.setImageResource(R.drawable.btn_record_start);
		playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
		seekbarTop.setVisibility(View.VISIBLE);
		if (isTailoring) {
			// In edit mode the replace button had been switched to a stop icon by
			// HANDLER_RE_RECORDING, so it is turned back into the re-record icon.
			btn_replace.setImageResource(R.drawable.radio_re);
		}
		canClick();

	}

	private void startRecorder() {

		// Seeding from the current duration lets the timer continue from the existing length, e.g.
		// 90500 ms gives 90, and the first tick shows 91 s; the 3600 s cap therefore applies to
		// the whole file.
		recordTime = playUtil.getDuration() / 1000;
		re_recordTime = 0;
		handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
		RecordManager.getInstance().setRecordSoundSizeListener(new RecordSoundSizeListener() {
			@Override
			public void onSoundSize(int soundSize) {

				// The raw level is shifted down by 10 and scaled by 1000 for the meter, e.g. 25
				// becomes 15000.
				soundSize -= 10;
				LogUtil.print("soundSize" + (soundSize));
				voicLine.setVolume(soundSize * 1000);
			}

		});

		voicLine.setVisibility(View.VISIBLE);
		btn_record.setImageResource(R.drawable.btn_record_stop);
		// Playback is paused for the take, and cantClick disables edit, play, delete, complete and
		// submit until STOP arrives.
		playUtil.pause();
		tv_timeLeft.setText("00:00");
		seekbarTop.setVisibility(View.GONE);
		cantClick();

	}

	MaterialRangeSlider.RangeSliderListener seekbarListenerTop = new MaterialRangeSlider.RangeSliderListener() {

		@Override
		public void onMinChanged(int newValue) {
			// The thumb value is mapped from slider units to milliseconds as duration * value /
			// max.
			tv_timeLeft.setText(StringUtils.simpleTime(playUtil.getDuration() * newValue / seekbarTop.getMax()));
			if (isTailoring) {
				// In edit mode the start thumb sets the selection start in whole seconds.
				tailorStart = playUtil.getDuration() * newValue / seekbarTop.getMax() / 1000;
			
				// Playback only jumps when the start thumb is dragged ahead of the playhead;
				// dragging it back leaves playback where it is.
				if (currentPlayProgress < newValue) {
					playUtil.seekTo(tailorStart * 1000);
				}
			} else {

				// Outside edit mode the single thumb acts as the playhead, so moving it seeks
				// directly.
				playUtil.seekTo(playUtil.getDuration() * newValue / seekbarTop.getMax());
			}
		}

		@Override
		public void onMaxChanged(int newValue) {
		
			System.out.println("newValue: " + newValue + " seekbarTop.getMax():" + seekbarTop.getMax() + " tailorEnd:" + tailorEnd);
			// The end thumb only stores the selection end in seconds and updates the right label;
			// it never seeks.
			tailorEnd = playUtil.getDuration() * newValue / seekbarTop.getMax() / 1000;
			tv_timeRight.setText(StringUtils.simpleTime(playUtil.getDuration() * newValue / seekbarTop.getMax()));
		}

	};

	/**
	 * Set by HANDLER_RE_RECORDING just before a splice take starts and cleared by the result
	 * listener once that take has been merged.
	 */
	boolean reRecord=false;
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_complete:
			final Button2Dialog dialog2 = new Button2Dialog(this, R.string.btn_continue_edit, R.string.btn_confirm, R.string.dialog_complete_radio_edit);
			dialog2.show();
			dialog2.setOnDialogClickListener(new OnDialogClickListener() {
				@Override
				public void onRightClick(Dialog dialog) {
					completeEdit();
				}

				@Override
				public void onLeftClick(Dialog dialog) {
				}

				@Override
				public void onClick(Dialog dialog) {
				}
			});
			break;
		case R.id.btn_delete:
			// Delete does nothing while no audio is loaded, i.e. the duration is 0.
			if (playUtil.getDuration() == 0)
				return;
			isDeleteRecord = true;
			showDeleteDialog();
			break;
		case R.id.btn_play:
			if (playUtil.getDuration() == 0)
				return;
			// Toggles playback; in edit mode each start jumps to the selection start so the chosen
			// range is what is heard.
			if (playUtil.isPlaying()) {
				playUtil.pause();
				btn_play.setImageResource(R.drawable.btn_play_d);
			} else {

				playUtil.start();
				if (isTailoring) {
					playUtil.seekTo(tailorStart * 1000);
				}
				btn_play.setImageResource(R.drawable.btn_playstop);
			}
			break;
		case R.id.btn_play_2:
			if (playUtil.getDuration() == 0)
				return;
			if (playUtil.isPlaying()) {
				playUtil.pause();
				btn_play_2.setImageResource(R.drawable.btn_play_d);
			} else {
				
				playUtil.start();
				if (isTailoring) {
					playUtil.seekTo(tailorStart * 1000);
				}
				
				btn_play_2.setImageResource(R.drawable.btn_playstop);
			}
			break;
		case R.id.btn_radio_cut:
			// Cutting needs more than 3 s of audio; exactly 3000 ms is refused.
			if (playUtil.getDuration() <= 3000)
				return;
			final Button2Dialog dialog = new Button2Dialog(this, R.string.btn_cancel, R.string.btn_confirm, R.string.dialog_start_radio_edit);
			dialog.show();
			dialog.setOnDialogClickListener(new OnDialogClickListener() {
				@Override
				public void onRightClick(Dialog dialog) {
					tailorRecordFile();
				}

				@Override
				public void onLeftClick(Dialog dialog) {}

				@Override
				public void onClick(Dialog dialog) {}
			});
			break;
		case R.id.btn_radio_edit:
			// Switches to the edit panel; any running playback is stopped and rewound before
			// two-thumb range mode is turned on.
			setViewVisibile(R.id.ll_edit);
			setViewGone(R.id.ll_record);
			ll.setBackgroundColor(Color.parseColor("#E8D5FF"));
			btn_submit.setVisibility(View.INVISIBLE);
			setActivityTitle(R.string.text_record_edit);
			btn_replace.setImageResource(R.drawable.radio_re);
			if (playUtil.isPlaying()) {
				playUtil.stop();
				playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
				tv_timeLeft.setText(StringUtils.simpleTime(0));
				btn_play.setImageResource(R.drawable.btn_play_d);
			}
		
			isTailoring = true;
			seekbarTop.setType(2);
			playUtil.pause();
			btn_play_2.setImageResource(R.drawable.btn_play_d);

			break;
		case R.id.btn_record:
			// One button both starts and stops; a new take is refused once the existing audio
			// reaches 3600 s.
			if (recordState == RecordHelper.RecordState.RECORDING) {
				RecordManager.getInstance().stop();
				
			} else {
				if (playUtil.getDuration() / 1000 < 3600) {
					RecordManager.getInstance().start();
					filename = getFilePath();
				}
			}
			break;
		case R.id.btn_replace:
			// In edit mode this button stops a running splice take or, after confirmation, splits
			// the file for a new one; outside edit mode it only turns range mode on without
			// swapping panels.
			if (isTailoring) {
				if (recordState == RecordHelper.RecordState.RECORDING) {
					RecordManager.getInstance().stop();
				} else {
					final Button2Dialog dialog1 = new Button2Dialog(this, R.string.btn_cancel, R.string.btn_start_record, R.string.dialog_rerecord);
					dialog1.show();
					dialog1.setOnDialogClickListener(new OnDialogClickListener() {
						@Override
						public void onRightClick(Dialog dialog) {
							reRecordFile();
						}

						@Override
						public void onLeftClick(Dialog dialog) {}

						@Override
						public void onClick(Dialog dialog) {}
					});
				}
			} else {
				
				isTailoring = true;
				seekbarTop.setType(2);
				playUtil.pause();
				btn_play_2.setImageResource(R.drawable.btn_play_d);
			}
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void completeEdit() {
		// btn_complete is enabled only by canClick, so this returns early while recording or while
		// no audio is loaded, which also blocks back from leaving edit mode at those times.
		if (!btn_complete.isEnabled()) {
			return;
		}

			if (isTailoring) {
				isTailoring = false;
				tv_timeLeft.setText(StringUtils.simpleTime(0));

				// Type 1 puts the slider back to the single playhead thumb.
				seekbarTop.setType(1);
			}

			if (playUtil.isPlaying()) {
				playUtil.stop();
				playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
				tv_timeLeft.setText(StringUtils.simpleTime(0));
				btn_play_2.setImageResource(R.drawable.btn_play_d);
			}
		

		setViewVisibile(R.id.ll_record);
		setViewGone(R.id.ll_edit);
		ll.setBackgroundColor(Color.parseColor("#ffffff"));
		btn_submit.setVisibility(View.VISIBLE);
		setActivityTitle(R.string.text_recordactivity_title);

	}

	/**
	 * The handler is created while the activity is built, so its messages run on the main thread
	 * where the views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TAILOR_COMPLETION:
				tv_timeLeft.setText(StringUtils.simpleTime(0));
				showToast(R.string.text_recordactivity_tailor_success);
				closeLoadingDialog();
				break;
			case HANDLER_RECORDING:
				// Both counters advance on each tick; the right label shows the whole length in
				// normal mode and the splice take's length in edit mode.
				recordTime++;
				re_recordTime++;
				if (!isTailoring) {
					tv_timeRight.setText(StringUtils.postionToTime(recordTime));
				} else {
					tv_timeRight.setText(StringUtils.postionToTime(re_recordTime));
				}
				// recordings are capped at 60 minutes
				if (recordTime >= 3600) {
					// Stopping here leads to the STOP state, whose stopRecorder call cancels any
					// further ticks.
					tv_timeRight.setText("60:00");
					RecordManager.getInstance().stop();
				} else {
					handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
				}
				break;
			

			case HANDLER_RE_RECORDING:
				// Sent by reRecordFile after the halves are written; reRecord is set before
				// starting so the result listener splices the take instead of appending it, and
				// the replace button becomes the stop control.
				if (playUtil.getDuration() / 1000 < 3600) {
					reRecord = true;
					RecordManager.getInstance().start();
					filename = getFilePath();
					btn_replace.setImageResource(R.drawable.btn_record_stop);
				}
				break;
			default:
				break;
			}
		}

	};

	private void canClick() {
		// Enables every control once audio exists and resets the play and delete icons to their
		// idle images.
		seekbarTop.setEnabled(true);
		btn_radio_edit.setImageResource(R.drawable.radio_edit);
		btn_radio_edit.setEnabled(true);
		btn_radio_cut.setEnabled(true);
		btn_play.setImageResource(R.drawable.btn_play_d);
		btn_play.setEnabled(true);
		setViewEnabled(R.id.btn_delete, true);
		btn_delete.setImageResource(R.drawable.btn_delete_d);
		btn_play_2.setImageResource(R.drawable.btn_play_d);
		btn_play_2.setEnabled(true);
		btn_complete.setEnabled(true);
		btn_submit.setEnabled(true);
	}

	private void cantClick() {
		// Leaves btn_record and btn_replace enabled, which is what lets a running take still be
		// stopped.
		btn_radio_edit.setImageResource(R.drawable.radio_edit);
		btn_radio_edit.setEnabled(false);
		btn_radio_cut.setEnabled(false);
		setViewEnabled(R.id.btn_delete, false);
		btn_delete.setImageResource(R.drawable.btn_delete_d);

		btn_play.setImageResource(R.drawable.btn_play_d);
		btn_play.setEnabled(false);
		btn_play_2.setImageResource(R.drawable.btn_play_d);
		btn_play_2.setEnabled(false);
		btn_complete.setEnabled(false);
		btn_submit.setEnabled(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A running take is stopped instead of continuing in the background, and playback is
		// paused.
		if (recordState == RecordHelper.RecordState.RECORDING) {
			RecordManager.getInstance().stop();
		}
		btn_play.setImageResource(R.drawable.btn_play_d);

		playUtil.pause();
	}

	@Override
	protected void onDestroy() {
		// The manager and player are shared instances, so their listeners are cleared to stop them
		// calling back into this activity; the draft preference keys are then reset to their
		// defaults and the crop cache is emptied.
		RecordManager.getInstance().stop();
		RecordManager.getInstance().setRecordResultListener(null);
		RecordManager.getInstance().setRecordStateListener(null);
		RecordManager.getInstance().setRecordSoundSizeListener(null);
		playUtil.release();
		
		PreferenceUtils.setString("title", "");
		PreferenceUtils.setString("category", "");
		PreferenceUtils.setString("category_id", "");
		PreferenceUtils.setString("image", "");
		PreferenceUtils.setBoolean("is_charge", false);
		PreferenceUtils.setBoolean("is_public", true);
		CropHelper.clearCacheDir();
		super.onDestroy();
	}

	@Override
	public void onBufferingUpdate(int percent, int secondaryPercent) {
	}

	@Override
	public void onPlayerPrepared(int duration) {
	
		tv_timeLeft.setText("00:00");
	
		// duration is in milliseconds; the end of the selection defaults to the full length in
		// seconds, so a cut without moving the end thumb runs to the end of the file.
		tv_timeRight.setText(StringUtils.postionToTime(duration / 1000));
		int time = duration / 1000;
		if (time > 0) {
			tailorEnd = time;
			canClick();

		} else {
			// A zero-length file, e.g. after delete, leaves the controls disabled.
			cantClick();
		}
	}

	@Override
	public void onPlayerCompletion() {

		btn_play.setImageResource(R.drawable.btn_play_d);
		btn_play_2.setImageResource(R.drawable.btn_play_d);
		// Normal mode rewinds the slider and label; edit mode shows the selection start, where the
		// next play will begin.
		if (!isTailoring) {
			seekbarTop.reset();
			tv_timeLeft.setText(StringUtils.simpleTime(0));
		} else {
			tv_timeLeft.setText(StringUtils.simpleTime(tailorStart * 1000));
		}

	}

	@Override
	public void onPlayerPlaying(int position, int duration) {
		tv_timeLeft.setText(StringUtils.simpleTime(position + 1000));

		// Converts the position to slider units, e.g. max 100, position 30000 and duration 120000
		// give 25.
		currentPlayProgress = seekbarTop.getMax() * position / duration;
		if (!isTailoring) {
			tv_timeRight.setText(StringUtils.simpleTime(duration));
			// Outside edit mode the single thumb follows the playhead.
			seekbarTop.setMinProgress(currentPlayProgress);

		} else if (isTailoring && playUtil.isPlaying()) {
			// while editing, playback loops within the selected range
			if (position >= tailorEnd * 1000) {
				// When the position reaches tailorEnd, playback pauses and rewinds to tailorStart
				// with the play icon reset, so the next press replays the selection.
				playUtil.pause();
				playUtil.seekTo(tailorStart * 1000);
				btn_play_2.setImageResource(R.drawable.btn_play_d);
			}
		}

	}

	private MediaPlayer getMediaPlayer(String path) {
		// Prepares the player asynchronously with the volume scaled from volumePercent; on any
		// exception the trace is printed and the player as built so far is returned.
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(path);
			mp.prepareAsync();
			float maxV = 1.0f;
			float rightV = volumePercent / 100.0f * maxV;
			mp.setVolume(rightV, rightV);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mp;
	}

	/**
	 * Removes the selected range: frames [0, startFrame) go to TEMP_TAILOR_FILE_1 and [endFrame,
	 * total) to TEMP_TAILOR_FILE_2, and both are joined through TEMP_RECORD_FILE_COPY and copied
	 * over the working file. The work runs on a new thread, and the UI step afterwards leaves and
	 * re-enters edit mode so the labels and slider are rebuilt for the shorter file.
	 */
	private void tailorRecordFile() {

		showLoadingDialog(R.string.text_recordactivity_tailoring, false);

		new Thread() {
				@Override
				public void run() {

					File f_1 = new File(AppConfig.TEMP_TAILOR_FILE_1);
					File f_2 = new File(AppConfig.TEMP_TAILOR_FILE_2);
					String[] files = { AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_TAILOR_FILE_2 };
					try {
						mSoundFile = (CheapMP3) CheapSoundFile.create(AppConfig.TEMP_RECORD_FILE, null);
						mSampleRate = mSoundFile.getSampleRate();
						mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

						int startFrame = secondsToFrames(tailorStart);
						int endFrame = secondsToFrames(tailorEnd);
						int totalFrame = mSoundFile.getNumFrames();
						// keep the parts before and after the selected range, then join them
						mSoundFile.WriteFile(f_1, 0, startFrame);

						System.out.println("startFrame:" + startFrame + " endFrame:" + endFrame + " totalFrame:" + totalFrame);
						mSoundFile.WriteFile(f_2, endFrame, totalFrame - endFrame);

						// The copy is removed first so that combine builds it from an empty
						// target.
						FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);

						FileUtil.combine(AppConfig.TEMP_RECORD_FILE_COPY, files);
						FileUtil.copyFile(AppConfig.TEMP_RECORD_FILE_COPY, AppConfig.TEMP_RECORD_FILE);

						// Afterwards the copy mirrors the new working file.
						FileUtil.copyFile(AppConfig.TEMP_RECORD_FILE, AppConfig.TEMP_RECORD_FILE_COPY);

						FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
						FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);

						playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);

					} catch (Exception e) {
						
						e.printStackTrace();
						showToast(R.string.text_error_radio_cut);
						FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
						FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
						closeLoadingDialog();
					}
					// This block also runs after a failure, so the UI returns to edit mode either
					// way.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tv_timeLeft.setText(StringUtils.simpleTime(0));
							completeEdit();
							btn_radio_edit.performClick();
							closeLoadingDialog();
						}
					});

				}
			}.start();

	}

	
	/**
	 * Splits the file like a cut but does not join the halves; they stay on disk for the result
	 * listener to wrap around the new take. The handler message then starts that take on the main
	 * thread.
	 */
	private void reRecordFile() {

		showLoadingDialog(R.string.text_loading, false);

		new Thread() {
			@Override
			public void run() {

				try {
					mSoundFile = (CheapMP3) CheapSoundFile.create(AppConfig.TEMP_RECORD_FILE, null);
					mSampleRate = mSoundFile.getSampleRate();
					mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

					int startFrame = secondsToFrames(tailorStart);
					int endFrame = secondsToFrames(tailorEnd);
					int totalFrame = mSoundFile.getNumFrames();

					File f_1 = new File(AppConfig.TEMP_TAILOR_FILE_1);
					File f_2 = new File(AppConfig.TEMP_TAILOR_FILE_2);
					String[] files = { AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_TAILOR_FILE_2 };
					mSoundFile.WriteFile(f_1, 0, startFrame);

					System.out.println("startFrame:" + startFrame + " endFrame:" + endFrame + " totalFrame:" + totalFrame);

					mSoundFile.WriteFile(f_2, endFrame, totalFrame - endFrame);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							closeLoadingDialog();
						}
					});
					handler.sendEmptyMessage(HANDLER_RE_RECORDING);

				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.text_error_radio_cut);
					FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
					FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
					closeLoadingDialog();
				}

			}
		}.start();

	}

	/**
	 * Appends TEMP_TAILOR_FILE_2 to the working file through TEMP_RECORD_FILE_COPY, removes the
	 * temp files and then re-enters edit mode on the UI thread.
	 */
	@SuppressWarnings("unused")
	private void reRecordFileFinish() {

		showLoadingDialog(R.string.text_loading, false);

		new Thread() {
			@Override
			public void run() {

				try {

					String[] files = { AppConfig.TEMP_RECORD_FILE, AppConfig.TEMP_TAILOR_FILE_2 };
					FileUtil.combine(AppConfig.TEMP_RECORD_FILE_COPY, files);
					FileUtil.copyFile(AppConfig.TEMP_RECORD_FILE_COPY, AppConfig.TEMP_RECORD_FILE);

					playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
					tv_timeLeft.setText(StringUtils.simpleTime(0));

					FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
					FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
					FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);

				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.text_error_radio_combine);
					FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
					closeLoadingDialog();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						completeEdit();
						btn_radio_edit.performClick();
						closeLoadingDialog();
					}
				});

			}
		}.start();

	}

	public int secondsToFrames(int seconds) {
		// Rounds to the nearest frame, e.g. 10 s at 44100 Hz and 1152 samples per frame gives
		// 441000/1152 = 382.8, then 383.3, then 383.
		int x = (int) ((seconds * 1.0 * mSampleRate) / mSamplesPerFrame + 0.5);
		return x;

	}
	private void showDeleteDialog() {
		int tip;
		if (isDeleteRecord) {
			tip = R.string.dialog_delete_record;
		} else {
			tip = R.string.dialog_delete_music;
		}
		Button2Dialog dialog = new Button2Dialog(this, R.string.btn_no, R.string.btn_yes, tip);
		dialog.show();
		// The activity itself is the listener, so the choice lands in onRightClick and onLeftClick
		// below.
		dialog.setOnDialogClickListener(this);
	}

	@Override
	public void onClick(Dialog dialog) {

	}

	@Override
	public void onRightClick(Dialog dialog) {
		// Only the delete-record case clears the files, resets the slider to single-thumb and
		// disabled, blanks the labels and meter and disables the controls; the toast is shown in
		// both cases.
		playUtil.pause();
		if (isDeleteRecord) {
			FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
			FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
			FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
			FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
			playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
			seekbarTop.setType(1);
			seekbarTop.setEnabled(false);
			tv_timeLeft.setText("00:00");
			tv_timeRight.setText("00:00");
			voicLine.reset();
			cantClick();

		}
		showToast(R.string.dialog_delete_success);
	}

	@Override
	public void onLeftClick(Dialog dialog) {

	}

	@Override
	public void onBackPressed() {
		// In edit mode back means leave edit mode, subject to completeEdit's guard; otherwise it
		// may ask to discard the recording. onBack applies the same rule to the title-bar back
		// button.
		if (!isTailoring) {
			showExitDialog();
		} else {
			completeEdit();
		}
	}

	@Override
	public void onBack(View view) {
		if (!isTailoring) {
			showExitDialog();
		} else {
			completeEdit();
		}
	}

	private void showExitDialog() {
		// With no recording on disk the activity closes at once; otherwise confirming deletes the
		// working file before finishing.
		if (!new File(AppConfig.TEMP_RECORD_FILE).exists()) {
			finish();
		} else {
			Button2Dialog dialog = new Button2Dialog(this, R.string.btn_cancel, R.string.dialog_recordactivity_btn_right, R.string.dialog_recordactivity_msg);
			dialog.show();
			dialog.setOnDialogClickListener(new OnDialogClickListener() {
				@Override
				public void onRightClick(Dialog dialog) {
					FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
					finish();
				}

				@Override
				public void onLeftClick(Dialog dialog) {

				}

				@Override
				public void onClick(Dialog dialog) {}
			});
		}
	}

	private static String getFilePath() {
		// Builds a path in the recorder's directory named "record_" plus a yyyyMMdd_HH_mm_ss
		// timestamp plus the format's extension; it returns null when the directory cannot be
		// created.
		String fileDir = RecordManager.getInstance().getRecordConfig().getRecordDir();
		if (!FileUtils.createOrExistsDir(fileDir)) {
			Logger.w("", "文件夹创建失败：%s", fileDir);
			return null;
		}
		String tempFileName = String.format(Locale.getDefault(), "record_%s", FileUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)));

		return String.format(Locale.getDefault(), "%s%s%s", fileDir, tempFileName, RecordManager.getInstance().getRecordConfig().getFormat().getExtension());
	}

	
	private void submit() {

		String title = getEtContent(et_title);

		// Upload needs a title and at least 3000 ms of audio.
		if (StringUtils.isEmpty(title)) {
			showToast(R.string.text_recordactivity_title_prompt);
			return;
		}

		if (playUtil.getDuration() < 3000) {
			showToast(R.string.text_recordactivity_time3_prompt);
			return;
		}
		
		String email = PreferenceUtils.getString("email");
		String user_id = PreferenceUtils.getString("userid");
		MultipartEntity paramEntity = new MultipartEntity();
		
		// Any exception while adding parts is only printed, and the request is still sent with the
		// parts added so far.
		try {
			paramEntity.addPart("userid", new StringBody(user_id));
			paramEntity.addPart("m", new StringBody(email));
			paramEntity.addPart("duration", new StringBody(playUtil.getDuration()/1000+""));
			
			// request signature: first 8 chars of MD5(email + "lover" + userid)
			String str2Md5 = email + "lover" + user_id;
			String s = MD5Util.encode(str2Md5).substring(0, 8);
			paramEntity.addPart("s", new StringBody(s));
			paramEntity.addPart("title", new StringBody(title));
			paramEntity.addPart("sincere", new FileBody(new File(AppConfig.TEMP_RECORD_FILE)));
			// is_public is sent as "Y" or "N" from the checkbox.
			if(ck_isPublic.isChecked()){
				paramEntity.addPart("is_public", new StringBody("Y"));
			}else {
				paramEntity.addPart("is_public", new StringBody("N"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil();
		
		try {
			paramEntity.addPart("lang", new StringBody(lang));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_sincere/uploadSincere", paramEntity, new OnHttpLoadListener() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(R.string.dialog_submiting, false);
			}

			@Override
			public void onSuccess(String content) {
				// The reply is XML; code 1 means success, which clears the draft preferences and
				// the crop cache and closes the screen, and any other code shows the server's msg
				// text.
				Map<String, String> map = XmlUtils.parse(content);
				int result = Integer.parseInt(map.get("code"));
				if (result == 1) {
					showToast(R.string.text_recordactivity_success);
					CropHelper.clearCacheDir();
					PreferenceUtils.setString("title", "");
					PreferenceUtils.setString("category", "");
					PreferenceUtils.setString("category_id", "");
					PreferenceUtils.setString("image", "");
					PreferenceUtils.setBoolean("is_charge", false);
					PreferenceUtils.setBoolean("is_public", true);
					finish();
				} else {
					showToast(map.get("msg"));
				}
			}

			@Override
			public void onFailure(String error) {
				showToast(R.string.toast_network_fail);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// Closes the loading dialog after both success and failure.
				closeLoadingDialog();
			}
		});
	}
	/**
	 * Path produced by getFilePath each time a take starts.
	 */
	String filename;

}
