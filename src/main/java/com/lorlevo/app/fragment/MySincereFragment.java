/*
 * Shows the user's sincere posts in a pull-to-refresh grid and lets them record a voice comment of
 * up to fifteen seconds, play or delete it, and upload it against a chosen post. Posts arrive
 * through getData into datas, which feeds the grid adapter. A post's "commit" action opens a
 * sliding panel whose comments come from getSincereCommentsByID into lists. Recording is driven by
 * RecordManager callbacks: its state listener calls startRecorder or stopRecorder, each finished
 * file is merged into the temporary record file that playUtil plays, and a handler counts seconds
 * until maxDuration stops the recorder.
 */
package com.lorlevo.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.CommitSincereAdapter;
import com.lorlevo.app.adapter.MySincereAdapter;
import com.lorlevo.app.bean.CommentSincereInfo;
import com.lorlevo.app.bean.SincereInfo;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.SoftKeyBoardListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lorlevo.app.widget.VoiceLineView;
import com.lidroid.xutils.http.RequestParams;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的真诚
 */
public class MySincereFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,
        RecorderAndPlayUtil.onPlayerListener, OnDialogClickListener {

    private ImageButton btn_play, btn_record, btn_delete;
    private MaterialRangeSlider seekbar;

    private TextView tv_timeLeft, tv_timeRight;
    private RecorderAndPlayUtil playUtil;
    private VoiceLineView voicLine;
    /**
     * Limit in whole seconds, compared with recordTime, which counts seconds.
     */
    private final int maxDuration = 15;
    /**
     * Seconds of audio recorded so far. startRecorder seeds it from the player, each handler tick
     * adds one, and confirming a delete resets it to 0. The record button only starts recording
     * while this is below maxDuration.
     */
    private int recordTime = 0;
    /**
     * Set to false while the comment panel is open and back to true when it closes.
     */
    private boolean isScroll = true;
    private SoftKeyBoardListener softKeyBoardListener;

    private PullToRefreshLayout refresh_view;
    private LoadingStateLayout loadingStateLayout;
    /**
     * Posts shown in the grid. A refresh replaces them and load-more appends to them. Adapter
     * positions index straight into this list.
     */
    public ArrayList<SincereInfo> datas = new ArrayList<SincereInfo>();
    private MySincereAdapter adapter;
    private GridView gridView;
    RecyclerView recyclerViewCommit;
    View commit;
    TextView tv_comments;
    /**
     * Sent as the "flag" field of every page request. It must be set through setType before
     * onActivityCreated for the first page to use it.
     */
    int type;
    CommitSincereAdapter commitAdapter;
    Animation showAction;
    /**
     * Comments of the post whose panel is open. The list is shared with commitAdapter and refilled
     * in place on each fetch.
     */
    List<CommentSincereInfo> lists = new ArrayList<CommentSincereInfo>();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sincere,null);
        return mView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before cantClick, because cantClick uses btn_delete and btn_play,
        // which initView assigns.
        initView();
        cantClick();
        // Removes any recording left on disk so the player starts empty and later results are
        // merged into a fresh file.
        FileUtil.deleteFile(AppConfig.TEMP_RECORD_FILE);
        playUtil = RecorderAndPlayUtil.getInstence();
        playUtil.setonPlayerListener(this);

        // First page, starting at index 0 with mCount items.
        getData(0, mCount);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sincere_charge");
    }
    public void setViewEnabled(int id, boolean enabled) {
        // Ids that are not found in the view are ignored.
        View view = getViewById(id);
        if (view != null)
            view.setEnabled(enabled);
    }
    /**
     * Disables play and delete and shows their disabled icons. The record button is left
     * untouched.
     */
    private void cantClick() {
        setViewEnabled(R.id.btn_delete, false);
        btn_delete.setImageResource(R.drawable.btn_delete_d);
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(false);

    }

    public void setViewVisibile(int id) {
        View view = getViewById(id);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }
    @Override
    protected void initView() {
        super.initView();
        seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
        seekbar.setEnabled(false);
        seekbar.setRangeSliderListener(seekbarListener);
        tv_timeLeft = (TextView) getViewById(R.id.tv_timeLeft);
        tv_timeRight = (TextView) getViewById(R.id.tv_timeRight);
        voicLine = (VoiceLineView) getViewById(R.id.voicLine);

        btn_play = (ImageButton) getViewByIdToClick(R.id.btn_play);
        btn_record = (ImageButton) getViewByIdToClick(R.id.btn_record);
        btn_delete = (ImageButton) getViewByIdToClick(R.id.btn_delete);

        // Every state change is stored in recordState, which the click handler, the tick handler,
        // onPause and onDestroy read. RECORDING switches the UI into recording mode and STOP
        // switches it back; IDLE changes nothing.
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                recordState = state;
                switch (state) {
                    case IDLE:
                        break;
                    case RECORDING:
                        startRecorder();
                        break;
                    case STOP:
                        stopRecorder();
                        break;
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        // Each finished recording is merged into the temporary record file and the player is
        // pointed at that file. The source file is deleted afterwards even if the merge threw.
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                try {
                    String[] files = {result.getPath()};
                    FileUtil.combine(AppConfig.TEMP_RECORD_FILE, files);
                    playUtil.setFilePath(AppConfig.TEMP_RECORD_FILE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileUtil.deleteFile(result.getPath());
            }
        });
        recyclerViewCommit = (RecyclerView)getViewById(R.id.recyclerViewCommit);
        commit = getViewById(R.id.commit);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        gridView = (GridView)getViewById(R.id.gridView);
        tv_comments = (TextView) getViewById(R.id.tv_comments);
        adapter = new MySincereAdapter(getActivity(), datas);
        gridView.setAdapter(adapter);
        // The "back" action does nothing. "commit" opens the panel only when RECORD_AUDIO is
        // already granted; otherwise it only asks for the permission, so the user must tap again
        // after granting it.
        adapter.setOnItemClickListerer(new MySincereAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                if (action.equals("back")) {

                } else if (action.equals("commit")) {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.RECORD_AUDIO},12344);
                    }else
                    showCommitDialog(position);
                }
            }
        });
    }
    private void startRecorder() {
        // Resumes the count from the length of the clip already loaded in the player (milliseconds
        // to whole seconds). For example, a 7400 ms clip gives 7, leaving 8 ticks before the
        // 15-second limit.
        recordTime = playUtil.getDuration() / 1000;
        // First tick comes one second after recording starts; the handler reschedules each later
        // tick itself.
        handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
        handler.sendEmptyMessage(HANDLER_VOICELINE);
        voicLine.setVisibility(View.VISIBLE);
        btn_record.setImageResource(R.drawable.btn_record_stop);
        playUtil.pause();
        tv_timeLeft.setText("00:00");
        seekbar.setVisibility(View.GONE);
        cantClick();
        RecordManager.getInstance().setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int soundSize) {
                // Level is offset by 10 and scaled by 1000 for the voice line. For example, 25
                // becomes 15 and is drawn as 15000.
                soundSize = soundSize - 10;
                LogUtil.print("soundSize" + soundSize);
                voicLine.setVolume(soundSize * 1000);
            }
        });
    }
    /**
     * Cancels pending ticks so recordTime freezes, then reloads the player from the temporary file
     * and enables the seekbar, play and delete.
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
    /**
     * The slider's min thumb serves as the playback position. Multiplying before dividing keeps
     * integer precision. For example, duration 12000 ms, max 100 and min 25 seeks to 3000 ms.
     */
    MaterialRangeSlider.RangeSliderListener seekbarListener = new MaterialRangeSlider.RangeSliderListener() {
        @Override
        public void onMinChanged(int min) {
            tv_timeLeft.setText(StringUtils.simpleTime(playUtil.getDuration()
                    * min / seekbar.getMax()));
            playUtil.seekTo(min * playUtil.getDuration() / seekbar.getMax());
        }
        @Override
        public void onMaxChanged(int max) {
        }
    };
    /**
     * Stores the value sent as "flag" by later getData calls.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * The comment adapter is created on the first call and reused after that. The header count is
     * taken from the post's stored comments value and the comments are fetched again. Click
     * listeners are attached on every call, so the complete button always targets the latest
     * position. The cancel row and the shaded overlay close the panel in the same way.
     */
    public void showCommitDialog(final int position){
        if (commitAdapter == null){
            commitAdapter = new CommitSincereAdapter(mContext, lists);
            commitAdapter.isMe(true);
            recyclerViewCommit.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerViewCommit.setAdapter(commitAdapter);
        }else {
            commitAdapter.notifyDataSetChanged();
        }
        // Header reads the translated label followed by the count in parentheses, for example
        // "(4)".
        tv_comments.setText(getString(R.string.text_all_comment)+"("+datas.get(position).getComments()+")");

        getSincereCommentsByID(datas.get(position).getSincere_id());


        // Animates the panel in before making it visible.
        showAction = AnimationUtils.loadAnimation(mContext, R.anim.actionsheet_dialog_in);
        commit.startAnimation(showAction);
        commit.setVisibility(View.VISIBLE);

        final TextView tv_shape = (TextView)getViewById(R.id.tv_shape);
        tv_shape.setVisibility(View.VISIBLE);
        isScroll = false;
        ((LinearLayout)getViewById(R.id.ll_1)).setVisibility(View.GONE);

        ((LinearLayout)getViewById(R.id.ll_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });
        tv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });

        ((TextView)getViewById(R.id.btn_complete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts without an id cannot be commented on, so the tap is ignored.
                if (StringUtils.isEmpty(datas.get(position).getSincere_id())) return;
                complete(position);
            }
        });
    }
    /**提交录音评论
     * @param position
     */
    private void complete(final int position) {
        // Clips shorter than 3000 ms are refused with a prompt.
        if (playUtil.getDuration() < 3000) {
            showToast(R.string.text_recordactivity_time3_prompt);
            return;
        }

        // Credentials come from preferences. The "s" field is the first eight characters of the
        // MD5 of the email, a fixed word and the password, the same signing that getData uses.
        String email = PreferenceUtils.getString("email");
        String password = PreferenceUtils.getString("password");
        MultipartEntity enity = new MultipartEntity();
        try {
            enity.addPart("p", new StringBody(password));
            String signSource = email + "lover" + password;
            enity.addPart("m", new StringBody(email));
            enity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            enity.addPart("lang", new StringBody(lang));
            enity.addPart("sincere_id", new StringBody(datas.get(position).getSincere_id()));


            // Uploads the merged temporary recording as the comment.
            enity.addPart("comment", new FileBody(new File(AppConfig.TEMP_RECORD_FILE)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sincere-demo.example/index.php/api_sincere/insertSincereComment", enity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_uploading,false);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // On code 1 the local count is incremented instead of reloading the post list,
                    // the header is updated, and the comments are fetched again so the new one
                    // appears.
                    if (code == 1) {
                        datas.get(position).setComments(datas.get(position).getComments()+1);
                        tv_comments.setText(getString(R.string.text_all_comment)+"("+datas.get(position).getComments()+")");
                        getSincereCommentsByID(datas.get(position).getSincere_id());
                    } else {
                        // Any other code shows the server's message.
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The loading dialog opened in onStart is closed here.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the error layout retries the first page, but only when a network is
            // available.
            case R.id.loadingStateLayout:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getData(0, mCount);
                break;
            case R.id.btn_delete:
                // A zero duration means nothing has been recorded, so there is nothing to delete.
                if (playUtil.getDuration() == 0) return;
                showDeleteDialog();
                break;
            case R.id.btn_play:
                if (playUtil.getDuration() == 0) return;
                // Toggles playback, and the icon shows the action of the next tap.
                if (playUtil.isPlaying()) {
                    playUtil.pause();
                    btn_play.setImageResource(R.drawable.btn_play_d);
                } else {
                    playUtil.start();
                    btn_play.setImageResource(R.drawable.btn_playstop);
                }
                break;

            case R.id.btn_record:
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            12344);

                    // Permission is not granted
                    return;
                }
                // Toggles recording. A new start is allowed only while recordTime is below
                // maxDuration, so once the limit is reached the button does nothing until a
                // confirmed delete resets the count.
                if (recordState == RecordHelper.RecordState.RECORDING) {
                    RecordManager.getInstance().stop();
                } else if (recordTime < maxDuration) {
                    RecordManager.getInstance().start();
                }
                break;
        }
    }
    private void showDeleteDialog() {
        // The right (yes) button is handled by onRightClick.
        Button2Dialog dialog = new Button2Dialog(mContext, R.string.btn_no, R.string.btn_yes, R.string.dialog_delete_record);
        dialog.show();
        dialog.setOnDialogClickListener(this);
    }
    @Override
    public void onRefresh(PullToRefreshLayout view) {
        getData(0, mCount);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        // Uses the number of loaded posts as the offset. For example, with 20 shown the next
        // request starts at 20.
        getData(datas.size(), mCount);
    }
    /**
     * Builds a signed multipart form with the credentials, the type flag and the paging window,
     * then posts it and merges the JSON "data" array into datas.
     */
    private void getData(final int startIndex, final int count) {
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity enity = new MultipartEntity();
            enity.addPart("p", new StringBody(password));
            String signSource = email + "lover" + password;

            enity.addPart("flag", new StringBody(""+type));
            enity.addPart("m", new StringBody(email));
            enity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            enity.addPart("lang", new StringBody(lang));
            enity.addPart("start", new StringBody(String.valueOf(startIndex)));
            enity.addPart("numbers", new StringBody(String.valueOf(count)));
            params.setBodyEntity(enity);
            HttpUtil http = new HttpUtil();
            http.send(HttpRequest.HttpMethod.POST, "https://app.sincere-demo.example/index.php/api_main/getMainPageSincere", enity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A request from index 0 clears the list before the response is parsed, so
                        // a refresh replaces the old posts rather than adding to them.
                        if (startIndex == 0) {
                            datas.clear();
                            adapter.setData(datas);
                        }
                        List<SincereInfo> d = null;
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                    .create();
                            d = gson.fromJson(jsonObject.getString("data"),
                                    new TypeToken<List<SincereInfo>>() {
                                    }.getType());
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        // A null or empty page leaves datas as it was.
                        if (d != null && d.size() > 0) {
                            datas.addAll(d);
                        }
                        // With no posts at all, the no-data layout is shown instead of the grid.
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(datas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Runs after success or failure. Both the refresh and the load-more indicators
                    // are finished, so whichever gesture started the request stops spinning.
                    if (datas.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }

                @Override
                public void onFailure(String msg) {
                    // The error layout appears only when nothing is loaded; posts already shown
                    // stay on a failed load-more.
                    if (datas.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends only the post id. On code 1 it replaces the contents of lists and notifies
     * commitAdapter, which showCommitDialog creates before its first call. Other codes and
     * failures leave the current comments in place.
     */
    public void getSincereCommentsByID(String sincere_id) {
        MyMultipartEntity enity = new MyMultipartEntity();
        enity.addPart("sincere_id", sincere_id);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sincere-demo.example/index.php/api_sincere/getSincereCommentsByID", enity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");

                    if (code == 1){
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                .create();
                        lists.clear();
                        lists.addAll((Collection<? extends CommentSincereInfo>) gson.fromJson(jsonObject.getString("data"),
                                new TypeToken<List<CommentSincereInfo>>() {
                                }.getType()));
                        commitAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }
    /**
     * Only HANDLER_RECORDING messages act. Each one adds a second, updates the right-hand time and
     * schedules the next tick. At maxDuration it shows the fixed limit, stops a running recording
     * and schedules no further tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_RECORDING) {
                recordTime++;
                tv_timeRight.setText(StringUtils.postionToTime(recordTime));
                if (recordTime >= maxDuration) {
                    tv_timeRight.setText("00:" + maxDuration);
                    if (recordState == RecordHelper.RecordState.RECORDING) {
                        RecordManager.getInstance().stop();
                    }
                    return;
                } else {
                    handler.sendEmptyMessageDelayed(HANDLER_RECORDING, 1000);
                }
            }
        };
    };
    /**
     * Leaving the screen stops any recording and pauses playback, first resetting the play icon if
     * audio was playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recordState == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        if (playUtil.isPlaying()) {
            btn_play.setImageResource(R.drawable.btn_play_d);
        }
        playUtil.pause();
    }

    /**
     * Message ids used between startRecorder, stopRecorder and the handler.
     */
    final static private int HANDLER_RECORDING = 1002;
    final static private int HANDLER_VOICELINE = 1003;
    /**
     * Last state reported by RecordManager; it stays null until the first change.
     */
    RecordHelper.RecordState recordState;
    /**
     * Enables play and delete after a usable recording exists.
     */
    private void canClick() {
        btn_play.setImageResource(R.drawable.btn_play_d);
        btn_play.setEnabled(true);

        setViewEnabled(R.id.btn_delete, true);
        btn_delete.setImageResource(R.drawable.btn_delete_d);
    }
    @Override
    public void onDestroy() {
        if (recordState == RecordHelper.RecordState.RECORDING) {
            RecordManager.getInstance().stop();
        }
        playUtil.release();
        super.onDestroy();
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
    /**
     * Last slider position derived from the playback position.
     */
    private int currentPlayProgress;
    @Override
    public void onBufferingUpdate(int bufferProgress, int duration) {
    }

    @Override
    public void onPlayerCompletion() {
        btn_play.setImageResource(R.drawable.btn_play_d);
        tv_timeLeft.setText("00:00");
        seekbar.setMinProgress(0);
    }

    @Override
    public void onPlayerPlaying(int currentPosition, int duration) {
        // Maps the position onto the slider range. For example, max 100, position 4500 and
        // duration 9000 gives 50.
        currentPlayProgress = seekbar.getMax() * currentPosition / duration;
        tv_timeRight.setText(StringUtils.simpleTime(duration));
        tv_timeLeft.setText(StringUtils.simpleTime(currentPosition));
        seekbar.setMinProgress(currentPlayProgress);
    }
    @Override
    public void onClick(Dialog dialog) {
    }

    @Override
    public void onLeftClick(Dialog dialog) {
    }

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
