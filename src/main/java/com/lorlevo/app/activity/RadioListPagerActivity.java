/*
 * Shows a swipeable pager of recorded audio items, with a favorite toggle, a chat button and a
 * call button for the user behind the item on screen. The list and start position come from the
 * launching Intent; when no list is passed, a single record is fetched by record_id and wrapped in
 * a one-item list before setData wires the pager. index and favoriteUserId are the shared state:
 * page changes, favorite requests and incoming broadcasts all read and update them and repaint the
 * collect button from them. Each page selection rebuilds a RadioAnnouncerInfo snapshot for the
 * current item and may fetch the full member profile to set the call and chat buttons. Favorite
 * changes are broadcast to other screens, and this screen skips its own echo through a flag.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.adapter.RadioListPagerAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RadioListPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewpager;

    private RadioListPagerAdapter adapter;

    /**
     * Position of the page on screen. It starts from the "index" extra (default 0) and is then set
     * by onPageSelected. Every button action works on datas.get(index).
     */
    private int index;

    /**
     * Backs the pager. It stays null when no list extra was passed, until getRecordByID succeeds.
     */
    private ArrayList<RecordAudioInfo> datas;

    private ReceiveBroadCast receiveBroadCast;

    private ImageButton btn_enjoy_call;

    private ImageButton btn_enjoy_collect;

    private ImageButton btn_enjoy_chat;

    private RadioAnnouncerInfo radioAnnouncerInfo;

    /**
     * Used as a set of favorited user ids; only the keys matter and the "abc" value is never read.
     * Items that share a userid share one entry, so toggling one user changes the icon on all of
     * that user's pages.
     */
    private Map<String, String> favoriteUserId = new HashMap<>();

    /**
     * Read only on the path where no list was passed, to fetch that single record.
     */
    String record_id;

    /**
     * Set just before this activity sends a favorite or unfavorite broadcast. Its own receiver
     * listens for the same actions, clears the flag and skips that one delivery.
     */
    private boolean isMyselfBroadCast = false;

    /**
     * Static, so it holds the start position of the most recently opened pager rather than one per
     * instance.
     */
    public static int firstOpenIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_list_pager);
        index = getIntent().getIntExtra("index", 0);
        // Unchecked cast. A missing extra gives null, which sends initView down the network path.
        datas = (ArrayList<RecordAudioInfo>) getIntent().getSerializableExtra("RecordAudioList");
        record_id = getIntent().getStringExtra("record_id");
        initView();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // Carries refreshed call-status fields for one list position; the other two actions carry
        // a favorited or unfavorited userId.
        filter.addAction("RecordAudioInfo");
        filter.addAction("com.lorlevo.app.favorite_user");
        filter.addAction("com.lorlevo.app.unfavorite_user");
        registerReceiver(receiveBroadCast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the unregister so it runs only when a receiver was created.
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_enjoyRadio);
        btn_enjoy_call = (ImageButton) getViewById(R.id.btn_enjoy_call);
        // Only the collect button is obtained through getViewByIdToClick, and its id is the only
        // case handled in onClick. The call and chat buttons get their own listeners in
        // setOnClickListener.
        btn_enjoy_collect = (ImageButton) getViewByIdToClick(R.id.btn_enjoy_collect);
        btn_enjoy_chat = (ImageButton) getViewById(R.id.btn_enjoy_chat);
        if (datas != null) {
            setData();
        } else {
            getRecordByID();
        }
    }

    private void setData() {
        viewpager = (ViewPager) getViewById(R.id.viewpager);
        // Keeps two pages on each side of the current one alive, so nearby fragments are not
        // rebuilt on every swipe.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setOnPageChangeListener(this);

        adapter = new RadioListPagerAdapter(getSupportFragmentManager(), datas);
        viewpager.setAdapter(adapter);

        // Seeds the favorite set. An item counts as favorited if either its own or its member
        // favorite time is non-empty. For example, items for users A, B, A where only the third
        // has a time produce the set {A}, and both A pages show as favorited.
        for (int i = 0; i < datas.size(); i++) {
            RecordAudioInfo item = datas.get(i);
            if (!StringUtils.isEmpty(item.getFavorite_time())
                    || !StringUtils.isEmpty(item.getMember_favorite_time())) {
                LogUtils.w(item + "********=" + item.getFavorite_time() + "=*********" + item.getTitle());
                favoriteUserId.put(item.getUserid(), "abc");
            }
        }
        // index must lie within datas here. On the single-record path datas has one element, so
        // only index 0 fits.
        if (favoriteUserId.containsKey(datas.get(index).getUserid())) {
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention);
        } else {
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention_d);
        }
        firstOpenIndex = index;
        // Buttons for the start page are wired directly below; later pages are rewired from
        // onPageSelected.
        viewpager.setCurrentItem(index);
        setOnClickListener();
    }

    private void setOnClickListener() {
        // Builds a new snapshot object on every call. getMemberAllInfoByUserid compares against
        // this identity to drop responses for a page the user has already left.
        RecordAudioInfo recordAudioInfo = datas.get(index);
        radioAnnouncerInfo = new RadioAnnouncerInfo();
        radioAnnouncerInfo.setUserid(recordAudioInfo.getUserid());
        radioAnnouncerInfo.setNickname(recordAudioInfo.getNickname());
        radioAnnouncerInfo.setFile(recordAudioInfo.getImage());
        radioAnnouncerInfo.setOnline(recordAudioInfo.getOnline());
        radioAnnouncerInfo.setOpStat(recordAudioInfo.getOpStat());
        radioAnnouncerInfo.setConnectStat(recordAudioInfo.getConnectStat());
        radioAnnouncerInfo.setAllow_talk(recordAudioInfo.getAllow_talk());
        radioAnnouncerInfo.setAllow_talk_period(recordAudioInfo.getAllow_talk_period());
        radioAnnouncerInfo.setFavorite_time(recordAudioInfo.getFavorite_time());
        radioAnnouncerInfo.setBlock_time(recordAudioInfo.getBlock_time());
        // Both listeners receive this snapshot. Later, setBtnCallState may replace the call
        // listener, but the chat listener keeps this object.
        btn_enjoy_chat.setOnClickListener(new ChatButtonClickUtil(this, radioAnnouncerInfo));
        btn_enjoy_call.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));

        // When userInfo's gender is "F", no profile fetch happens, so the call and chat buttons
        // keep their current images and enabled state.
        if (!userInfo.getGender().equals("F")) {
            getMemberAllInfoByUserid();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_enjoy_collect:

                // The collect button toggles: insertFavorite picks insert or delete from the
                // current membership in favoriteUserId.
                insertFavorite();
                break;
            default:
                break;
        }
    }


    private void insertFavorite() {

        // While the single record is still loading, there is nothing to favorite, so the click
        // does nothing.
        if (datas == null) {
            return;
        }

        try {

            // The stored email and password are posted as m and p. s is the first eight characters
            // of MD5Util.encode over m, the literal "lover" and p. A shorter result would make
            // substring throw, which lands in the outer catch.
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");


            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = MD5Util.encode(m + "lover" + p);
            entity.addPart("s", new StringBody(s.substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));


            // Captured because the user may swipe before the response arrives. The callback
            // updates the item it requested and repaints the icon only if that page is still
            // shown.
            final int favoriteIndex = index;
            entity.addPart("userid2", new StringBody(datas.get(index).getUserid()));

            params.setBodyEntity(entity);

            String url = "";
            // Example: if user 42 is in the set, this posts to deleteFavorite, and a success
            // removes 42. Otherwise it posts to insertFavorite, and a success adds 42.
            if (favoriteUserId.containsKey(datas.get(index).getUserid())) {
                url = "https://app.radioapp.example/index.php/api_main/deleteFavorite";
            } else {
                url = "https://app.radioapp.example/index.php/api_main/insertFavorite";
            }

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Local state changes only when code equals 1. The branch is chosen by
                        // membership at response time, which matches the request unless a
                        // broadcast changed the set in between.
                        if (jsonObject.getInt("code") == 1) {
                            // 请求成功
                            Intent intent = new Intent();

                            // Clearing favorite_time and removing the id keep the item and the set
                            // in agreement, the same way onPageSelected and the receiver do.
                            if (favoriteUserId.containsKey(datas.get(favoriteIndex).getUserid())) {
                                if (favoriteIndex == index) {
                                    btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention_d);
                                }
                                datas.get(favoriteIndex).setFavorite_time("");
                                favoriteUserId.remove(datas.get(favoriteIndex).getUserid());
                                intent.setAction("com.lorlevo.app.unfavorite_user");
                            } else {
                                if (favoriteIndex == index) {
                                    btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention);
                                }
                                datas.get(favoriteIndex).setFavorite_time("abc");
                                favoriteUserId.put(datas.get(favoriteIndex).getUserid(), "abc");
                                intent.setAction("com.lorlevo.app.favorite_user");
                            }

                            // The broadcast goes out only when AppManager reports an
                            // OtherCentreActivity in its list.
                            if (AppManager.getAppManager().findActivity(OtherCentreActivity.class)) {
                                // Must be set before sendBroadcast so that this activity's own
                                // receiver ignores the broadcast it is about to get.
                                isMyselfBroadCast = true;
                                intent.putExtra("userId", datas.get(favoriteIndex).getUserid());
                                sendBroadcast(intent);
                            }

                        } else {
                            // 请求失败
                            showToast(jsonObject.getString("msg"));
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing code or msg key is logged and swallowed,
                        // leaving the state unchanged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String result) {
                    // A network failure only shows a toast; the icon and the set keep their
                    // previous values.
                    showToast(R.string.toast_network_fail);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int index) {

        // The parameter shadows the field, so this.index is written explicitly. Insert and delete
        // requests made later target this page.
        this.index = index;

        RecordAudioInfo recordAudioInfo = datas.get(this.index);

        LogUtils.w(index + "=========onPageSelected==========" + recordAudioInfo.getFavorite_time());

        // Brings the item's favorite_time back in line with the set, which may have changed
        // through broadcasts while the page was off screen.
        if (favoriteUserId.containsKey(datas.get(this.index).getUserid())) {
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention);
            recordAudioInfo.setFavorite_time("abc");
        } else {
            btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention_d);
            recordAudioInfo.setFavorite_time("");
        }
        // Rebuilds the snapshot and button listeners for the new page, and may start a profile
        // fetch.
        setOnClickListener();
    }

    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.w("--ReceiveBroadCast---");
            // This branch refreshes data only. It does not rebuild radioAnnouncerInfo or repaint
            // buttons, so the change shows at the next page selection.
            if (intent.getAction().equals("RecordAudioInfo")) {
                // 更新音频数据
                if (intent != null) {
                    RecordAudioInfo recordAudioInfo = (RecordAudioInfo) intent.getSerializableExtra("RecordAudioInfo");
                    // A default of -1 marks a missing position; negative positions and positions
                    // past the end of datas are ignored.
                    int position = intent.getIntExtra("position", -1);
                    if (position >= 0) {
                        // 做容错处理
                        if (recordAudioInfo != null) {
                            if (position < datas.size()) {
                                RecordAudioInfo record = datas.get(position);
                                // Only status and SIP fields are copied; favorite and identity
                                // fields of the stored item stay as they were.
                                record.setOnline(recordAudioInfo.getOnline());
                                record.setOpStat(recordAudioInfo.getOpStat());
                                record.setConnectStat(recordAudioInfo.getConnectStat());
                                record.setAllow_talk(recordAudioInfo.getAllow_talk());
                                record.setAllow_talk_period(recordAudioInfo.getAllow_talk_period());
                                record.setSipid(recordAudioInfo.getSipid());
                                record.setBlock_time(recordAudioInfo.getBlock_time());
                            }

                        }
                    }
                }
            } else if (intent.getAction().equals("com.lorlevo.app.favorite_user")) {


                // Consumes the flag set in insertFavorite, so only the first matching delivery is
                // skipped.
                if (isMyselfBroadCast) {
                    isMyselfBroadCast = false;
                    return;
                }
                String userId = intent.getStringExtra("userId");
                // Every item with this userid is marked, not only the first match. The icon is
                // repainted only when one of them is the page on screen.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getUserid().equals(userId)) {
                        datas.get(i).setFavorite_time("abc");
                        favoriteUserId.put(datas.get(i).getUserid(), "abc");

                        if (index == i) {
                            btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention);
                        }

                    }
                }

            } else if (intent.getAction().equals("com.lorlevo.app.unfavorite_user")) {


                if (isMyselfBroadCast) {
                    isMyselfBroadCast = false;
                    return;
                }
                String userId = intent.getStringExtra("userId");

                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getUserid().equals(userId)) {
                        // Acts only when the id is present, so an unfavorite for a user not in the
                        // set changes nothing.
                        if (favoriteUserId.containsKey(datas.get(i).getUserid())) {
                            datas.get(i).setFavorite_time("");
                            favoriteUserId.remove(datas.get(i).getUserid());

                            if (index == i) {
                                btn_enjoy_collect.setImageResource(R.drawable.enjoy_attention_d);
                            }
                        }
                    }
                }
            }
        }
    }

    // 获取采音者详细资料信息
    private void getMemberAllInfoByUserid() {
        // Fetches the profile of the user behind the current snapshot and uses it to set call and
        // chat button states.
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = MD5Util.encode(m + "lover" + p);
            entity.addPart("s", new StringBody(s.substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));

            // Holds the snapshot that was current when the request was sent. If a later page
            // selection has replaced radioAnnouncerInfo, the response is discarded.
            final RadioAnnouncerInfo requestInfo = radioAnnouncerInfo;
            entity.addPart("query_id", new StringBody(radioAnnouncerInfo.getUserid()));

            params.setBodyEntity(entity);

            // 获取 采音者详细资料信息
            String url = "https://app.radioapp.example/index.php/api_member_account/getMemberAllInfoByUserid";
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getInt("code") == 1) {
                            // 请求成功
                            if (requestInfo != radioAnnouncerInfo) {
                                // Prevents a slow response for a page already left from
                                // overwriting the buttons of the page now shown.
                                return;
                            }
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // Replaces the snapshot with the server profile. setBtnCallState then
                            // reads call-related fields such as identity and talk_charge from it.
                            radioAnnouncerInfo = gson.fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class);

                            setBtnCallState();
                            // msg_charge "Y" selects the paid-chat image; any other value selects
                            // the default chat image. Only the image changes here, not the
                            // listener.
                            if (radioAnnouncerInfo.getMsg_charge().equals("Y")) {
                                btn_enjoy_chat.setImageResource(R.drawable.enjoy_chat_pay);
                            } else {
                                btn_enjoy_chat.setImageResource(R.drawable.enjoy_chat_d);
                            }

                        } else {
                            // 请求失败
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
                public void onFailure(String result) {
                    showToast(R.string.toast_network_fail);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getRecordByID() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = MD5Util.encode(m + "lover" + p);
            entity.addPart("s", new StringBody(s.substring(0, 8)));

            // Unlike the other two requests, this body has no lang part; it sends only the
            // credentials, the signature and record_id.
            entity.addPart("record_id", new StringBody(record_id));

            params.setBodyEntity(entity);

            String url = "https://app.radioapp.example/index.php/api_recorder/getRecordByID";
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getInt("code") == 1) {
                            // 请求成功
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // On success, the one record becomes a one-item list and setData runs
                            // from this callback, so the pager shows a single page.
                            RecordAudioInfo recordAudioInfo = gson.fromJson(jsonObject.getString("data"), RecordAudioInfo.class);


                            datas = new ArrayList<>();
                            datas.add(recordAudioInfo);
                            setData();


                        } else {
                            // 请求失败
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
                public void onFailure(String result) {
                    showToast(R.string.toast_network_fail);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies rules in order, and later rules can only disable the button. The call button is
     * enabled only when online is "Y", opStat is "Y" and connectStat is "N". In that case
     * talk_charge "Y" picks the paid icon and a new call listener is set with the fetched profile.
     */
    private void setBtnCallState() {
        // 电话Button设置初始状态
        if (radioAnnouncerInfo.getOnline().equals("Y")) {

            if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")
                    && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("N")) {
                if (radioAnnouncerInfo.getTalk_charge().equals("Y")) {
                    btn_enjoy_call.setImageResource(R.drawable.enjoy_call_pay);
                } else {
                    btn_enjoy_call.setImageResource(R.drawable.enjoy_call_d);
                }
                btn_enjoy_call.setEnabled(true);
                btn_enjoy_call.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));
            } else if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")
                    && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y")) {
                // opStat "Y" with connectStat "Y" gets the same off state as any other
                // combination; the case is listed separately but behaves the same.
                btn_enjoy_call.setImageResource(R.drawable.enjoy_call_off);
                btn_enjoy_call.setEnabled(false);
            } else {
                btn_enjoy_call.setImageResource(R.drawable.enjoy_call_off);
                btn_enjoy_call.setEnabled(false);
            }
        } else {
            btn_enjoy_call.setImageResource(R.drawable.enjoy_call_off);
            btn_enjoy_call.setEnabled(false);
        }
        //会员不能打电话
        if (radioAnnouncerInfo.getIdentity() != 3 || StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk()) ||
                !radioAnnouncerInfo.getAllow_talk().equals("1")) {
            // Further rule: identity must be 3 and allow_talk must be exactly "1". Example: online
            // "Y", opStat "Y", connectStat "N" first enables the button, but identity 2 then turns
            // it off. The listener set earlier stays attached; only setEnabled(false) blocks it.
            btn_enjoy_call.setEnabled(false);
            btn_enjoy_call.setImageResource(R.drawable.enjoy_call_off);
        }
        //sip没有注册到服务器
        if (!PortSipSdkHelper.isRegisterSuccess()) {

            // Last rule: if PortSipSdkHelper does not report a successful registration, the button
            // is disabled no matter what the profile says.
            btn_enjoy_call.setImageResource(R.drawable.enjoy_call_off);
            btn_enjoy_call.setEnabled(false);
        }
    }
}
