/*
 * Decides whether the current user may start a voice call to a radio announcer and, if so, walks
 * them through the server checks before opening PhoningActivity. A click on the attached view
 * first filters by identity and gender; for non-female users getData refreshes the announcer's
 * charge and online fields from the server and posts a message so that onClickPhone runs on the
 * handler's thread. onClickPhone checks permission, status, block and coin balance, then calls
 * onCallPhoneButtonClick. That method asks the server whether a comment prompt is due. It then
 * either calls callPhone directly or shows a comment dialog whose buttons are handled by this same
 * object. The fields radioAnnouncerInfo, cdr and commentUrl carry state between these asynchronous
 * steps.
 */
package com.lorlevo.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the click listener for the call button and as the listener for the comment
 * dialog's two buttons, so the onClick(Dialog), onLeftClick and onRightClick below belong to that
 * dialog only.
 */
public class CallPhoneButtonClickUtil implements View.OnClickListener, OnDialogClickListener {
    /**
     * Holds the spinner shown during the comment check, so that closeLoadingDialog can dismiss it
     * from the request callback.
     */
    protected ProgressDialog loadingDialog;
    private Activity context;
    private RadioAnnouncerInfo radioAnnouncerInfo;
    private String commentUrl;
    /**
     * Filled from the optional cdr field of the talk-charge response and set to 0 when the field
     * is absent; any value of 1 or more blocks starting another charged call.
     */
    int cdr=0 ;
    private final static int GET_TALK_CHARGE = 301;
    /**
     * Built with the no-argument constructor, so messages are handled on the thread whose Looper
     * was current when this object was created, normally the UI thread that owns the Activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_TALK_CHARGE:

                    // Reached only after getData has copied the fresh charge and status values
                    // into radioAnnouncerInfo, so the checks in onClickPhone see server data, not
                    // the values passed to the constructor.
                    onClickPhone();
                    break;
            }
        }

        ;
    };

    public CallPhoneButtonClickUtil(Activity context, RadioAnnouncerInfo radioAnnouncerInfo) {
        this.context = context;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
    }

    /**
     * Runs a chain of guards in order and stops at the first one that fails, showing a toast or
     * dialog. Only the success paths reach onCallPhoneButtonClick.
     */
    private void onClickPhone(){
        // If audio recording is not granted, the method requests it with request code 2 and
        // returns without calling, so the user has to press the button again after granting.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted, request permission
            ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.RECORD_AUDIO},2);
            return;
        }
        // Male users are refused outright while the stored new_call preference is "Y".
        if(!StringUtils.isEmpty(PreferenceUtils.getString("new_call"))
                && "Y".equals(PreferenceUtils.getString("new_call"))
                && "M".equals(AppContext.getUserInfo().getGender())){
            Toast.makeText(context, context.getString(R.string.text_cannot_call), Toast.LENGTH_LONG).show();
            return;
        }
        // A call needs OpStat "Y" (otherwise the offline toast) and ConnectStat "N" (otherwise the
        // already-calling toast).
        if(!TextUtils.isEmpty(radioAnnouncerInfo.getOpStat()) && radioAnnouncerInfo.getOpStat().equals("Y")){
            if(!TextUtils.isEmpty(radioAnnouncerInfo.getConnectStat()) && radioAnnouncerInfo.getConnectStat().equals("N")){

                // A non-empty block time shows the block dialog instead of calling.
                if(!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_time())){
                    DialogUtil.showBlackDialog(context);
                }else{
                    // A null gender skips the charge checks and goes straight to
                    // onCallPhoneButtonClick in the outer else.
                    if(AppContext.getUserInfo().getGender()!=null&&!AppContext.getUserInfo().getGender().equals("F")){
                        if(!TextUtils.isEmpty(radioAnnouncerInfo.getTalk_charge())&&radioAnnouncerInfo.getTalk_charge().equals("Y")){
                            if(cdr>=1){
                                //计费状态下，不允许再发起
                                Toast.makeText(context, context.getResources().getString(R.string.text_talking), 1).show();
                            }else{
                                // Compares the user's coin balance with the per-call rate parsed
                                // from text; for example a balance of 30 against a rate of "50"
                                // shows the no-talk dialog, while a balance of 50 passes.
                                if(AppContext.getUserInfo().getChat_point()<Integer.valueOf(radioAnnouncerInfo.getTalk_charge_rate())){
                                    DialogUtil.showNoTalkSecondDialog(context);
                                }else{
                                    // The message joins the rate between two resource strings, so
                                    // the user confirms the exact charge before the call goes on.
                                    Button2Dialog button2Dialog = new Button2Dialog(context, context.getResources().getString(R.string.btn_cancel),
                                            context.getResources().getString(R.string.btn_to_chat), context.getResources().getString(R.string.dialog_talkcharge_msg)+radioAnnouncerInfo.getTalk_charge_rate()+context.getResources().getString(R.string.text_coin));
                                    button2Dialog.show();
                                    button2Dialog.setOnDialogClickListener(new OnDialogClickListener() {
                                        @Override
                                        public void onLeftClick(Dialog dialog) {

                                        }

                                        @Override
                                        public void onRightClick(Dialog dialog) {
                                            // Only the right button continues; the left button and
                                            // a plain click just let the dialog close.
                                            onCallPhoneButtonClick();
                                        }

                                        @Override
                                        public void onClick(Dialog dialog) {

                                        }

                                    });
                                    }
                            }
                        }else{
                            onCallPhoneButtonClick();
                        }
                    }else {
                        onCallPhoneButtonClick();
                    }
                }

            }else{
                Toast.makeText(context, context.getString(R.string.text_calling), Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(context, context.getString(R.string.text_offline), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        // Identities 1 and 2 are never allowed to place calls from this button.
        if(AppContext.getUserInfo().getIdentity()==1||AppContext.getUserInfo().getIdentity()==2){
            Toast.makeText(context, context.getString(R.string.text_identity_type_3_deny), Toast.LENGTH_LONG).show();
        }else{
            // Non-female users, including those with a null gender, fetch the current charge
            // first; female users skip the fetch and use the fields already in radioAnnouncerInfo.
            if(!"F".equals(AppContext.getUserInfo().getGender())){
                getData();
            }else{
                onClickPhone();
            }
        }

    }
    /**
     * 显示数据加载对话框
     *
     * @param message
     * @param isCancelable
     * @return ProgressDialog
     */
    protected ProgressDialog showLoadingDialog(String message,
                                               boolean isCancelable) {
        return showLoadingDialog(message, isCancelable, null);
    }

    /**
     * 显示数据加载对话框
     *
     * @param message
     * @param isCancelable
     * @param onDismiss
     * @return ProgressDialog
     */
    protected ProgressDialog showLoadingDialog(String message,
                                               boolean isCancelable, DialogInterface.OnDismissListener onDismiss) {
        // Dismisses any spinner still showing before creating a new one, so only the latest dialog
        // is tracked in loadingDialog.
        closeLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(isCancelable);
        loadingDialog.show();
        if (onDismiss != null) {
            loadingDialog.setOnDismissListener(onDismiss);
        }
        return loadingDialog;
    }

    /**
     * 关闭数据加载对话框
     */
    protected void closeLoadingDialog() {
        // The reference is cleared only when the dialog was showing; a dialog already dismissed
        // keeps its reference until the next show replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 拨打电话按钮的按钮的点击方法
     */
    public void onCallPhoneButtonClick() {
        // Without a SIP id the method does nothing and gives no feedback.
        if (radioAnnouncerInfo != null&&!StringUtils.isEmpty(radioAnnouncerInfo.getSipid())) {
            // Not cancelable, so the user stays on this screen until onFinished closes it.
            showLoadingDialog("正在获取数据，请稍候...", false);
            MultipartEntity entity = new MultipartEntity();//HTTP POST 请求参数封装
            try {
                String mid = PreferenceUtils.getString("userid");
                entity.addPart("mid", new StringBody(mid));
                entity.addPart("md", new StringBody("read"));
                // Uses the locale's country code, not its language: a zh_TW device gives "TW" and
                // so "zh_tw", while any country other than CN or TW, such as US, gives "en".
                String language = context.getResources().getConfiguration().locale.getCountry();
                if (language.endsWith("CN")) {
                    language = "zh_cn";
                } else if (language.endsWith("TW")) {
                    language = "zh_tw";
                } else {
                    language = "en";
                }
                entity.addPart("lang", new StringBody(language));

                // The check value s is the first eight characters of MD5Util.encode applied to the
                // user id, a fixed literal for the read mode and the language code; the write
                // request below builds it the same way with its own literal.
                String sign = mid + "loverread" + language;
                String s = MD5Util.encode(sign).substring(0, 8);
                entity.addPart("s", new StringBody(s));
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_main/api_ever_comment",
                    entity, new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo);
                                // Code 101 calls at once and 102 stores the comment link and asks
                                // first; any other code, or a parse error, leaves the user without
                                // a call.
                                if (jsonObject.getString("code").equals("101")) {//101：直接拨打电话
                                    callPhone();
                                } else if (jsonObject.getString("code").equals("102")) {//102：先提示评论
                                    commentUrl = jsonObject.getString("url");
                                    showCommentDialog();//到提示界面
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // Closes the spinner from onFinished, so it is closed in this one
                            // place for both the success and failure paths.
                            closeLoadingDialog();
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(context, context.getResources().getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 评论按钮方法
     */
    private void showCommentDialog() {
        Button2Dialog button2Dialog = new Button2Dialog(context, R.string.dialog_comment_btn_left,
                R.string.dialog_comment_btn_right, R.string.dialog_comment_msg);
        button2Dialog.show();
        // Registers this object as the listener, so the left button opens the comment page and the
        // right button calls without commenting.
        button2Dialog.setOnDialogClickListener(this);
    }

    @Override
    public void onClick(Dialog dialog) {

    }

    @Override
    public void onLeftClick(Dialog dialog) {
        // commentUrl is set only by a 102 response, so without one the left button does nothing.
        if (commentUrl == null) {
            return;
        }
        Uri uri = Uri.parse(commentUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);

        // Sends the same signed request with md set to write after opening the comment page; its
        // reply is not read.
        MultipartEntity entity = new MultipartEntity();//HTTP POST 请求参数封装
        try {
            String mid = PreferenceUtils.getString("userid");
            entity.addPart("mid", new StringBody(mid));
            entity.addPart("md", new StringBody("write"));
            String language = context.getResources().getConfiguration().locale.getCountry();
            if (language.endsWith("CN")) {
                language = "zh_cn";
            } else if (language.endsWith("TW")) {
                language = "zh_tw";
            } else {
                language = "en";
            }
            entity.addPart("lang", new StringBody(language));

            String sign = mid + "loverwrite" + language;
            String s = MD5Util.encode(sign).substring(0, 8);
            entity.addPart("s", new StringBody(s));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_main/api_ever_comment",
                entity, new OnHttpLoadListener() {
                    @Override
                    public void onSuccess(String responseInfo) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
    }

    @Override
    public void onRightClick(Dialog dialog) {
        // Skipping the comment still proceeds with the call, subject to the time window check.
        callPhone();
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        try {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // The current time is turned into minutes since midnight; 21:30 gives 21 * 60 + 30 =
            // 1290.
            int currentMinute = hour * 60 + minute;
            LogUtils.w(radioAnnouncerInfo.getAllow_talk_period()+"^^^^^^^^^^^^^^^^^^");
            // The allowed period is expected as "HH:MM-HH:MM"; any other number of dash-separated
            // parts returns silently, and non-numeric parts throw into the catch below.
            String timeArray[] = radioAnnouncerInfo.getAllow_talk_period().split("-");
            if (timeArray.length != 2) {
                return;
            }
            String startTimeArray[] = timeArray[0].split(":");
            String endTimeArray[] = timeArray[1].split(":");
            int startMinute = Integer.parseInt(startTimeArray[0]) * 60 + Integer.parseInt(startTimeArray[1]);
            int endMinute = Integer.parseInt(endTimeArray[0]) * 60 + Integer.parseInt(endTimeArray[1]);
            // Both ends are inclusive: for "09:00-21:30" the window is 540 to 1290, so a call at
            // exactly 21:30 is still allowed.
            if (currentMinute >= startMinute && currentMinute <= endMinute) {
                Intent intent = new Intent(context, PhoningActivity.class);
                intent.putExtra("RadioAnnouncerInfo", radioAnnouncerInfo);
                context.startActivity(intent);
            } else {
                // Outside the window, a one-button dialog shows the allowed period through the
                // format string.
                new Button1Dialog(context, "知道了", String.format(context.getResources().getString(R.string.dialog_calltime_msg), radioAnnouncerInfo.getAllow_talk_period())).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getData() {


        try {
            // Sends only the announcer's user id to fetch that announcer's current charge
            // settings.
            MyMultipartEntity entity = new MyMultipartEntity();
            //		userId
            entity.addPart("id", radioAnnouncerInfo.getUserid());


            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_member/getTalkChargeById", entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 updates the fields and continues; other codes end the flow
                        // with no message to the user.
                        if (jsonObject.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            List<Map<String, String>> list = gson.fromJson(jsonObject.getString("data"),
                                    new TypeToken<List<Map<String, String>>>() {
                                    }.getType());
                            // Reads only the first map of the data list; an empty list throws
                            // here, the catch logs it, and onClickPhone is never reached.
                            radioAnnouncerInfo.setTalk_charge(list.get(0).get("talk_charge"));
                            radioAnnouncerInfo.setTalk_charge_rate(list.get(0).get("talk_charge_rate"));
                            radioAnnouncerInfo.setConnectStat(list.get(0).get("ConnectStat"));
                            radioAnnouncerInfo.setOpStat(list.get(0).get("OpStat"));
                            System.out.println("对方收费："+radioAnnouncerInfo.getTalk_charge_rate());
                            try{
                                // cdr is optional in the response, and a missing value counts as
                                // no charged call in progress.
                                cdr=jsonObject.getInt("cdr");
                            }catch (JSONException e){
                                cdr=0;
                            }

                            // Posting through the handler moves the next step, onClickPhone with
                            // its toasts and dialogs, onto the handler's thread.
                            Message message = new Message();
                            message.what = GET_TALK_CHARGE;
                            handler.sendMessage(message);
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
                public void onFailure(String ex) {

                    Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
