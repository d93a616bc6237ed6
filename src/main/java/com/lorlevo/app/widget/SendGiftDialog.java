/*
 * Confirms and sends a fixed 180-second gift to another user without checking the balance. The
 * three constructors differ only in which optional hook they set: a view that is re-enabled, or a
 * listener that is notified, from the request's onFinished callback. Tapping the send button calls
 * sendGift, and the dialog dismisses itself for either button. On code 1 the sender's cached chat
 * point balance in AppContext is reduced locally by the same amount that was posted.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

public class SendGiftDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private String userid;
    /**
     * Gift amount in seconds. It is fixed at 180 for every instance because no constructor or
     * setter changes it.
     */
    private int second = 180;
    /**
     * Optional view that is enabled again in onFinished; it stays null when either of the other
     * constructors is used.
     */
    View btn_gift;
    /**
     * Null unless the third constructor is used. Its callback takes no arguments, so it carries no
     * success or failure outcome.
     */
    private OnSendGiftFinishListener listener;

    public SendGiftDialog(Activity context, String userid) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
    }

    public SendGiftDialog(Activity context, String userid, View btn_gift) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
        this.btn_gift = btn_gift;
    }

    public SendGiftDialog(Activity context, String userid, OnSendGiftFinishListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                break;
            case R.id.button:
                sendGift();
                break;
        }
        // Dismisses immediately for both buttons; the response callbacks touch only the Activity,
        // btn_gift and listener, none of which are the dialog's own views.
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
            entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            entity.addPart("userid2", new StringBody(userid));
            // Posts "180" as the amount, which matches the 180 subtracted on success below.
            entity.addPart("amount", new StringBody(second + ""));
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
                                    Toast.makeText(context, context.getResources().getString(R.string.btn_send_gift_prompt), Toast.LENGTH_SHORT).show();
                                    // Both the read and the write go through
                                    // AppContext.getUserInfo(), so the cached balance drops by
                                    // second, for example from 500 to 320, without a refetch from
                                    // the server.
                                    AppContext.getUserInfo().setChat_point(AppContext.getUserInfo().getChat_point() - second);
                                } else {
                                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            // Calls the base onFinished before the hooks, so its work happens
                            // first.
                            super.onFinished();
                            // The two hooks are checked for null separately because each
                            // constructor sets at most one of them.
                            if (btn_gift != null) {
                                btn_gift.setEnabled(true);
                            }
                            if(listener!=null){
                                listener.OnSendGiftFinished();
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

    public interface OnSendGiftFinishListener{
        void OnSendGiftFinished();
    }
}
