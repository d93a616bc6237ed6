/*
 * Shows article category covers in two side-by-side, auto-scrolling columns and opens a post list
 * for the item that is tapped. getCover fetches the items and splits them into left and right
 * lists by their side field. Only then does it attach the ListBuddiesLayout to the frame and give
 * it one adapter per column, each with its own item height. The scroll speed is set to 1 in
 * onResume and to 0 in onStop, so scrolling pauses while the screen is not visible. The overlay
 * also acts as a retry button after an error.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.MenuItem;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.waterfall.CircularAdapter;
import com.lorlevo.app.waterfall.ListBuddiesLayout;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements ListBuddiesLayout.OnBuddyItemClickListener {
    private LoadingStateLayout loadingStateLayout;
    private FrameLayout layout_frame;
    private ListBuddiesLayout mListBuddies;
    private CircularAdapter mAdapterLeft;
    private CircularAdapter mAdapterRight;
    /**
     * Items whose side is "left" go here; any other side, including null, goes to rightMenus.
     */
    ArrayList<MenuItem> leftMenus = new ArrayList<>();
    ArrayList<MenuItem> rightMenus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initView();
        getCover();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.btn_more3);
        getViewByIdToClick(R.id.btn_live);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        layout_frame = (FrameLayout) findViewById(R.id.layout_frame);
        // Created here, but added to layout_frame only after a successful response supplies its
        // data.
        mListBuddies = new ListBuddiesLayout(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_live://直播
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", "http://tw.pikolive.com");
                startActivity(intent);
                break;
            case R.id.loadingStateLayout:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                // Set back to loading before the retry, so onFinished hides the overlay if this
                // request succeeds.
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getCover();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the column scrolling each time the screen comes back to the foreground.
        mListBuddies.setSpeed(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Speed 0 holds the columns still while the activity is not visible.
        mListBuddies.setSpeed(0);
    }

    /**
     * 获取主题信息
     */
    private void getCover() {
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(email));
            reqEntity.addPart("p", new StringBody(password));
            String a = email + "lover" + password;
            reqEntity.addPart("s", new StringBody(MD5Util.encode(a).substring(0, 8)));
            // Sends "open" with the value "N" along with the credentials and the signature.
            reqEntity.addPart("open", new StringBody("N"));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-service.example/index.php/api_article/getArticleCatCover", reqEntity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            List<MenuItem> list;
                            GsonBuilder builder = new GsonBuilder();
                            builder.enableComplexMapKeySerialization();
                            Gson gson = builder.create();
                            list = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<MenuItem>>() {
                            }.getType());

                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    // The literal is compared against the value, so a null side
                                    // goes to the right column instead of throwing.
                                    if ("left".equals(list.get(i).getSide())) {
                                        leftMenus.add(list.get(i));
                                    } else {
                                        rightMenus.add(list.get(i));
                                    }
                                }
                                // The layout is configured before it is attached and given its
                                // adapters.
                                resetLayout();
                                layout_frame.addView(mListBuddies);
                                // The left column uses the small item height and the right column
                                // the tall one, so rows in the two columns are offset.
                                mAdapterLeft = new CircularAdapter(TopicActivity.this, getResources().getDimensionPixelSize(R.dimen.item_height_small));
                                mAdapterRight = new CircularAdapter(TopicActivity.this, getResources().getDimensionPixelSize(R.dimen.item_height_tall));
                                mAdapterLeft.setData(leftMenus);
                                mAdapterRight.setData(rightMenus);
                                mListBuddies.setAdapters(mAdapterLeft, mAdapterRight);
                                mListBuddies.setOnItemClickListener(TopicActivity.this);
                                // Starts scrolling only after both adapters are in place.
                                mListBuddies.startAutoScroll();
                            }
                        } else {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed response or a failure while building the columns shows the
                        // error overlay, so the user can retry.
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Hides the overlay only if neither onSuccess nor onFailure moved it into the
                    // error state.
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

    public void resetLayout() {
        int gap = getResources().getDimensionPixelSize(R.dimen.default_margin_between_lists);
        // Configures the layout with chained setters: the gap width in pixels from a dimension
        // resource, a gap color, a divider drawable with height 0, speed 1, and the faster values
        // 1 and 0.
        mListBuddies.setGap(gap).setSpeed(1).setDividerHeight(0).setGapColor(getResources().getColor(R.color.line)).setAutoScrollFaster(1).setManualScrollFaster(0).setDivider(getResources().getDrawable(R.drawable.divider));
    }

    @Override
    public void onBuddyItemClicked(AdapterView<?> parent, View view, int indexInAdapter, int indexInAll, long id) {
        // Depends on each item view's tag holding its MenuItem; any other tag would make this cast
        // throw a ClassCastException.
        MenuItem item = (MenuItem) view.getTag();
        Intent intent = new Intent(this, PostListActivity.class);
        intent.putExtra("MenuItem", item);
        startActivity(intent);
    }
}
