/*
 * Shows one member's profile page. It reads the UserFineInfo passed in the launching intent,
 * fetches that member's full record from the server, and fills the header, status badge, call and
 * chat buttons and favorite toggle from it. Two tab buttons and a ViewPager stay in sync both
 * ways: tapping a tab moves the pager, and paging restyles the tabs. The loaded RadioAnnouncerInfo
 * is shared state read by setData, insertFavorite and the broadcast receiver. The receiver also
 * updates the favorite icon when another screen favorites or unfavorites this member, and redraws
 * the page when the SIP-registration-success action arrives.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.FMFinePagerAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class FMFineDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LoadingStateLayout loadingStateLayout;
    private Button btn_tab_memberinfo;
    private Button btn_tab_work;
    private ViewPager viewPager;
    /**
     * Replaced as a whole on each successful load. Toggled in place afterwards by insertFavorite
     * and the receiver, which only change its favorite_time.
     */
    public RadioAnnouncerInfo radioAnnouncerInfo = new RadioAnnouncerInfo();
    public String member_id;
    private ImageButton btn_attention;

    private ImageButton btn_menucall;
    private ImageButton btn_chat;
    private UserFineInfo userFineInfo = new UserFineInfo();
    private TextView tv_name;
    private ImageView imageView;
    private TextView tv_favorite_num;
    private TextView tv_seen_num;
    private TextView tv_status;
    private ImageView img_user_state;
    /**
     * Filled in setData. The branches there use index 0 for free, 1 for busy and 2 for offline.
     */
    private String[] online_state;
    private ReceiveBroadCast receiveBroadCast;

    /**
     * Comes from the "isEdited" intent extra and defaults to false. It only has an effect when the
     * viewed member is the logged-in user.
     */
    boolean isEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_fine);

        // initView must run first: it reads userFineInfo from the intent, and
        // getMemberAllInfoByUserid sends that member's userid as query_id.
        initView();
        getMemberAllInfoByUserid();

        // The receiver is registered only after the request is started. It stays registered until
        // onDestroy.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorlevo.app.favorite_user");
        intentFilter.addAction("com.lorlevo.app.unfavorite_user");
        intentFilter.addAction("com.lorlevo.app.sip_register_success");
        registerReceiver(receiveBroadCast, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast != null)
            unregisterReceiver(receiveBroadCast);
    }

    @Override
    protected void initView() {
        super.initView();
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // The loading state stays shown until the first response's onFinished hides it, or
        // onFailure replaces it with the error state.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        // Replaces the field's initial instance. If the extra is absent this becomes null and the
        // getUserid call below throws.
        userFineInfo = (UserFineInfo) getIntent().getSerializableExtra("UserFineInfo");
        isEdited = getIntent().getBooleanExtra("isEdited", false);

        imageView = (ImageView) getViewById(R.id.imageView);
        img_user_state = (ImageView) getViewById(R.id.img_user_state);
        // Own profile: the ll_three_round area is hidden. The edit row and the photo tap, which
        // opens UploadPictureActivity, are enabled only when the caller also passed isEdited=true.
        if (userFineInfo.getUserid().equals(userInfo.getMid())) {
            setViewGone(R.id.ll_three_round);
            if (isEdited) {
                setViewVisibile(R.id.ll_edit);
                // registers the edit button for clicks
                getViewByIdToClick(R.id.btn_edit);
                imageView.setOnClickListener(this);
            }
        }
        member_id = userFineInfo.getUserid();
        tv_status = (TextView) getViewById(R.id.tv_status);
        btn_tab_memberinfo = (Button) getViewByIdToClick(R.id.btn_tab_memberinfo);
        btn_tab_work = (Button) getViewByIdToClick(R.id.btn_tab_work);

        viewPager = (ViewPager) getViewById(R.id.viewPager);
        // With only two pages, a limit of 1 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FMFinePagerAdapter(getSupportFragmentManager()));
        // Routes page changes to onPageSelected, which restyles the tabs when the user swipes
        // instead of tapping.
        viewPager.setOnPageChangeListener(this);

        btn_attention = (ImageButton) getViewByIdToClick(R.id.btn_attention);
        tv_name = (TextView) getViewById(R.id.tv_name);
        tv_favorite_num = (TextView) getViewById(R.id.tv_favorite_num);
        tv_seen_num = (TextView) getViewById(R.id.tv_seen_num);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the loading/error layout is a retry. It does nothing but toast while
            // offline; otherwise it resets to the loading state and reissues the profile request.
            case R.id.loadingStateLayout:
               if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getMemberAllInfoByUserid();
                break;
            case R.id.btn_tab_memberinfo:
                // The style is set here directly. onPageSelected will also apply it if the page
                // actually changes, and applying it twice is harmless.
                changeButtonStyle(0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.btn_tab_work:
                changeButtonStyle(1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.imageView:
                openActivity(UploadPictureActivity.class);
                break;
            case R.id.btn_edit:
                openActivity(PersonalInformationActivity.class);
                break;
            case R.id.btn_attention:
                // A logged-in user with no birth day set is sent to complete their profile first.
                // Everyone else toggles the favorite.
                if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(this);
                } else {
                    insertFavorite();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets both tabs to the dim color with no underline, then highlights the tab at position.
     * Any position other than 0 or 1 leaves both tabs dim.
     */
    private void changeButtonStyle(int position) {
        Drawable drawable_show = getResources().getDrawable(R.drawable.icon_line_blue);

        btn_tab_memberinfo.setTextColor(getResources().getColor(R.color.purple_dark_trans));
        btn_tab_memberinfo.setCompoundDrawables(null, null, null, null);
        btn_tab_work.setTextColor(getResources().getColor(R.color.purple_dark_trans));
        btn_tab_work.setCompoundDrawables(null, null, null, null);

        if (position == 0) {
            btn_tab_memberinfo.setTextColor(getResources().getColor(R.color.purple));
            // The WithIntrinsicBounds variant sizes the drawable itself; plain
            // setCompoundDrawables would need bounds set first.
            btn_tab_memberinfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable_show);
        } else if (position == 1) {
            btn_tab_work.setTextColor(getResources().getColor(R.color.purple));
            btn_tab_work.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable_show);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        changeButtonStyle(position);
    }

    /**
     * Loads the full profile of the member in the intent. On success it replaces
     * radioAnnouncerInfo and renders it through setData.
     */
    private void getMemberAllInfoByUserid() {
        try {
            String username = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");

            RequestParams requestParams = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(username));
            multipartEntity.addPart("p", new StringBody(password));
            // The same signing scheme is used by insertFavorite and by the list screen. "s" is the
            // first eight characters of MD5Util.encode applied to email + "lover" + password.
            String signSource = username + "lover" + password;
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("query_id", new StringBody(userFineInfo.getUserid()));
            requestParams.setBodyEntity(multipartEntity);

            HttpUtil httpUtil = new HttpUtil();
            String url = "https://app.service.example/index.php/api_member_account/getMemberAllInfoByUserid";
            httpUtil.send(HttpRequest.HttpMethod.POST, url, requestParams, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means success and "data" holds the profile object. Any other code
                        // shows the server's "msg". Parse exceptions are only printed, which
                        // leaves the loading state for onFinished.
                        if (jsonObject.getInt("code") == 1) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.enableComplexMapKeySerialization().create();
                            radioAnnouncerInfo = gson.fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class);

                            setData();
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
                    // Only replaces the loading state, so an error state that is already set stays
                    // on screen as the retry target.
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

    /**
     * Can run more than once, on load and again on the SIP registration broadcast, so it rebinds
     * the listeners and recomputes every indicator from radioAnnouncerInfo each time.
     */
    private void setData() {
        online_state = getResources().getStringArray(R.array.online_state);
        btn_menucall = (ImageButton) getViewById(R.id.btn_menucall);
        btn_menucall.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));
        // Re-enabled first because a previous run may have disabled the button. The checks below
        // can only disable it again. It ends enabled only if the member is online with opStat "Y",
        // connectStat "N", SIP registered, identity 3 and allow_talk "1".
        btn_menucall.setEnabled(true);

        btn_chat = (ImageButton) getViewById(R.id.btn_chat);
        btn_chat.setOnClickListener(new ChatButtonClickUtil(this, radioAnnouncerInfo));
        // Identity 1, 2 and 3 each pick a badge. Any other value leaves the previous image
        // unchanged.
        if (radioAnnouncerInfo.getIdentity() == 1) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (radioAnnouncerInfo.getIdentity() == 2) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (radioAnnouncerInfo.getIdentity() == 3) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_lover));
        }
        // getOnline is assumed non-null here. When the member is online, connectStat "Y" shows
        // busy and anything else, including null, shows free.
        if (radioAnnouncerInfo.getOnline().equals("Y")) {
            if (radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y")) {// Busy
                tv_status.setBackgroundResource(R.drawable.icon_statuspinkhome);
                tv_status.setText(online_state[1]);
            } else {// Free
                tv_status.setBackgroundResource(R.drawable.icon_statusyellowhome);
                tv_status.setText(online_state[0]);
            }
        } else {
            tv_status.setBackgroundResource(R.drawable.icon_statusgrayhome);
            tv_status.setText(online_state[2]);
        }
        // Example: online "Y", opStat "Y", connectStat "N", talk_charge "Y" gives the paid-call
        // icon, and the button stays enabled for now. Every other combination turns the call
        // button off.
        if (radioAnnouncerInfo.getOnline().equals("Y")) {
            if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")) {
                if (radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("N")) {
                    if (!TextUtils.isEmpty(radioAnnouncerInfo.getTalk_charge()) && radioAnnouncerInfo.getTalk_charge().equals("Y")) {
                        btn_menucall.setImageResource(R.drawable.enjoy_call_pay);
                    } else {
                        btn_menucall.setImageResource(R.drawable.enjoy_call_d);
                    }
                } else if (radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y")) {
                    btn_menucall.setImageResource(R.drawable.enjoy_call_off);
                    btn_menucall.setEnabled(false);
                } else {
                    btn_menucall.setImageResource(R.drawable.enjoy_call_off);
                    btn_menucall.setEnabled(false);
                }
            } else {
                btn_menucall.setImageResource(R.drawable.enjoy_call_off);
                btn_menucall.setEnabled(false);
            }
        } else {
            btn_menucall.setImageResource(R.drawable.enjoy_call_off);
            btn_menucall.setEnabled(false);
        }
        // This overrides all of the above: until the SIP helper reports registration, calling
        // stays off. The sip_register_success broadcast reruns this method so the button can come
        // back.
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            btn_menucall.setImageResource(R.drawable.enjoy_call_off);
            btn_menucall.setEnabled(false);
        }
        // The chat icon depends only on msg_charge. This method never disables the chat button.
        if (!TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) && radioAnnouncerInfo.getMsg_charge().equals("Y")) {
            btn_chat.setImageResource(R.drawable.enjoy_chat_pay);
        } else {
            btn_chat.setImageResource(R.drawable.enjoy_chat_d);
        }
        // The call button keeps what the earlier checks set only when identity is 3 and allow_talk
        // is "1". Any other case forces it off.
        if (radioAnnouncerInfo.getIdentity() == 3 && !StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk()) && radioAnnouncerInfo.getAllow_talk().equals("1")) {
        } else {
            btn_menucall.setImageResource(R.drawable.enjoy_call_off);
            btn_menucall.setEnabled(false);
        }

        tv_name.setText(radioAnnouncerInfo.getNickname());
        tv_favorite_num.setText(getString(R.string.text_fans) + ":" + radioAnnouncerInfo.getFavorite_num());
        tv_seen_num.setText(getString(R.string.text_seen_num) + ":" + radioAnnouncerInfo.getSeen_num());

        // A non-empty favorite_time means the member is already favorited. An empty value leaves
        // the icon as it is.
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
            btn_attention.setImageResource(R.drawable.enjoy_attention);
        }

        int defaultResId = 0;
        // "F" selects the female placeholder and any other value selects the male one. The
        // placeholder is passed to GlideUtil as the fallback image.
        if (radioAnnouncerInfo.getGender().equals("F")) {
            defaultResId = R.drawable.home_nophoto_w;
        } else {
            defaultResId = R.drawable.home_nophoto_m;
        }
        GlideUtil.load(this, radioAnnouncerInfo.getFile(), imageView, defaultResId);

        // Announces that this member's profile data has been (re)loaded.
        sendBroadcast(new Intent("com.lorlevo.app.refresh_fm_fine_info"));
    }

    /**
     * Toggles the favorite. The endpoint is chosen by whether favorite_time is non-empty. On
     * success the icon and favorite_time flip, so the next tap calls the opposite endpoint.
     */
    private void insertFavorite() {
        try {
            String username = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");

            RequestParams requestParams = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(username));
            multipartEntity.addPart("p", new StringBody(password));
            String signSource = username + "lover" + password;
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            // The target id comes from the loaded record, not from the intent.
            multipartEntity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            requestParams.setBodyEntity(multipartEntity);

            HttpUtil httpUtil = new HttpUtil();

            String url = ((!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time()))
                    ? "https://app.service.example/index.php/api_main/deleteFavorite"
                    : "https://app.service.example/index.php/api_main/insertFavorite");
            httpUtil.send(HttpRequest.HttpMethod.POST, url, requestParams, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
                                btn_attention.setImageResource(R.drawable.enjoy_attention_d);
                                radioAnnouncerInfo.setFavorite_time("");
                            } else {
                                btn_attention.setImageResource(R.drawable.enjoy_attention);
                                // "abc" is only a non-empty marker; every check in this class
                                // tests favorite_time for emptiness, never for its value. The
                                // receiver uses the same marker.
                                radioAnnouncerInfo.setFavorite_time("abc");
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
                public void onFailure(String strMsg) {
                    // On failure nothing changes, so the icon and favorite_time stay consistent
                    // with the last known state.
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps this page in step with favorite changes made elsewhere by matching the broadcast's
     * "userId" extra against the member shown.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.w("--ReceiveBroadCast---");
            if (intent.getAction().equals("com.lorlevo.app.favorite_user")) {
                String userId = intent.getStringExtra("userId");
                if (userFineInfo.getUserid().equals(userId)) {
                    btn_attention.setImageResource(R.drawable.enjoy_attention);
                    radioAnnouncerInfo.setFavorite_time("abc");
                }
            } else if (intent.getAction().equals("com.lorlevo.app.unfavorite_user")) {
                String userId = intent.getStringExtra("userId");
                if (userFineInfo.getUserid().equals(userId)) {
                    btn_attention.setImageResource(R.drawable.enjoy_attention_d);
                    radioAnnouncerInfo.setFavorite_time("");
                }
            } else if (intent.getAction().equals("com.lorlevo.app.sip_register_success")) {
                // Redraws only when the loaded record belongs to the member shown, so setData
                // never runs before this member's data has arrived. This lets the SIP check in
                // setData re-enable calling.
                if (userFineInfo.getUserid().equals(radioAnnouncerInfo.getUserid()))
                    setData();
            }
        }
    }
}
