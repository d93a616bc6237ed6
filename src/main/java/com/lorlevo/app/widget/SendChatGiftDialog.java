/*
 * Confirms sending a timed chat gift to another user, or sends the user to top up when the balance
 * is short. The balance test compares the user's chat points with minutes times 60 twice: onCreate
 * uses it to pick the message and button label, and onClick uses it to choose between opening
 * VoucherCenterActivity and calling sendGift. sendGift posts the stored credentials, a short
 * signature, the recipient id and the amount, and reports a code-1 response to the caller's
 * listener with the minutes value. Either button dismisses the dialog right after its action.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class SendChatGiftDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private String userid;
    private UserInfo userInfo;
    private String imageResName;
    /**
     * Gift length in minutes. The amount charged and compared with the balance is this value times
     * 60, so 5 minutes means 300.
     */
    private int minutes;
    /**
     * Receives the minutes value only after a response with code 1; it may be null.
     */
    OnSendChatGiftSuccessListener onSendChatGiftSuccessListener;

    public SendChatGiftDialog(Activity context, String userid, UserInfo userInfo, String imageResName, int minutes, OnSendChatGiftSuccessListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
        this.userInfo = userInfo;
        this.imageResName = imageResName;
        this.minutes = minutes;
        this.onSendChatGiftSuccessListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_chat_gift);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = findViewById(R.id.imageView);
        TextView tv_dialogMsg = (TextView) findViewById(R.id.tv_dialogMsg);
        Button btn_ok = findViewById(R.id.button);
        findViewById(R.id.btn_close).setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        ApplicationInfo appInfo = context.getApplicationInfo();
        // getIdentifier looks the drawable up by name in this app's package and returns 0 when no
        // drawable has that name.
        int resID = context.getResources().getIdentifier(imageResName, "drawable", appInfo.packageName);
        imageView.setImageResource(resID);

        int chatPoint = userInfo.getChat_point();

        // Example: a chat point balance of 250 with minutes 5 gives 250 < 300, so the dialog shows
        // the shortage message and the top-up label.
        if (chatPoint < minutes * 60) {
            tv_dialogMsg.setText(R.string.text_imgPrompt5);
            btn_ok.setText(R.string.text_sldingmenu_6);
        } else {
            // Only 3, 5, 10, 20 and 50 have their own message; any other value keeps the layout's
            // default text.
            switch (minutes) {
                case 3:
                    tv_dialogMsg.setText(R.string.text_imgPrompt2);
                    break;
                case 5:
                    tv_dialogMsg.setText(R.string.text_imgPrompt3);
                    break;
                case 10:
                    tv_dialogMsg.setText(R.string.text_imgPrompt4);
                    break;
                case 20:
                    tv_dialogMsg.setText(R.string.text_imgPrompt20);
                    break;
                case 50:
                    tv_dialogMsg.setText(R.string.text_imgPrompt50);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Close has no action of its own and falls through to the shared dismiss below.
                break;
            case R.id.button:
                // The balance is read again here rather than cached from onCreate, so any change
                // to userInfo after the dialog opened decides the outcome.
                if (userInfo.getChat_point() < minutes * 60) {
                    Intent intent = new Intent(context, VoucherCenterActivity.class);
                    context.startActivity(intent);
                } else {
                    sendGift();
                }
                break;
        }
        // The dialog closes as soon as the request is handed to HttpUtil, so the callbacks below
        // use the Activity context and the listener field, not the dialog's views.
        dismiss();
    }

    /**
     * 发送礼物
     */
    private void sendGift() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The signature is the first eight characters of MD5Util's encoding of the email, a
            // fixed text and the password, joined in that order.
            entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            entity.addPart("userid2", new StringBody(userid));
            // Sends seconds, not minutes: minutes 10 gives the string "600".
            entity.addPart("amount", new StringBody(minutes * 60 + ""));
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://api.sample-app.example/index.php/api_main/sendGift",
                    entity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("code");
                                if (code == 1) {
                                    if (onSendChatGiftSuccessListener != null) {
                                        onSendChatGiftSuccessListener.OnSendChatGiftSuccess(minutes);
                                    }
                                } else {
                                    // Any code other than 1 shows the server's msg text, and the
                                    // listener is not called.
                                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnSendChatGiftSuccessListener {
        void OnSendChatGiftSuccess(int minutes);
    }
}
