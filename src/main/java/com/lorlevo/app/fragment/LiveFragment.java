/*
 * Shows a pull-to-refresh grid of videos loaded page by page from a server, with a slide-in panel
 * for reading and posting comments on one video. onActivityCreated builds the views, requests the
 * first page and registers a receiver for "video_charge" broadcasts; onDestroy unregisters it.
 * getData fills the shared datas list that backs VideoAdapter. A "commit" item click opens
 * showCommitDialog, which loads comments into the shared lists through getVideoCommentsByID and
 * posts new ones through insertVideoComment. type and member_id are read only when a request is
 * built, so set them before the first load.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.CommitAdapter;
import com.lorlevo.app.adapter.VideoAdapter;
import com.lorlevo.app.bean.CommentVideoInfo;
import com.lorlevo.app.bean.VideoInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.SoftKeyBoardListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the refresh and load-more listener for its own PullToRefreshLayout.
 */
public class LiveFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refresh_view;
    private GridView gridView;
    private VideoAdapter adapter;
    /**
     * Backs the grid adapter and is indexed by position in the comment panel. Page loads clear it
     * when startIndex is 0 and append otherwise, and the receiver edits its items in place.
     */
    public ArrayList<VideoInfo> datas = new ArrayList<>();
    /**
     * Sent as the "flag" field. A value of 4 also switches getData to the per-member endpoint; it
     * defaults to 0.
     */
    int type;
    /**
     * Sent with every page request; stays an empty string unless setTypeAndMemberId supplies one.
     */
    String member_id = "";
    /**
     * Comment panel. It slides in on open and is hidden by the cancel row or by tapping the
     * backdrop view.
     */
    View commit;
    Animation showAction;
    RecyclerView recyclerViewCommit;
    CommitAdapter commitAdapter;
    EditText et_context;
    TextView tv_comments;
    private LoadingStateLayout loadingStateLayout;  //加载视图

    /**
     * Created with the fragment so it can be registered in onActivityCreated and unregistered in
     * onDestroy.
     */
    MyReceiver myReceiver = new MyReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied to the root.
        mView = inflater.inflate(R.layout.fragment_live, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The first load starts at index 0, so the list is replaced; mCount is the page size used
        // for every request.
        getData(0, mCount);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("video_charge");
        // Not exported, so only broadcasts sent inside the app reach it. It is registered on
        // mContext, the same context onDestroy unregisters from.
        ContextCompat.registerReceiver(mContext, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerViewCommit = (RecyclerView) getViewById(R.id.recyclerViewCommit);
        commit = getViewById(R.id.commit);
        //实例化
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // The loading overlay stays up until a response arrives; onFinished hides it only once
        // datas has items.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); //状态：开始加载
        refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        gridView = (GridView) getViewById(R.id.gridView);
        tv_comments = (TextView) getViewById(R.id.tv_comments);
        // The adapter is given the same datas list that getData and the receiver update.
        adapter = new VideoAdapter(getActivity(), datas);
        gridView.setAdapter(adapter);

        adapter.setOnItemClickListerer(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                // Only the "commit" action opens the panel, and position is the index into datas.
                if (type.equals("back")) {
                } else if (type.equals("commit")) {
                    showCommitDialog(position);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            // Unregisters from the same context used for registration in onActivityCreated.
            mContext.unregisterReceiver(myReceiver);
        }
    }

    /**
     * Takes effect on the next getData call; calling it before onActivityCreated makes the first
     * load use it.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setTypeAndMemberId(int type, String memberID) {
        this.type = type;
        this.member_id = memberID;
    }

    public void showCommitDialog(int position) {
        // The avatar placeholder depends on gender: "M" picks the male image and any other value
        // the female one.
        GlideUtil.load_c(mContext, userInfo.getFile(), (ImageView) getViewById(R.id.img_myHead),
                AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);
        // The adapter is built on first open and bound to lists. Later opens only notify, because
        // lists is refilled in place rather than replaced.
        if (commitAdapter == null) {
            commitAdapter = new CommitAdapter(mContext, lists);
            recyclerViewCommit.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerViewCommit.setAdapter(commitAdapter);
        } else {
            commitAdapter.notifyDataSetChanged();
        }

        // The header shows the count from the grid item, for example 5 comments gives the label
        // followed by "(5)".
        tv_comments.setText(getString(R.string.text_all_comment) + "(" + datas.get(position).getComments() + ")");
        // Requests the comments for this video; the reply replaces lists asynchronously.
        getVideoCommentsByID(datas.get(position).getVideo_id());
        showAction = AnimationUtils.loadAnimation(mContext, R.anim.actionsheet_dialog_in);
        commit.startAnimation(showAction);
        commit.setVisibility(View.VISIBLE);
        TextView tv_shape = (TextView) getViewById(R.id.tv_shape);
        tv_shape.setVisibility(View.VISIBLE);
        // Cleared while the panel is open; both close actions set it back to true.
        isScroll = false;
        LinearLayout ll_cancel = (LinearLayout) getViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(new View.OnClickListener() {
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
        et_context = (EditText) getViewById(R.id.et_context);
        ImageButton btn_send = (ImageButton) getViewById(R.id.btn_send);
        // Re-set on every open, so the send button posts to the video whose panel was opened last.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only when the input is non-empty and the video has an id.
                if (!StringUtils.isEmpty(et_context.getText().toString()) && !StringUtils.isEmpty(datas.get(position).getVideo_id()))
                    insertVideoComment(position, et_context.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Tapping the loading or error layout retries from index 0, but only when a network is
            // connected; otherwise it shows a toast.
            case R.id.loadingStateLayout:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                } else {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                    getData(0, mCount);
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down restarts from index 0, so the reply replaces the list.
        getData(0, mCount);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more continues after the current items. For example, with 20 loaded and mCount 20
        // it sends start 20 and numbers 20.
        getData(datas.size(), mCount);
    }

    /**
     * Posts the paging fields and merges the JSON reply into datas. startIndex 0 means replace and
     * any other value means append.
     */
    private void getData(final int startIndex, final int count) {
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams requestParams = new RequestParams();
            MyMultipartEntity entity = new MyMultipartEntity();
            String url = "https://api.example/index.php/api_main/getMainPageVideo";
            // Type 4 uses the per-member endpoint; every other type uses the main-page endpoint
            // with the type as its flag.
            if (type == 4) {
                url = "https://api.example/index.php/api_video/getVideoByMemberId";
            }
            String s = "";
            s = email + "lover" + password;
            entity.addPart("flag", type + "");
            entity.addPart("member_id", member_id);
            entity.addPart("start", String.valueOf(startIndex));
            entity.addPart("numbers", String.valueOf(count));
            requestParams.setBodyEntity(entity);

            new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // The clear happens when any reply arrives, before the code is checked. A
                        // refresh that returns a non-1 code therefore empties the grid and then
                        // shows the no-data state.
                        if (startIndex == 0) {
                            datas.clear();
                        }
                        List<VideoInfo> list = null;
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // A code of 1 means "data" holds a JSON array of VideoInfo; any other code
                        // shows the server's "msg" instead.
                        if (code == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            list = gson.fromJson(jsonObject.getString("data"),
                                    new TypeToken<List<VideoInfo>>() {
                                    }.getType());
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        if (list != null && list.size() > 0) {
                            datas.addAll(list);
                        }
                        // If the merged list is still empty, the no-data state is shown; otherwise
                        // the adapter gets the whole list.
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
                    //关闭加载视图
                    if (datas.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                    // Both finish calls run whichever gesture started the request, so neither
                    // indicator stays spinning.
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }

                @Override
                public void onFailure(String message) {
                    // A failure keeps the items already shown and switches to the error state only
                    // when there is nothing to show.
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
     * Posts a comment for datas[index] behind a loading dialog that onFinished closes. With code 1
     * it clears the input, bumps the local count, updates the header, reloads the comments and
     * hides the keyboard.
     */
    public void insertVideoComment(int index, String comment) {
        showLoadingDialog("", false);
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("video_id", datas.get(index).getVideo_id());
        entity.addPart("comment", comment);
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_video/insertVideoComment", entity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Toast.makeText(mContext, mContext.getString(R.string.toast_comment_success), Toast.LENGTH_SHORT).show();
                        et_context.setText("");
                        // Updates the count locally instead of reloading the grid; for example 5
                        // becomes 6, and the header shows "(6)".
                        datas.get(index).setComments(datas.get(index).getComments() + 1);
                        tv_comments.setText(mContext.getString(R.string.text_all_comment) + "(" + datas.get(index).getComments() + ")");
                        // Reloads the comments from the server so the new one appears in the
                        // panel.
                        getVideoCommentsByID(datas.get(index).getVideo_id());
                        hideKeyboard();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Shared with CommitAdapter. It is cleared and refilled in place, so the adapter's reference
     * stays valid.
     */
    List<CommentVideoInfo> lists = new ArrayList<>();

    /**
     * Replaces lists with the server's comments when the code is 1. Other codes and failures leave
     * the previous comments in place.
     */
    public void getVideoCommentsByID(String videoID) {
        MyMultipartEntity entity = new MyMultipartEntity();
        entity.addPart("video_id", videoID);
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_video/getVideoCommentsByID", entity, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        lists.clear();
                        lists.addAll(gson.fromJson(jsonObject.getString("data"), new TypeToken<List<CommentVideoInfo>>() {
                        }.getType()));
                        // In this file it is called only from showCommitDialog and
                        // insertVideoComment, and both run after showCommitDialog has created
                        // commitAdapter.
                        commitAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    //接收广播并更新视频收费状态
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a serialized VideoInfo under "video" and copies its is_charge onto every
            // item with the same video_id; the grid is not re-notified here.
            VideoInfo videoInfo = (VideoInfo) intent.getSerializableExtra("video");
            for (VideoInfo info : datas) {
                if (videoInfo.getVideo_id().equals(info.getVideo_id())) info.setIs_charge(videoInfo.getIs_charge());
            }
        }
    }

    private SoftKeyBoardListener softKeyBoardListener;
    /**
     * Starts true; showCommitDialog clears it while the panel is open.
     */
    private boolean isScroll = true;
}
