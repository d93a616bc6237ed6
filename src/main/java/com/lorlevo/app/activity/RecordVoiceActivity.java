/*
 * Records a voice clip of at most 15 seconds, then lets the user play it back, scrub through it
 * with a slider, delete it and upload it. The RecordManager singleton drives recording. Its state
 * listener calls startRecorder or stopRecorder, and its result listener passes each finished
 * segment to FileUtil.combine with the temp record file as target. A main-thread Handler ticks
 * once a second while recording, counting recordTime from the existing clip length and stopping
 * the recorder at maxDuration. RecorderAndPlayUtil callbacks update the time labels, slider and
 * buttons, and complete() posts the temp file with the account credentials before returning an
 * AudioInfo result to the caller.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.bean.AudioInfo;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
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

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class RecordVoiceActivity extends BaseActivity implements RecorderAndPlayUtil.onPlayerListener, OnDialogClickListener {
    private MaterialRangeSlider seekbar;
    private TextView tv_timeLeft, tv_timeRight, tv_prompt;
    private VoiceLineView voicLine;
    private ImageButton btn_play, btn_record, btn_delete;
    private RecorderAndPlayUtil playUtil;
    /**
     * Message codes for the once-a-second recording tick and the voice-line start; stopRecorder
     * removes both from the queue.
     */
    private static final int HANDLER_RECORDING = 1002;
    private static final int HANDLER_VOICELINE = 1003;
    /**
     * Slider position derived from the playback position, scaled to the slider's max.
     */
    private int currentPlayProgress;
    /**
     * Slot number taken from the "recordIndex" extra, default 1; it is sent as "seq" on upload and
     * returned in the AudioInfo.
     */
    private int recordIndex;
    /**
     * Cap on total recorded length, in seconds.
     */
    private final int maxDuration = 15;
    /**
     * Seconds recorded so far, counting earlier segments; onRightClick resets it to 0.
     */
    private int recordTime = 0;
    /**
     * Last state reported by RecordManager; null until the first callback, so checks against
     * RECORDING are false before then.
     */
    RecordHelper.RecordState recordState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        // initView must run before cantClick, because cantClick uses the button fields that
        // initView assigns.
        initView();
        cantClick();
        // Clears any temp file left by a previous session before the player is pointed at that
        // path.
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        playUtil = RecorderAndPlayUtil.getInstence();
        playUtil.setonPlayerListener(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            //权限未被授予
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in the btn_record branch of onClick. On a grant,
        // performClick re-runs that branch, so recording starts without a second tap.
        if (requestCode == 1) {
            //判断是否通过
            if (grantResults != null && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                btn_record.performClick();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        recordIndex = getIntent().getIntExtra("recordIndex", 1);
        // The prompt uses text_recordVoice1 by default. Slot 1 switches to text_recordVoice, sets
        // the title and shows the second prompt.
        String promptStr = String.format(getString(R.string.text_recordVoice2), getString(R.string.text_recordVoice1));
        if (recordIndex == 1) {
            promptStr = String.format(getString(R.string.text_recordVoice2), getString(R.string.text_recordVoice));
            setActivityTitle(R.string.text_recordVoice);
            getViewById(R.id.tv_prompt2).setVisibility(View.VISIBLE);
        }
        tv_prompt = getViewById(R.id.tv_prompt);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(promptStr);
        // Colours the three characters from length-5 up to length-2; for a 20-character prompt
        // that is indices 15, 16 and 17.
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_purple)), promptStr.length() - 5, promptStr.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_prompt.setText(stringBuilder);
        setViewVisibile(R.id.btn_complete);
        getViewByIdToClick(R.id.btn_complete);
        seekbar = getViewById(R.id.seekbar);
        // The slider stays disabled until a recording stops and stopRecorder enables it.
        seekbar.setEnabled(false);
        seekbar.setRangeSliderListener(seekbarListener);
        tv_timeLeft = getViewById(R.id.tv_timeLeft);
        tv_timeRight = getViewById(R.id.tv_timeRight);
        voicLine = getViewById(R.id.voicLine);
        btn_play = getViewByIdToClick(R.id.btn_play);
        btn_record = getViewByIdToClick(R.id.btn_record);
        btn_delete = getViewByIdToClick(R.id.btn_delete);
        // Only STOP and RECORDING change the UI; other states are stored in recordState and
        // otherwise ignored.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                recordState = state;
                switch (state) {
                    case STOP:
                        stopRecorder();
                        break;
                    case RECORDING:
                        startRecorder();
                        break;
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                try {
                    // Passes the finished segment to FileUtil.combine with the temp record file as
                    // target, then points the player at that file. A failure shows a toast
                    // instead.
                    FileUtil.combine(AppConfig.TEMP_RECORD_FILE, new String[]{result.getPath()});
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.text_error_radio_combine);
                }
                // The segment file is deleted whether or not combining succeeded.
                FileUtil.deleteFile(result.getPath());
            }
        });
    }

    /**
     * Returns the UI to its idle state: stops the tick, hides the voice line, shows and enables
     * the slider, and enables play and delete.
     */
    private void stopRecorder() {
        tv_timeLeft.setText("00:00");
        handler.removeMessages(HANDLER_RECORDING);
        handler.removeMessages(HANDLER_VOICELINE);
        voicLine.setVisibility(View.GONE);
        btn_record.setImageResource(R.drawable.btn_record_start);
        playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
        seekbar.setVisibility(View.VISIBLE);
        seekbar.setEnabled(true);
        canClick();
    }

    private void startRecorder() {
        // Resumes the count from the existing clip length in whole seconds. For example, 7400 ms
        // gives 7, so the 15-second cap applies to the total across all segments.
        recordTime = playUtil.getDuration() / 1000;
        handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
        handler.sendEmptyMessage(HANDLER_VOICELINE);
        voicLine.setVisibility(View.VISIBLE);
        btn_record.setImageResource(R.drawable.btn_record_stop);
        // Stops any playback so it does not run during recording.
        playUtil.pause();
        tv_timeLeft.setText("00:00");
        seekbar.setVisibility(View.GONE);
        cantClick();
        RecordManager.getInstance().setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {
                // Shifts the reported level down by 10 and scales it by 1000; a reading of 40
                // becomes 30000.
                int size = soundSize - 10;
                LogUtil.print("soundSize" + size);
                voicLine.setVolume(size * 1000);
            }
        });
    }

    /**
     * Each tick adds one second and shows the new time. Below the cap it schedules the next tick;
     * at the cap it stops recording instead. Starting from 7 s, eight ticks reach 15.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RECORDING:
                    recordTime++;
                    tv_timeRight.setText(StringUtils.postionToTime(recordTime));
                    if (recordTime >= maxDuration) {
                        // Pins the label to the cap value.
                        tv_timeRight.setText("00:15");
                        // Stops only while actually recording; the STOP callback then resets the
                        // UI through stopRecorder.
                        if (recordState == RecordHelper.RecordState.RECORDING) {
                            RecordManager.getInstance().stop();
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_play:
                // With no recorded audio there is nothing to play, so the click is ignored.
                if (playUtil.getDuration() == 0) {
                    return;
                }
                if (playUtil.isPlaying()) {
                    playUtil.pause();
                    btn_play.setImageResource(R.drawable.btn_play_d);
                } else {
                    playUtil.start();
                    btn_play.setImageResource(R.drawable.btn_playstop);
                }
                break;
            case R.id.btn_record:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Asks for the microphone and returns; onRequestPermissionsResult repeats this
                    // click if the user grants it.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return;
                }
                // The same button toggles: it stops an active recording, or otherwise starts a new
                // segment.
                if (recordState == RecordHelper.RecordState.RECORDING) {
                    RecordManager.getInstance().stop();
                } else {
                    // Once 15 seconds are used, the button does nothing until a delete resets
                    // recordTime.
                    if (recordTime < maxDuration) {
                        RecordManager.getInstance().start();
                    }
                }
                break;
            case R.id.btn_delete:
                // Delete is ignored when there is no audio.
                if (playUtil.getDuration() == 0) {
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.btn_complete:
                complete();
                break;
        }
    }

    private void complete() {
        // Uploads only clips of at least 3000 ms; shorter ones get a prompt.
        if (playUtil.getDuration() < 3 * 1000) {
            showToast(R.string.text_recordactivity_time3_prompt);
            return;
        }
        String email = PreferenceUtils.getString("email");
        String password = PreferenceUtils.getString("password");
        HttpUtil httpUtil = new HttpUtil();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("p", new StringBody(password));
            // Signature: the first 8 characters of the MD5 of email + "lover" + password, sent as
            // "s".
            String md5 = MD5Util.encode(email + "lover" + password);
            entity.addPart("m", new StringBody(email));
            entity.addPart("s", new StringBody(md5.substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("audio", new FileBody(new File(AppConfig.TEMP_RECORD_FILE)));
            entity.addPart("seq", new StringBody(recordIndex + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.audioapp.example/index.php/api_me/uploadVoice", entity, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_uploading, false);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 1 means the upload was accepted. The activity then returns an AudioInfo
                    // with this slot's seq and status "1" as RESULT_OK and finishes. Any other
                    // code shows the server's "msg".
                    if (object.getInt("code") == 1) {
                        if (recordIndex == 1) {
                            userInfo.setVoice("abc");
                        }
                        AudioInfo audioInfo = new AudioInfo();
                        audioInfo.setSeq(recordIndex+"");
                        audioInfo.setStatus("1");
                        Intent intent = new Intent();
                        intent.putExtra("AudioInfo", audioInfo);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        showToast(object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or failure and closes the dialog opened in onStart.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String ex) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Enables play and delete. Both this method and cantClick set the same images; only the
     * enabled state differs.
     */
    private void canClick() {
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(true);
        setViewEnabled(R.id.btn_delete, true);
        btn_delete.setImageResource(R.drawable.btn_delete_d);
    }

    private void cantClick() {
        setViewEnabled(R.id.btn_delete, false);
        btn_delete.setImageResource(R.drawable.btn_delete_d);
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any active recording and pauses playback. The play icon is
        // reset because no completion callback will arrive.
        if (recordState == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        if (playUtil.isPlaying()) {
            btn_play.setImageResource(R.drawable.btn_play_d);
        }
        playUtil.pause();
    }

    @Override
    protected void onDestroy() {
        if (recordState == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        // RecordManager is a singleton, so clearing its listeners stops it from calling back into
        // this destroyed activity.
        RecordManager.getInstance().setRecordStateListener(null);
        RecordManager.getInstance().setRecordResultListener(null);
        RecordManager.getInstance().setRecordSoundSizeListener(null);

        playUtil.release();
        super.onDestroy();
    }

    @Override
    public void onBufferingUpdate(int position, int buffer) {
    }

    @Override
    public void onPlayerPrepared(int duration) {
        tv_timeLeft.setText("00:00");
        tv_timeRight.setText(StringUtils.postionToTime(duration / 1000));
        if (duration / 1000 > 0) {
            canClick();
        } else {
            cantClick();
        }
    }

    @Override
    public void onPlayerCompletion() {
        // Resets the play icon, left label and slider thumb when playback reaches the end.
        btn_play.setImageResource(R.drawable.btn_play_d);
        tv_timeLeft.setText("00:00");
        seekbar.setMinProgress(0);
    }

    @Override
    public void onPlayerPlaying(int position, int duration) {
        // Scales position to the slider range, multiplying before dividing so integer division
        // keeps precision. Position 3000 of 12000 with max 100 gives 25.
        currentPlayProgress = position * (seekbar.getMax()) / duration;
        tv_timeRight.setText(StringUtils.simpleTime(duration));
        tv_timeLeft.setText(StringUtils.simpleTime(position));
        seekbar.setMinProgress(currentPlayProgress);
    }

    /**
     * The slider's min thumb acts as the play head. Moving it maps the index back to milliseconds:
     * 25 of 100 on a 12000 ms clip seeks to 3000.
     */
    MaterialRangeSlider.RangeSliderListener seekbarListener = new MaterialRangeSlider.RangeSliderListener() {
        @Override
        public void onMinChanged(int index) {
            tv_timeLeft.setText(StringUtils.simpleTime(playUtil.getDuration() * index / seekbar.getMax()));
            playUtil.seekTo(index * playUtil.getDuration() / seekbar.getMax());
        }

        @Override
        public void onMaxChanged(int index) {

        }
    };

    private void showDeleteDialog() {
        // The right (yes) button confirms the deletion in onRightClick; the other buttons do
        // nothing.
        Button2Dialog dialog = new Button2Dialog(this, R.string.btn_no, R.string.btn_yes, R.string.dialog_delete_record);
        dialog.show();
        dialog.setOnDialogClickListener(this);
    }

    @Override
    public void onClick(Dialog dialog) {

    }

    @Override
    public void onLeftClick(Dialog dialog) {

    }

    /**
     * Clears the recording completely. It zeroes the labels and slider, deletes the temp file and
     * resets recordTime so a full 15 seconds can be recorded again. It also points the player back
     * at the now-empty path.
     */
    @Override
    public void onRightClick(Dialog dialog) {
        playUtil.pause();
        seekbar.setEnabled(false);
        seekbar.setMinProgress(0);
        tv_timeLeft.setText("00:00");
        tv_timeRight.setText("00:00");
        voicLine.reset();
        cantClick();
        recordTime = 0;
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
        showToast(R.string.dialog_delete_success);
        btn_record.setEnabled(true);
    }
}
