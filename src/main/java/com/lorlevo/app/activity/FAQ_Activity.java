/*
 * Loads the frequently asked questions once when the screen opens and shows them in an expandable
 * list. initView puts the loading layout into NETWORK_LOADING, and getData posts a signed request
 * with lang. The reply is appended to datas and passed to the adapter. onFinished hides the layout
 * only when datas holds entries; otherwise NODATA or NETWORK_ERROR stays on screen.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.FAQ_Adapter;
import com.lorlevo.app.bean.FAQInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.expandablelayout.ExpandableLayoutListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 常见问题
 */
public class FAQ_Activity extends BaseActivity {
    private ExpandableLayoutListView expandableLayoutListView;
    private FAQ_Adapter adapter;
    /**
     * Shared with the adapter at construction and appended to by getData, so a second call would
     * add the questions again after the first set.
     */
    private List<FAQInfo> datas = new ArrayList<>();
    private LoadingStateLayout loadingStateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_setting_14);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // Set here rather than in getData, so the loading state shows as soon as the views exist.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        expandableLayoutListView = (ExpandableLayoutListView) getViewById(R.id.listview);
        adapter = new FAQ_Adapter(this, datas);
        expandableLayoutListView.setAdapter(adapter);
    }

    /**
     * 获取常见问题列表
     */
    private void getData() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = m + "YOUR_SIGN_SALT" + p;
            s = MD5Util.encode(s);
            // The signature is the first 8 characters of MD5Util.encode over m, the fixed string
            // and p, as in the other requests.
            s = s.substring(0, 8);
            entity.addPart("s", new StringBody(s));
            entity.addPart("lang", new StringBody(lang));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.app.example/index.php/api_me/getQnA", entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String t) {
                    try {
                        JSONObject j = new JSONObject(t);
                        // Stays null when the code is not 1, so an error reply falls through to
                        // the empty check below. It shows NODATA after the toast when nothing was
                        // loaded before.
                        List<FAQInfo> list = null;
                        if (j.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            list = gson.fromJson(j.getString("data"), new TypeToken<List<FAQInfo>>() {
                            }.getType());
                        } else {
                            showToast(j.getString("msg"));
                        }
                        // Null or empty lists are skipped, so datas only grows with real entries.
                        if (list != null && list.size() > 0) {
                            datas.addAll(list);
                        }
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(datas);
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged, leaving the loading state for onFinished,
                        // which hides it only if datas is not empty.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // With no entries, the layout stays as onSuccess or onFailure left it.
                    if (datas.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // The error layout covers the list only when nothing was loaded; the toast
                    // shows either way.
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
