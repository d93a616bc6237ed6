/*
 * Plays one VideoInfo from the Intent's extras and keeps its counters in sync with the server.
 * onCreate chooses payVideo or startPlay by whether the video is charged and not the viewer's own,
 * then loads comments. Each action posts video_id to API plus a method name; when the JSON code is
 * 1, it updates the local VideoInfo and redraws through showCounts. A Chronometer runs beside the
 * player, and timerOffset carries elapsed time across pauses. Failed calls show a toast, except
 * the comment load, which fails silently.
 */
package melrato.whole.videoPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.BaseActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.adapter.CommitAdapter;
import com.lorlevo.app.bean.CommentVideoInfo;
import com.lorlevo.app.bean.VideoInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.CircleImageView;
import com.lorlevo.app.widget.ReportVideoDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melrato.whole.videoPlayer.view.FullScreenVideoView;

/**
 * 功能：视频播放。播放Bundle中的"video"（VideoInfo），可点赞、收藏、评论、举报、下载；
 * 收费视频（非本人）先经服务器扣费再播放
 */
public class VideoPlayerActivity extends BaseActivity {

    /**
     * These views are bound by VideoPlayerActivity_ViewBinding in onCreate and are unusable before
     * that.
     */
    ImageView pictureClose, meetDownload;
    FullScreenVideoView fullScreenVideoView;
    CircleImageView img_head, img_msgHead;
    EditText et_message, et_context;
    TextView tv_message, tv_seen_num, tv_likes, tv_comment, tv_comments, tv_title, tv_name, tv_duration;
    ImageButton btn_sendMessage;
    ImageView btn_enjoy_good, btn_enjoy_message, btn_enjoy_collect, btn_enjoy_report, btn_enjoy_more;
    LinearLayout ll_more, ll_content;
    Chronometer timer;
    RecyclerView recyclerViewCommit;
    View commit;

    /**
     * Every request appends a method name to this base.
     */
    private static final String API = "https://api.example/index.php/api_video/";

