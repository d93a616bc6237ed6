/*
 * Shows a paged grid of recordings for the category and sort order chosen in MainActivity, and a
 * slide-in panel for reading and posting comments on one recording. Broadcasts, pull-down refresh,
 * pull-up paging and taps on the loading layout all call getData with a start offset: offset 0
 * replaces the list when the response arrives, any other offset appends. The datas list is shared
 * by the grid adapter, the bundle sent to RadioListPagerActivity and the comment methods, which
 * look records up by grid position. The comment panel is filled by getRecordCommentsByID into
 * lists, and insertComment posts a comment and then reloads that list.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.adapter.FMGridAdapter;
import com.lorlevo.app.adapter.RecordCommitAdapter;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the PullToRefreshLayout drive both the reload from offset 0
 * and the paging from the current list size.
 */
public class FMListFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private LoadingStateLayout loadingStateLayout;
    private PullToRefreshLayout refresh_view;
    private GridView gridView;
    private FMGridAdapter adapter;
    RecyclerView recyclerViewCommit;
    RecordCommitAdapter commitAdapter;
    /**
     * One list backs the grid; the comment panel and the pager bundle both read records from it by
     * grid position.
     */
    private ArrayList<RecordAudioInfo> datas = new ArrayList<RecordAudioInfo>();
    View commit;
    TextView tv_comments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fm_list, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before the receiver is registered, because onReceive uses adapter and
        // loadingStateLayout, which initView creates.
        initView();

        // Tab and sort changes reset the grid and reload it; loading.ok only reloads the first
        // page.
        IntentFilter filter =  new IntentFilter();
        filter.addAction("com.lorlevo.app.channel_tab_select");
        filter.addAction("com.lorlevo.app.fm_sort");
        filter.addAction("com.lorlevo.app.loading.ok");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The old category's items are dropped at once and the loading state is shown, so they
            // don't stay visible while the new page loads.
            if (intent.getAction().equals("com.lorlevo.app.channel_tab_select") || intent.getAction().equals("com.lorlevo.app.fm_sort")) {
                datas.clear();
                adapter.notifyDataSetChanged();
                // 2: loading
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getData(0,mCount);
            } else if (intent.getAction().equals("com.lorlevo.app.loading.ok")) {
                // No clearing here: because startIndex is 0, onSuccess replaces the list only once
                // the response arrives.
                getData(0,mCount);
            }
        }
    };

    @Override
    protected void initView() {
        recyclerViewCommit = getViewById(R.id.recyclerViewCommit);
        commit = getViewById(R.id.commit);
        loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
        // The loading state stays until the first request finishes; onFinished hides it only if
        // records arrived.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        tv_comments = getViewById(R.id.tv_comments);
        refresh_view = getViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        gridView = getViewById(R.id.gridView);
        adapter = new FMGridAdapter(getActivity(), datas);
        gridView.setAdapter(adapter);
        // A cell tap and the adapter's onPlay both open the pager with the whole list and the
        // tapped index, e.g. tapping the third cell passes index 2 and all records.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putSerializable("RecordAudioList", datas);
                openActivity(RadioListPagerActivity.class, bundle);
            }
        });
        adapter.setMyOnItemClickListerer(new FMGridAdapter.MyOnItemClickListener() {

            @Override
            public void onPlay(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putSerializable("RecordAudioList", datas);
                openActivity(RadioListPagerActivity.class, bundle);
            }

            @Override
            public void onItemClick(int position, String type) {
                // Only the "commit" type opens the comment panel; every other type, "back"
                // included, does nothing here.
                if (!type.equals("back") && type.equals("commit")) {
                    showCommitDialog(position);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loadingStateLayout:
                // A retry from the error or empty layout needs a connection; otherwise it toasts
                // and leaves the current state.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getData(0,mCount);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down asks again from offset 0, so the list is replaced when the response arrives.
        getData(0, mCount);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The offset is the number of records already held, e.g. with 20 loaded and an mCount of
        // 20 it asks for start 20, numbers 20.
        getData(datas.size(),mCount);
    }

    /**
     * Posts a request for count records from startIndex in the selected category and sort; the
     * callbacks below fill datas and update the loading layout and refresh indicators.
     */
    private void getData(final int startIndex,final int count) {
        // Without the category list no category id can be picked, so it broadcasts channel_tab and
        // sends no request.
        if (AppContext.recordCatType.size() == 0) {
            Intent intent = new Intent();
            intent.setAction("com.lorlevo.app.channel_tab");
            getActivity().sendBroadcast(intent);
            return;
        }

        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");

            RequestParams requestParams = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("p", new StringBody(password));
            String signSource = email + "lover" + password;
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));

            multipartEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
            multipartEntity.addPart("numbers", new StringBody(String.valueOf(count)));
            // The category id is the entry at MainActivity.selectNum in AppContext.recordCatType;
            // sort is MainActivity.selectNum_Sort sent as text.
            multipartEntity.addPart("category", new StringBody(AppContext.recordCatType.get(MainActivity.selectNum).getId()));
            multipartEntity.addPart("sort", new StringBody(MainActivity.selectNum_Sort + ""));
            requestParams.setBodyEntity(multipartEntity);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.sample-radio.example/index.php/api_main/getMainPageRecordsByCat", requestParams, new OnHttpLoadListener() {
                public void onSuccess(final String result) {
                    try {
                        // the first page replaces the current list
                        if(startIndex == 0){
                            datas.clear();
                            adapter.notifyDataSetChanged();
                        }

                        List<RecordAudioInfo> list = null;
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Code 1 means success; any other code shows the server's msg and adds
                        // nothing.
                        if (1 == code) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            list = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<RecordAudioInfo>>() {
                            }.getType());
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        // A null or empty page leaves datas as it was, so paging past the end
                        // keeps the items already shown.
                        if (list != null && list.size() > 0) {
                            datas.addAll(list);
                        }

                        // NODATA is shown only when nothing at all is held, e.g. an empty first
                        // page.
                        if (datas.size() == 0) {
                            // 3: empty data
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(datas);
                        }
                    } catch (Exception e) {
                        // A parse error is only logged; the list keeps whatever was cleared or
                        // added before the error.
                        e.printStackTrace();
                    }
                }

                public void onFailure(final String msg) {
                    // On failure the items already held stay; the error layout appears only when
                    // the list is empty, while the toast shows every time.
                    if (datas.size() == 0) {
                        // 1: network error
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);

                    }
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // 4: hide the loading layout
                    if (datas.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            });
        } catch (Exception e) {
            // An exception while building the request is only logged.
            e.printStackTrace();
        }
    }

    Animation showAction;
    /**
     * Kept as a field so insertComment's success callback can clear the input.
     */
    EditText et_context;

    /**
     * Opens the comment panel for the record at position: sets the user's avatar, binds the
     * comment list, requests that record's comments, slides the panel in and wires the close and
     * send controls.
     */
    public void showCommitDialog(final int position) {
        // The placeholder avatar depends on gender: "M" gets the male picture, any other value the
        // female one.
        GlideUtil.load_c(mContext, userInfo.getFile(), (ImageView) getViewById(R.id.img_myHead), AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);

        // The adapter is created once over lists; later openings only refresh it, so the previous
        // record's comments stay until the new request returns.
        if (commitAdapter == null) {
            commitAdapter = new RecordCommitAdapter(mContext, lists);
            recyclerViewCommit.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerViewCommit.setAdapter(commitAdapter);
        } else {
            commitAdapter.notifyDataSetChanged();
        }
        // isMe is true when the current user's mid equals the record's userid.
        commitAdapter.isMe(AppContext.getUserInfo().getMid().equals(datas.get(position).getUserid()));

        tv_comments.setText(getString(R.string.text_all_comment) + "(" + datas.get(position).getComments() + ")");
        // The record id is r_record_id if set, else rid, else record_id, e.g. an empty r_record_id
        // and an rid of "42" give "42"; insertComment resolves it in the same order.
        String rid = "";
        if (!StringUtils.isEmpty(datas.get(position).getR_record_id())) {
            rid = datas.get(position).getR_record_id();
        } else if (!StringUtils.isEmpty(datas.get(position).getRid())) {
            rid = datas.get(position).getRid();
        } else {
            rid = datas.get(position).getRecord_id();
        }
        getRecordCommentsByID(rid);

        showAction = AnimationUtils.loadAnimation(mContext, R.anim.actionsheet_dialog_in);
        commit.startAnimation(showAction);
        commit.setVisibility(View.VISIBLE);

        // tv_shape is shown behind the panel; tapping it or ll_cancel hides both again.
        final TextView tv_shape = getViewById(R.id.tv_shape);
        tv_shape.setVisibility(View.VISIBLE);
        // isScroll is false while the panel is open and set back to true by either close handler.
        isScroll = false;

        LinearLayout ll_cancel = getViewById(R.id.ll_cancel);
        // Listeners are set again on each opening, so they capture the latest position.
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

        et_context = getViewById(R.id.et_context);
        ImageButton btn_send = getViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A send tap does nothing unless the text is non-empty and the record has at least
                // one of the three ids.
                if (!StringUtils.isEmpty(et_context.getText().toString()))
                    if (!StringUtils.isEmpty(datas.get(position).getR_record_id()) || !StringUtils.isEmpty(datas.get(position).getRid()) || !StringUtils.isEmpty(datas.get(position).getRecord_id()))
                        insertComment(position, et_context.getText().toString());
            }
        });
    }

    private boolean isScroll = true;
    /**
     * The comment list shown by commitAdapter; each successful fetch replaces its contents.
     */
    List<CommentInfo> lists = new ArrayList<>();

    /**
     * Loads the comments for one record id; an empty id returns without a request, leaving the
     * list as it was.
     */
    public void getRecordCommentsByID(String r_record_id) {
        if (StringUtils.isEmpty(r_record_id)) {
            return;
        }
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        multipartEntity.addPart("record_id", r_record_id);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.sample-radio.example/index.php/api_recorder/getRecordCommentsByID", multipartEntity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        // Cleared only after a success code, so other codes leave the previous
                        // comments shown.
                        lists.clear();
                        lists.addAll(gson.fromJson(jsonObject.getString("data"), new TypeToken<List<CommentInfo>>() {
                        }.getType()));
                        commitAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse error is handled like a network failure: the list is emptied and a
                    // toast shown.
                    e.printStackTrace();
                    lists.clear();
                    commitAdapter.notifyDataSetChanged();
                    showToast(R.string.toast_network_fail);
                }
            }

            @Override
            public void onFailure(String msg) {
                lists.clear();
                commitAdapter.notifyDataSetChanged();
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Shows a loading dialog, posts the comment for the record at position and, on success,
     * updates the count and reloads the comments; the dialog closes in onFinished.
     */
    public void insertComment(final int position, String comment) {
        showLoadingDialog("", false);
        MyMultipartEntity multipartEntity = new MyMultipartEntity();

        String rid = "";
        if (!StringUtils.isEmpty(datas.get(position).getR_record_id())) {
            rid = datas.get(position).getR_record_id();
        } else if (!StringUtils.isEmpty(datas.get(position).getRid())) {
            rid = datas.get(position).getRid();
        } else {
            rid = datas.get(position).getRecord_id();
        }
        multipartEntity.addPart("record_id", rid);
        multipartEntity.addPart("comment", comment);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.sample-radio.example/index.php/api_main/insertRecordComment", multipartEntity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // On success the input is cleared and the local count goes up by one, e.g. 5
                    // becomes 6 in the header, without fetching the record again.
                    if (1 == code) {
                        Toast.makeText(mContext, getString(R.string.toast_comment_success), Toast.LENGTH_SHORT).show();
                        et_context.setText("");
                        datas.get(position).setComments(datas.get(position).getComments() + 1);
                        tv_comments.setText(getString(R.string.text_all_comment) + "(" + datas.get(position).getComments()  + ")");

                        String rid = "";
                        if (!StringUtils.isEmpty(datas.get(position).getR_record_id())) {
                            rid = datas.get(position).getR_record_id();
                        } else if (!StringUtils.isEmpty(datas.get(position).getRid())) {
                            rid = datas.get(position).getRid();
                        } else {
                            rid = datas.get(position).getRecord_id();
                        }
                        // Fetches the list again so the new comment appears in the panel.
                        getRecordCommentsByID(rid);
                        hideKeyboard();
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged; a non-success code shows nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Closes the dialog after success and failure alike.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

}
