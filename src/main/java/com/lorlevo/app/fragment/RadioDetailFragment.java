/*
 * Shows one audio record's detail page: a header with the poster's avatar, name, category and
 * time, a player, like, favorite and report buttons and a comment box, above a paged list of
 * comments. The record arrives as a fragment argument and the header is drawn once from that copy.
 * getRecordByID then replaces it with the server's copy, and setData redraws the counts and
 * player, asks getRecordLike for the like and paid state, starts the comment load and broadcasts
 * the refreshed record. Every request is a multipart POST carrying the stored credentials, a short
 * signature and a record id picked from three fields in the same order. Like, favorite and comment
 * results update recordAudioInfo as well as the header views, so later redraws and the broadcast
 * see the new counts.
 */
package com.lorlevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.adapter.RadioDetailMessageAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OtherRecordLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lorlevo.app.widget.ReportDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the touch listener for the comment box and as the list's load-more callback; button
 * taps are dispatched in onClick after BaseFragment's own handling.
 */
public class RadioDetailFragment extends BaseFragment implements View.OnTouchListener, RefreshListView.OnLoadMoreListener {

    private RefreshListView listView;
    private LoadingStateLayout loadingStateLayout;
    private ImageView img_head;
    private ImageView img_user_state;
    private ImageView img_msgHead;
    private EditText et_message;
    private OtherRecordLayout otherRecordLayout;
    private ImageButton btn_enjoy_good;
    private ImageButton btn_enjoy_collect;
    private TextView tv_enjoy_good;
    private TextView tv_enjoy_message;

    private RadioDetailMessageAdapter adapter;
    /**
     * Comments shown in the list, shared with the adapter built in initView. Its size is the start
     * offset for the next page, and a newly posted comment is inserted at its front.
     */
    private List<CommentInfo> datas = new ArrayList<>();

    /**
     * Records whether the record passed in had a seen time. getRecordByID replaces recordAudioInfo
     * with the server copy, and setData copies the flag back onto that copy as a non-empty marker.
     */
    private boolean isHaveSeen_time;

    /**
     * Holds the argument copy from onCreate until getRecordByID succeeds, and the server copy
     * after that; the like, favorite and comment callbacks change it in place.
     */
    private RecordAudioInfo recordAudioInfo;
    /**
     * Page position taken from the arguments and sent back with the broadcast in setData; initView
     * has an unrelated local of the same name.
     */
    int position;

