/*
 * Shows another member's profile, looked up by the "userId" intent extra. onCreate registers a
 * broadcast receiver and the player listener, builds the views, then posts a signed request whose
 * JSON result becomes radioAnnouncerInfo and is rendered by setData. Favorite and block toggle
 * through server calls and keep their state in radioAnnouncerInfo's time fields, where any
 * non-empty value means set. The shared PlayUtil player drives the range slider and time labels,
 * and after enough playback it reports the profile as seen. Broadcasts keep the favorite icon in
 * sync and re-run setData when SIP registration succeeds.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.OtherCentreButtonPagerAdapter;
import com.lorlevo.app.adapter.OtherCentreImagePageAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ApiUtil;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.ImageSelectListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.ReportDialog;
import com.lorlevo.app.widget.SendGiftDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own page-change, player and slider listener. radioAnnouncerInfo stays null
 * until the profile request succeeds, and the radio, video, gift, report, favorite and block
 * handlers read it directly.
 */
public class OtherCentreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PlayUtil.onPlayerListener, MaterialRangeSlider.RangeSliderListener {
    private RadioAnnouncerInfo radioAnnouncerInfo;
    private ImageButton btn_listenMe, btn_diantai, btn_video, btn_menucall, btn_chat, btn_attention;
    private MaterialRangeSlider seekbar;
    private ViewPager viewpager_img, viewpager_btn;
    private LinearLayout ll_points;
    private int lastPosition = 0;//viewpager_img上次选中的位置
    /**
     * Pages shown by viewpager_img, rebuilt by setData. It is never empty after setData, because
     * an "empty" entry is added when the profile has no images.
     */
    private List<ImageInfo> imgList = new ArrayList<ImageInfo>();
    /**
     * Two pages of action buttons inflated in initView; btn_chat is looked up from menuView1 only
     * after the profile loads.
     */
    private View menuView1, menuView2;
    private LoadingStateLayout loadingStateLayout;
    private TextView tv_appointment, tv_name, tv_age, tv_country, tv_city, tv_height, tv_type, tv_job, tv_mood, tv_time, tv_timeLeft, tv_timeRight,
            tv_talk_charge_rate, tv_msg_charge_rate;
    private TextView tv_ideal, tv_block;
    private ImageView img_user_state;
    private OtherCentreImagePageAdapter imageAdapter;
    private String userId;
    /**
     * Counts onPlayerPlaying callbacks with a non-zero duration; nothing here resets it, so it
     * keeps accumulating across plays.
     */
    private int playedTime;
    /**
     * Cleared after onPlayerPlaying sends its seen report, so that path calls the API at most
     * once.
     */
    private boolean sendBroadcast = true;//是否还需上报已看
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_centre);

        // Registered before the profile request so a SIP registration broadcast arriving during
        // loading is still caught; the receiver ignores every broadcast until radioAnnouncerInfo
        // is set.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorlevo.app.favorite_user");
        intentFilter.addAction("com.lorlevo.app.unfavorite_user");
        intentFilter.addAction("com.lorlevo.app.sip_register_success");
        registerReceiver(receiveBroadCast, intentFilter);

        // The player is a shared singleton; this activity becomes its listener, so playback
        // callbacks below update this screen's slider and labels.
        PlayUtil.getInstence().setonPlayerListener(this);
        // userId must be read before getMemberAllInfoByUserid, which sends it as query_id.
        userId = getIntent().getStringExtra("userId");
        initView();
        getMemberAllInfoByUserid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        if (receiveBroadCast != null)
            unregisterReceiver(receiveBroadCast);
    }

    @Override
    protected void initView() {
        super.initView();
        // Fetched with a click listener so tapping the error layout reaches onClick as a retry.
        loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
        // Starts in the loading state; getMemberAllInfoByUserid later hides it or switches it to
        // the error state.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        ll_points = getViewById(R.id.ll_points);
        viewpager_img = getViewById(R.id.viewpager_img);   //头像图片viewpager
        viewpager_img.setOnPageChangeListener(this);
        viewpager_btn = getViewById(R.id.viewpager_btn);    //前后按钮viewpager
        tv_time = getViewById(R.id.tv_time);
        seekbar = getViewById(R.id.seekbar);   //录音条
        tv_timeLeft = getViewById(R.id.tv_timeLeft);
        tv_timeRight = getViewById(R.id.tv_timeRight);

        tv_appointment = getViewById(R.id.tv_appointment);
        tv_ideal = getViewById(R.id.tv_ideal);

        img_user_state = getViewById(R.id.img_user_state);
        tv_name = getViewById(R.id.tv_name);
        tv_age = getViewById(R.id.tv_age);
        tv_country = getViewById(R.id.tv_country);
        tv_city = getViewById(R.id.tv_city);
        tv_height = getViewById(R.id.tv_height);
        tv_type = getViewById(R.id.tv_type);
        tv_job = getViewById(R.id.tv_job);
        tv_mood = getViewById(R.id.tv_mood);
        tv_talk_charge_rate = getViewById(R.id.tv_talk_charge_rate);
        tv_msg_charge_rate = getViewById(R.id.tv_msg_charge_rate);

        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both button pages are inflated without a parent and handed to the pager adapter;
        // btn_right on the first page and btn_left on the second switch between them.
        menuView1 = inflater.inflate(R.layout.layout_othercrntre_btn_left, null);
        menuView2 = inflater.inflate(R.layout.layout_othercrntre_btn_right, null);

        btn_listenMe = ViewHolder.get(menuView1, R.id.btn_listenMe, this);
        btn_diantai = ViewHolder.get(menuView1, R.id.btn_diantai, this);
        btn_video = ViewHolder.get(menuView1, R.id.btn_video, this);
        // btn_menucall gets no listener here; setData attaches CallPhoneButtonClickUtil once the
        // profile is known.
        btn_menucall = ViewHolder.get(menuView1, R.id.btn_menucall);
        ViewHolder.get(menuView1, R.id.btn_right, this);

        ViewHolder.get(menuView2, R.id.btn_left, this);
        ViewHolder.get(menuView2, R.id.btn_gift, this);
        btn_attention = ViewHolder.get(menuView2, R.id.btn_attention, this);
        // tv_block is only a label whose text flips between block and blocked; the click itself
        // goes to btn_block.
        tv_block = ViewHolder.get(menuView2, R.id.tv_block);
        ViewHolder.get(menuView2, R.id.btn_report, this);
        ViewHolder.get(menuView2, R.id.btn_block, this);

        List<View> viewPagerList = new ArrayList<View>();
        viewPagerList.add(menuView1);
        viewPagerList.add(menuView2);
        // Page 0 holds listen, radio, video, call and chat; page 1 holds gift, favorite, report
        // and block.
        viewpager_btn.setAdapter(new OtherCentreButtonPagerAdapter(viewPagerList));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One bundle serves whichever case opens another activity.
        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.btn_attention:
                // Favoriting needs the current user's own birth day. Without it, a prompt to
                // complete the profile appears and no request is sent.
                if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(this);
                    break;
                }
                insertFavorite();
                break;
            case R.id.btn_block:
                insertBlock();
                break;

            case R.id.loadingStateLayout:
                // Retry path for the error layout. Without a network only a toast appears and the
                // layout state is unchanged.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getMemberAllInfoByUserid();
                break;
            case R.id.btn_left:
                viewpager_btn.setCurrentItem(0);
                break;
            case R.id.btn_right:
                viewpager_btn.setCurrentItem(1);
                break;
            case R.id.btn_listenMe:
                // The check is on the current user's own recording, not the viewed profile: the
                // user needs a voice file with voice_status 2. Status 1 shows a wait toast; any
                // other status opens a prompt to record one.
                if (StringUtils.isEmpty(AppContext.getUserInfo().getVoice()) || AppContext.getUserInfo().getVoice_status() != 2) {
                    if (AppContext.getUserInfo().getVoice_status() == 1) {
                        showToast(R.string.text_wait_voice);
                    } else {
                        showPromptDialog();
                    }
                } else {
                    // Toggles playback of the profile voice passed to the player in setData. Each
                    // start also calls sayHello with type "3" for the viewed user, while pausing
                    // sends nothing.
                    if (PlayUtil.getInstence().isPlaying()) {
                        PlayUtil.getInstence().pause();
                    } else {
                        PlayUtil.getInstence().start();
                        sayHello(radioAnnouncerInfo.getUserid(), "3", false);
                    }
                }
                break;
            case R.id.btn_diantai:  //电台
                // Opens the radio results with type 2 for the viewed member's id.
                bundle.putInt("type", 2);
                bundle.putString("userId", radioAnnouncerInfo.getUserid());
                openActivity(SearchFMResultActivity.class, bundle);
                break;
            case R.id.btn_video:  //视频
                bundle.putString("member_id", radioAnnouncerInfo.getUserid());
                openActivity(OthersVideoActivity.class, bundle);
                break;

            case R.id.btn_gift:
                // Gifts need the current user's chat_point to be at least 360; for example, 359
                // shows the prompt toast and no dialog.
                if (userInfo.getChat_point() >= 360) {
                    SendGiftDialog sendGiftDialog = new SendGiftDialog(this, radioAnnouncerInfo.getUserid());
                    sendGiftDialog.show();
                } else {
                    showToast(R.string.text_gift_prompt2);
                }
                break;
            case R.id.btn_report:
                ReportDialog reportDialog = new ReportDialog(this, radioAnnouncerInfo);
                reportDialog.show();
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Enables the dot for the new page and disables the previous one. Taking the modulo by
        // imgList.size() maps a page index onto a dot index; for example, 4 with 3 images gives 1.
        ll_points.getChildAt(position % imgList.size()).setEnabled(true);
        ll_points.getChildAt(lastPosition % imgList.size()).setEnabled(false);
        // lastPosition is also the index at which setData's onSelect opens the full-screen viewer.
        lastPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMaxChanged(int i) {

    }

    @Override
    public void onMinChanged(int i) {
        if (tv_timeLeft != null) {
            // Slider position i is mapped onto the voice's duration. With duration 60000, max 100
            // and i 25, the label shows 15000 and the player seeks to 15000.
            tv_timeLeft.setText(StringUtils.simpleTime(PlayUtil.getInstence().getDuration() * i / seekbar.getMax()));
            PlayUtil.getInstence().seekTo(i * PlayUtil.getInstence().getDuration() / seekbar.getMax());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10000 with RESULT_OK replaces radioAnnouncerInfo with the serialized
        // profile from the result. setData is not called here, so the views show the new object
        // only on setData's next run.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            radioAnnouncerInfo = (RadioAnnouncerInfo) data.getSerializableExtra("RadioAnnouncerInfo");
        }
    }

    /**
     * 获取用户详细信息
     */
    private void getMemberAllInfoByUserid() {
        try {
            // Every request in this class authenticates with the stored email and password plus s,
            // which is the first 8 characters of MD5Util.encode applied to email, a fixed string
            // and password.
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            entity.addPart("s", new StringBody(MD5Util.encode(m + "SIGN_SALT_PLACEHOLDER" + p).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // query_id selects the profile to fetch; it comes from the launching intent.
            entity.addPart("query_id", new StringBody(userId));
            params.setBodyEntity(entity);
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.audiodate.example/index.php/api_member_account/getMemberAllInfoByUserid", params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success; any other code shows the server's msg and
                        // leaves the screen unchanged.
                        if (jsonObject.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            radioAnnouncerInfo = gson.fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class);
                            // btn_chat has to be looked up here, before setData, because setData
                            // sets its icon. Its listener is built around the freshly parsed
                            // profile.
                            btn_chat = ViewHolder.get(menuView1, R.id.btn_chat, new ChatButtonClickUtil(OtherCentreActivity.this, radioAnnouncerInfo));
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
                    // Hides the overlay only while it is still in the loading state, so an error
                    // state set by onFailure stays visible for a retry tap.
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
     * Renders radioAnnouncerInfo into every view. It runs after a successful load and again on
     * each SIP registration broadcast, so it rebuilds the image pages and dots from scratch. It
     * returns early while no profile exists.
     */
    private void setData() {
        if (radioAnnouncerInfo == null)
            return;
        // The call button is enabled first, and each rule below can only disable it. It ends
        // enabled only when online is Y, opStat is Y, connectStat is N, SIP is registered,
        // identity is 3 and allow_talk is "1".
        btn_menucall.setOnClickListener(new CallPhoneButtonClickUtil(OtherCentreActivity.this, radioAnnouncerInfo));
        btn_menucall.setEnabled(true);

        // A non-positive last_online_time leaves tv_time as it was.
        if (radioAnnouncerInfo.getLast_online_time() > 0) {
            tv_time.setText(StringUtils.friendly_time(radioAnnouncerInfo.getLast_online_time()));
        }
        if (radioAnnouncerInfo.getOnline().equals("Y")) { //在线
            if ((radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")) && (radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("N"))) {
                // This is the only branch that keeps the button enabled. talk_charge "Y" picks the
                // paid icon; anything else picks the free one.
                if (!TextUtils.isEmpty(radioAnnouncerInfo.getTalk_charge()) && radioAnnouncerInfo.getTalk_charge().equals("Y")) {//电话收费
                    btn_menucall.setImageResource(R.drawable.centre_call_pay);
                } else {
                    btn_menucall.setImageResource(R.drawable.centre_call_free);
                }
            } else if ((radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")) && (radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y"))) {
                btn_menucall.setImageResource(R.drawable.centre_call_off);
                btn_menucall.setEnabled(false);
            } else {
                btn_menucall.setImageResource(R.drawable.centre_call_off);
                btn_menucall.setEnabled(false);
            }
        } else {//不在线
            btn_menucall.setImageResource(R.drawable.centre_call_off);
            btn_menucall.setEnabled(false);
        }

        // Runs after the online checks, so a missing SIP registration overrides them. The
        // registration broadcast calls setData again, which re-enables the button if the other
        // conditions hold.
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            btn_menucall.setImageResource(R.drawable.centre_call_off);
            btn_menucall.setEnabled(false);
        }

        // msg_charge "Y" chooses the paid chat icon; the chat listener set in the load callback is
        // not touched here.
        if (!TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) && radioAnnouncerInfo.getMsg_charge().equals("Y")) {//信息收费
            btn_chat.setImageResource(R.drawable.centre_chat_pay);
        } else {
            btn_chat.setImageResource(R.drawable.centre_chat);
        }

        // identity 1, 2 and 3 each get their own badge; any other value falls back to the name
        // badge.
        if (radioAnnouncerInfo.getIdentity() == 1) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_secret));
        } else if (radioAnnouncerInfo.getIdentity() == 2) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_voice));
        } else if (radioAnnouncerInfo.getIdentity() == 3) {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_lover));
        } else {
            img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_name));
        }
        // Even an online, registered user cannot be called unless identity is 3 and allow_talk is
        // exactly "1".
        if (radioAnnouncerInfo.getIdentity() != 3 || StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk()) || !radioAnnouncerInfo.getAllow_talk().equals("1")) {//不允许接听， 按钮置灰
            btn_menucall.setImageResource(R.drawable.centre_call_off);
            btn_menucall.setEnabled(false);
        }

        /**录音赋值*/
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getVoice())) {
            btn_listenMe.setImageResource(R.drawable.centre_me);
            btn_listenMe.setEnabled(true);
        } else {
            btn_listenMe.setImageResource(R.drawable.centre_me_off);
            btn_listenMe.setEnabled(false);
        }

        /**电台录音赋值*/
        if (radioAnnouncerInfo.getRecords_sum() > 0) {
            btn_diantai.setImageResource(R.drawable.btn_tradio_seleter);
            btn_diantai.setEnabled(true);
        } else {
            btn_diantai.setImageResource(R.drawable.sbtradio_off);
            btn_diantai.setEnabled(false);
        }

        tv_name.setText(getString(R.string.text_nick) + "：" + radioAnnouncerInfo.getNickname());
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getBirth_year())) {
            // Age is computed from a year-month-day string; for example, year 1990, month 5 and
            // day 3 give "1990-5-3". Only birth_year is checked for emptiness.
            tv_age.setText(getString(R.string.text_age) + "：" + StringUtils.getAge(radioAnnouncerInfo.getBirth_year() + "-" + radioAnnouncerInfo.getBirth_month() + "-" + radioAnnouncerInfo.getBirth_day()) + getString(R.string.text_age_unit));
        } else {
            tv_age.setText(getString(R.string.text_age) + "：" + getString(R.string.text_not_filled));
            // Unfilled fields get red text after the colon from changeTextColor; filled ones stay
            // plain.
            changeTextColor(tv_age);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getCountry())) {
            tv_country.setText(getString(R.string.text_country) + "：" + radioAnnouncerInfo.getCountry());
        } else {
            tv_country.setText(getString(R.string.text_country) + "：" + getString(R.string.text_not_filled));
            changeTextColor(tv_country);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getCity())) {
            tv_city.setText(getString(R.string.text_city) + "：" + radioAnnouncerInfo.getCity());
        } else {
            tv_city.setText(getString(R.string.text_city) + "：" + getString(R.string.text_not_filled));
            changeTextColor(tv_city);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getHeight())) {
            tv_height.setText(getString(R.string.text_stature) + "：" + radioAnnouncerInfo.getHeight());
        } else {
            tv_height.setText(getString(R.string.text_stature) + "：" + getString(R.string.text_not_filled));
            changeTextColor(tv_height);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getWeight())) {
            tv_type.setText(getString(R.string.text_shape) + "：" + radioAnnouncerInfo.getWeight());
        } else {
            tv_type.setText(getString(R.string.text_shape) + "：" + getString(R.string.text_not_filled));
            changeTextColor(tv_type);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getOccupation())) {
            tv_job.setText(getString(R.string.text_work) + "：" + radioAnnouncerInfo.getOccupation());
        } else {
            tv_job.setText(getString(R.string.text_work) + "：" + getString(R.string.text_not_filled));
            changeTextColor(tv_job);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getSlogan())) {
            tv_mood.setText(getString(R.string.text_mood_singleline) + "：\n" + radioAnnouncerInfo.getSlogan());
        } else {
            tv_mood.setText(getString(R.string.text_mood_singleline) + "：\n" + getString(R.string.text_not_filled));
            changeTextColor(tv_mood);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getAppointment())) {
            String[] appointmentStrings = getResources().getStringArray(R.array.array_appointment);
            // The appointment array is read at index 1 for "Y" and index 0 for any other non-empty
            // value.
            tv_appointment.setText(getString(R.string.text_appointment_status) + "\n" + appointmentStrings["Y".equals(radioAnnouncerInfo.getAppointment()) ? 1 : 0]);
        } else {
            tv_appointment.setText(getString(R.string.text_appointment_status) + "\n" + getString(R.string.text_not_filled));
            changeTextColor(tv_appointment);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getIdeal())) {
            tv_ideal.setText(getString(R.string.text_ideal) + "\n" + radioAnnouncerInfo.getIdeal());
        } else {
            // The unfilled case uses the text_ideal2 label instead of text_ideal.
            tv_ideal.setText(getString(R.string.text_ideal2) + "\n" + getString(R.string.text_not_filled));
            changeTextColor(tv_ideal);
        }

        // The rate is shown in red only when talk is charged; free is shown plain. The message
        // rate below follows the same rule.
        if ("Y".equals(radioAnnouncerInfo.getTalk_charge())) {
            tv_talk_charge_rate.setText(getString(R.string.text_talk_charge_rate) + "：" + radioAnnouncerInfo.getTalk_charge_rate() + getString(R.string.text_coin));
            changeTextColor(tv_talk_charge_rate);
        } else {
            tv_talk_charge_rate.setText(getString(R.string.text_talk_charge_rate) + "：" + getString(R.string.text_keyword_free));
        }

        if ("Y".equals(radioAnnouncerInfo.getMsg_charge())) {
            tv_msg_charge_rate.setText(getString(R.string.text_msg_charge_rate) + "：" + radioAnnouncerInfo.getMsg_charge_rate() + getString(R.string.text_coin));
            changeTextColor(tv_msg_charge_rate);
        } else {
            tv_msg_charge_rate.setText(getString(R.string.text_msg_charge_rate) + "：" + getString(R.string.text_keyword_free));
        }

        // imgList feeds the pager and holds every non-empty file. list feeds the full-screen
        // viewer and includes file3 to file5 only when auth_time is set. The first two files are
        // passed to ImageInfo with false and the last three with true.
        imgList.clear();
        final List<String> list = new ArrayList<String>();
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
            imgList.add(new ImageInfo(radioAnnouncerInfo.getFile(), false));
            list.add(radioAnnouncerInfo.getFile());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())) {
            imgList.add(new ImageInfo(radioAnnouncerInfo.getFile2(), false));
            list.add(radioAnnouncerInfo.getFile2());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile3())) {
            imgList.add(new ImageInfo(radioAnnouncerInfo.getFile3(), true));
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_time()))
                list.add(radioAnnouncerInfo.getFile3());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile4())) {
            imgList.add(new ImageInfo(radioAnnouncerInfo.getFile4(), true));
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_time()))
                list.add(radioAnnouncerInfo.getFile4());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile5())) {
            imgList.add(new ImageInfo(radioAnnouncerInfo.getFile5(), true));
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_time()))
                list.add(radioAnnouncerInfo.getFile5());
        }
        // The "empty" entry keeps the pager at one page when the profile has no images, and keeps
        // imgList.size() non-zero for the modulo in onPageSelected.
        if (imgList.size() == 0) {
            imgList.add(new ImageInfo("empty", false));
        }

        imageAdapter = new OtherCentreImagePageAdapter(getSupportFragmentManager(), imgList, radioAnnouncerInfo, new ImageSelectListener() {
            @Override
            public void onSelect() {
                // Taps do nothing when there are no viewable images or the current page index is
                // past the end of list. For example, with file and file3 but no auth_time, imgList
                // has 2 pages and list 1 entry, so a tap on page 1 returns.
                if (list.size() == 0)
                    return;
                if (lastPosition >= list.size())
                    return;
                // The viewer opens at lastPosition, an imgList page index; it matches list only
                // while every page up to it is also in list.
                PictureConfig pictureConfig = new PictureConfig.Builder()
                        .setListData((ArrayList<String>) list) //图片集合
                        .setPosition(lastPosition) // 图片点击位置
                        .setDownloadPath("audiodate") //图片保存的文件夹名称
                        .setIsShowNumber(true) //是否显示编号指示器
                        .needDownload(true) //是否需要下载功能
                        .build();
                ImagePagerActivity.startActivity(OtherCentreActivity.this, pictureConfig);

            }
        });
        viewpager_img.setAdapter(imageAdapter);

        // Old dots are removed because setData can run more than once.
        ll_points.removeAllViews();
        // Dots are drawn only for two or more images. Each is 20 by 20 pixels with an 8 dp right
        // margin, and only the first starts enabled, to match page 0.
        for (int i = 0; (imgList.size() > 1) && (i < imgList.size()); i++) {
            ImageView viewImg = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.rightMargin = TDevice.dpToPixel(8);
            viewImg.setLayoutParams(params);
            viewImg.setImageResource(R.drawable.sl_vp_point_pink);
            if (i == 0) {
                viewImg.setEnabled(true);
            } else {
                viewImg.setEnabled(false);
            }
            ll_points.addView(viewImg);
        }

        // The voice path is handed to the shared player here; btn_listenMe only starts or pauses
        // it.
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getVoice()))
            PlayUtil.getInstence().setFilePath(radioAnnouncerInfo.getVoice());

        // A non-empty favorite_time or block_byme_time means already favorited or blocked, the
        // same test the toggle requests use.
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
            btn_attention.setImageResource(R.drawable.per_attention_d);
        }

        if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
            tv_block.setText(R.string.btn_blocked);
        }
    }

    /**
     * Colors everything after the first full-width colon red; for example, "Age：none" is red from
     * index 4. If the text has no such colon, indexOf returns -1, so the span starts at 0 and the
     * whole text turns red.
     */
    public void changeTextColor(TextView v) {
        String content = v.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(Color.RED), content.indexOf("：") + 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(style);
    }

    /**
     * 加入或取消收藏
     */
    private void insertFavorite() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            entity.addPart("s", new StringBody(MD5Util.encode(m + "SIGN_SALT_PLACEHOLDER" + p).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            params.setBodyEntity(entity);
            // One button toggles the favorite: an empty favorite_time adds it, otherwise it is
            // deleted. Both requests send the viewed user as userid2.
            String url = StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time()) ? "https://app.audiodate.example/index.php/api_main/insertFavorite"
                    : "https://app.audiodate.example/index.php/api_main/deleteFavorite";
            new HttpUtil().send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // On success the local state flips to match. "abc" works only as a
                            // non-empty marker, since favorite_time is only ever tested for
                            // emptiness.
                            if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
                                btn_attention.setImageResource(R.drawable.per_attention);
                                radioAnnouncerInfo.setFavorite_time("");
                            } else {
                                btn_attention.setImageResource(R.drawable.per_attention_d);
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
                    // A failed request changes neither the icon nor favorite_time.
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉黑或取消拉黑
     */
    private void insertBlock() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            entity.addPart("s", new StringBody(MD5Util.encode(m + "SIGN_SALT_PLACEHOLDER" + p).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // The endpoint depends on block_byme_time. Empty means block, sending the user id as
            // userid2; non-empty means unblock, sending the same id as block_id.
            String url;
            // 加入拉黑
            if (StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
                url = "https://app.audiodate.example/index.php/api_main/insertBlock";
                entity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            } else {
                url = "https://app.audiodate.example/index.php/api_me/deleteBlock";
                entity.addPart("block_id", new StringBody(radioAnnouncerInfo.getUserid()));
            }
            new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // block_byme_time and the label flip only after the server confirms;
                            // any non-empty value, such as the "abc" marker, counts as blocked.
                            if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
                                showToast(getString(R.string.text_block_cancel) + getString(R.string.text_success));
                                radioAnnouncerInfo.setBlock_byme_time("");
                                tv_block.setText(R.string.btn_block);
                            } else {
                                showToast(R.string.toast_block_success);
                                radioAnnouncerInfo.setBlock_byme_time("abc");
                                tv_block.setText(R.string.btn_blocked);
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
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerPrepared(int duration) {
        // The slider listener is attached only once the player reports prepared, so slider moves
        // reach seekTo only after a duration has been reported.
        seekbar.setRangeSliderListener(this);
        tv_timeRight.setText(StringUtils.simpleTime(duration));
    }

    @Override
    public void onPlayerCompletion() {
        // Completion resets the slider and left label. If at least one playing callback was
        // counted and sendBroadcast is still set, the profile is marked seen, the image pages are
        // refreshed and insertEverSeen is called.
        seekbar.reset();
        tv_timeLeft.setText(StringUtils.simpleTime(0));
        if (playedTime > 0) {  //播放过   上报已看
            if (radioAnnouncerInfo != null && !isFinishing() && radioAnnouncerInfo != null && sendBroadcast) {
                radioAnnouncerInfo.setSeen_time("abc");
                imageAdapter.notifyDataSetChanged();
                ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
            }
        }
    }

    @Override
    public void onPlayerPlaying(int time, int duration) {
        // A zero duration would divide by zero below, so such callbacks are skipped and not
        // counted.
        if (duration == 0) return;
        playedTime++;
        tv_timeRight.setText(StringUtils.simpleTime(duration));
        tv_timeLeft.setText(StringUtils.simpleTime(time));
        // Progress is scaled to the slider; with max 100, time 30000 and duration 60000 it becomes
        // 50.
        seekbar.setMinProgress(seekbar.getMax() * time / duration);
        // On the sixth counted callback the seen report is sent once, and sendBroadcast is cleared
        // so later callbacks skip it.
        if (playedTime > 5) {  //播放次数超过5次   上报已看
            if (radioAnnouncerInfo != null && !isFinishing() && radioAnnouncerInfo != null && sendBroadcast) {
                radioAnnouncerInfo.setSeen_time("abc");
                imageAdapter.notifyDataSetChanged();
                ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
                sendBroadcast = false;
            }
        }
    }

    @Override
    public void onBufferingUpdate(int percent, int bufferingUpdatePosition) {
        // Buffering percent drives the slider's middle track.
        seekbar.setMiddleProgress(percent);
    }

    /**
     * Handles the favorite, unfavorite and SIP-registration actions registered in onCreate; every
     * one is ignored until the profile has loaded.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.w("--ReceiveBroadCast---");
            if (radioAnnouncerInfo == null)
                return;
            if (intent.getAction().equals("com.lorlevo.app.favorite_user")) {
                String userId = intent.getStringExtra("userId");
                // Only broadcasts carrying the viewed user's id change the icon and favorite_time,
                // keeping this screen in step with favorites changed elsewhere.
                if (radioAnnouncerInfo.getUserid().equals(userId)) {
                    btn_attention.setImageResource(R.drawable.per_attention_d);
                    radioAnnouncerInfo.setFavorite_time("abc");
                }
            } else if (intent.getAction().equals("com.lorlevo.app.unfavorite_user")) {
                String userId = intent.getStringExtra("userId");
                if (radioAnnouncerInfo.getUserid().equals(userId)) {
                    btn_attention.setImageResource(R.drawable.per_attention);
                    radioAnnouncerInfo.setFavorite_time("");
                }
            } else if (intent.getAction().equals("com.lorlevo.app.sip_register_success")) {
                // Re-renders so the call button can be enabled now that SIP registration
                // succeeded.
                setData();
            }

        }

    }


    /**
     * Shown when the current user has no approved voice. The right button opens
     * RecordVoiceActivity with recordIndex 1; the left button runs no code here.
     */
    private void showPromptDialog() {
        Button2Dialog dialog = new Button2Dialog(this, R.string.dialog_comment_btn_right, R.string.dialog_listenme_ok, R.string.dialog_listenme_msg);
        dialog.show();
        dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {

            }

            @Override
            public void onRightClick(Dialog dialog) {
                Bundle bundle = new Bundle();
                bundle.putInt("recordIndex", 1);
                openActivity(RecordVoiceActivity.class, bundle);
            }

            @Override
            public void onClick(Dialog dialog) {

            }
        });

    }
}
