/*
 * Records audio into one running temp file, plays it back, and lets the user cut out a selected
 * time range or re-record that range; on submit it passes the result's duration on for publishing.
 * RecordManager callbacks drive the flow: its state listener switches the UI between recording and
 * idle, and its result listener merges each finished take into AppConfig.TEMP_RECORD_FILE and
 * reloads the shared RecorderAndPlayUtil player. The player's callbacks then update the time
 * labels, the range slider and which buttons are enabled. In edit mode (isTailoring) the slider
 * thumbs set tailorStart and tailorEnd in whole seconds. Worker threads use those values to split
 * the MP3 by frame and rejoin the pieces.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.photocropper.CropHelper;
import com.lorlevo.app.util.tailor.CheapMP3;
import com.lorlevo.app.util.tailor.CheapSoundFile;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.VoiceLineView;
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
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 录制
 *
 */

public class RecordActivity extends BaseActivity implements RecorderAndPlayUtil.onPlayerListener, OnDialogClickListener {

    /**
     * Message codes for handler. HANDLER_RECORDING re-posts itself every second as the recording
     * clock, HANDLER_RE_RECORDING starts a replacement take on the main thread once the file is
     * split, and HANDLER_TAILOR_COMPLETION closes the loading dialog with a success toast.
     */
    private static final int HANDLER_TAILOR_COMPLETION = 1001;
    private static final int HANDLER_RECORDING = 1002;
    private static final int HANDLER_VOICELINE = 1003;
    private static final int HANDLER_RE_RECORDING = 1004;

    TextView btn_submit;
    TextView tv_record_rewards;
    ImageView img_record;
    private TextView tv_timeLeft;
    private TextView tv_timeRight;

    private VoiceLineView voicLine;
    private MaterialRangeSlider seekbarTop;  // 音频
    private ImageButton btn_radio_edit; // 音频编辑
    private ImageButton btn_play;
    private ImageButton btn_record;
    private ImageButton btn_delete;

    private ImageButton btn_radio_cut;
    private ImageButton btn_play_2;
    private ImageButton btn_replace;
    private ImageButton btn_complete;

    LinearLayout ll;


    /**
     * True while range editing is on; it changes how playback, the slider, the replace button and
     * both back actions behave.
     */
    private boolean isTailoring = false;
    /**
     * Chooses the wording in showDeleteDialog and gates the actual file deletion in onRightClick.
     */
    private boolean isDeleteRecord = false;
    /**
     * Range bounds in whole seconds, truncated from milliseconds; onPlayerPrepared resets
     * tailorEnd to the full length each time a file loads.
     */
    private int tailorStart;
    private int tailorEnd;
    /**
     * Last playback position in slider units (0 to seekbarTop.getMax()); onMinChanged uses it to
     * decide whether playback must jump forward to a new range start.
     */
    private int currentPlayProgress;
    /**
     * Parsed MP3 plus its sample rate and samples per frame, refreshed by each split so
     * secondsToFrames converts with the current file's values.
     */
    private CheapMP3 mSoundFile;
    private int mSampleRate;
    private int mSamplesPerFrame; // 每帧个数
    /**
     * Volume percentage for getMediaPlayer; 0 yields a silent player.
     */
    private int volumePercent = 0;
    /**
     * recordTime counts total seconds including audio recorded before the current take, while
     * re_recordTime counts only the current take for the edit-mode label.
     */
    private int recordTime = 0;
    private int re_recordTime = 0;
    /**
     * Last state reported by RecordManager; onClick and onPause compare it with RECORDING to
     * choose between stopping and starting.
     */
    RecordHelper.RecordState recordState;
    private RecorderAndPlayUtil playUtil;//音频播放工具类

