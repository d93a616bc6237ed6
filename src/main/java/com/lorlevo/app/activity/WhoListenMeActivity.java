/*
 * Shows a paged list of members loaded from a server endpoint, with a LoadingStateLayout covering
 * the list while it loads, when it is empty, or after a failure. Subclasses change the title,
 * endpoint and adapter through getTitleRes, getUrl and createAdapter, which initView and getData
 * call. onCreate loads the first page. Tapping the state layout reloads from the start, and
 * tapping a row opens that member's OtherCentreActivity. All of these paths share datas: a start
 * index of 0 replaces its contents, and any other index appends to it.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.WhoListenMeAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：谁听过我（WhoAttentionMeActivity：谁关注我）
 */
public class WhoListenMeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LoadingStateLayout loadingStateLayout;
    private WhoListenMeAdapter adapter;
    /**
     * The same list is given to the adapter through createAdapter, filled by getData, and indexed
     * by row taps, so all three stay in step.
     */
    private List<RadioAnnouncerInfo> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_listen_me);
        initView();
        // Loads the first page: start index 0 and page size mCount.
        getData(0, mCount);
    }

    /** 标题 */
    protected int getTitleRes() {
        return R.string.text_sldingmenu_2;
    }

    /** 列表接口 */
    protected String getUrl() {
        return "https://app.example/index.php/api_me/getListenToMeList";
    }

    /** 列表适配器：时间列显示收听时间 */
    protected WhoListenMeAdapter createAdapter(List<RadioAnnouncerInfo> list) {
        return new WhoListenMeAdapter(this, list);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(getTitleRes());
        setViewVisibile(R.id.view_titleLine);
        // The state layout is made clickable so that tapping it after an error triggers a retry in
        // onClick.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // The screen starts in the loading state until the first response arrives.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        ListView listView = (ListView) getViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        adapter = createAdapter(datas);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loadingStateLayout) {
            // Without a network connection the retry is refused with a toast, and the state layout
            // keeps its current state.
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            // A retry reloads from index 0, so a successful response replaces everything in the
            // list.
            getData(0, mCount);
        }
    }

    /**
     * 查看其他人个人中心页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The tapped position indexes datas directly, which works because the adapter shows this
        // same list.
        bundle.putString("userId", datas.get(position).getUserid());
        openActivity(OtherCentreActivity.class, bundle);
    }

    private void getData(final int startIndex, final int pageSize) {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // Unlike the order request, this signature has no price: it is the first 8 characters
            // of MD5Util.encode applied to email, a fixed word and password.
            entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // For example, start 0 with numbers equal to mCount asks for the first page.
            entity.addPart("start", new StringBody(String.valueOf(startIndex)));
            entity.addPart("numbers", new StringBody(String.valueOf(pageSize)));
            new HttpUtil().send(HttpRequest.HttpMethod.POST, getUrl(), entity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // The list is cleared before parsing, so with start 0 a non-1 code or bad
                        // JSON leaves it empty; the NODATA state is then shown along with any
                        // server message.
                        if (startIndex == 0) {
                            datas.clear();
                        }
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            List<RadioAnnouncerInfo> list = gson.fromJson(object.getString("data"),
                                    new TypeToken<List<RadioAnnouncerInfo>>() {
                                    }.getType());
                            // Gson gives null for a JSON null data field, which is skipped rather
                            // than added.
                            if (list != null) {
                                datas.addAll(list);
                            }
                        } else {
                            showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The state is chosen after parsing, whatever the parse outcome: NODATA if the
                    // list is empty, otherwise the overlay is hidden.
                    if (datas.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                    } else {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                    // The same list instance is handed back so the adapter refreshes its rows.
                    adapter.setData(datas);
                }

                @Override
                public void onFailure(String error) {
                    // After a failure, rows already on screen stay visible; the error layout
                    // appears only when there is nothing to show.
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
}
