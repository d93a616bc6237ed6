/*
 * Loads the account's call records from the server once and lists them, with pull-to-refresh and
 * load-more both turned off. When the user's gender is "F", a banner also shows whether talk
 * charging is on ("Y") or off, and changeTextColor highlights the matching keyword and the setting
 * keyword. getData appends the parsed records to data and sets LoadingStateLayout to loading,
 * empty, error or hidden according to the list size.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.CallRecordsAdapter;
import com.lorlevo.app.bean.CallRecordInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallRecords extends BaseActivity implements View.OnClickListener {
    private RefreshListView listView;
    private LoadingStateLayout loadingStateLayout;
    /**
     * The adapter receives this list when it is created; getData only appends to it, and no code
     * here clears it.
     */
    private ArrayList<CallRecordInfo> data = new ArrayList<>();
    private CallRecordsAdapter adapter;
    private LinearLayout layout_state;
    private TextView tv_chager_state;
    /**
     * Two phrases to highlight: the charge-state word first, then the setting word.
     */
    private String[] keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record);
        initView();
        // 女用户才显示
        if (userInfo.getGender().equals("F")) {
            layout_state.setVisibility(View.VISIBLE);
            // Only "Y" selects the paid wording; any other value selects the free wording.
            if (userInfo.getTalk_charge().equals("Y")) {
                keywords = new String[]{getString(R.string.text_keyword_paid), getString(R.string.text_keyword_setting)};
                tv_chager_state.setText(getString(R.string.dialog_charge_state4));
            } else {
                keywords = new String[]{getString(R.string.text_keyword_free), getString(R.string.text_keyword_setting)};
                tv_chager_state.setText(getString(R.string.dialog_charge_state3));
            }
            changeTextColor(tv_chager_state, keywords);
        }
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_sldingmenu_12);
        layout_state = (LinearLayout) getViewById(R.id.layout_state);
        tv_chager_state = (TextView) getViewById(R.id.tv_chager_state);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // loading
        listView = findViewById(R.id.listView);
        listView.setCanRefresh(false);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(false);
        adapter = new CallRecordsAdapter(this, data);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loadingStateLayout:
                // Retries only while a network connection exists; otherwise it shows a toast and
                // keeps the current state.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // loading
                getData();
                break;
        }
    }

    private void getData() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            // The request sends no offset or count, only the credentials, the signature and the
            // language.
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String base = m + "SIGN_SALT" + p;
            // The signature is the first eight characters of MD5Util.encode over the stored email,
            // the SIGN_SALT literal and the stored password.
            String s = MD5Util.encode(base).substring(0, 8);
            entity.addPart("s", new StringBody(s));
            entity.addPart("lang", new StringBody(lang));
            params.setBodyEntity(entity);
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_me/getMyCDR", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String t) {
                    List<CallRecordInfo> temp = null;
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int statu = jsonObject.getInt("code");
                        if (statu == 1) {
                            // Only code 1 carries records; any other code shows the server's msg
                            // and leaves temp null.
                            temp = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(jsonObject.getString("data"), new TypeToken<List<CallRecordInfo>>() {
                            }.getType());
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        // Records are appended rather than replacing what is already there,
                        // because data is never cleared.
                        if (temp != null && temp.size() > 0) {
                            data.addAll(temp);
                        }
                        if (data.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA); // empty
                        } else {
                            adapter.setData(data);
                        }

                    } catch (Exception e) {
                        // A response that fails to parse is handled like a network failure: the
                        // error state appears only when nothing is listed yet, and the toast shows
                        // either way.
                        e.printStackTrace();
                        if (data.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR); // network error
                        }
                        showToast(R.string.toast_network_fail);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    if (data.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT); // hidden
                    }
                    // Both list footers are reset, even though initView turns off refresh and
                    // load-more.
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }

                @Override
                public void onFailure(String error) {
                    if (data.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR); // network error
                    }
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