    /**
     * Read by setUserVisibleHint; while it is false, every visibility change pauses playback, even
     * a change to visible.
     */
    protected boolean isCreate = false;
    /**
     * Latest value given to setUserVisibleHint; the shown code only stores it.
     */
    private boolean isVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_detail, null);
        // The views are filled from the argument copy before the fetch starts; initView leaves the
        // layout in the loading state until that request finishes.
        initView(view);
        getRecordByID();
        return view;
    }

    /**
     * Binds the loading layout, list and header, and fills the header from the argument copy of
     * the record. This runs before the server copy exists, so anything that must show fresh data
     * is set later in setData.
     */
    protected void initView(View view) {
        // Passing this lets a tap on the loading layout reach onClick, which retries the fetch
        // from its loadingStateLayout case.
        loadingStateLayout = (LoadingStateLayout) ViewHolder.get(view, R.id.loadingStateLayout, this);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        listView = (RefreshListView) ViewHolder.get(view, R.id.listView);
        listView.setOnLoadListener(this);

        // The header is inflated on its own and added with addHeaderView below, so it sits above
        // the comment rows and scrolls with them.
        View headView = View.inflate(getActivity(), R.layout.layout_radio_detail_head, null);
        img_head = (ImageView) ViewHolder.get(headView, R.id.img_head, this);
        img_user_state = (ImageView) ViewHolder.get(headView, R.id.img_user_state);

        // Identity 1, 2 and 3 each pick a badge; any other value leaves the image the layout
        // already has.
        if (recordAudioInfo.getIdentity() == 1) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (recordAudioInfo.getIdentity() == 2) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (recordAudioInfo.getIdentity() == 3) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_lover));
        }

        TextView tv_name = (TextView) ViewHolder.get(headView, R.id.tv_name);
        TextView tv_cat = (TextView) ViewHolder.get(headView, R.id.tv_cat);
        TextView tv_time = (TextView) ViewHolder.get(headView, R.id.tv_time);

        otherRecordLayout = (OtherRecordLayout) ViewHolder.get(headView, R.id.layout_record);

        img_msgHead = (ImageView) ViewHolder.get(headView, R.id.img_msgHead);
        et_message = (EditText) ViewHolder.get(headView, R.id.et_message);
        // The touch listener lets onTouch stop the list from taking the comment box's gestures.
        et_message.setOnTouchListener(this);

        // Only click routing is needed for the send button, so no reference is kept.
        ViewHolder.get(headView, R.id.btn_sendMessage, this);

        btn_enjoy_good = (ImageButton) ViewHolder.get(headView, R.id.btn_enjoy_good, this);
        btn_enjoy_collect = (ImageButton) ViewHolder.get(headView, R.id.btn_enjoy_collect, this);

        tv_enjoy_good = (TextView) ViewHolder.get(headView, R.id.tv_enjoy_good);
        tv_enjoy_message = (TextView) ViewHolder.get(headView, R.id.tv_enjoy_message);

        ViewHolder.get(headView, R.id.btn_enjoy_report, this);

        listView.addHeaderView(headView);

        adapter = new RadioDetailMessageAdapter(getActivity(), datas);
        listView.setAdapter(adapter);

        // Despite its name, this local holds the avatar path: file is preferred, file2 is used
        // only when file is empty, and when both are empty null is passed to GlideUtil.
        String position = null;
        if (!StringUtils.isEmpty(recordAudioInfo.getFile())) {
            position = recordAudioInfo.getFile();
        } else if (!StringUtils.isEmpty(recordAudioInfo.getFile2())) {
            position = recordAudioInfo.getFile2();
        }

        GlideUtil.load_c(getActivity(), position, img_head);

        tv_name.setText(recordAudioInfo.getNickname());
        tv_cat.setText(recordAudioInfo.getCategory());
        tv_time.setText(StringUtils.friendly_time2(recordAudioInfo.getUpdatetime()));

        // Only the argument copy is checked here; the flag is what carries the seen state past the
        // replacement in getRecordByID.
        if (!StringUtils.isEmpty(recordAudioInfo.getSeen_time())) {
            isHaveSeen_time = true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are required: getArguments() must be non-null, and "RecordAudioInfo" must
        // hold a record, because initView dereferences it straight away.
        position = getArguments().getInt("position");
        recordAudioInfo = (RecordAudioInfo) getArguments().getSerializable("RecordAudioInfo");
    }

    public RecordAudioInfo getRecordAudioInfo() {
        return recordAudioInfo;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;

        // The page pauses playback when it is hidden, and also whenever isCreate is false.
        // otherRecordLayout stays null until initView runs, and this hint can come before
        // onCreateView, hence the null check.
        if (isVisibleToUser && isCreate) {

        } else {
            if (otherRecordLayout != null) {
                otherRecordLayout.pause();
            }
        }
    }

    /**
     * While the comment box is touched, the parent list may not intercept the touch events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {

            case R.id.et_message:
                // Disallowing on every event, not only on the first one, keeps the list from
                // intercepting during the whole gesture. The flag is cleared on ACTION_UP so the
                // list can scroll again, and returning false leaves the EditText to handle the
                // touch as usual.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // BaseFragment sees the click first, and then the cases below act on this page's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sendMessage:
                // A non-empty block time means the user may not comment: the dialog is shown and
                // no request is sent.
                if (!StringUtils.isEmpty(recordAudioInfo.getBlock_time())) {
                    DialogUtil.showBlackDialog(getActivity());
                    return;
                }

                insertRecordComment();
                break;

            // Each tap posts one like; nothing in this fragment takes a like back.
            case R.id.btn_enjoy_good:
                insertRecordLike();
                break;

            case R.id.btn_enjoy_collect:
                insertRecordFavorite();
                break;

            case R.id.btn_enjoy_report:
                new ReportDialog(getActivity(), recordAudioInfo).show();
                break;

            case R.id.img_head:
                Bundle bundle = new Bundle();
                // is_fine "N" opens OtherCentreActivity with just the user id; any other value
                // opens FMFineDetailActivity with a UserFineInfo built from that id.
                if (recordAudioInfo.getIs_fine().equals("N")) {
                    bundle.putString("userId", recordAudioInfo.getUserid());
                    openActivity(OtherCentreActivity.class, bundle);
                } else {
                    UserFineInfo userFineInfo = new UserFineInfo(recordAudioInfo.getUserid());
                    bundle.putSerializable("UserFineInfo", userFineInfo);
                    openActivity(FMFineDetailActivity.class, bundle);
                }

                break;

            case R.id.loadingStateLayout:
                // On a retry tap while offline, only a toast is shown and the layout keeps its
                // error state. Otherwise it returns to loading and the record is fetched again.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getRecordByID();

                break;
        }
    }

    /**
     * Posts a like for the record. On code 1 the local count goes up by one and the icon switches
     * to liked, so a record with 4 likes shows 5 without a refetch; any other code shows the
     * server's msg.
     */
    private void insertRecordLike() {
        try {
            // Credentials come from stored preferences: the "email" entry is sent as m and the
            // stored password as p.
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            // The s part is the first eight characters of MD5Util.encode over the member id, a
            // fixed string and the password, joined in that order; every request in this fragment
            // builds it the same way.
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // Record id precedence is r_record_id if non-empty, else rid if non-empty, else
            // record_id as it stands. For example, r_record_id "" and rid "17" sends 17.
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();

            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-host.example/index.php/api_main/insertRecordLike", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // Only code 1 counts as success; a body that is not JSON or has no code is
                        // caught below and only printed.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            recordAudioInfo.setLikes(recordAudioInfo.getLikes() + 1);
                            tv_enjoy_good.setText("" + recordAudioInfo.getLikes());
                            btn_enjoy_good.setImageResource(R.drawable.enjoy_good_d);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String error) {
                    // A transport failure changes no state; the count and icon stay as they were.
                    showToast(R.string.toast_network_fail);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the server record has loaded. "Y" for is_like marks the like icon, and "Y" for
     * is_pay unlocks the player with setPay(true); any other value leaves both views unchanged, so
     * this call never clears either state.
     */
    private void getRecordLike() {
        try {
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();

            // The same multipart body as insertRecordLike is sent; only the endpoint and the
            // handling of the reply differ.
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-host.example/index.php/api_recorder/getRecordLikeAndPay", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            if ("Y".equals(jsonObject.getString("is_like"))) {
                                btn_enjoy_good.setImageResource(R.drawable.enjoy_good_d);
                            }
                            if ("Y".equals(jsonObject.getString("is_pay"))) {
                                otherRecordLayout.setPay(true);
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String error) {
                    showToast(R.string.toast_network_fail);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favorite works as a toggle keyed on record_favorite_time.
     */
    private void insertRecordFavorite() {

        try {
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();

            String url;
            // A non-empty favorite time means the record is already a favorite, so the delete
            // endpoint is used; an empty one uses insert.
            if (!StringUtils.isEmpty(recordAudioInfo.getRecord_favorite_time())) {
                url = "https://app.radio-host.example/index.php/api_main/deleteRecordFavorite";
            } else {
                url = "https://app.radio-host.example/index.php/api_main/insertRecordFavorite";
            }

            httpUtil.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // The same field is flipped on success: cleared to "" after a delete,
                            // or set to a non-empty marker after an insert. The next tap then
                            // picks the other endpoint, and the icon follows.
                            if (!StringUtils.isEmpty(recordAudioInfo.getRecord_favorite_time())) {
                                btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect);
                                recordAudioInfo.setRecord_favorite_time("");
                            } else {
                                btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect_d);
                                recordAudioInfo.setRecord_favorite_time("abc");
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String error) {
                    showToast(R.string.toast_network_fail);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty text is rejected before any request is built. text is final so the success callback
     * can put it in the locally built comment.
     */
    private void insertRecordComment() {
        final String text = et_message.getText().toString();
        if (StringUtils.isEmpty(text)) {
            showToast(R.string.toast_input_comment);
            return;
        }
        try {
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // This is the only part that sets this request apart from the other requests here.
            entity.addPart("comment", new StringBody(text));
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();

            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-host.example/index.php/api_main/insertRecordComment", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            showToast(R.string.toast_comment_success);
                            // On success the comment count goes up by one and the box is cleared.
                            // A CommentInfo built from the current userInfo is put at index 0 and
                            // the adapter is told, so the new comment shows at the top without a
                            // reload.
                            recordAudioInfo.setComments(recordAudioInfo.getComments() + 1);
                            tv_enjoy_message.setText("" + recordAudioInfo.getComments());
                            et_message.setText("");
                            CommentInfo addComment = new CommentInfo();
                            addComment.setMember_id(userInfo.getMid());
                            addComment.setNickname(userInfo.getNickname());
                            addComment.setIdentity_name(userInfo.getIdentity_name());
                            addComment.setComment(text);
                            // Identity is an int on userInfo but is stored as a string here, to
                            // match the comment field's type.
                            addComment.setIdentity(userInfo.getIdentity() + "");
                            addComment.setFile(userInfo.getFile());
                            datas.add(0, addComment);
                            adapter.notifyDataSetChanged();
                            hideKeyboard();
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String error) {
                    showToast(R.string.toast_network_fail);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Playback is paused first, and the listened time is reported only when it is above zero,
        // so an unplayed record sends nothing.
        if (otherRecordLayout != null) {
            otherRecordLayout.pause();
        }

        if (otherRecordLayout != null && otherRecordLayout.getListendTime() > 0) {
            insertRecordListen(otherRecordLayout.getListendTime());
        }
    }

    /**
     * Reports the listened time under the chosen record id. A code 1 reply needs no handling;
     * other codes toast the server's msg.
     */
    private void insertRecordListen(final int duration) {
        LogUtils.w("===============增加聆聽廣播紀錄====================");
        try {
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }
            // duration is sent as the decimal string of the int from getListendTime.
            entity.addPart("duration", new StringBody(duration + ""));
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();

            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-host.example/index.php/api_recorder/insertRecordListen", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {

                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String error) {
                    showToast(R.string.toast_network_fail);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the record by id; unlike the other requests here, it sends no lang part. On code 1
     * the parsed data replaces recordAudioInfo before setData and getRecordLike run, so they and
     * every later request use the server's values.
     */
    private void getRecordByID() {
        try {
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();

            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-host.example/index.php/api_recorder/getRecordByID", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            Gson gson = new GsonBuilder()
                                    .enableComplexMapKeySerialization()
                                    .create();
                            // Whatever only the argument copy carried is lost in this replacement,
                            // which is why setData restores the seen flag from isHaveSeen_time.
                            recordAudioInfo = gson.fromJson(jsonObject.getString("data"), RecordAudioInfo.class);
                            setData();

                            // The like and paid state is asked for only after the record itself
                            // has loaded, so its id comes from the server copy.
                            getRecordLike();
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // The layout is hidden only if it is still loading. If its state has changed,
                    // for instance to the NETWORK_ERROR that onFailure sets, it is left alone so
                    // the retry tap stays possible.
                    if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                }

                @Override
                public void onFailure(String error) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    showToast(R.string.toast_network_fail);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the header from the fresh record, then starts the comment load and broadcasts the
     * record.
     */
    private void setData() {

        if (isHaveSeen_time) {
            recordAudioInfo.setSeen_time("abc");
        }
        // The favorite icon is set both ways here, so it matches the server copy even if the
        // argument copy said otherwise.
        if (!StringUtils.isEmpty(recordAudioInfo.getRecord_favorite_time())) {
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect_d);
        } else {
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect);
        }

        // userInfo is refreshed from AppContext. With a photo file, the comment-box avatar loads
        // it with a default placeholder; without one, a female user gets the other placeholder,
        // and anyone else keeps the layout's image.
        userInfo = AppContext.getUserInfo();
        if (userInfo != null && userInfo.getFile() != null) {
            GlideUtil.load_c(getActivity(), userInfo.getFile(), img_msgHead, R.drawable.answer_no_photo_m);
        } else {
            if (userInfo != null && "F".equals(userInfo.getGender())) {
                img_msgHead.setImageResource(R.drawable.answer_no_photo_w);
            }
        }
        // The player gets the record here, not in initView, so it works from the server copy.
        otherRecordLayout.setRecodeAudio(recordAudioInfo);
        tv_enjoy_good.setText("" + recordAudioInfo.getLikes());
        tv_enjoy_message.setText("" + recordAudioInfo.getComments());
        // The comment load is started only once the record id is known from the server copy.
        listView.onLoadMore();

        // The broadcast action "RecordAudioInfo" carries the refreshed record and its position, so
        // any receiver registered for that action gets both.
        Intent intent = new Intent("RecordAudioInfo");
        intent.putExtra("RecordAudioInfo", recordAudioInfo);
        intent.putExtra("position", position);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onLoadMore() {
        getCommentData(datas.size(), mCount);
    }

    /**
     * Loads one page of comments. startIndex 0 means a fresh load, which replaces the list instead
     * of appending to it.
     */
    private void getCommentData(final int startIndex, final int count) {
        try {
            String member_id = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(member_id));
            entity.addPart("p", new StringBody(password));
            String signSource = member_id + "SALT_PLACEHOLDER" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            entity.addPart("start", new StringBody(String.valueOf(startIndex)));
            entity.addPart("numbers", new StringBody(String.valueOf(count)));
            if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
            } else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
            } else {
                entity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
            }

            HttpUtil httpUtil = new HttpUtil();
            // The entity is passed directly here, not wrapped in RequestParams as in the other
            // requests.
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.radio-host.example/index.php/api_recorder/getRecordCommentsByID", entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {

                        // The first page clears the list before the reply is parsed, and this
                        // happens even when the reply is not code 1.
                        if (startIndex == 0) {
                            datas.clear();
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            Gson gson = new GsonBuilder()
                                    .enableComplexMapKeySerialization()
                                    .create();
                            List<CommentInfo> list = gson.fromJson(jsonObject.getString("data"),
                                    new TypeToken<List<CommentInfo>>() {
                                    }.getType());

                            // A short page means there are no more comments: with count 10, a
                            // reply of 7 adds them and turns off load-more. A full page leaves
                            // load-more on, and an empty or null page adds nothing.
                            if (list != null && list.size() > 0) {
                                datas.addAll(list);
                                if (list.size() < count) {
                                    listView.setCanLoadMore(false);
                                }
                            }

                            // With no comments at all, load-more is turned off; otherwise the
                            // combined list is handed to the adapter.
                            if (datas.size() == 0) {
                                listView.setCanLoadMore(false);
                            } else {
                                adapter.setData(datas);
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both completion calls are made in onFinished, so the list's refresh and
                    // load-more indicators stop after success and failure alike.
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }

                @Override
                public void onFailure(String error) {
                    showToast(R.string.toast_network_fail);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
