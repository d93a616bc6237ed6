/*
 * Shows a grid of members loaded in pages from the server. Pull-to-refresh reloads from index 0,
 * and load-more appends starting at the current list size. dataList is one list shared by the
 * adapter and the paging logic; a request with startIndex 0 clears it before new items are added.
 * The loading layout moves from loading to hidden when items exist, to NODATA when the list ends
 * up empty, or to NETWORK_ERROR when a request fails with nothing shown, and tapping it retries.
 * Tapping a cell opens FMFineDetailActivity with that item under "UserFineInfo", the key the
 * detail screen reads.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.FMFineGridAdapter;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FMFineListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private LoadingStateLayout loadingStateLayout;
    private PullToRefreshLayout refresh_view;
    private GridView gridView;

    private FMFineGridAdapter adapter;
    /**
     * Passed to the adapter and mutated in place. Cleared only by a start-index-0 response.
     */
    private ArrayList<UserFineInfo> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_fine_list);

        initView();
        // mCount is the page size used for every request here.
        getData(0, mCount);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_radio_fine);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);

        gridView = (GridView) getViewById(R.id.gridView);
        adapter = new FMFineGridAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The detail screen reads this object back under the same "UserFineInfo" key.
                bundle.putSerializable("UserFineInfo", (Serializable) dataList.get(position));
                openActivity(FMFineDetailActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loadingStateLayout:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getData(0, mCount);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getData(0, mCount);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The offset is the number of items already shown. For example, if 20 are loaded and
        // mCount were 20, this requests start=20 and numbers=20.
        getData(dataList.size(), mCount);
    }

    /**
     * Requests count members starting at startIndex, using the same m/p/s/lang signing fields as
     * the profile screen.
     */
    private void getData(final int startIndex, final int count) {
        try {
            String username = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");

            RequestParams requestParams = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();

            multipartEntity.addPart("p", new StringBody(password));
            String signSource = username + "lover" + password;
            multipartEntity.addPart("m", new StringBody(username));
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
            multipartEntity.addPart("numbers", new StringBody(String.valueOf(count)));
            requestParams.setBodyEntity(multipartEntity);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://app.service.example/index.php/api_main/getMainPageRecordsFine",
                    requestParams, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // Stays null when the server answers with a non-1 code, so that response
                        // adds nothing.
                        List<UserFineInfo> tempList = null;

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            Type type = new TypeToken<List<UserFineInfo>>() {
                            }.getType();
                            tempList = gson.fromJson(jsonObject.getString("data"), type);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }

                        // A refresh clears the list even when the server returned an error code.
                        // That refresh therefore empties the grid and ends in NODATA.
                        if (startIndex == 0) {
                            dataList.clear();
                        }

                        if (tempList != null && tempList.size() > 0) {
                            dataList.addAll(tempList);
                            if (tempList.size() < count) {
                            }
                        }

                        // NODATA is shown only when the merged list is empty. Otherwise the
                        // adapter is told to redraw.
                        if (dataList.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(dataList);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A bad response keeps any items already shown. The error layout appears
                        // only when there is nothing to show.
                        if (dataList.size() == 0)
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                        showToast(R.string.toast_network_fail);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both the refresh and load-more indicators are closed whichever one started
                    // the request, and both are always reported as SUCCEED.
                    if (dataList.size() > 0)
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }

                @Override
                public void onFailure(String strMsg) {
                    // Failing to load more keeps the existing grid and only shows a toast.
                    if (dataList.size() == 0)
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    showToast(R.string.toast_network_fail);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
