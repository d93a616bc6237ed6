/*
 * Shows a grid of audio recordings loaded page by page with POST requests: a member's recordings
 * when the intent's type is 2, otherwise search results optionally filtered by title. getData
 * builds the signed request, and its callback replaces or extends the shared dataList before
 * handing it to the grid adapter; pull-to-refresh restarts at index 0 and load-more continues from
 * the current list size. Tapping an item opens RadioListPagerActivity with the whole list and the
 * tapped index. A slide-in comment sheet per item loads that recording's comments into the shared
 * lists and posts new ones through insertComment, which bumps the local count and reloads.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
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
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFMResultActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Any value other than 2 takes the search path; onCreate reads it with a default of 0, so a
     * missing extra means search.
     */
    private int type; // 2：个人主页中的个人电台
    private String userId, title;
    private LoadingStateLayout loadingStateLayout;

    private PullToRefreshLayout refresh_view;
    private GridView gridView;
    private FMGridAdapter adapter;
    /**
     * Single list shared by the grid adapter, the pager intent and the comment sheet; positions
     * from the grid index straight into it.
     */
    private ArrayList<RecordAudioInfo> dataList = new ArrayList<RecordAudioInfo>();
    private boolean isScroll = true;
    View commit;
    TextView tv_comments;
    EditText et_context;
    RecyclerView recyclerViewCommit;
    /**
     * Comment rows for whichever recording's sheet was opened last; getRecordCommentsByID replaces
     * its contents.
     */
    List<CommentInfo> lists = new ArrayList<>();
    RecordCommitAdapter commitAdapter;
    Animation showAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fm_result);
        type = getIntent().getIntExtra("type", 0);
        userId = getIntent().getStringExtra("userId");
        title = getIntent().getStringExtra("title");
        initView();
        // Starting at index 0 makes the callback clear dataList before adding the first page.
        getData(0, mCount);
    }

    @Override
    protected void initView() {
        super.initView();
        if (type != 2) {
            setActivityTitle(R.string.text_search_fm_result);
        } else {
            setActivityTitle(R.string.text_personalRadio);
        }
        commit = getViewById(R.id.commit);
        tv_comments = (TextView) getViewById(R.id.tv_comments);
        recyclerViewCommit = (RecyclerView) getViewById(R.id.recyclerViewCommit);

        // onClick below treats taps on this layout as a retry of the first page.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // Stays in the loading state until a response or failure changes it.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);

        gridView = (GridView) getViewById(R.id.gridView);

        adapter = new FMGridAdapter(this, dataList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                // The whole list goes along with the index so the pager can move between
                // neighbouring recordings.
                bundle.putSerializable("RecordAudioList", dataList);
                openActivity(RadioListPagerActivity.class, bundle);
            }
        });

        adapter.setMyOnItemClickListerer(new FMGridAdapter.MyOnItemClickListener() {
            @Override
            public void onItemClick(int pos, String action) {
                // Only the "commit" action opens the comment sheet; any other action string does
                // nothing here.
                if (action.equals("back")) {
                } else if (action.equals("commit")) {
                    showCommitDialog(pos);
                }
            }

            @Override
            public void onPlay(int pos) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", pos);
                bundle.putSerializable("RecordAudioList", dataList);
                openActivity(RadioListPagerActivity.class, bundle);

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Retry is refused while offline, so the layout keeps its error state and only a toast
        // appears.
        if (v.getId() == R.id.loadingStateLayout) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getData(0, mCount);
        }
    }

    /**
     * startIndex is the server offset and count the page size; the "s" field is the first 8
     * characters of MD5Util.encode over the email, "lover" and either the userId (type 2) or the
     * stored password (search).
     */
    private void getData(final int startIndex, final int count) {
        String password = PreferenceUtils.getString("password");
        String url = null;
        String codeStr = null;
        MultipartEntity params = new MultipartEntity();
        try {
            if (type == 2) {
                url = "https://app.radio.example/index.php/api_recorder/getAllRecsByMemberByPage";
                params.addPart("userid", new StringBody(userId));
                codeStr = userInfo.getEmail() + "lover" + userId;
            } else {
                url = "https://app.radio.example/index.php/api_main/getMainPageFMBySearch";
                codeStr = userInfo.getEmail() + "lover" + password;
                // Without a title the search request carries no title field at all.
                if (!StringUtils.isEmpty(title)) {
                    params.addPart("title", new StringBody(title));
                }
            }
            params.addPart("m", new StringBody(userInfo.getEmail()));
            params.addPart("s", new StringBody(MD5Util.encode(codeStr).substring(0,8)));
            params.addPart("p", new StringBody(password));
            params.addPart("lang", new StringBody(lang));
            params.addPart("start", new StringBody(String.valueOf(startIndex)));
            params.addPart("numbers", new StringBody(String.valueOf(count)));
        } catch (Exception e) {
            e.printStackTrace();
            // If building the request fails, the error screen appears only when nothing is listed
            // yet; otherwise the overlay is hidden so the existing items stay visible. Both
            // refresh and load-more are ended with FAIL because either gesture may have started
            // this call.
            loadingStateLayout.setErrorType(dataList.size() == 0 ? LoadingStateLayout.NETWORK_ERROR : LoadingStateLayout.HIDE_LAYOUT);
            refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
            refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
            return;
        }

        new HttpUtil().send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    // Offset 0 means a first load or refresh, so the new page replaces the list;
                    // any other offset appends to it.
                    if (startIndex == 0) {
                        dataList.clear();
                    }
                    List<RecordAudioInfo> list = null;
                    // Member recordings come back as XML; search results are JSON where code 1
                    // means success and "data" holds the array, while any other code shows the
                    // server's "msg" and adds nothing.
                    if (type == 2) {
                        list = XmlUtils.parseRecordAudioInfo(responseData);
                    } else {
                        JSONObject object = new JSONObject(responseData);
                        if (object.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            list = gson.fromJson(object.getString("data"),
                                    new TypeToken<List<RecordAudioInfo>>() {
                                    }.getType());
                        } else {
                            showToast(object.getString("msg"));
                        }
                    }
                    if (list != null) {
                        dataList.addAll(list);
                    }
                    // The adapter is updated even when list is null, so a refresh that cleared
                    // dataList and got no data shows an empty grid.
                    adapter.setData(dataList);
                    // When the merged list is empty the activity shows a toast and closes itself.
                    if (adapter.getCount() == 0) {
                        showToast(R.string.text_search_people_empty);
                        finish();
                    }
                } catch (JSONException e) {
                    // A JSON parse error switches to the no-data screen only when nothing is
                    // listed yet.
                    if (adapter.getCount() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The overlay is hidden only when items exist, so an empty list keeps whatever
                // error or no-data state was set before.
                if (dataList.size() > 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                }
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onFailure(String responseData) {
                if (dataList.size() == 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getData(0, mCount);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more continues from the current size: with 20 items loaded the request asks for
        // start=20 and mCount items.
        getData(dataList.size(), mCount);
    }

    //Actionsheet
    public void showCommitDialog(final int pos) {
        // Shows the user's avatar in the sheet, with a placeholder picked by gender "M" or
        // otherwise.
        GlideUtil.load_c(this, userInfo.getFile(), (ImageView) getViewById(R.id.img_myHead), AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w);
        // The comment adapter is created on the first sheet open and bound to lists; later opens
        // only refresh it, and lists still holds the previous record's comments until the request
        // below replaces them.
        if (commitAdapter == null) {
            commitAdapter = new RecordCommitAdapter(this, lists);
            recyclerViewCommit.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewCommit.setAdapter(commitAdapter);
        } else {
            commitAdapter.notifyDataSetChanged();
        }
        // The header count comes from the item's own comments field, not from the number of loaded
        // rows.
        tv_comments.setText(getString(R.string.text_all_comment) + "(" + dataList.get(pos).getComments() + ")");
        String rid;
        // The record id is taken from R_record_id first, then Rid, then Record_id, whichever is
        // first non-empty.
        if (!StringUtils.isEmpty(dataList.get(pos).getR_record_id())) {
            rid = dataList.get(pos).getR_record_id();
        } else if (!StringUtils.isEmpty(dataList.get(pos).getRid())) {
            rid = dataList.get(pos).getRid();
        } else {
            rid = dataList.get(pos).getRecord_id();
        }
        getRecordCommentsByID(rid);
        showAction = AnimationUtils.loadAnimation(this, R.anim.actionsheet_dialog_in);
        // The animation starts before the sheet is made visible so it slides in from its start
        // position.
        commit.startAnimation(showAction);
        commit.setVisibility(View.VISIBLE);
        final TextView tv_shape = (TextView) getViewById(R.id.tv_shape);
        tv_shape.setVisibility(View.VISIBLE);
        isScroll = false;
        LinearLayout ll_cancel = (LinearLayout) getViewById(R.id.ll_cancel);
        // Both the cancel row and the shaded backdrop close the sheet the same way.
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });
        tv_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit.setVisibility(View.GONE);
                tv_shape.setVisibility(View.GONE);
                isScroll = true;
            }
        });
        et_context = (EditText) getViewById(R.id.et_context);
        ImageButton btn_send = (ImageButton) getViewById(R.id.btn_send);
        // Click listeners are set again on every open, so the captured pos always refers to the
        // item whose sheet is showing.
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String rid;
                if (!StringUtils.isEmpty(dataList.get(pos).getR_record_id())) {
                    rid = dataList.get(pos).getR_record_id();
                } else if (!StringUtils.isEmpty(dataList.get(pos).getRid())) {
                    rid = dataList.get(pos).getRid();
                } else {
                    rid = dataList.get(pos).getRecord_id();
                }
                // Nothing is sent when the text is empty or no record id could be resolved.
                if (StringUtils.isEmpty(et_context.getText().toString()) || StringUtils.isEmpty(rid))
                    return;
                insertComment(pos, et_context.getText().toString());
            }
        });
    }

    /**
     * Fetches the comment list for one record id and swaps it into lists; commitAdapter is already
     * set because showCommitDialog creates it before calling here.
     */
    public void getRecordCommentsByID(String rid) {
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        multipartEntity.addPart("record_id", rid);

        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.radio.example/index.php/api_recorder/getRecordCommentsByID", multipartEntity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject object = new JSONObject(responseData);
                    // A code other than 1 leaves lists unchanged, so the previous rows stay on
                    // screen.
                    if (object.getInt("code") == 1) {
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        lists.clear();
                        List<CommentInfo> comments = gson.fromJson(object.getString("data"), new TypeToken<List<CommentInfo>>() {
                        }.getType());
                        lists.addAll(comments);
                        commitAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String responseData) {
                // On network failure the sheet is emptied rather than left showing older comments.
                lists.clear();
                commitAdapter.notifyDataSetChanged();
                showToast(R.string.toast_network_fail);
            }
        });
    }

    public void insertComment(final int pos, String context) {
        // The loading dialog opened here is closed in onFinished below.
        showLoadingDialog("", false);
        MyMultipartEntity multipartEntity = new MyMultipartEntity();
        // Uses the same R_record_id, Rid, Record_id precedence as showCommitDialog so the comment
        // goes to the record whose list is shown.
        multipartEntity.addPart("record_id", !StringUtils.isEmpty(dataList.get(pos).getR_record_id()) ? dataList.get(pos).getR_record_id() : !StringUtils.isEmpty(dataList.get(pos).getRid()) ? dataList.get(pos).getRid() : dataList.get(pos).getRecord_id());
        multipartEntity.addPart("comment", context);
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.radio.example/index.php/api_main/insertRecordComment", multipartEntity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject object = new JSONObject(responseData);
                    if (object.getInt("code") == 1) {
                        Toast.makeText(SearchFMResultActivity.this, getString(R.string.toast_comment_success), Toast.LENGTH_SHORT).show();
                        et_context.setText("");
                        // The count is bumped locally instead of refetching the grid item, for
                        // example 4 becomes 5, and the header is redrawn to match.
                        dataList.get(pos).setComments(dataList.get(pos).getComments() + 1);
                        tv_comments.setText(getString(R.string.text_all_comment) + "(" + dataList.get(pos).getComments() + ")");
                        String rid;
                        if (!StringUtils.isEmpty(dataList.get(pos).getR_record_id())) {
                            rid = dataList.get(pos).getR_record_id();
                        } else if (!StringUtils.isEmpty(dataList.get(pos).getRid())) {
                            rid = dataList.get(pos).getRid();
                        } else {
                            rid = dataList.get(pos).getRecord_id();
                        }
                        // Reloads the comment list so the new comment appears in the sheet.
                        getRecordCommentsByID(rid);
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
            public void onFailure(String responseData) {
                showToast(R.string.toast_network_fail);
            }
        });
    }
}