    private Unbinder unbinder;
    private VideoInfo video;
    /**
     * True when the logged-in member posted the video; such viewers skip payment and can download.
     */
    private boolean isMine;
    /**
     * The same list object is handed to CommitAdapter, so refreshes clear and refill it rather
     * than replace it.
     */
    private final List<CommentVideoInfo> comments = new ArrayList<>();
    private CommitAdapter commitAdapter;
    /**
     * Chronometer base minus now at the last pause, a negative count of elapsed ms. Pausing 15 s
     * in gives -15000, and resuming sets the base to now - 15000 so the display carries on at
     * 0:15.
     */
    private long timerOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        unbinder = new VideoPlayerActivity_ViewBinding(this);
        // The caller must put a VideoInfo under "video"; without it this line throws.
        video = (VideoInfo) getIntent().getExtras().getSerializable("video");
        // False when no user is logged in or the member id is missing, so charged videos then go
        // through payment.
        isMine = userInfo != null && userInfo.getMid() != null && userInfo.getMid().equals(video.getMember_id());
        initView();
        // Charged videos start only after the server confirms payment; the comment list loads
        // either way.
        if (video.isCharge() && !isMine) {
            payVideo();
        } else {
            startPlay();
        }
        getVideoCommentsByID();
    }

    @Override
    protected void initView() {
        super.initView();
        // Placeholders follow the viewer's gender. For "M" the uploader falls back to the _w
        // drawable and the viewer's own head to the _m one, and the reverse otherwise.
        int defaultHead = "M".equals(userInfo.getGender()) ? R.drawable.answer_no_photo_w : R.drawable.answer_no_photo_m;
        GlideUtil.load_c(this, video.getFile(), img_head, defaultHead);
        GlideUtil.load_c(this, userInfo.getFile(), img_msgHead, "M".equals(userInfo.getGender())
                ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);
        tv_title.setText(video.getTitle());
        tv_name.setText(video.getNickname());
        tv_duration.setText(StringUtils.secToTime(video.getDuration()));
        showCounts();

        commitAdapter = new CommitAdapter(this, comments);
        commitAdapter.isMe(isMine);
        recyclerViewCommit.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCommit.setAdapter(commitAdapter);
        getViewByIdToClick(R.id.btn_send);
        getViewByIdToClick(R.id.ll_cancel);

        fullScreenVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The timer resets when the video becomes ready and then keeps counting across
                // loops.
                mp.setLooping(true);
                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();
                fullScreenVideoView.start();
            }
        });
        fullScreenVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own.
                timer.stop();
                showToast(R.string.toast_network_fail);
                return true;
            }
        });
    }

    private void showCounts() {
        // seen_num is a string that may be null; likes and comments are numbers.
        tv_seen_num.setText(video.getSeen_num() == null ? "0" : video.getSeen_num());
        tv_likes.setText(String.valueOf(video.getLikes()));
        tv_comment.setText(String.valueOf(video.getComments()));
        tv_comments.setText(getString(R.string.text_all_comment) + "(" + video.getComments() + ")");
        // A liked video has is_like "Y"; a non-empty favourite time marks it as collected.
        btn_enjoy_good.setImageResource("Y".equals(video.getIs_like()) ? R.drawable.like_on_xxhdpi : R.drawable.like_off_xxhdpi);
        btn_enjoy_collect.setImageResource(StringUtils.isEmpty(video.getVideo_favorite_time())
                ? R.drawable.enjoy_collect : R.drawable.enjoy_collect_d);
    }

    private void startPlay() {
        if (!StringUtils.isEmpty(video.getVideo())) {
            // Playback goes through the URL from AppContext.getProxy(); with no video URL the
            // player stays idle.
            fullScreenVideoView.setVideoPath(AppContext.getProxy().getProxyUrl(video.getVideo()));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.picture_close:
                finish();
                break;
            case R.id.meet_download:
                download();
                break;
            case R.id.img_head: {
                Bundle bundle = new Bundle();
                bundle.putString("userId", video.getMember_id());
                openActivity(OtherCentreActivity.class, bundle);
                break;
            }
            case R.id.ll_content:
                // A tap on the content pauses or resumes, saving or restoring the timer offset the
                // same way onPause does.
                if (fullScreenVideoView.isPlaying()) {
                    fullScreenVideoView.pause();
                    timer.stop();
                    timerOffset = timer.getBase() - SystemClock.elapsedRealtime();
                } else {
                    fullScreenVideoView.start();
                    timer.setBase(SystemClock.elapsedRealtime() + timerOffset);
                    timer.start();
                }
                break;
            case R.id.btn_sendMessage:
                insertVideoComment(et_message);
                break;
            case R.id.btn_send:
                insertVideoComment(et_context);
                break;
            case R.id.btn_enjoy_good:
                // A like cannot be taken back; a second tap sends nothing.
                if (!"Y".equals(video.getIs_like())) {
                    postVideo("insertVideoLike", 1);
                }
                break;
            case R.id.btn_enjoy_message:
                commit.setVisibility(View.VISIBLE);
                // Opening the comment panel reloads the list.
                getVideoCommentsByID();
                break;
            case R.id.ll_cancel:
                commit.setVisibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.btn_enjoy_collect:
                // An empty favourite time means not collected, so this toggles the state.
                postVideo(StringUtils.isEmpty(video.getVideo_favorite_time()) ? "insertVideoFavorite" : "deleteVideoFavorite", 2);
                break;
            case R.id.btn_enjoy_report:
                new ReportVideoDialog(this, video).show();
                break;
            case R.id.btn_enjoy_more:
                ll_more.setVisibility(ll_more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * 点赞(1) / 收藏、取消收藏(2)
     */
    private void postVideo(String method, final int action) {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("video_id", video.getVideo_id());
        new HttpUtil().send(HttpRequest.HttpMethod.POST, API + method, entity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        // Action 1 is a like. Anything else is the favourite toggle, which flips
                        // the time between now in Unix seconds and "".
                        if (action == 1) {
                            video.setIs_like("Y");
                            video.setLikes(video.getLikes() + 1);
                        } else {
                            video.setVideo_favorite_time(StringUtils.isEmpty(video.getVideo_favorite_time())
                                    ? String.valueOf(System.currentTimeMillis() / 1000) : "");
                        }
                        showCounts();
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    // Unparseable replies are only logged, leaving the screen unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    private void insertVideoComment(final EditText input) {
        final String comment = input.getText().toString().trim();
        // Blank or whitespace-only input is rejected before any request.
        if (StringUtils.isEmpty(comment)) {
            showToast(R.string.toast_input_comment);
            return;
        }
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("video_id", video.getVideo_id());
        entity.addPart("comment", comment);
        new HttpUtil().send(HttpRequest.HttpMethod.POST, API + "insertVideoComment", entity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        showToast(R.string.toast_comment_success);
                        // input is whichever box sent the comment, so only that one is cleared.
                        input.setText("");
                        hideKeyboard();
                        // The count rises locally, then the list is fetched again to show the new
                        // entry.
                        video.setComments(video.getComments() + 1);
                        showCounts();
                        getVideoCommentsByID();
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    private void getVideoCommentsByID() {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("video_id", video.getVideo_id());
        new HttpUtil().send(HttpRequest.HttpMethod.POST, API + "getVideoCommentsByID", entity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 1) {
                        // "data" holds the list as a JSON string parsed by Gson; a null result
                        // leaves the list empty.
                        List<CommentVideoInfo> list = new Gson().fromJson(json.getString("data"),
                                new TypeToken<List<CommentVideoInfo>>() {
                                }.getType());
                        comments.clear();
                        if (list != null) {
                            comments.addAll(list);
                        }
                        commitAdapter.notifyDataSetChanged();
                        if (!comments.isEmpty()) {
                            // The first entry, as ordered by the server, fills the one-line
                            // preview.
                            CommentVideoInfo last = comments.get(0);
                            tv_message.setText(last.getNickname() + ": " + last.getComment());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed load keeps the previous list on screen.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 收费视频：服务器扣除观看者聊币（已付过则直接通过）后播放
     */
    private void payVideo() {
        try {
            // The stored login email and password go with the request, signed by the first 8
            // characters of MD5Util.encode over both joined by a fixed string.
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MyMultipartEntity entity = new MyMultipartEntity();
            entity.addPart("m", m);
            entity.addPart("p", p);
            entity.addPart("s", MD5Util.encode(m + "lover" + p).substring(0, 8));
            entity.addPart("video_id", video.getVideo_id());
            new HttpUtil().send(HttpRequest.HttpMethod.POST, API + "insertVideoPay", entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == 1) {
                            // When the reply carries a new chat_point balance, the cached user is
                            // updated and saved.
                            if (json.has("chat_point")) {
                                AppContext.getUserInfo().setChat_point(json.getInt("chat_point"));
                                AppContext.saveUserInfo(AppContext.getUserInfo());
                            }
                            // 已付费：通知列表（LiveFragment / MyVideoFragment 的 video_charge）此视频不再收费
                            video.setIs_charge("N");
                            Intent paid = new Intent("video_charge");
                            paid.putExtra("video", video);
                            sendBroadcast(paid);
                            // For charged videos, playback begins only here; a code other than 1
                            // shows the message, and the video never plays.
                            startPlay();
                        } else {
                            showToast(json.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            // A failure while building the request sends nothing, so playback never starts.
            e.printStackTrace();
        }
    }

    /**
     * 下载视频到本地目录
     */
    private void download() {
        // A missing URL, or a charged video the viewer does not own, leaves nothing to download.
        // The raw URL is used, not the proxy.
        if (StringUtils.isEmpty(video.getVideo()) || (video.isCharge() && !isMine)) {
            return;
        }
        // The file is named by video id under AppContext.path, so downloading the same video again
        // targets the same file.
        final String target = AppContext.path + "video_" + video.getVideo_id() + ".mp4";
        showLoadingDialog(getString(R.string.text_downloading), true);
        // The two false flags are xUtils' autoResume and autoRename options.
        new HttpUtils().download(video.getVideo(), target, false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                closeLoadingDialog();
                showToast("Saved to " + target);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeLoadingDialog();
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same bookkeeping as a tap pause. Nothing resumes automatically, so the user taps the
        // content to continue.
        if (fullScreenVideoView != null && fullScreenVideoView.isPlaying()) {
            fullScreenVideoView.pause();
            timer.stop();
            timerOffset = timer.getBase() - SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onDestroy() {
        if (fullScreenVideoView != null) {
            // Stops playback and frees the player before the views are unbound.
            fullScreenVideoView.stopPlayback();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
