/*
 * Shows the signed-in user's favourite posts for one category as a paged list, fetched by signed
 * multipart POST requests that use the email and password stored in preferences. Fragment setup
 * registers a broadcast receiver and loads the first page, and scrolling to the end loads further
 * pages. Tapping a post opens the detail pager, and the returned post replaces the list entry. A
 * long press asks for confirmation and then removes the favourite on the server and locally. The
 * shared datas list backs the adapter, and index remembers which row the last tap or long press
 * referred to.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.activity.PostDetailPagerActivity;
import com.lorlevo.app.adapter.PostListAdapter;
import com.lorlevo.app.bean.PostInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFavouritePostFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private RefreshListView listView;
    private LoadingStateLayout loadingStateLayout;
    /**
     * Created once and kept for the fragment's life, so onActivityCreated registers it only the
     * first time and onDestroy unregisters that same instance.
     */
    private BroadReceiver receiver;
    private String categories_id;
    /**
     * The same list object is handed to the adapter, so every change made here shows up after
     * notifyDataSetChanged or setData.
     */
    private ArrayList<PostInfo> datas = new ArrayList<>();
    private PostListAdapter adapter;
    /**
     * Row in datas chosen by the last click or long press; onActivityResult and deleteFavorite
     * both read it later, so a newer tap overwrites it.
     */
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's root.
        mView = inflater.inflate(R.layout.fragment_my_post,null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        if (receiver == null) {
            receiver = new BroadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lorlevo.app.post_collect");
            intentFilter.addAction("com.lorlevo.app.post_uncollect");
            // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older versions fall back
            // to the two-argument registration.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity it was registered on; getActivity() can be null once the
        // fragment is detached.
        if(getActivity() != null && receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    protected void initView() {
        super.initView();
        // Throws if the fragment was created without arguments; categories_id is sent with every
        // page request.
        categories_id = getArguments().getString("categories_id");
        loadingStateLayout = (LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout_my);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        listView = (RefreshListView)getViewById(R.id.listView_my);
        listView.setCanRefresh(false);
        // Pull-to-refresh is off, so new pages arrive only through auto load-more or the retry in
        // onClick.
        listView.setAutoLoadMore(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        adapter = new PostListAdapter(getActivity(), datas);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The number already loaded is the next start offset; with 30 posts loaded, the
                // request asks for start=30 with mCount items.
                getPostList(datas.size(), mCount);
            }
        });
        getPostList(0, mCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PostDetailPagerActivity.class);
        if(position <= datas.size()){
            // List positions are offset by one from datas, so position 3 opens datas[2].
            index = position - 1;
            // The whole list and the start index go to the pager, so the user can swipe between
            // favourites.
            intent.putExtra("POSTS",datas);
            intent.putExtra("index", index);
            startActivityForResult(intent,100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result leaves the list unchanged.
        if(data == null) return;
        PostInfo postInfo = (PostInfo)data.getExtras().getSerializable("POSTINFO");
        // Writes the post returned by the pager back into the row opened by onItemClick, ignoring
        // an index outside the current list.
        if(index >= 0 && index < datas.size())
            datas.set(index, postInfo);
        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * startIndex 0 means a reload that replaces the list on success; any other value appends a
     * page.
     */
    private void getPostList(final int startIndex, final int count){
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            // request signature: first 8 chars of the MD5 of email + "lover" + password
            String temp = email + "lover" + password;
            String str = MD5Util.encode(temp).substring(0, 8);
            multipartEntity.addPart("s", new StringBody(str));
            // lang is supplied by BaseFragment.
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
            multipartEntity.addPart("numbers", new StringBody(String.valueOf(count)));
            multipartEntity.addPart("category_id", new StringBody(categories_id));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.example/index.php/api_article/getArticleByMyFavoriteNCat",
                    multipartEntity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String str) {
                            try {
                                // The list is cleared only after a reply arrives, so a failed
                                // reload keeps the old rows on screen.
                                if (startIndex == 0) datas.clear();
                                List<PostInfo> list = null;
                                JSONObject object = new JSONObject(str);
                                // Code 1 means success with a JSON array in data; any other code
                                // shows the server's msg and adds nothing.
                                if(object.getInt("code") == 1){
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    list = gson.fromJson(object.getString("data"),new TypeToken<List<PostInfo>>(){}.getType());
                                }else{
                                    showToast(object.getString("msg"));
                                }
                                if(list != null && list.size() > 0){
                                    datas.addAll(list);
                                    // A short page marks the end: with count 15 and 9 returned,
                                    // load-more is switched off.
                                    if(list.size() < count) listView.setCanLoadMore(false);
                                }
                                // An empty first page, or a non-1 code with nothing loaded, shows
                                // the empty-data state.
                                if (datas.size() == 0) {
                                    loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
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
                            // The loading overlay is hidden only when there are rows; otherwise it
                            // keeps the NODATA state set in onSuccess.
                            if (datas.size() > 0) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                            }
                        }

                        @Override
                        public void onFailure(String str) {
                            // The error state appears only when nothing is loaded, so a failed
                            // next page keeps the existing rows visible.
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

    @Override
    public void onClick(View v) {
        // Without a network connection it only shows a toast; otherwise it restarts from the first
        // page with the loading state visible.
        if(!isNetworkConnected()){
            showToast(R.string.toast_network_fail);
        }else{
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getPostList(0, mCount);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the dialog appears because deleteFavorite reads index when the confirm
        // button is pressed.
        index = position - 1;

        Button2Dialog button2Dialog = new Button2Dialog(getActivity(), R.string.btn_no, R
                .string.btn_yes,
                R.string.dialog_delete_article);
        button2Dialog.show();
        button2Dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {

            }

            @Override
            public void onClick(Dialog dialog) {

            }

            @Override
            public void onRightClick(Dialog dialog) {
                // Offline, the dialog stays open so the user can try again.
                if(!isNetworkConnected()){
                    showToast(R.string.toast_network_fail);
                }else{
                    deleteFavorite();
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }

            }
        });
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    private void deleteFavorite(){
        try {
            // The post object is captured now, so the success callback removes that object from
            // the list rather than whatever is at index by then.
            final PostInfo post = datas.get(index);
            String article_id = post.getProduct_id();
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            String temp = email + "lover" + password;
            String str = MD5Util.encode(temp).substring(0, 8);
            multipartEntity.addPart("s", new StringBody(str));
            // The post's product id is sent as the article id.
            multipartEntity.addPart("article_id", new StringBody(article_id));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.example/index.php/api_article/deleteFavoriteArticle",
                    multipartEntity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String str) {
                            try {
                                JSONObject object = new JSONObject(str);
                                if(object.getInt("code") == 1){
                                    showToast(getString(R.string.btn_delete) + getString(R.string.text_success));
                                    // Removal uses the captured object, so it still removes the
                                    // right post if the list has shifted while the request was in
                                    // flight.
                                    datas.remove(post);
                                    adapter.notifyDataSetChanged();
                                    // Deleting the last favourite switches to the empty-data
                                    // state.
                                    if(datas.size() == 0)
                                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                                }else{
                                    showToast(object.getString("msg"));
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
                        public void onFailure(String str) {
                            // On failure the list is unchanged, so the post stays in the list.
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list in step with favourite changes broadcast elsewhere in the app; each intent
     * carries the post as the POST extra.
     */
    class BroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PostInfo info = (PostInfo)intent.getSerializableExtra("POST");
            // A collect broadcast inserts the post at the top unless a post with the same product
            // id is already listed.
            if(intent.getAction().equals("com.lorlevo.app.post_collect")) {
                boolean isAdd = false;
                for(int i = 0; i < datas.size(); i ++){
                    if(datas.get(i).getProduct_id().equals(info.getProduct_id())){
                        isAdd = true;
                    }
                }
                if(!isAdd){
                    datas.add(0, info);
                    // With fewer than 15 rows after the insert, load-more is turned off.
                    if(datas.size() < 15) listView.setCanLoadMore(false);
                }
            }else if(intent.getAction().equals("com.lorlevo.app.post_uncollect")){
                // An uncollect broadcast removes entries whose product id matches.
                for(int i = 0; i < datas.size(); i ++){
                    if(datas.get(i).getProduct_id().equals(info.getProduct_id())){
                        datas.remove(i);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // The overlay reflects the new size: empty shows NODATA, otherwise it is hidden.
            if (datas.size() == 0) {
                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
            } else {
                loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            // Any message shows the empty-data state, but only when no posts are loaded.
            if (datas.size() == 0) loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
        }
    };
}
