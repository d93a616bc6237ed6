/*
 * Lists users from either the authorize list or the block list, chosen by the "type" extra, and
 * lets the user revoke an entry by swiping its row. getData fills the shared datas list and hands
 * it to the adapter. The single swipe-menu item calls deleteAuthorityBlock with the row position;
 * that method posts the row's user id and removes the same index from datas once the server
 * confirms. Row positions therefore index datas directly. LoadingStateLayout switches between
 * loading, empty, error and hidden according to the size of datas after each request.
 */
package com.lorlevo.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.AuthorityBlockAdapter;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AuthorityBlockActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {
    /**
     * A value of 1 selects the authorize endpoints and any other value selects the block
     * endpoints, while titles and menu labels switch only on 2.
     */
    private int type;
    /**
     * Shared between loading and deleting; a swipe position is used directly as an index into this
     * list.
     */
    private List<RadioAnnouncerInfo> datas = new ArrayList<>();
    private LoadingStateLayout loadingStateLayout;
    private AuthorityBlockAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        // A missing extra falls back to 1.
        type=getIntent().getIntExtra("type",1);
        initView();
        // Starting at offset 0 makes the response replace the list rather than extend it.
        getData(0,mCount);
    }

    @Override
    protected void initView() {
        super.initView();
        if(type==2){
            setActivityTitle(R.string.text_setting_12);
        }else  {
            setActivityTitle(R.string.text_setting_11);
        }
        setViewVisibile(R.id.view_titleLine);
        // The state layout also acts as the retry button that onClick handles.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // loading
        SwipeMenuListView listView = (SwipeMenuListView) getViewById(R.id.listView);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        // Created with no data; rows appear once getData passes datas to setData.
        adapter = new AuthorityBlockAdapter(this, null,type);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loadingStateLayout: {
                // Retries only while a network connection exists; otherwise it shows a toast and
                // the current state stays.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING); // loading
                getData(0, mCount);

            }
            break;

        }
    }






    SwipeMenuCreator creator=new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
            // The width is 100dp converted to pixels, so the button keeps its physical size across
            // screen densities.
            openItem.setWidth(TDevice.dpToPixel(100));
            if(type==2){
                openItem.setTitle(getString(R.string.text_block_cancel));
            }else  {
                openItem.setTitle(getString(R.string.text_authority_cancel));
            }
            openItem.setTitleSize(14);
            openItem.setTitleColor(Color.RED);
            // Only one item is added, so its menu index is always 0.
            menu.addMenuItem(openItem);
        }
    };


    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The item index is ignored because the menu has a single entry; position is the tapped
        // row in datas.
        deleteAuthorityBlock(position);
    }



    private void getData(int start,int count){
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The s part is the first eight characters of MD5Util.encode applied to the stored
            // email, the SIGN_SALT literal and the stored password, in that order; it is sent with
            // the m and p values it is built from.
            String base = m + "SIGN_SALT" + p;
            String s = MD5Util.encode(base).substring(0, 8);
            entity.addPart("s", new StringBody(s));
            entity.addPart("lang", new StringBody(lang));
            // start is the offset into the server's list and numbers is how many entries to
            // return.
            entity.addPart("start", new StringBody(String.valueOf(start)));
            entity.addPart("numbers", new StringBody(String.valueOf(count)));
            String url="";
            if(type==1){
                url= "https://api.chatapp.example/index.php/api_me/getAuthorize";
            }else  {
                url= "https://api.chatapp.example/index.php/api_me/getBlock";
            }
            new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String t) {
                    try {
                        // The list is cleared only once a response arrives, so a failed reload
                        // keeps the rows already shown. For example, with start 0 and three users
                        // returned, datas ends up holding exactly those three.
                        if (start==0){
                            datas.clear();
                        }
                        List<RadioAnnouncerInfo> temp=null;
                        JSONObject jsonObject = new JSONObject(t);
                        int statu = jsonObject.getInt("code");
                        // Only code 1 carries a list; any other code shows the server's msg and
                        // leaves temp null, so nothing is added.
                        if (statu == 1) {
                            temp = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(jsonObject.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>() {
                            }.getType());
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        if (temp != null && temp.size() > 0) {
                            datas.addAll(temp);
                            if(temp.size()<count){
                            }

                        }
                        // While datas is empty the adapter is not updated, and the empty state is
                        // shown instead.
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA); // empty
                        } else {
                            adapter.setData(datas);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Hides the state overlay whenever rows exist, whether or not this request
                    // succeeded.
                    if (datas.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT); // hidden
                    }
                }

                @Override
                public void onFailure(String error) {
                    // The error state replaces only an empty list; if rows are present they stay
                    // visible and only the toast appears.
                    if (datas.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR); // network error
                    }
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * postions must be a valid index into datas when this runs, because the user id is read before
     * the request is sent.
     */
    private void deleteAuthorityBlock(final int postions){
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String base = m + "SIGN_SALT" + p;
            String s = MD5Util.encode(base).substring(0, 8);
            entity.addPart("s", new StringBody(s));
            entity.addPart("lang", new StringBody(lang));
            String url="";
            // Authorize entries are revoked by friend_id and block entries by block_id, each
            // filled from the row's user id.
            if(type==1){
                entity.addPart("friend_id", new StringBody(datas.get(postions).getUserid()));
                url= "https://api.chatapp.example/index.php/api_me/deleteAuthorize";
            }else  {
                entity.addPart("block_id", new StringBody(datas.get(postions).getUserid()));
                url= "https://api.chatapp.example/index.php/api_me/deleteBlock";
            }

            new HttpUtil().send(HttpRequest.HttpMethod.POST,url, entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String t) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int statu = jsonObject.getInt("code");
                        if (statu == 1) {
                            // The index is removed only after the server answers with code 1.
                            // Revoking position 1 of three rows, for instance, leaves two; the
                            // empty state appears only when none remain.
                            datas.remove(postions);
                            adapter.notifyDataSetChanged();
                            if (datas.size() == 0) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA); // empty
                            }
                            // The toast joins the menu label with the success text, so it names
                            // the action that was just confirmed.
                            if(type==2){
                                showToast(getString(R.string.text_block_cancel)+getString(R.string.text_success));
                            }else  {
                                showToast(getString(R.string.text_authority_cancel)+getString(R.string.text_success));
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
                    // On failure the row stays in the list.
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
