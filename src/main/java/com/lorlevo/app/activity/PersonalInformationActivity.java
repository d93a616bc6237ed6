/*
 * Shows the signed-in user's own profile. It fetches the profile from the server with the stored
 * email and password, fills text rows and status icons from the returned RadioAnnouncerInfo, and
 * routes taps to related screens. initView builds the views and sets badge counters from
 * PreferenceUtils. getMyProfileInfo then posts the request, and on success it keeps the parsed
 * object in radioAnnouncerInfo and calls setData to render it. That field is also replaced by the
 * edit screen's result, patched after a voice recording, and read by the record and complete
 * buttons. A tap on the loading layout retries the request.
 */
package com.lorlevo.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class PersonalInformationActivity extends BaseActivity {

    private LoadingStateLayout loadingStateLayout;
    private ImageView img_picture;
    private ImageView img_pictureState;
    private ImageView img_recordState;
    private TextView tv_nick;
    private TextView tv_birthday;
    private TextView tv_country;
    private TextView tv_city;
    private TextView tv_gender;
    private TextView tv_work;
    private TextView tv_mood;
    private TextView tv_stature;
    private TextView tv_shape;
    private TextView tv_identity;
    private TextView tv_ideal;
    private TextView tv_appointment;

    /**
     * Badge counters and coin totals. The counts come from PreferenceUtils in initView and
     * onResume; the chatpoint values come from the loaded profile in setData.
     */
    TextView tv_gift_nums;
    TextView tv_sincere_nums;
    TextView tv_video_nums;
    TextView tv_listen_to_me_nums;
    TextView tv_favorite_me_nums;
    TextView tv_gift_chatpoint;
    TextView tv_chat_chatpoint;
    TextView tv_video_chatpoint;
    TextView tv_radio_chatpoint;
    TextView tv_record_nums;

    /**
     * Latest profile, from the server or from the edit screen. It stays null until a load
     * succeeds, so btn_complete does nothing before then and img_record goes straight to
     * recording.
     */
    private RadioAnnouncerInfo radioAnnouncerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        initView();
        getMyProfileInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_sldingmenu_7);
        getViewByIdToClick(R.id.btn_complete);

        // Starts in the loading state. It is registered for clicks so that a tap on it acts as a
        // retry (see the loadingStateLayout case in onClick).
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        img_picture = (ImageView) getViewByIdToClick(R.id.img_picture);
        getViewByIdToClick(R.id.img_record);
        img_pictureState = (ImageView) getViewById(R.id.img_pictureState);
        img_recordState = (ImageView) getViewById(R.id.img_recordState);
        tv_nick = (TextView) getViewById(R.id.tv_nick);
        tv_birthday = (TextView) getViewById(R.id.tv_birthday);
        tv_country = (TextView) getViewById(R.id.tv_country);
        tv_city = (TextView) getViewById(R.id.tv_city);
        tv_gender = (TextView) getViewById(R.id.tv_gender);
        tv_work = (TextView) getViewById(R.id.tv_work);
        tv_mood = (TextView) getViewById(R.id.tv_mood);
        tv_stature = (TextView) getViewById(R.id.tv_stature);
        tv_shape = (TextView) getViewById(R.id.tv_shape);
        tv_identity = (TextView) getViewById(R.id.tv_identity);
        tv_ideal = (TextView) getViewById(R.id.tv_ideal);
        tv_appointment = (TextView) getViewById(R.id.tv_appointment);

        getViewByIdToClick(R.id.btn_whoListenMe);
        getViewByIdToClick(R.id.btn_whoAttentionMe);
        getViewByIdToClick(R.id.btn_truth);
        getViewByIdToClick(R.id.btn_myDiantai);
        getViewByIdToClick(R.id.btn_myGifts);
        getViewByIdToClick(R.id.btn_attention);
        getViewByIdToClick(R.id.btn_myCollection_video);
        getViewByIdToClick(R.id.btn_myVideo);

        tv_sincere_nums = (TextView) getViewById(R.id.tv_sincere_nums);
        tv_listen_to_me_nums = (TextView) getViewById(R.id.tv_listen_to_me_nums);
        tv_favorite_me_nums = (TextView) getViewById(R.id.tv_favorite_me_nums);
        tv_gift_nums = (TextView) getViewById(R.id.tv_gift_nums);
        tv_video_nums = (TextView) getViewById(R.id.tv_video_nums);
        tv_record_nums = (TextView) getViewById(R.id.tv_record_nums);
        // Each count is read as an int and turned into text by appending an empty string, so a
        // stored 3 shows as "3".
        tv_record_nums.setText(PreferenceUtils.getInt("record_nums")+"");
        tv_video_nums.setText(PreferenceUtils.getInt("video_nums")+"");
        tv_listen_to_me_nums.setText(PreferenceUtils.getInt("listen_to_me_nums")+"");
        tv_sincere_nums.setText(PreferenceUtils.getInt("sincere_nums")+"");
        tv_favorite_me_nums.setText(PreferenceUtils.getInt("favorite_me_nums")+"");
        tv_gift_nums.setText(PreferenceUtils.getInt("gift_nums")+"");

        // Zero counters are hidden by comparing their text with "0". Record and video counts are
        // left out here because onResume sets their visibility and text each time the screen is
        // shown.
        if (tv_sincere_nums.getText().toString().equals("0")) {
            tv_sincere_nums.setVisibility(View.GONE);
        }
        if (tv_listen_to_me_nums.getText().toString().equals("0")) {
            tv_listen_to_me_nums.setVisibility(View.GONE);
        }
        if (tv_favorite_me_nums.getText().toString().equals("0")) {
            tv_favorite_me_nums.setVisibility(View.GONE);
        }
        if (tv_gift_nums.getText().toString().equals("0")) {
            tv_gift_nums.setVisibility(View.GONE);
        }

        tv_radio_chatpoint = (TextView) getViewById(R.id.tv_radio_chatpoint);
        tv_gift_chatpoint = (TextView) getViewById(R.id.tv_gift_chatpoint);
        tv_chat_chatpoint = (TextView) getViewById(R.id.tv_chat_chatpoint);
        tv_video_chatpoint = (TextView) getViewById(R.id.tv_video_chatpoint);

        // Uses the gender of userInfo, not the loaded profile, so the incoming-talk section is
        // hidden before the request returns.
        if ("M".equals(userInfo.getGender())) {
            setViewGone(R.id.ll_talk_incoming);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This entry, like the gifts entry below, requires a filled birth_day. When it is
            // empty, the perfect-info dialog is shown instead of opening the screen.
            case R.id.btn_whoListenMe: // 听过我
                if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(this);
                }else {
                    openActivity(WhoListenMeActivity.class);
                }
                break;
            case R.id.btn_whoAttentionMe: // 喜欢我们
                if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(this);
                }else {
                    openActivity(WhoAttentionMeActivity.class);
                }
                break;
            case R.id.btn_truth: // 真诚朋友
                openActivity(MySincereActivity.class);
                break;
            case R.id.btn_myDiantai: // 点台
                openActivity(MyRecordActivity.class);
                break;
            case R.id.btn_myGifts: // 我的礼物
                if (TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(this);
                    return;
                } else {
                    openActivity(MyGiftsActivity.class);
                }
                break;
            case R.id.btn_attention: // 我关注
                openActivity(MyAttentionActivity.class);
                break;
            case R.id.btn_myCollection_video: // 收藏视频
                openActivity(MyVideoCollectionActivity.class);
                break;
            case R.id.img_picture:
                openActivity(UploadPictureActivity.class);
                break;
            case R.id.img_record:
                // With a saved voice, the user must confirm overwriting it in showCoverDialog
                // first. Otherwise the recording screen opens directly with recordIndex 1 and
                // request code 101, the same intent the dialog's confirm path sends.
                if(radioAnnouncerInfo != null && !StringUtils.isEmpty(radioAnnouncerInfo.getVoice())) {
                    showCoverDialog();
                }else {
                    Intent intent = new Intent(this, RecordVoiceActivity.class);
                    intent.putExtra("recordIndex", 1);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.btn_myVideo: {// 我的视频
                openActivity(MyVideoActivity.class);
                break;
            }
            case R.id.btn_complete:
                // The editor gets the loaded profile as a serializable extra and returns the
                // edited copy under request code 1001.
                if (radioAnnouncerInfo != null) {
                    Intent intent = new Intent(this, EditPersonalInformationActivity.class);
                    intent.putExtra("radioAnnouncerInfo", radioAnnouncerInfo);
                    startActivityForResult(intent, 1001);
                }
                break;
            case R.id.loadingStateLayout:
                // Retry path: when offline, only a toast is shown and the layout keeps its current
                // state. When online, the layout goes back to loading and the profile is requested
                // again.
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getMyProfileInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens leave the view unchanged.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 10000 && data != null) {
                // Request 10000 carries an image path in "file". A null path falls back to the
                // upload placeholder drawable.
                String path = data.getStringExtra("file");
                if (path != null)
                    GlideUtil.load_c(this, path,img_picture,R.drawable.btn_upload_picture_p);
                if (path == null) {
                    img_picture.setImageResource(R.drawable.btn_upload_picture_p);
                }
            } else if (requestCode == 1001 && data != null) {
                // The edited profile replaces the field only when the extra is present, and then
                // the whole view is rendered again.
                RadioAnnouncerInfo radioAnnouncerInfo = (RadioAnnouncerInfo) data.getSerializableExtra("radioAnnouncerInfo");
                if (radioAnnouncerInfo != null) {
                    this.radioAnnouncerInfo = radioAnnouncerInfo;
                    setData();
                }

            }else if(requestCode == 101){
                // After a recording, the icon switches to the audit image. The voice is given a
                // non-empty value so the next img_record tap asks before overwriting. Status "1"
                // is the value that setData maps to this same audit icon.
                img_recordState.setImageResource(R.drawable.center_audit_big);
                if (radioAnnouncerInfo != null) {
                    radioAnnouncerInfo.setVoice("abc");
                    radioAnnouncerInfo.setVoice_status("1");
                }

            }
        }
    }

    // **************************** 请求数据 **************************** //

    // 获取个人信息
    private void getMyProfileInfo() {
        try {
            // The email and password come from PreferenceUtils and are sent as multipart fields
            // "m" and "p", together with the check value "s" and the inherited lang.
            String userMail = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams requestParams = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(userMail));
            reqEntity.addPart("p", new StringBody(password));
            // Check value: MD5Util.encode of email + "lover" + password, cut to its first 8
            // characters. substring throws if encode returns fewer than 8, and the outer catch
            // then only prints the trace, so no request is sent.
            String s = userMail + "lover" + password;
            s = MD5Util.encode(s);
            s = s.substring(0, 8);
            reqEntity.addPart("s", new StringBody(s));
            reqEntity.addPart("lang", new StringBody(lang));
            requestParams.setBodyEntity(reqEntity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.chatapp.example/index.php/api_me/getMyProfileInfo", requestParams,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                System.out.println("个人信息"+jsonObject);
                                // Code 1 means success, and "data" is parsed into
                                // RadioAnnouncerInfo. Any other code shows the server's msg. A
                                // parse error is only printed, and the screen keeps whatever it
                                // showed before.
                                if (jsonObject.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder()
                                            .enableComplexMapKeySerialization().create();
                                    radioAnnouncerInfo = gson.fromJson(jsonObject.getString("data"),
                                            RadioAnnouncerInfo.class);
                                    setData();
                                } else
                                    showToast(jsonObject.getString("msg"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // Hides the layout only while it is still loading. If onFailure has
                            // switched it to NETWORK_ERROR, the error view stays so the user can
                            // tap to retry.
                            if (loadingStateLayout.getErrorState() == LoadingStateLayout.NETWORK_LOADING) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The error state makes the layout act as the retry target handled in
                            // onClick.
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            showToast(R.string.toast_network_fail);
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects radioAnnouncerInfo to be non-null; every caller sets it just before. getGender, and
     * getVoice_status when a voice exists, are dereferenced without null checks.
     */
    private void setData() {

        // 头像
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile()) && radioAnnouncerInfo.getFile_status().equals("2")) {
            GlideUtil.load_c(this, radioAnnouncerInfo.getFile(),img_picture,R.drawable.btn_upload_picture_p);
        }else
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile2()) && radioAnnouncerInfo.getFile2_status().equals("2")) {
            GlideUtil.load_c(this, radioAnnouncerInfo.getFile2(),img_picture,R.drawable.btn_upload_picture_p);
        }

        // The finished icon needs all five file statuses to be non-null and equal to "2". Any null
        // or other status shows the add icon.
        if(radioAnnouncerInfo.getFile_status()!=null&&radioAnnouncerInfo.getFile2_status()!=null&&radioAnnouncerInfo.getFile3_status()!=null
                &&radioAnnouncerInfo.getFile4_status()!=null&&radioAnnouncerInfo.getFile5_status()!=null){
            if(radioAnnouncerInfo.getFile_status().equals("2")
                    && radioAnnouncerInfo.getFile2_status().equals("2")
                    && radioAnnouncerInfo.getFile3_status().equals("2")
                    && radioAnnouncerInfo.getFile4_status().equals("2")
                    && radioAnnouncerInfo.getFile5_status().equals("2")){
                img_pictureState.setImageResource(R.drawable.center_finish_big);
            }else
                img_pictureState.setImageResource(R.drawable.center_add_big);
        }else
            img_pictureState.setImageResource(R.drawable.center_add_big);

        // 昵称
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getNickname())) {
            // Every row follows one pattern: label, full-width colon, value. When the value is
            // empty, the row reads "not filled" and the part after the colon turns red. The colon
            // must stay full-width because changeTextColor2Red searches for exactly that
            // character.
            tv_nick.setText(getString(R.string.text_nick) + "：" + radioAnnouncerInfo.getNickname());
        } else {
            tv_nick.setText(getString(R.string.text_nick) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_nick);
        }

        // 性别
        if (radioAnnouncerInfo.getGender().equals("M")) {
            tv_gender.setText(getString(R.string.text_gender) + "：" + getString(R.string.text_man));
        } else {
            tv_gender.setText(getString(R.string.text_gender) + "：" + getString(R.string.text_woman));
        }
        // 生日
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getBirth_year())) {
            // Only birth_year is tested. Month and day are joined as they come, so a year of 1990
            // with month 5 and day 7 reads 1990/5/7.
            tv_birthday.setText(getString(R.string.text_birthday) + "：" + radioAnnouncerInfo.getBirth_year() + "/"
                    + radioAnnouncerInfo.getBirth_month() + "/" + radioAnnouncerInfo.getBirth_day());
        } else {
            tv_birthday.setText(getString(R.string.text_birthday) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_birthday);
        }

        // 国家
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getCountry())) {
            tv_country.setText(getString(R.string.text_country) + "：" + radioAnnouncerInfo.getCountry());
        } else {
            tv_country.setText(getString(R.string.text_country) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_country);
        }

        // 城市
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getCity())) {
            tv_city.setText(getString(R.string.text_city) + "：" + radioAnnouncerInfo.getCity());
        } else {
            tv_city.setText(getString(R.string.text_city) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_city);
        }

        // 身材
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getHeight())) {
            tv_stature.setText(getString(R.string.text_stature) + "：" + radioAnnouncerInfo.getHeight());
        } else {
            tv_stature.setText(getString(R.string.text_stature) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_stature);
        }
        // 体重
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getWeight())) {
            tv_shape.setText(getString(R.string.text_shape) + "：" + radioAnnouncerInfo.getWeight());
        } else {
            tv_shape.setText(getString(R.string.text_shape) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_shape);
        }

        // 职业
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getOccupation())) {
            tv_work.setText(getString(R.string.text_work) + "：" + radioAnnouncerInfo.getOccupation());
        } else {
            tv_work.setText(getString(R.string.text_work) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_work);
        }
        // 心情
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getSlogan())) {
            tv_mood.setText(getString(R.string.text_mood_singleline) + "：" + radioAnnouncerInfo.getSlogan());
        } else {
            tv_mood.setText(getString(R.string.text_mood_singleline) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_mood);
        }

        // 身份定位
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getIdentity_name())) {
            tv_identity.setText(getString(R.string.text_identity) + "：" + radioAnnouncerInfo.getIdentity_name());
        } else {
            tv_identity.setText(getString(R.string.text_identity) + "：" + getString(R.string.text_not_filled));
            // An empty identity row is hidden, so the red marking below applies to text that is
            // not on screen.
            tv_identity.setVisibility(View.GONE);
            changeTextColor2Red(tv_identity);
        }

        // 理想约会
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getIdeal())) {
            tv_ideal.setText(getString(R.string.text_ideal) + "：" + radioAnnouncerInfo.getIdeal());
        } else {
            tv_ideal.setText(getString(R.string.text_ideal) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_ideal);
        }
        // 约见状态
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getAppointment())) {
            // "Y" picks index 1 of array_appointment; any other non-empty value picks index 0. The
            // array needs at least two entries.
            String[] array = getResources().getStringArray(R.array.array_appointment);
            tv_appointment.setText(getString(R.string.text_appointment_status2) + "：" +
                    array["Y".equals(radioAnnouncerInfo.getAppointment()) ? 1 : 0]);
        } else {
            tv_appointment.setText(getString(R.string.text_appointment_status2) + "：" + getString(R.string.text_not_filled));
            changeTextColor2Red(tv_appointment);
        }


        // Voice status "2" shows finished, "1" under audit and "3" rejected. Any other status, or
        // no voice at all, shows the add icon.
        if(!StringUtils.isEmpty(radioAnnouncerInfo.getVoice())){
            if(radioAnnouncerInfo.getVoice_status().equals("2")){
                img_recordState.setImageResource(R.drawable.center_finish_big);
            }else if(radioAnnouncerInfo.getVoice_status().equals("1")){
                img_recordState.setImageResource(R.drawable.center_audit_big);
            }
            else if(radioAnnouncerInfo.getVoice_status().equals("3")){
                img_recordState.setImageResource(R.drawable.center_no_big);
            }
            else
                img_recordState.setImageResource(R.drawable.center_add_big);
        }else {
            img_recordState.setImageResource(R.drawable.center_add_big);
        }


        // Each coin total is placed above the coin label with a newline, for example 120 gives
        // "120" on one line and the coin text on the next.
        tv_radio_chatpoint.setText(radioAnnouncerInfo.getRadio_chatpoint() + "\n" + getString(R.string.text_coin));
        tv_chat_chatpoint.setText(radioAnnouncerInfo.getChat_chatpoint() + "\n" + getString(R.string.text_coin));
        tv_gift_chatpoint.setText(radioAnnouncerInfo.getGift_chatpoint() + "\n" + getString(R.string.text_coin));
        tv_video_chatpoint.setText(radioAnnouncerInfo.getVideo_chatpoint() + "\n" + getString(R.string.text_coin));
    }

    /**
     * Colours everything after the first full-width colon red. For "Nick：not filled" the span runs
     * from just after the colon to the end. If there is no such colon, indexOf gives -1, the start
     * becomes 0 and the whole text turns red.
     */
    public void changeTextColor2Red(TextView textView) {
        String textViewStr=textView.getText().toString();
        SpannableStringBuilder stylable=new SpannableStringBuilder(textViewStr);
        stylable.setSpan(new ForegroundColorSpan(Color.RED),textViewStr.indexOf("：")+1,textViewStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(stylable);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(PreferenceUtils.getInt("record_nums")>0){
            tv_record_nums.setVisibility(View.VISIBLE);
        }else {
            tv_record_nums.setVisibility(View.GONE);
        }
        if(PreferenceUtils.getInt("video_nums")>0){
            tv_video_nums.setVisibility(View.VISIBLE);
        }else {
            tv_video_nums.setVisibility(View.GONE);
        }
        tv_record_nums.setText(PreferenceUtils.getInt("record_nums")+"");
        tv_video_nums.setText(PreferenceUtils.getInt("video_nums")+"");
    }


    /**
     * Confirm dialog shown before re-recording an existing voice. The right button opens the
     * recording screen with the same recordIndex and request code 101 as the direct path in
     * onClick.
     */
    private void showCoverDialog(){
        final Button2Dialog dialog = new Button2Dialog(this,R.string.btn_cancel,R.string.btn_confirm, R.string.dialog_record_cover_msg);
        dialog.show();
        dialog.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                Intent intent = new Intent(PersonalInformationActivity.this, RecordVoiceActivity.class);
                intent.putExtra("recordIndex", 1);
                startActivityForResult(intent, 101);
            }

            @Override
            public void onLeftClick(Dialog dialog) {}
            @Override
            public void onClick(Dialog dialog) {}
        });
    }
}
