/*
 * Shows the user's withdrawal history in a ListView, fetched with a signed POST when the screen
 * opens and again whenever onClick fires. getData first puts the loading layout into
 * NETWORK_LOADING. The reply then sets NODATA or NETWORK_ERROR, or hands the list to the adapter.
 * onFinished hides the layout only if it is still in the loading state.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.ExtractHistoryAdapter;
import com.lorlevo.app.bean.ExtractHistoryInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExtractHistoryActivity extends BaseActivity {

    private ExtractHistoryAdapter adapter;
    private LoadingStateLayout loadingStateLayout;
    /**
     * Replaced, not appended to, on each successful load, and checked in onFailure to decide
     * whether to cover the list with an error.
     */
    private List<ExtractHistoryInfo> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_history);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_getincome_list);
        // Registered for clicks, so tapping the loading or error layout reaches onClick and
        // retries.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        ListView listView = (ListView) getViewById(R.id.listView);
        adapter = new ExtractHistoryAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click received reloads, without checking which view was tapped.
        getData();
    }

    private void getData() {
        try {
            // Set before the request so onFinished can tell whether any other state was chosen.
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = m + "YOUR_SIGN_SALT" + p;
            s = MD5Util.encode(s);
            // Same signature as the other requests: the first 8 characters of MD5Util.encode over
            // m, the fixed string and p.
            s = s.substring(0, 8);
            entity.addPart("s", new StringBody(s));
            entity.addPart("lang", new StringBody(lang));
            final HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.app.example/index.php/api_me/getWithdrawHistory", entity, new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String t) {
                            try {
                                JSONObject j = new JSONObject(t);
                                if (j.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    // Gson maps the data array straight into a list of
                                    // ExtractHistoryInfo. An empty array shows NODATA instead of
                                    // updating the adapter.
                                    datas = gson.fromJson(j.getString("data"), new TypeToken<List<ExtractHistoryInfo>>() {
                                    }.getType());
                                    if (datas.size() == 0) {
                                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                                    } else {
                                        adapter.setData(datas);
                                    }
                                } else {
                                    showToast(j.getString("msg"));
                                    // A non-1 code is treated like a network error, and the
                                    // server's msg is shown as well.
                                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                                }

                            } catch (Exception e) {
                                // A malformed reply is only logged, leaving the state at
                                // NETWORK_LOADING for onFinished to hide.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // NODATA and NETWORK_ERROR set earlier stay visible; only a state
                            // still at loading is hidden.
                            if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                            }
                        }

                        @Override
                        public void onFailure(String strMsg) {
                            // If a list is already shown from an earlier load, a failed retry only
                            // shows the toast and keeps that list visible.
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