    /**
     * Thumbs map to milliseconds as duration * value / max. For example, 90000 ms, max 100 and
     * thumb 25 give 22500 ms, and tailorStart becomes 22 s after integer division.
     */
    MaterialRangeSlider.RangeSliderListener seekbarListenerTop = new MaterialRangeSlider.RangeSliderListener() {
        @Override
        public void onMinChanged(int newValue) {
            // Outside edit mode the left thumb works as a seek bar. In edit mode it sets the range
            // start and moves playback only when the current position lies before the new start,
            // so playing inside the range is not interrupted.
            tv_timeLeft.setText(StringUtils.simpleTime(playUtil.getDuration() * newValue / seekbarTop.getMax()));
            if (isTailoring) {
                tailorStart = playUtil.getDuration() * newValue / seekbarTop.getMax() / 1000;
                if(playUtil.getDuration() * currentPlayProgress / seekbarTop.getMax() < (tailorStart * 1000)){
                    playUtil.seekTo(tailorStart * 1000);
                }
            } else {
                playUtil.seekTo(playUtil.getDuration() * newValue / seekbarTop.getMax());
            }
        }

        @Override
        public void onMaxChanged(int newValue) {
            System.out.println("newValue: " + newValue + " seekbarTop.getMax():" + seekbarTop.getMax() + " tailorEnd:" + tailorEnd);
            // The right thumb only sets the range end and its label; it never seeks playback.
            tailorEnd = playUtil.getDuration() * newValue / seekbarTop.getMax() / 1000;
            tv_timeRight.setText(StringUtils.simpleTime(playUtil.getDuration() * newValue / seekbarTop.getMax()));
        }
    };
    String filename;

    /**
     * Marks that the next finished take should replace the selected range rather than extend the
     * recording; onResult clears it after use.
     */
    boolean reRecord = false;

    /**
     * The handler is created when the activity is constructed, so messages sent from the worker
     * threads run their UI work on the main thread.
     */
    private Handler handler = new Handler(){
      public void handleMessage(Message message){
          int msgId = message.what;
          switch (msgId){
              case HANDLER_TAILOR_COMPLETION:

              tv_timeLeft.setText(StringUtils.simpleTime(0));
              showToast(R.string.text_recordactivity_tailor_success);
                  closeLoadingDialog();
                  break;

              case HANDLER_RECORDING:
                  // Both counters advance on each tick. Edit mode shows re_recordTime, so a
                  // replacement take counts up from zero.
                  recordTime++;
                  re_recordTime ++;
                  if (isTailoring) {
                      tv_timeRight.setText(StringUtils.postionToTime(re_recordTime));
                  } else {
                      tv_timeRight.setText(StringUtils.postionToTime(recordTime));
                  }
                  // Total length is capped at 3600 seconds. At that point the label is pinned to
                  // 60:00 and recording stops instead of scheduling another tick.
                  if(recordTime >= 3600){
                      tv_timeRight.setText("60:00");
                      RecordManager.getInstance().stop();
                  }else{
                      handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
                  }
                  break;

              case HANDLER_RE_RECORDING:
                  // No replacement take is started when the file already holds an hour or more.
                  if(playUtil.getDuration() / 1000 >= 3600){

                  }else{
                      // reRecord is set before starting, so onResult, which fires when this take
                      // ends, routes the take into the head/tail merge.
                      reRecord = true;
                      RecordManager.getInstance().start();
                      filename = getFilePath();
                      btn_replace.setImageResource(R.drawable.btn_record_stop);
                      img_record.setBackgroundResource(R.drawable.anim_recording);
                      ((AnimationDrawable) img_record.getBackground()).start();
                  }
                  break;
          }
      }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        // Edit, play, delete, complete and submit stay disabled until a take exists.
        cantClick();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Clearing all four temp files gives each visit an empty recording, so no earlier takes
        // are merged into this session.
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
        FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
        FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);

