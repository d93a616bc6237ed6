/*
 * Loads and lists purchasable plans of one of four kinds, picked by the "type" intent extra.
 * initView uses type to choose both the title and the endpoint, so it must run before getData,
 * which posts the stored credentials and signature to that endpoint. The overlay follows each
 * request: it shows loading while the request runs, an error on a network failure or a code other
 * than 1, and is hidden in onFinished if it is still in the loading state. Tapping the overlay
 * retries when a network is available.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.TopUpAdapter;
import com.lorlevo.app.bean.TopUpInfo;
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

/**
 * 充值
 */
public class TopUpActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Values for the "type" intent extra; each one selects a title and an endpoint in initView.
     */
    public static final int TYPE_FREE = 1;
    public static final int TYPE_CARD = 2;
    public static final int TYPE_TICKET = 3;
    public static final int TYPE_WUXIAN = 4;
    private LoadingStateLayout loadingStateLayout;
    /**
     * Stays TYPE_CARD when the starting intent carries no "type" extra.
     */
    private int type = TYPE_CARD;
    /**
     * Set only by the switch in initView, and stays null when type matches none of the four cases.
     */
    private String url;
    /**
     * Replaced as a whole by each successful response rather than added to.
     */
    private List<TopUpInfo> data = new ArrayList<>();
    private TopUpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_up);

        type = getIntent().getIntExtra("type", TYPE_CARD);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.btn_complete);
        TextView textView = (TextView) getViewById(R.id.btn_complete);
        textView.setText(getString(R.string.btn_buy));
        textView.setVisibility(View.VISIBLE);
        // Registered for clicks so that tapping the overlay in its error state reaches the retry
        // in onClick.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        switch (type) {
            case TYPE_FREE:
                setActivityTitle(R.string.text_voucher_vip);
                url = "https://app.sample-service.example/index.php/api_pay/getComboProgram_v4";
                break;
            case TYPE_CARD:
                setActivityTitle(R.string.text_voucher_card);
                url = "https://app.sample-service.example/index.php/api_pay/getTalkProgram_v4";
                break;
            case TYPE_TICKET:
                setActivityTitle(R.string.text_voucher_ticket);
                url = "https://app.sample-service.example/index.php/api_pay/getRadioProgram_v4";
                break;
            case TYPE_WUXIAN:
                setActivityTitle(R.string.text_voucher_wuxian);
                url = "https://app.sample-service.example/index.php/api_pay/getFreeTalkProgram_v4";
                break;
        }
        ListView listView = (ListView) getViewById(R.id.listView);
        adapter = new TopUpAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loadingStateLayout:
                // The retry runs only when a network is available; otherwise it only shows a toast
                // and leaves the overlay as it is.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                getData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 获取数据
     */
    private void getData() {
        try {
            // Resets to loading on every call, so the check in onFinished can tell whether this
            // request ended in an error.
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(email));
            reqEntity.addPart("p", new StringBody(password));
            String a = email + "lover" + password;
            reqEntity.addPart("s", new StringBody(MD5Util.encode(a).substring(0, 8)));
            HttpUtil httpUtil = new HttpUtil();
            // The multipart entity is passed to the request directly, not wrapped in
            // RequestParams.
            httpUtil.send(HttpRequest.HttpMethod.POST, url, reqEntity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            GsonBuilder builder = new GsonBuilder();
                            builder.enableComplexMapKeySerialization();
                            Gson gson = builder.create();
                            // The parsed list becomes the new data; items from any earlier load
                            // are discarded.
                            data = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<TopUpInfo>>() {
                            }.getType());
                            adapter.setData(data);
                        } else {
                            showToast(jsonObject.getString("msg"));
                            // A code other than 1 sets the error state, so onFinished leaves the
                            // overlay visible for a retry.
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Hides the overlay only if nothing has changed it; with code 1 it is still
                    // loading and gets hidden, while an error set by onSuccess or onFailure stays.
                    if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
