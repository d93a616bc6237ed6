/*
 * Lists the users the current user follows, with swipe-to-unfollow and tap-to-open-profile.
 * getData posts the stored credentials, a signature, the language and a start/count window. When
 * start is 0 it clears datas in the success callback, then appends the parsed page and hands it to
 * the adapter. datas is shared by the adapter, both click handlers and both requests. An unfollow
 * removes a row only after the server confirms it. LoadingStateLayout shows the loading, empty and
 * error states, and tapping it retries from the start when a network is available.
 */
package com.lorlevo.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyAttentionAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenu;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuCreator;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuItem;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：我的关注界面
 */
public class MyAttentionActivity extends BaseActivity implements
        SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    //界面加载状态布局
    private LoadingStateLayout loadingStateLayout;
    //我的关注适配器
    private MyAttentionAdapter adapter;
    //数据集合
    private List<RadioAnnouncerInfo> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // The first load asks for mCount entries from offset 0, which marks it as a fresh load
        // that clears datas.
        initView();
        //获取我的关注
        getData(0, mCount);
    }

    // 滑动菜单创建者
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Each swiped row gets exactly one action, so the menu index is always 0, and
        // onMenuItemClick ignores it.
        @Override
        public void create(SwipeMenu menu) {
            // 创建一条list
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // 设置背景
            deleteItem.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
            // 设置宽度
            deleteItem.setWidth(TDevice.dpToPixel(100));
            // 设置标题
            deleteItem.setTitle(getString(R.string.text_cancelAttention));
            // 设置标题大小
            deleteItem.setTitleSize(14);
            // 设置标题颜色
            deleteItem.setTitleColor(Color.RED);
            // 添加到菜单
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_MyAttention);
        setViewVisibile(R.id.view_titleLine);
        // The state layout is fetched through the click helper so that tapping it while it shows
        // an error or empty state reaches onClick as a retry.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        //加载中状态
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        //获取ListView
        SwipeMenuListView listView = (SwipeMenuListView) getViewById(R.id.listView);

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemClickListener(this);
        adapter = new MyAttentionAdapter(MyAttentionActivity.this, datas);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loadingStateLayout:
                // Connectivity is checked first, so with no network the state view stays as it is
                // and only a toast appears.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                //加载中状态
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                // A retry always restarts at offset 0, replacing any rows already loaded.
                getData(0, mCount);
                break;
        }
    }

    /**
     * 删除回调
     */
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes datas; the row stays until the server confirms the unfollow.
        deleteFavorite(position);
    }


    /**
     * 查看其他人个人中心页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position is used directly as an index into datas, so list rows and list entries must
        // line up one to one.
        RadioAnnouncerInfo announcer = datas.get(position);
        String userId = announcer.getUserid();
        bundle.putString("userId", userId);
        openActivity(OtherCentreActivity.class, bundle);
    }

    /**
     * 获取我的关注
     */
    private void getData(final int startIndex, final int pageSize) {
        try {
            //请求参数
            String userName = PreferenceUtils.getString("email");
            String passWord = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity bodyEntity = new MultipartEntity();
            bodyEntity.addPart("m", new StringBody(userName));
            bodyEntity.addPart("p", new StringBody(passWord));
            // Same signing as the other requests: the first eight characters of
            // MD5Util.encode(email + "lover" + password) go in "s".
            String str = userName + "lover" + passWord;
            String signature = MD5Util.encode(str);
            bodyEntity.addPart("s",
                    new StringBody(signature.substring(0, 8)));
            //语言
            bodyEntity.addPart("lang", new StringBody(lang));
            //起始下标
            bodyEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
            //读取条数
            bodyEntity.addPart("numbers", new StringBody(String.valueOf(pageSize)));
            // The multipart body is carried inside RequestParams, not passed as a bare entity.
            params.setBodyEntity(bodyEntity);
            //发送http请求
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://app.example/index.php/api_main/getMyFavoriteMember", params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // Clearing happens only after a reply arrives, so a failed refresh keeps
                        // the old rows on screen.
                        if (startIndex == 0) {
                            datas.clear();
                        }
                        List<RadioAnnouncerInfo> list = null;
                        JSONObject parentObj = new JSONObject(result);
                        //code=1成功 0失败
                        int code = parentObj.getInt("code");
                        // For any code other than 1, list stays null and only the server's message
                        // is shown, even though datas may already have been cleared.
                        if (code == 1) {
                            String data = parentObj.getString("data");
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            list = gson.fromJson(data,
                                    new TypeToken<List<RadioAnnouncerInfo>>() {
                                    }.getType());
                        } else {
                            String msg = parentObj.getString("msg");
                            showToast(msg);
                        }
                        if (list != null && list.size() > 0) {
                            datas.addAll(list);
                            if (list.size() < pageSize) {
                            }
                        }
                        // Example: start 0 and a reply of [] leaves datas empty, so the empty
                        // state is shown instead of refreshing the adapter.
                        if (datas.size() == 0) {
                            //显示空布局
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            //刷新列表
                            adapter.setData(datas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // The error view replaces the list only when there is nothing to show;
                    // otherwise the rows stay and only the toast appears.
                    if (datas.size() == 0) {
                        //加载失败
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // 加载完成
                    if (datas.size() > 0) {
                        // The state layout is hidden only when rows exist; an empty result keeps
                        // the NODATA or NETWORK_ERROR state set earlier.
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除收藏
     */
    private void deleteFavorite(final int position) {
        try {
            //请求参数
            String userName = PreferenceUtils.getString("email");
            String passWord = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity bodyEntity = new MultipartEntity();
            bodyEntity.addPart("m", new StringBody(userName));
            bodyEntity.addPart("p", new StringBody(passWord));
            String str = userName + "lover" + passWord;
            String signature = MD5Util.encode(str);
            bodyEntity.addPart("s",
                    new StringBody(signature.substring(0, 8)));
            //语言
            bodyEntity.addPart("lang", new StringBody(lang));

            //取消关注的用户id
            final RadioAnnouncerInfo announcer = datas.get(position);
            // The item is captured before the request so the reply removes this same object; an
            // out-of-range position throws here and the outer catch only logs it.
            bodyEntity.addPart("userid2", new StringBody(announcer.getUserid()));
            params.setBodyEntity(bodyEntity);
            //发送http请求
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://app.example/index.php/api_main/deleteFavorite", params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {

                        JSONObject parentObj = new JSONObject(result);
                        //code=1成功 0失败
                        int code = parentObj.getInt("code");
                        if (code == 1) {
                            // Removing by object rather than by index still hits the right entry
                            // if positions shifted while the request was in flight.
                            datas.remove(announcer);
                            // datas was changed in place, so notifyDataSetChanged is used here
                            // rather than setData.
                            adapter.notifyDataSetChanged();
                            if (datas.size() == 0) {
                                //显示空布局
                                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                            }
                        } else {
                            String msg = parentObj.getString("msg");
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // On failure the row stays in the list and the user can swipe again.
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }
            });
        } catch (Exception e) {
            // Failures while building the request, such as a bad position, are logged only, and
            // nothing is sent.
            e.printStackTrace();
        }


    }
}