        // The player is a shared instance; registering this activity routes its prepared, playing
        // and completion callbacks here.
        playUtil = RecorderAndPlayUtil.getInstence();
        playUtil.setonPlayerListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_recordactivity_title);
        btn_submit = (TextView) getViewByIdToClick(R.id.btn_submit);
        tv_record_rewards = (TextView) getViewById(R.id.tv_record_rewards);
        img_record = (ImageView) getViewById(R.id.img_record);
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

        // Colors the last five characters of the rewards text green. The string resource must have
        // at least five characters, or setSpan gets a negative start.
        SpannableString span = new SpannableString(getString(R.string.text_record_rewards));
        span.setSpan(new ForegroundColorSpan(getResColor(R.color.green)),
                span.length() - 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_record_rewards.setText(span);
        ll = (LinearLayout) getViewById(R.id.ll);
        img_record.setBackgroundResource(R.drawable.recording_1);
        // 录音数据的回调
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                try {
                    // A normal take goes to FileUtil.combine with TEMP_RECORD_FILE as the target.
                    // That is why startRecorder seeds recordTime with the existing duration.
                    if(!reRecord){
                        String[] list = new String[] {
                                result.getPath()
                        };
                        FileUtil.combine(AppConfig.TEMP_RECORD_FILE, list);
                    }else{
                        // For a replacement take, reRecordFile has already written the audio
                        // before the range into TEMP_TAILOR_FILE_1. The new take and then
                        // TEMP_TAILOR_FILE_2 (the audio after the range) are combined into it, and
                        // the result is copied over TEMP_RECORD_FILE, so the new take takes the
                        // range's place.
                        reRecord = false;
                        String[] list = new String[] {
                                result.getPath()
                        };
                        FileUtil.combine(AppConfig.TEMP_TAILOR_FILE_1, list);
                        list = new String[] {
                                AppConfig.TEMP_TAILOR_FILE_2
                        };
                        FileUtil.combine(AppConfig.TEMP_TAILOR_FILE_1, list);
                        FileUtil.copyFile(AppConfig.TEMP_TAILOR_FILE_1, AppConfig.TEMP_RECORD_FILE);
                        FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                        FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    }
                    // Reloading the player makes the new length visible to playback and to every
                    // duration check in the class.
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The take's own file is deleted after the merge, and also after the merge throws.
                FileUtil.deleteFile(result.getPath());
            }
        });

        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(final RecordHelper.RecordState state) {
                // The state is stored before dispatch so onClick and onPause see it. States other
                // than STOP and RECORDING leave the UI unchanged.
                recordState = state;
                switch (state) {
                    case STOP:
                        stopRecorder();
                        break;
                    case RECORDING:
                        startRecorder();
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

    /**
     * Restores the idle UI after RecordManager reports STOP. It stops the clock, hides the level
     * meter, shows the slider, reloads the player from TEMP_RECORD_FILE and re-enables the
     * controls. In edit mode the replace button returns to its re-record icon.
     */
    private void stopRecorder() {
        tv_timeLeft.setText("00:00");
        // Removing pending HANDLER_RECORDING messages is what stops the clock; otherwise each tick
        // would keep re-posting itself.
        handler.removeMessages(HANDLER_RECORDING);
        handler.removeMessages(HANDLER_VOICELINE);
        voicLine.setVisibility(View.GONE);
        btn_record.setImageResource(R.drawable.btn_record_start);
        playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
        seekbarTop.setVisibility(View.VISIBLE);
        if(isTailoring){
            btn_replace.setImageResource(R.drawable.radio_re);
        }
        canClick();
    }

    /**
     * Runs when RecordManager reports RECORDING. The clock is seeded with the existing length in
     * seconds, so with 45 s already recorded the first tick shows 00:46, while re_recordTime
     * restarts at zero. For the length of the take, playback is paused, the slider is hidden and
     * the edit controls are disabled.
     */
    private void startRecorder() {
        recordTime = playUtil.getDuration() / 1000;
        re_recordTime = 0;
        handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
        RecordManager.getInstance().setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {
                // The recorder's level is shifted down by 10 and scaled by 1000 before it reaches
                // the meter; for example, 40 becomes 30000.
                soundSize = soundSize - 10;
                LogUtil.print("soundSize" + soundSize);
                voicLine.setVolume(soundSize * 1000);
            }
        });
        voicLine.setVisibility(View.VISIBLE);

        btn_record.setImageResource(R.drawable.btn_record_stop);
        playUtil.pause();
        tv_timeLeft.setText("00:00");
        seekbarTop.setVisibility(View.GONE);
        cantClick();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        switch (vId){
            // 开启编辑
            case R.id.btn_radio_edit:
                // Entering edit mode swaps the record layout for the edit layout and hides submit.
                // If playback is running, it is stopped and the file reloaded so the edit view
                // starts at zero.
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
                    btn_play.setImageResource(R.drawable.btn_play_d); // 播放器图片
                    img_record.setBackgroundResource(R.drawable.recording_1); // 转动的唱片图
                }
                isTailoring = true;
                // completeEdit and onRightClick set the slider type back to 1 when editing ends.
                seekbarTop.setType(2);
                playUtil.pause();
                btn_play_2.setImageResource(R.drawable.btn_play_d);
                break;

            // 完成编辑
            case R.id.btn_complete: {   // 模式编辑-点击完成按钮
                // Leaving edit mode is confirmed through a dialog; only its right button calls
                // completeEdit.
                Button2Dialog dialog = new Button2Dialog(RecordActivity.this,
                        R.string.btn_continue_edit, R.string.btn_confirm, R.string.dialog_complete_radio_edit);
                dialog.show();
                dialog.setOnDialogClickListener(new OnDialogClickListener() {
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
            }
            // 提交
            case R.id.btn_submit:
                submit();
                break;
            // 播放
            case R.id.btn_play:
                // With no audio loaded the play button does nothing.
                if (playUtil.getDuration() == 0) {
                    return;
                }
                if (playUtil.isPlaying()) {
                    playUtil.pause();
                    btn_play.setImageResource(R.drawable.btn_play_d); // 播放器图片
                    img_record.setBackgroundResource(R.drawable.recording_1); // 转动的唱片图

                } else {
                    // In edit mode playback always restarts from the range start. onPlayerPlaying
                    // pauses it again at tailorEnd, so only the selection is heard.
                    playUtil.start();
                    if (isTailoring) {
                        playUtil.seekTo(tailorStart * 1000);
                    }

                    img_record.setBackgroundResource(R.drawable.anim_recording);
                    ((AnimationDrawable) img_record.getBackground()).start();
                    btn_play.setImageResource(R.drawable.btn_playstop); // 停止器图片
                }
                break;
            // Same toggle as btn_play, but for the edit layout's play button, whose icon is kept
            // separately.
            case R.id.btn_play_2:
                if (playUtil.getDuration() == 0) {
                    return;
                }
                if (playUtil.isPlaying()) {
                    playUtil.pause();
                    btn_play_2.setImageResource(R.drawable.btn_play_d); // 播放器图片
                    img_record.setBackgroundResource(R.drawable.recording_1); // 转动的唱片图

                } else {
                    playUtil.start();
                    if (isTailoring) {
                        playUtil.seekTo(tailorStart * 1000);
                    }

                    img_record.setBackgroundResource(R.drawable.anim_recording);
                    ((AnimationDrawable) img_record.getBackground()).start();
                    btn_play_2.setImageResource(R.drawable.btn_playstop); // 停止器图片
                }
                break;
            // 删除
            case R.id.btn_delete:
                if (playUtil.getDuration() == 0) {
                    return;
                }
                // isDeleteRecord selects the record wording and allows onRightClick to remove the
                // files.
                isDeleteRecord = true;
                showDeleteDialog();
                break;
            // 开始录音-停止录音
            case R.id.btn_record:
                // Toggles recording by the last reported state. The recording UI changes only when
                // the state listener later reports STOP or RECORDING.
                if (recordState == RecordHelper.RecordState.RECORDING) {
                    RecordManager.getInstance().stop();
                    img_record.setBackgroundResource(R.drawable.recording_1);
                } else {
                    // No new take starts once the recording is an hour or longer, matching the cap
                    // in the clock.
                    if(playUtil.getDuration() / 1000 >= 3600){

                    }else{
                        RecordManager.getInstance().start();
                        filename = getFilePath();
                        img_record.setBackgroundResource(R.drawable.anim_recording);
                        ((AnimationDrawable) img_record.getBackground()).start();
                    }
                }
                break;

            // 重新录音-录音中-停止录音
            case R.id.btn_replace:
                // In edit mode this button either stops a replacement take in progress, or asks
                // for confirmation and then splits the file around the range before recording.
                // Outside edit mode it only turns range editing on, without swapping layouts.
                if(isTailoring){
                    if (recordState == RecordHelper.RecordState.RECORDING) {
                        RecordManager.getInstance().stop();
                        img_record.setBackgroundResource(R.drawable.recording_1);
                    } else {
                        Button2Dialog dialog = new Button2Dialog(RecordActivity.this,
                                R.string.btn_cancel, R.string.btn_start_record, R.string.dialog_rerecord);
                        dialog.show();
                        dialog.setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void onRightClick(Dialog dialog) {
                                reRecordFile();
                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {

                            }

                            @Override
                            public void onClick(Dialog dialog) {

                            }
                        });
                    }
                }else{
                    isTailoring = true;
                    seekbarTop.setType(2);
                    playUtil.pause();
                    btn_play_2.setImageResource(R.drawable.btn_play_d);
                }
                break;
            // 摘取音频
            case R.id.btn_radio_cut:
                // Cutting needs more than 3000 ms of audio. A confirmed dialog calls
                // tailorRecordFile, which removes the selected range.
                if(playUtil.getDuration() <= 3000){
                    return;
                }

                Button2Dialog dialog = new Button2Dialog(RecordActivity.this,
                        R.string.btn_cancel, R.string.btn_confirm, R.string.dialog_start_radio_edit);
                dialog.show();
                dialog.setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public void onRightClick(Dialog dialog) {
                        tailorRecordFile();
                    }

                    @Override
                    public void onLeftClick(Dialog dialog) {

                    }

                    @Override
                    public void onClick(Dialog dialog) {

                    }
                });
                break;
        }
    }

    /**
     * Leaves edit mode: clears isTailoring, resets the slider type and the left label, and stops
     * playback and reloads the file if it was playing. It then restores the record layout, white
     * background, submit button and title.
     */
    private void completeEdit() {
        // Does nothing while btn_complete is disabled, which cantClick ensures at start, during a
        // take and after deletion.
        if(!btn_complete.isEnabled()) return;
        // 退出编辑模式时-如果当前处于编辑模式-则退出编辑
        if(isTailoring){
            isTailoring = false;
            tv_timeLeft.setText(StringUtils.simpleTime(0));
            seekbarTop.setType(1);
        }
        // 退出编辑模式时-如果当前正在播放录音
        if (playUtil.isPlaying()) {
            playUtil.stop();
            playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
            tv_timeLeft.setText(StringUtils.simpleTime(0));
            btn_play_2.setImageResource(R.drawable.btn_play_d); // 播放器图片
            img_record.setBackgroundResource(R.drawable.recording_1); // 转动的唱片图
        }

        setViewVisibile(R.id.ll_record);
        setViewGone(R.id.ll_edit);
        ll.setBackgroundColor(Color.parseColor("#ffffff"));
        btn_submit.setVisibility(View.VISIBLE);
        setActivityTitle(R.string.text_recordactivity_title);
    }

    /**
     * Enables the controls that need existing audio and resets their icons to idle. It is called
     * when a take stops and when the player reports at least one second of audio.
     */
    private void canClick() {
        seekbarTop.setEnabled(true);
        btn_radio_edit.setImageResource(R.drawable.radio_edit);
        btn_radio_edit.setEnabled(true);
        btn_radio_cut.setEnabled(true);

        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(true);
        setViewEnabled(R.id.btn_delete,true);
        btn_delete.setImageResource(R.drawable.btn_delete_d);

        btn_play_2.setImageResource(R.drawable.btn_play_d);
        btn_play_2.setEnabled(true);

        btn_complete.setEnabled(true);
        btn_submit.setEnabled(true);
    }

    /**
     * Disables the same controls except the slider; initView and onRightClick disable the slider
     * separately.
     */
    private void cantClick(){
        btn_radio_edit.setImageResource(R.drawable.radio_edit);
        btn_radio_edit.setEnabled(false);
        btn_radio_cut.setEnabled(false);


        setViewEnabled(R.id.btn_delete,false);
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
        // An active take is stopped so recording does not continue while the activity is paused;
        // playback is paused as well.
        if (recordState == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        btn_play.setImageResource(R.drawable.btn_play_d);
        playUtil.pause();
    }

    @Override
    protected void onDestroy() {
        // The listeners on the RecordManager instance are cleared so it keeps no reference to this
        // activity after destruction.
        RecordManager.getInstance().stop();
        RecordManager.getInstance().setRecordResultListener(null);
        RecordManager.getInstance().setRecordStateListener(null);
        RecordManager.getInstance().setRecordSoundSizeListener(null);
        playUtil.release();
        // Blanks the stored title, category, category_id and image, and resets is_charge to false
        // and is_public to true.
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
    public void onBufferingUpdate(int percent, int secondary) {
    }

    /**
     * Receives the loaded length in milliseconds. A length of one second or more sets tailorEnd to
     * the whole file and enables the controls. Anything shorter, such as 900 ms (0 s) or the
     * missing file after deletion, keeps them disabled.
     */
    @Override
    public void onPlayerPrepared(int total) {
        tv_timeLeft.setText("00:00");
        tv_timeRight.setText(StringUtils.postionToTime(total / 1000));
        if (total / 1000 > 0) {
            tailorEnd = total / 1000;
            canClick();
        } else {
            // 删除录音之后-不能点击编辑按钮
            cantClick();
        }
    }

    @Override
    public void onPlayerCompletion() {
        // On playback end, both play icons and the record image go idle. Outside edit mode the
        // slider resets to the start; in edit mode the left label shows the range start.
        img_record.setBackgroundResource(R.drawable.recording_1);
        btn_play.setImageResource(R.drawable.btn_play_d); // 播放器图片
        btn_play_2.setImageResource(R.drawable.btn_play_d);
        if (!isTailoring) {
            seekbarTop.reset();
            tv_timeLeft.setText(StringUtils.simpleTime(0));
        } else {
            tv_timeLeft.setText(StringUtils.simpleTime(tailorStart * 1000));
        }
    }

    @Override
    public void onPlayerPlaying(int currentPosition, int totalDuration) {
        // Position and total arrive in milliseconds, and the left label runs one second ahead of
        // currentPosition.
        tv_timeLeft.setText(StringUtils.simpleTime(currentPosition + 1000));
        // Converts to slider units; for example, 30000 of 90000 ms with max 100 gives 33.
        // totalDuration must be non-zero.
        currentPlayProgress = seekbarTop.getMax() * currentPosition / totalDuration;
        if (!isTailoring) {
            tv_timeRight.setText(StringUtils.simpleTime(totalDuration));
            seekbarTop.setMinProgress(currentPlayProgress);
        } else if (isTailoring) {
            if (playUtil.isPlaying() && (currentPosition >= (tailorEnd * 1000))) {
                playUtil.pause();
                img_record.setBackgroundResource(R.drawable.recording_1);
                playUtil.seekTo(tailorStart * 1000);
                btn_play_2.setImageResource(R.drawable.btn_play_d);
            }
        }
    }

    /**
     * Requires at least 3000 ms of audio, then opens RecordPublishActivity with the length in
     * milliseconds under "duration".
     */
    private void submit() {
        if (playUtil.getDuration() < 3000) {
            showToast(R.string.text_recordactivity_time3_prompt);
            return;
        }
        Bundle bl = new Bundle();
        bl.putInt("duration", playUtil.getDuration());

        openActivity(RecordPublishActivity.class, bl);
    }

    /**
     * Builds a player on the music stream, starts an async prepare and sets both channels to
     * volumePercent / 100; for example, 50 gives 0.5. Exceptions are printed, and the player is
     * returned as far as it got, or null if construction failed.
     */
    private MediaPlayer getMediaPlayer(String path) {
        MediaPlayer mPlayer = null;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
            float volume = volumePercent / 100.0F * 1.0F;
            mPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPlayer;
    }

    /**
     * 剪辑音频
     */
    private void tailorRecordFile(){
        // Removes the selected range on a worker thread. Frames from 0 up to startFrame go to
        // TEMP_TAILOR_FILE_1, and frames from endFrame to the end go to TEMP_TAILOR_FILE_2. Both
        // are combined into TEMP_RECORD_FILE_COPY and copied over TEMP_RECORD_FILE, after which
        // the two files match.
        showLoadingDialog(R.string.text_recordactivity_tailoring, false);
        new Thread(){
            @Override
            public void run(){
                File f1 = new File(AppConfig.TEMP_TAILOR_FILE_1);
                File f2 = new File(AppConfig.TEMP_TAILOR_FILE_2);
                String[] list = new String[] {
                        AppConfig.TEMP_TAILOR_FILE_1,
                        AppConfig.TEMP_TAILOR_FILE_2
                };
                try {
                    mSoundFile = (CheapMP3) CheapSoundFile.create(AppConfig.TEMP_RECORD_FILE, null);
                    mSampleRate = mSoundFile.getSampleRate();
                    mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

                    // Second bounds become frame indexes using the rate and frame size just read
                    // from this file.
                    int startFrame = secondsToFrames(tailorStart);
                    int endFrame = secondsToFrames(tailorEnd);
                    int totalFrame = mSoundFile.getNumFrames();
                    mSoundFile.WriteFile(f1, 0, startFrame);
                    System.out.println("startFrame:" + startFrame + " endFrame:" + endFrame + " totalFrame:" + totalFrame);
                    // The second count is totalFrame - endFrame, so this piece runs to the last
                    // frame; for example, 500 frames with endFrame 383 write 117.
                    mSoundFile.WriteFile(f2, endFrame, totalFrame - endFrame);
                    // The copy is deleted first so combine builds it only from the two pieces.
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE_COPY);
                    FileUtil.combine(AppConfig.TEMP_RECORD_FILE_COPY, list);
                    FileUtil.copyFile(AppConfig.TEMP_RECORD_FILE_COPY, AppConfig.TEMP_RECORD_FILE);
                    FileUtil.copyFile(AppConfig.TEMP_RECORD_FILE, AppConfig.TEMP_RECORD_FILE_COPY);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                } catch (Exception e) {
                    // On failure both pieces are removed. TEMP_RECORD_FILE keeps its content
                    // unless the copy step had already run.
                    e.printStackTrace();
                    showToast(R.string.text_error_radio_cut);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                    closeLoadingDialog();
                }

                // Runs after both success and failure. completeEdit followed by a click on the
                // edit button leaves edit mode and re-enters it, resetting labels and slider for
                // the reloaded file.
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
     * Prepares a replacement take. A worker thread splits the MP3 into the audio before the range
     * (TEMP_TAILOR_FILE_1) and after it (TEMP_TAILOR_FILE_2), then HANDLER_RE_RECORDING starts
     * recording on the main thread. TEMP_RECORD_FILE is not touched until onResult merges head,
     * new take and tail.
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
                    File f1 = new File(AppConfig.TEMP_TAILOR_FILE_1);
                    File f2 = new File(AppConfig.TEMP_TAILOR_FILE_2);
                    String[] list = new String[]{
                            AppConfig.TEMP_TAILOR_FILE_1,
                            AppConfig.TEMP_TAILOR_FILE_2
                    };
                    mSoundFile.WriteFile(f1, 0, startFrame);
                    System.out.println("startFrame:" + startFrame + " endFrame:" + endFrame + " totalFrame:" + totalFrame);
                    mSoundFile.WriteFile(f2, endFrame, totalFrame - endFrame);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoadingDialog();
                        }
                    });
                    // Recording starts only after both pieces are written, because onResult reads
                    // them when the take ends.
                    handler.sendEmptyMessage(HANDLER_RE_RECORDING);

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.text_error_radio_cut);
                    // On failure the pieces are removed and no recording is started.
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_1);
                    FileUtil.deleteFile(AppConfig.TEMP_TAILOR_FILE_2);
                    closeLoadingDialog();
                }
            }
        }.start();

    }

    /**
     * On a worker thread, combines TEMP_RECORD_FILE and TEMP_TAILOR_FILE_2 into
     * TEMP_RECORD_FILE_COPY, copies it back, reloads the player and deletes the temporary pieces.
     * The UI then leaves and re-enters edit mode as tailorRecordFile does; on failure only the
     * copy is deleted.
     */
    private void reRecordFileFinish(){
        showLoadingDialog(R.string.text_loading, false);
        new Thread(){
            @Override
            public void run(){
                try {
                    String[] list = new String[] {
                            AppConfig.TEMP_RECORD_FILE,
                            AppConfig.TEMP_TAILOR_FILE_2
                    };
                    FileUtil.combine(AppConfig.TEMP_RECORD_FILE_COPY, list);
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



    /**
     * Rounds seconds to the nearest MP3 frame index using the last parsed sample rate and frame
     * size. For example, 10 s at 44100 Hz with 1152 samples per frame gives 382.8 + 0.5, truncated
     * to 383. Each split sets mSamplesPerFrame right before calling this.
     */
    public int secondsToFrames(int seconds) {
        return (int) (1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }



    @Override
    public void onClick(Dialog dialog) {

    }

    private void showDeleteDialog() {
        // Picks the prompt from isDeleteRecord and registers this activity as the listener, so the
        // yes button lands in onRightClick.
        int text;
        if (isDeleteRecord) {
            text = R.string.dialog_delete_record;
        } else {
            text = R.string.dialog_delete_music;
        }
        Button2Dialog btnDialog = new Button2Dialog(this,
                R.string.btn_no,
                R.string.btn_yes,
                text);
        btnDialog.show();
        btnDialog.setOnDialogClickListener(this);
    }

    @Override
    public void onRightClick(Dialog dialog) {
        // Pauses playback. When isDeleteRecord is set, it removes every temp file, reloads the now
        // missing path, resets slider, labels and meter, and disables the controls. The success
        // toast is shown either way.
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
        // In edit mode, back only leaves edit mode; otherwise the exit check runs.
        if (!isTailoring) {
            showExitDialog();
        } else {
            completeEdit(); // 编辑模式时-点击系统返回按钮-退出编辑模式
        }
    }

    @Override
    public void onBack(View view) {
        // The toolbar back button follows the same rule as the system back key.
        if (!isTailoring) {
            showExitDialog();
        } else {
            completeEdit(); // 编辑模式时-点击屏幕回退按钮-退出编辑模式
        }
    }


    private void showExitDialog() {
        // Without a recording file the activity closes at once. With one, the user must confirm,
        // and confirming deletes TEMP_RECORD_FILE before finishing.
        File file = new File(AppConfig.TEMP_RECORD_FILE);
        if (!file.exists()) {
            finish();
        } else {
            Button2Dialog btnDialog = new Button2Dialog(RecordActivity.this,
                    R.string.btn_cancel,
                    R.string.dialog_recordactivity_btn_right,
                    R.string.dialog_recordactivity_msg);
            btnDialog.show();
            btnDialog.setOnDialogClickListener(new OnDialogClickListener() {

                @Override
                public void onLeftClick(Dialog dialog) {
                }

                @Override
                public void onClick(Dialog dialog) {
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
                    finish();
                }
            });
        }
    }

    /**
     * 获取文件绝对路径
     *
     */
    private static String getFilePath() {
        // Builds a path in the recorder's configured directory from "record_", the current time to
        // the second and the configured format's extension. Returns null when the directory can't
        // be created.
        String filePath;
        String fileDir = RecordManager.getInstance().getRecordConfig().getRecordDir();
        if (!FileUtils.createOrExistsDir(fileDir)) {
            Logger.w("", "文件夹创建失败：%s", fileDir);
            return null;
        }

        String fileName = String.format(Locale.getDefault(), "record_%s",
                FileUtils.getNowString(new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)));
        filePath = String.format(Locale.getDefault(), "%s%s%s", fileDir, fileName,
                RecordManager.getInstance().getRecordConfig().getFormat().getExtension());
        return filePath;
    }
}
