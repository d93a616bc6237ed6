/*
 * Runs a one-to-one chat screen with another member: it loads recent history from RongIMClient and
 * sends text, voice, image and gift messages. Each successful send is then reported to the app
 * server. Text, voice and notification sends go through sendMessage; for users whose gender is not
 * "F" it first checks the peer's message charge via getData and only then posts GET_MSG_CHARGE to
 * the handler, which calls sendMsg. Voice recording is shared between PressToSpeakListen and the
 * handler's countdown and volume messages through recodeTime and voiceName. The peer's
 * RadioAnnouncerInfo comes from the intent, is refreshed from the server, drives the call button
 * and the more menu, and is returned from finish().
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.ChatMessageAdapter;
import com.lorlevo.app.adapter.ExpressionAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatVoiceRecorder;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PasteImageList;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.photocropper.BitmapUtil;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.ReportDialog;
import com.lorlevo.app.widget.SendChatGiftDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Chat screen for one peer; it is the item listener for the gift grid, the CropHandler that
 * receives picker intents, and the listener told when a gift has been paid for.
 */
public class ChatActivity extends BaseActivity implements AdapterView.OnItemClickListener, CropHandler,
        SendChatGiftDialog.OnSendChatGiftSuccessListener {
    private ListView listView;
    /**
     * Messages shown by the adapter, in the order they are displayed; it is null until
     * getChatList's callback or a send creates it, and the adapter holds the same list, so add()
     * followed by notifyDataSetChanged() is enough to show a new row.
     */
    private List<io.rong.imlib.model.Message> dataList;
    private EditText et_content;
    private TextView btn_record;
    private View layout_add;
    private View layout_image;
    private View layout_bigImage;
    private ImageView micImage;
    private ImageView img_big;
    private TextView tv_imgPrompt;
    /**
     * Grid of gift images; a tap selects a gift in onItemClick and opens the large preview.
     */
    private GridView gridView;
    // 录音相关
    private ChatMessageAdapter adapter;
    /**
     * Overlay shown while the record button is held; recordingHint tells the user whether
     * releasing will send or cancel.
     */
    private View recordingContainer;
    private TextView recordingHint;
    /**
     * These three swap visibility: send shows only while the text box is non-empty, mic only while
     * it is empty, and pen only while the hold-to-talk button is shown instead of the text box.
     */
    private View btn_chat_pen, btn_mic, btn_chat_send;

    private RadioAnnouncerInfo radioAnnouncerInfo;
    /**
     * Static so getTargetId() can read it without an instance; it holds the user id of the most
     * recently created chat and keeps that value after the screen closes.
     */
    private static String targetId;
    private InputMethodManager manager;


    private String giftImageName;
    private String voiceName;
    /**
     * Last amplitude sampled by the WHAT_VOICE loop; changeVoice() maps it to a microphone image
     * and the recording paths reset it to 0.
     */
    private double mRecord_Volume;
    /**
     * MAX_TIME and MIX_TIME are in seconds: a recording is stopped automatically after 15 s, and
     * one released before about 2 s is discarded in recordStop().
     */
    private static int MAX_TIME = 15;    // 最长录制时间，单位秒
    private static int MIX_TIME = 2;     // 最短录制时间，单位秒
    /**
     * Counts down once per second while recording; the elapsed length is MAX_TIME - recodeTime, so
     * 11 means 4 seconds have been recorded.
     */
    private int recodeTime = MAX_TIME;    // 倒计时
    private static int RECODE_STATE = 2;  // 录音的状态
    private static final int RECORD_ING = 1;    // 正在录音
    private static final int RECODE_END = 2;    // 录音结束
    /**
     * Handler message codes; GET_MSG_CHARGE (3) below shares the same handler, so the three values
     * must stay distinct.
     */
    private static final int WHAT_COUNTDOWN = 1;       // 处理倒计时
    private static final int WHAT_VOICE = 2;           // 处理录音音量变化


    private boolean use_chat_card = false;
    /**
     * Gift length chosen in onItemClick; the gift costs minutes * 60 chat points, and the value is
     * handed to SendChatGiftDialog.
     */
    private int minutes;

    /**
     * Built in showDialog() just before the picker opens and returned through getCropParams(); it
     * is null until then.
     */
    CropParams mCropParams;

    /**
     * Drawable id of the selected gift, written to an image file in OnSendChatGiftSuccess so the
     * gift can also be sent as a picture.
     */
    int reId;

    private ReceiveBroadCast receiveBroadCast;
    private Button btn_attention, btn_report, btn_block, btn_authorization;
    /**
     * A new popup is created on every showMoreBtn() call; closeMorePopupWindow() dismisses only
     * the latest one.
     */
    private PopupWindow morePopupWindow;

    private ImageButton btn_chat_call;

    private static final int GET_MSG_CHARGE = 3;

    /**
     * Order matters: the receiver is registered before history loads, targetId must be set before
     * initView, the history load and the unread reset need it, and the server refresh of the peer
     * later re-runs setBtnCallState(). A peer whose identity is 1 gets a toast and finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        use_chat_card = getIntent().getBooleanExtra("use_chat_card", false);
        // 注册广播接收者
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setNewMsg");
        intentFilter.addAction("com.lorlevo.app.sip_register_success");
        // Registered as not exported, so only broadcasts sent from inside the app arrive:
        // "setNewMsg" carries a message to append, and the SIP registration action re-evaluates
        // the call button.
        ContextCompat.registerReceiver(this, receiveBroadCast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        radioAnnouncerInfo = (RadioAnnouncerInfo) getIntent().getSerializableExtra("RadioAnnouncerInfo");
        if (radioAnnouncerInfo != null && radioAnnouncerInfo.getIdentity() == 1) {
            showLongToast(R.string.text_identity_no_msg);
            finish();
        }
        targetId = radioAnnouncerInfo.getUserid();
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        initView();
        setBtnCallState();
        getChatList();
        getMemberAllInfoByUserid();
        clearUnReadMsgCount();
    }

    /**
     * Zeroes the unread count on the conversation object returned locally and asks RongIMClient to
     * clear the stored unread status. It runs both on create and in finish(), so messages that
     * arrive while the screen is open are also marked read on leaving. Both callbacks only log.
     */
    private void clearUnReadMsgCount() {
        Conversation conversation = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, targetId);
        LogUtils.w((conversation != null) + "----^^^^^^^^^^^^" + targetId);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                LogUtils.w("onError----^^^^^^^^^^^^");
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                LogUtils.w("onSuccess----^^^^^^^^^^^^");
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(radioAnnouncerInfo.getNickname());
        listView = (ListView) getViewById(R.id.listView);
        getViewByIdToClick(R.id.btn_mainMore);
        btn_chat_call = (ImageButton) getViewById(R.id.btn_chat_call);
        // setBtnCallState() later sets the enabled state and may attach a fresh listener built
        // from the same peer info.
        btn_chat_call.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));
        getViewByIdToClick(R.id.btn_chat_add);
        getViewByIdToClick(R.id.btn_chat_gift);
        getViewByIdToClick(R.id.btn_chat_camera);
        btn_chat_pen = getViewByIdToClick(R.id.btn_chat_pen);
        btn_mic = getViewByIdToClick(R.id.btn_mic);
        btn_chat_send = getViewByIdToClick(R.id.btn_chat_send);
        et_content = (EditText) getViewByIdToClick(R.id.et_content);
        btn_record = (TextView) getViewById(R.id.btn_record);
        btn_record.setOnTouchListener(new PressToSpeakListen());
        layout_add = getViewById(R.id.layout_add);
        layout_image = getViewById(R.id.layout_image);
        layout_bigImage = getViewByIdToClick(R.id.layout_bigImage);
        tv_imgPrompt = (TextView) getViewById(R.id.tv_imgPrompt);
        img_big = (ImageView) getViewByIdToClick(R.id.img_big);
        gridView = (GridView) getViewById(R.id.gridView);
        gridView.setAdapter(new ExpressionAdapter(this));
        gridView.setOnItemClickListener(this);
        recordingContainer = getViewById(R.id.recording_container);
        micImage = (ImageView) getViewById(R.id.mic_image);
        recordingHint = (TextView) getViewById(R.id.recording_hint);
        // After 1000 ms the grid is measured with unspecified size, and the gift preview overlay
        // is given exactly the grid's height, so the preview covers the same area as the grid.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                gridView.measure(w, h);
                int height = gridView.getMeasuredHeight();

                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

                layout_bigImage.setLayoutParams(layoutParams);
            }
        }, 1000);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    btn_chat_send.setVisibility(View.VISIBLE);
                    btn_mic.setVisibility(View.GONE);
                } else {
                    btn_chat_send.setVisibility(View.GONE);
                    btn_mic.setVisibility(View.VISIBLE);
                }
            }
        });
        // Any touch on the history closes the keyboard and both panels; returning false leaves the
        // event to the ListView so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                layout_add.setVisibility(View.GONE);
                layout_image.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getCreditNow(null);
    }

    /**
     * 设置通话按钮状态
     */
    private void setBtnCallState() {
        if (radioAnnouncerInfo.getOnline().equals("Y")) {
            if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")
                    && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("N")) {
                if (radioAnnouncerInfo.getTalk_charge().equals("Y")) {
                    btn_chat_call.setImageResource(R.drawable.chat_phone_pay);
                } else {
                    btn_chat_call.setImageResource(R.drawable.chat_phone);
                }
                btn_chat_call.setEnabled(true);
                btn_chat_call.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));
            } else if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")
                    && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y")) {
                btn_chat_call.setImageResource(R.drawable.chat_phone_off);
                btn_chat_call.setEnabled(false);
            } else {
                btn_chat_call.setImageResource(R.drawable.chat_phone_off);
                btn_chat_call.setEnabled(false);
            }
        } else {
            btn_chat_call.setImageResource(R.drawable.chat_phone_off);
            btn_chat_call.setEnabled(false);
        }
        if (radioAnnouncerInfo.getIdentity() != 3 || StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk())
                || !radioAnnouncerInfo.getAllow_talk().equals("1")) {
            btn_chat_call.setEnabled(false);
            btn_chat_call.setImageResource(R.drawable.chat_phone_off);
        }
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            btn_chat_call.setImageResource(R.drawable.chat_phone_off);
            btn_chat_call.setEnabled(false);
        }
    }

    /**
     * Handles the chat bar, the gift panel and the buttons of the more popup, which are wired to
     * this listener in showMoreBtn().
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_attention:
                // Following requires the user's birthday to be filled in; otherwise the profile
                // completion dialog is shown instead.
                if (TextUtils.isEmpty(userInfo.getBirth_day())) {
                    DialogUtil.showPerfectInfoDialog(this);
                } else {
                    insertFavorite();
                }
                closeMorePopupWindow();
                break;
            case R.id.btn_block:
                insertBlock();
                closeMorePopupWindow();
                break;
            case R.id.btn_authorization:
                // Authorization is one-way here: when auth_byme_time is already set, only an
                // information dialog is shown and no request is sent.
                if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_byme_time())) {
                    showCancelAuthDialog();
                } else {
                    insertAuthorize();
                }
                closeMorePopupWindow();
                break;
            case R.id.btn_report:
                new ReportDialog(ChatActivity.this, radioAnnouncerInfo).show();
                closeMorePopupWindow();
                break;
            case R.id.layout_bigImage:
                layout_bigImage.setVisibility(View.GONE);
                break;
            case R.id.img_big:
                layout_bigImage.setVisibility(View.GONE);
                layout_image.setVisibility(View.GONE);
                // Tapping the enlarged gift starts the purchase with the name and minutes chosen
                // in onItemClick; a successful purchase comes back through OnSendChatGiftSuccess.
                new SendChatGiftDialog(this, targetId, userInfo, giftImageName, minutes, this).show();
                break;
            case R.id.btn_mainMore:
                showMoreBtn();
                break;
            case R.id.btn_chat_add:
                if (layout_add.getVisibility() == View.VISIBLE) {
                    layout_add.setVisibility(View.GONE);
                    layout_image.setVisibility(View.GONE);
                } else {
                    layout_add.setVisibility(View.VISIBLE);
                    hideKeyboard();// 隐藏软件盘
                }
                break;
            case R.id.btn_chat_gift:// 礼物
                if (layout_image.getVisibility() == View.VISIBLE) {
                    layout_image.setVisibility(View.GONE);
                } else {
                    layout_image.setVisibility(View.VISIBLE);
                    layout_bigImage.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_chat_camera:// 发图片
                // Users whose gender is not "F" go through getData(null), which opens the picker
                // only after the charge checks pass; "F" users open it directly.
                if (!userInfo.getGender().equals("F")) {
                    getData(null);
                } else {
                    showDialog();
                }
                break;
            case R.id.btn_chat_pen:
            // Pen and mic share one toggle between the text box and the hold-to-talk button.
            case R.id.btn_mic:// 录音
                if (et_content.getVisibility() == View.VISIBLE) {
                    et_content.setVisibility(View.GONE);
                    btn_mic.setVisibility(View.GONE);
                    btn_chat_pen.setVisibility(View.VISIBLE);
                    btn_record.setVisibility(View.VISIBLE);
                    hideKeyboard();
                } else {
                    et_content.setVisibility(View.VISIBLE);
                    et_content.requestFocus();
                    btn_mic.setVisibility(View.VISIBLE);
                    btn_chat_pen.setVisibility(View.GONE);
                    btn_record.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_chat_send:// 发送
                // Sending is asynchronous and may still be refused by the charge check, but the
                // box is cleared right away.
                sendMessage(TextMessage.obtain(getEtContent(et_content)));
                btn_chat_send.setVisibility(View.GONE);
                btn_mic.setVisibility(View.VISIBLE);
                et_content.setText("");
                hideKeyboard();
                break;

            case R.id.et_content:
                layout_image.setVisibility(View.GONE);
                layout_add.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is used for both the camera and the microphone permission; only a camera
        // grant resumes the image flow, while a microphone grant just lets the next press of the
        // record button start recording.
        if (requestCode == 1 && Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!userInfo.getGender().equals("F")) {
                getData(null);
            } else {
                showDialog();
            }
        }
    }

    /**
     * Returns early when the camera permission is missing; onRequestPermissionsResult calls back
     * into this flow once it is granted. Cropping and compression are turned off and the crop size
     * is fixed at 750x440. Item 0 of the chooser opens the gallery and item 1 takes a photo; their
     * results arrive in onActivityResult through handleIntent.
     */
    private void showDialog() {
        if (ActivityCompat.checkSelfPermission(this, Manifest
                .permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//判断是否有相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        mCropParams = new CropParams(this);
        mCropParams.enable = false;
        mCropParams.compress = false;
        mCropParams.aspectX = IMG_WIDTH;
        mCropParams.aspectY = IMG_HEIGHT;
        mCropParams.outputX = IMG_WIDTH;
        mCropParams.outputY = IMG_HEIGHT;
        String[] items = new String[]{getString(R.string.dialog_choosepic_type2), getString(R.string.dialog_choosepic_type3)};
        new AlertDialog.Builder(this).setTitle(R.string.dialog_choosepic_msg).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openGallery();
                } else if (which == 1) {
                    takePhoto();
                }
            }
        }).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getId() == R.id.gridView) {
            giftImageName = PasteImageList.PasteImageString[position];
            layout_bigImage.setVisibility(View.VISIBLE);
            reId = PasteImageList.PasteImageId[position];
            img_big.setImageResource(PasteImageList.PasteImageId[position]);
            minutes = 10;
            if (position == 12 || position == 13) {
                minutes = 20;
            } else if (position == 14 || position == 15) {
                minutes = 50;
            } else if (position < 4) {
                minutes = 3;
            } else if (position > 3 && position < 8) {
                minutes = 5;
            } else {
                minutes = 10;
            }
            if (userInfo.getChat_point() < minutes * 60) {
                tv_imgPrompt.setText(R.string.text_imgPrompt1);
            } else {
                tv_imgPrompt.setText(String.format(getString(R.string.text_imgPrompt), (minutes * 60) + ""));
            }
        }
    }

    /**
     * 显示更多菜单
     */
    private void showMoreBtn() {
        View view = View.inflate(this, R.layout.layout_chat_more, null);
        btn_attention = (Button) view.findViewById(R.id.btn_attention);
        btn_attention.setOnClickListener(this);
        btn_report = (Button) view.findViewById(R.id.btn_report);
        btn_report.setOnClickListener(this);
        btn_block = (Button) view.findViewById(R.id.btn_block);
        btn_block.setOnClickListener(this);
        btn_authorization = (Button) view.findViewById(R.id.btn_authorization);
        btn_authorization.setOnClickListener(this);
        morePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0x000000 has zero alpha, so the popup background is fully transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        morePopupWindow.setBackgroundDrawable(cd);
        morePopupWindow.setFocusable(true);
        int animationStyle = android.R.style.Animation_Dialog;
        morePopupWindow.setAnimationStyle(animationStyle);
        //判断是否加入了关注
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
            btn_attention.setText(R.string.btn_attentioned);
            btn_attention.setTextColor(getResColor(R.color.text_color_gray));
            Drawable drawable = getResources().getDrawable(R.drawable.chat_attention_d);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn_attention.setCompoundDrawables(drawable, null, null, null);
        }
        //判断是否加入了黑名单
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
            btn_block.setText(R.string.btn_blocked);
            btn_block.setTextColor(getResColor(R.color.text_color_gray));
        }
        //判断是否已经授权
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_byme_time())) {
            btn_authorization.setText(R.string.btn_authorizationed);
            btn_authorization.setTextColor(getResColor(R.color.text_color_gray));
        }
        morePopupWindow.showAtLocation((View) getViewById(R.id.btn_mainMore).getParent(), Gravity.TOP
                | Gravity.RIGHT, 25, ((View) getViewById(R.id.btn_mainMore).getParent()).getBottom() + 20);
    }

    private void closeMorePopupWindow() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * 显示取消授权提示框
     */
    private void showCancelAuthDialog() {
        new Button1Dialog(this, R.string.btn_i_know, R.string.dialog_cancel_auth_msg).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetView();
    }

    /**
     * Clears pending countdown and volume messages and resets the recording fields without
     * stopping the recorder; onDestroy stops the recorder separately.
     */
    private void resetView() {
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        RECODE_STATE = RECODE_END;
        mRecord_Volume = 0;
        voiceName = null;
        recodeTime = MAX_TIME;
    }

    /**
     * Created on the main thread, so all three cases run there. WHAT_COUNTDOWN reschedules itself
     * every second while recodeTime > 0 and decrements after each tick: the first tick at once
     * takes 15 to 14, and the tick at 15 s finds 0 and calls recordStop() with a full 15 seconds.
     * WHAT_VOICE samples the recorder amplitude every 200 ms. GET_MSG_CHARGE hands the message
     * content to sendMsg().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_COUNTDOWN:    // 倒计时处理
                    if (recodeTime > 0) {
                        handler.sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
                    } else {
                        recordStop();  // 停止录音
                    }
                    recodeTime--;
                    break;
                case WHAT_VOICE:
                    mRecord_Volume = ChatVoiceRecorder.getInstence().getAmplitude();
                    changeVoice();

                    handler.sendEmptyMessageDelayed(WHAT_VOICE, 200);
                    break;
                case GET_MSG_CHARGE:
                    sendMsg((MessageContent) msg.obj);
                    break;
            }

        }
    };

    /**
     * 开始录音
     */
    private void recordStart() {
        // Removing leftover ticks first ensures that only one countdown loop and one volume loop
        // run at a time.
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        recodeTime = MAX_TIME;
        // The file name is fixed, so each recording overwrites the previous one.
        voiceName = "temprecord.amr";
        try {
            // If the recorder cannot start, the fields are reset and the method returns before any
            // countdown is scheduled.
            ChatVoiceRecorder.getInstence().start(voiceName);
        } catch (Exception e) {
            e.printStackTrace();
            resetView();
            showToast("未发现录音机");
            return;
        }
        RECODE_STATE = RECORD_ING;
        // The countdown tick runs at once and the first volume sample after 20 ms.
        handler.sendEmptyMessage(WHAT_COUNTDOWN);
        handler.sendEmptyMessageDelayed(WHAT_VOICE, 20);
    }

    /**
     * 取消录音
     */
    private void cacelRecord() {
        // Stops the recorder and drops voiceName, so nothing is sent for this recording.
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        ChatVoiceRecorder.getInstence().stop();
        RECODE_STATE = RECODE_END;
        mRecord_Volume = 0;
        voiceName = null;
    }

    /**
     * 停止录音
     */
    private void recordStop() {
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        ChatVoiceRecorder.getInstence().stop();
        RECODE_STATE = RECODE_END;
        mRecord_Volume = 0;
        // Example: released at 1.5 s, recodeTime is 13, which is at least 15 - 2, so the recording
        // is discarded; released at 2.2 s, it is 12 and a 3-second voice message is sent.
        if (recodeTime >= MAX_TIME - MIX_TIME) {    // 时间太短录音失败
            showToast("时间太短，录音失败");
            voiceName = null;
        } else {
            toIssuedRecord();
        }
    }

    /**
     * 发送录音
     */
    private void toIssuedRecord() {
        // Returns without sending when the recording was cancelled or failed to start, because
        // voiceName is then null.
        if (StringUtils.isEmpty(voiceName)) {
            return;
        }
        // The file is looked up under AppConfig.AUDIODIR by voiceName, and the duration in seconds
        // is the elapsed countdown, for example recodeTime 11 gives 4.
        VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(new File(AppConfig.AUDIODIR + "/" + voiceName)), MAX_TIME - recodeTime);
        sendMessage(voiceMessage);
    }

    /**
     * 根据分贝值设置录音时的话筒图标
     */
    private void changeVoice() {
        // Maps amplitude to five images: below 800 → 01, 800–3200 → 02, 3200–7000 → 03, 7000–17000
        // → 04, above 17000 → 05. A value exactly on a bound (such as 800 or 3200) matches no
        // branch, so the previous image stays.
        if (mRecord_Volume < 200) {
            micImage.setImageResource(R.drawable.record_animate_01);
        } else if (200 < mRecord_Volume && mRecord_Volume < 400) {
            micImage.setImageResource(R.drawable.record_animate_01);
        } else if (400 < mRecord_Volume && mRecord_Volume < 800) {
            micImage.setImageResource(R.drawable.record_animate_01);
        } else if (800 < mRecord_Volume && mRecord_Volume < 1600) {
            micImage.setImageResource(R.drawable.record_animate_02);
        } else if (1600 < mRecord_Volume && mRecord_Volume < 3200) {
            micImage.setImageResource(R.drawable.record_animate_02);
        } else if (3200 < mRecord_Volume && mRecord_Volume < 5000) {
            micImage.setImageResource(R.drawable.record_animate_03);
        } else if (5000 < mRecord_Volume && mRecord_Volume < 7000) {
            micImage.setImageResource(R.drawable.record_animate_03);
        } else if (7000 < mRecord_Volume && mRecord_Volume < 10000) {
            micImage.setImageResource(R.drawable.record_animate_04);
        } else if (10000 < mRecord_Volume && mRecord_Volume < 14000) {
            micImage.setImageResource(R.drawable.record_animate_04);
        } else if (14000 < mRecord_Volume && mRecord_Volume < 17000) {
            micImage.setImageResource(R.drawable.record_animate_04);
        } else if (17000 < mRecord_Volume && mRecord_Volume < 20000) {
            micImage.setImageResource(R.drawable.record_animate_05);
        } else if (20000 < mRecord_Volume && mRecord_Volume < 24000) {
            micImage.setImageResource(R.drawable.record_animate_05);
        } else if (24000 < mRecord_Volume && mRecord_Volume < 28000) {
            micImage.setImageResource(R.drawable.record_animate_05);
        } else if (28000 < mRecord_Volume) {
            micImage.setImageResource(R.drawable.record_animate_05);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any recording still running and clears handler messages so no tick fires after the
        // screen is gone.
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        ChatVoiceRecorder.getInstence().stop();
        resetView();
    }

    /**
     * Hold-to-talk gesture; returning true on ACTION_DOWN is what makes the button receive the
     * later MOVE and UP events.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:    // 按下按钮 开始录音
                    try {
                        // 先请求录音权限
                        if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//判断是否有录音权限
                            ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest
                                    .permission.RECORD_AUDIO}, 1);
                            return false;
                        }
                        // While the gift panel is open, the first press only closes it and does
                        // not record.
                        if (layout_image.getVisibility() == View.VISIBLE) {
                            layout_image.setVisibility(View.GONE);
                            return false;
                        }
                        btn_record.setBackgroundColor(getResources().getColor(R.color.gray));
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordStart();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        cacelRecord();
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger is above the button's top edge, which is the
                    // cancel zone.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.release_to_cancel));
                    } else {
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                    }
                    return true;
                case MotionEvent.ACTION_UP:    // 松开手势时执行录制完成
                    btn_record.setBackgroundColor(getResources().getColor(R.color.white));
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // Sliding up and releasing discards the recording; otherwise it is stopped and
                    // sent, unless the countdown already reached 0 and recordStop() has run from
                    // the handler.
                    if (event.getY() < 0) {   // 上滑取消录音
                        cacelRecord();
                    } else if (recodeTime > 0) {
                        recordStop();   // 停止录音
                    }
                    return true;
                // Any other action, such as ACTION_CANCEL, hides the overlay and discards the
                // recording.
                default:
                    recordingContainer.setVisibility(View.INVISIBLE);
                    cacelRecord();
                    return false;
            }
        }
    }

    /**
     * 获取聊天记录列表
     */
    private void getChatList() {
        // 从本地数据库获取聊天记录
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 100, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
            @Override
            public void onError(RongIMClient.ErrorCode e) {
                LogUtils.w("--读取消息列表失败---" + e.getMessage().toString());
            }

            @Override
            public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                LogUtils.w("--读取消息列表成功---");
                if (messages != null && messages.size() > 0) {
                    Collections.reverse(messages);
                    dataList = messages;
                } else {
                    dataList = new ArrayList<>();
                }
                adapter = new ChatMessageAdapter(ChatActivity.this, dataList, radioAnnouncerInfo);
                listView.setAdapter(adapter);
                listView.setSelection(dataList.size() - 1);
            }
        });
    }

    /**
     * 查询消息收费状态后发送消息
     */
    private void getData(final MessageContent content) {
        try {
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("id", new StringBody(radioAnnouncerInfo.getUserid()));
            HttpUtil httpUtils = new HttpUtil();
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_member/getMsgChargeById", multipartEntity,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    List<Map<String, String>> listInfo = g.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<Map<String, String>>>() {
                                            }.getType());
                                    if (listInfo != null) {
                                        // Only the first entry of the returned list is consulted.
                                        if (!listInfo.get(0).get("msg_charge").equals(radioAnnouncerInfo.getMsg_charge())) {
                                            if (listInfo.get(0).get("msg_charge").equals("Y")) {
                                                DialogUtil.showChargeChangePaidDialog(ChatActivity.this);
                                            } else {
                                                DialogUtil.showChargeChangeFreeDialog(ChatActivity.this);
                                            }
                                            return;
                                        }
                                    }
                                    if (!userInfo.getGender().equals("F") && radioAnnouncerInfo.getMsg_charge().equals("Y")) {
                                        if (userInfo.getChat_point() <= Integer.valueOf(radioAnnouncerInfo.getMsg_charge_rate())) {
                                            //余额不足
                                            DialogUtil.showNoTalkSecondDialog(ChatActivity.this);
                                            return;
                                        }
                                    }
                                    radioAnnouncerInfo.setTalk_charge(listInfo.get(0).get("member_id"));
                                    if (content != null) {
                                        Message message = new Message();
                                        message.what = GET_MSG_CHARGE;
                                        message.obj = content;
                                        handler.sendMessage(message);
                                    } else {
                                        showDialog();
                                    }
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
                        public void onFailure(String msg) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "F" users skip the charge check and post straight to the handler; either way the message
     * reaches sendMsg() on the main thread.
     */
    private void sendMessage(MessageContent content) {
        if (!userInfo.getGender().equals("F")) {
            getData(content);
        } else {
            Message message = new Message();
            message.what = GET_MSG_CHARGE;
            message.obj = content;
            handler.sendMessage(message);
        }
        getCreditNow(null);
    }

    /**
     * Attaches the sender's id, nickname and avatar (an empty URI when there is none) to the
     * content and sends it with a push text that depends on whether it is a voice message. On
     * delivery success the peer is saved locally, and text and voice sends are recorded on the
     * server; notification messages are not recorded. The second callback appends the message
     * returned for the local store to the visible list.
     */
    private void sendMsg(final MessageContent content) {
        // 在发送消息前，设置当前用户的详细信息
        if (!StringUtils.isEmpty(userInfo.getFile())) {
            content.setUserInfo(new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse(userInfo.getFile())));
        } else {
            content.setUserInfo(new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse("")));
        }
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, content,
                userInfo.getNickname() + (content instanceof VoiceMessage ? "：傳送了一則語音訊息給您" : "：傳送了一則訊息給您"), "pushData",
                new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer integer) {
                        LogUtils.w("--消息发送成功---" + integer);
                        saveMessageUser();
                        if (content instanceof TextMessage) {
                            insertMessageHistory("text");
                        } else if (content instanceof VoiceMessage) {
                            insertMessageHistory("voice");
                        }
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode e) {
                        LogUtils.w("--消息发送失败---" + e.getValue());
                    }

                },
                new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        if (message != null) {
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            dataList.add(message);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(dataList.size() - 1);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                }
        );
    }


    /**
     * Returns the peer id of the most recently created chat screen, including after it has closed.
     */
    public static String getTargetId() {
        return targetId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the gallery or camera started through handleIntent(); every branch ends in
        // sendImgMsg(). Gallery picks under request code IMAGE_REQUEST_CODE are handled only on
        // API 19 and up, because they go through an absolute-path lookup.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppContext.IMAGE_REQUEST_CODE:    // 选取图片
                    if (data != null) {
                        Uri mImageCaptureUri = data.getData();
                        if (Build.VERSION.SDK_INT >= 19) {
                            String uri = GetImagePath.getImageAbsolutePath(this, mImageCaptureUri);
                            sendImgMsg(Uri.fromFile(new File(uri)));
                        }
                    }
                    break;
                case AppContext.CAMERA_REQUEST_CODE:    // 拍照
                    // From API 24 on, the camera file is wrapped in a FileProvider content URI;
                    // sendImgMsg() maps such URIs back to a file path.
                    if (Build.VERSION.SDK_INT >= 24) {
                        sendImgMsg(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", AppContext.mCameraFile));
                    } else {
                        sendImgMsg(Uri.fromFile(AppContext.mCameraFile));
                    }
                    break;
                case AppContext.SELECT_PIC_NOUGAT:    // 选取图片，经 FileProvider 发送
                    sendImgMsg(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", new File(GetImagePath.getImageAbsolutePath(this, data.getData()))));
                    break;
            }
        }
    }

    private static final int IMG_WIDTH = 750;
    private static final int IMG_HEIGHT = 440;

    /**
     * Writes a thumbnail into the cache as thumb.jpg (overwritten each time), scaled to fit
     * 320x320 with its aspect ratio kept and saved as JPEG at quality 60: a 1280x960 picture
     * becomes 320x240, and a 160x100 one is enlarged to 320x200. The message carries both the
     * thumbnail and the full file. Any exception shows a failure toast.
     */
    private void sendImgMsg(Uri uri1) {
        try {
            File f = new File(getCacheDir(), "thumb.jpg");
            f.createNewFile();
            Bitmap bmBitmap = BitmapUtil.decodeUriAsBitmap(this, uri1);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, bmBitmap.getWidth(), bmBitmap.getHeight()), new RectF(0, 0, 320, 320), Matrix.ScaleToFit.CENTER);
            Bitmap bitmap = Bitmap.createBitmap(bmBitmap, 0, 0, bmBitmap.getWidth(), bmBitmap.getHeight(), matrix, true);
            FileOutputStream bos = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // Turns FileProvider URIs back into file paths: a path /camera_photos/DCIM/a.jpg
            // becomes the external storage directory followed by /DCIM/a.jpg, so File below can
            // open the real image.
            if (uri1.getPath().contains("camera_photos")) {
                uri1 = new Uri.Builder().scheme("file").appendPath(Environment.getExternalStorageDirectory() + uri1.getPath().replace("/camera_photos", "")).build();
            }
            if (uri1.getPath().contains("root_photos")) {
                uri1 = new Uri.Builder().scheme("file").appendPath(Environment.getExternalStorageDirectory() + uri1.getPath().replace("/root_photos", "")).build();
            }
            File file = new File(uri1.getPath());
            ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(f), Uri.fromFile(file));
            if (!StringUtils.isEmpty(userInfo.getFile())) {
                imageMessage.setUserInfo(new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse(userInfo.getFile())));
            } else {
                imageMessage.setUserInfo(new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse("")));
            }
            RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, targetId, imageMessage,
                    userInfo.getNickname() + "：傳送了一張圖片給您", "pushData",
                    new RongIMClient.SendImageMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {

                        }

                        // Image sends are appended and recorded only once the upload succeeds;
                        // errors and progress are ignored.
                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                            if (message != null) {
                                dataList.add(message);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(dataList.size() - 1);
                                insertMessageHistory("image");
                                saveMessageUser();
                            }
                        }

                        @Override
                        public void onProgress(io.rong.imlib.model.Message message, int i) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showToast("图片发送失败");
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onFailed(String s) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * The crop helper starts its picker or camera intents through here, so their results reach
     * onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        // Null until showDialog() has run.
        return mCropParams;
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void hideKeyboard() {
        // Skipped when the window's soft input mode is set to hidden; otherwise it needs a focused
        // view to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * 关注用户
     */
    private void insertFavorite() {
        try {
            //获取用户信息
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            String s = email + "lover" + password;
            String sign = MD5Util.encode(s).substring(0, 8);
            multipartEntity.addPart("s", new StringBody(sign));
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            String url = "";
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
                url = "https://api.chatapp.example/index.php/api_main/deleteFavorite";
            } else {
                url = "https://api.chatapp.example/index.php/api_main/insertFavorite";
            }
            HttpUtil httpUtils = new HttpUtil();
            httpUtils.send(HttpRequest.HttpMethod.POST, url, multipartEntity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1 && radioAnnouncerInfo != null) {
                                    Intent intent = new Intent();
                                    // On success the local favorite_time is cleared, or set to a
                                    // non-empty value so later checks treat the peer as followed,
                                    // and a follow or unfollow broadcast with the peer id is sent
                                    // for other screens.
                                    if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
                                        showToast(getString(R.string.text_cancelAttention) + getString(R.string.text_success));
                                        radioAnnouncerInfo.setFavorite_time("");
                                        intent.setAction("com.lorlevo.app.unfavorite_user");
                                    } else {
                                        showToast(getString(R.string.btn_attention) + getString(R.string.text_success));
                                        radioAnnouncerInfo.setFavorite_time("abc");
                                        intent.setAction("com.lorlevo.app.favorite_user");
                                    }
                                    intent.putExtra("userId", radioAnnouncerInfo.getUserid());
                                    sendBroadcast(intent);
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加入黑名单
     */
    private void insertBlock() {
        try {
            //获取用户信息
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            String s = email + "lover" + password;
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            String url = "";
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
                url = "https://api.chatapp.example/index.php/api_me/deleteBlock";
                multipartEntity.addPart("block_id", new StringBody(radioAnnouncerInfo.getUserid()));
            } else {
                url = "https://api.chatapp.example/index.php/api_main/insertBlock";
                multipartEntity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            }
            HttpUtil httpUtils = new HttpUtil();
            httpUtils.send(HttpRequest.HttpMethod.POST, url, multipartEntity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1 && radioAnnouncerInfo != null) {
                                    // Flips the local block marker the same way as favorites, but
                                    // no broadcast is sent.
                                    if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
                                        showToast(getString(R.string.text_block_cancel) + getString(R.string.text_success));
                                        radioAnnouncerInfo.setBlock_byme_time("");
                                    } else {
                                        showToast(R.string.toast_block_success);
                                        radioAnnouncerInfo.setBlock_byme_time("abc");
                                    }
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加授权
     */
    private void insertAuthorize() {
        try {
            //获取用户信息
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            String s = email + "lover" + password;
            String sign = MD5Util.encode(s).substring(0, 8);
            multipartEntity.addPart("s", new StringBody(sign));
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("friend_id", new StringBody(radioAnnouncerInfo.getUserid()));
            params.setBodyEntity(multipartEntity);
            HttpUtil httpUtils = new HttpUtil();
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_me/insertAuthorize", params,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1 && radioAnnouncerInfo != null) {
                                    radioAnnouncerInfo.setAuth_byme_time("abc");

                                    //发送消息，安全授权消息
                                    InformationNotificationMessage message = InformationNotificationMessage.obtain("msg_type_authorization");
                                    sendMessage(message);

                                    showToast(getString(R.string.btn_authorization) + getString(R.string.text_success));
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取电播详细信息
     */
    private void getMemberAllInfoByUserid() {
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            String s = email + "lover" + password;
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("query_id", new StringBody(radioAnnouncerInfo.getUserid()));
            HttpUtil httpUtils = new HttpUtil();
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_member_account/getMemberAllInfoByUserid", multipartEntity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    radioAnnouncerInfo = g.fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class);
                                    setBtnCallState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录消息
     */
    private void insertMessageHistory(final String messageType) {
        try {
            //获取用户信息
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(email));
            multipartEntity.addPart("p", new StringBody(password));
            String s = email + "lover" + password;
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));
            multipartEntity.addPart("to_member", new StringBody(radioAnnouncerInfo.getUserid()));
            multipartEntity.addPart("message_type", new StringBody(messageType));
            HttpUtil httpUtils = new HttpUtil();
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.chatapp.example/index.php/api_talk/insertMessageHistory", multipartEntity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                System.out.println("聊天后返回的数据" + result);
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    if (radioAnnouncerInfo != null) {
                                        int chat_point = Integer.parseInt(jsonObject.getString("chat_point"));
                                        PreferenceUtils.setInt("chat_point", chat_point);
                                        userInfo.setChat_point(chat_point);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "msg_type_gift_<minutes>" notification carrying giftImageName with "_v2", then the
     * gift drawable as an image, and deducts the cost locally: 20 minutes removes 1200 points.
     */
    @Override
    public void OnSendChatGiftSuccess(int minutes) {
        InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain("msg_type_gift_" + minutes);
        informationNotificationMessage.setExtra(giftImageName + "_v2");
        sendMessage(informationNotificationMessage);
        File file = FileUtil.drawableToFile(this, reId, new File("gift.png"));
        if (Build.VERSION.SDK_INT >= 24) {
            sendImgMsg(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", file));
        } else {
            sendImgMsg(Uri.fromFile(file));
        }
        userInfo.setChat_point(userInfo.getChat_point() - minutes * 60);
    }

    @Override
    public void finish() {
        clearUnReadMsgCount();
        Intent data = new Intent();
        data.putExtra("RadioAnnouncerInfo", radioAnnouncerInfo);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * 保存电播信息
     */
    private void saveMessageUser() {
        if (radioAnnouncerInfo != null) {
            DbUtils db = DbUtils.create(appContext, "message_2" + userInfo.getMid() + ".db");
            try {
                db.createTableIfNotExist(com.lorlevo.app.bean.UserInfo.class);
                com.lorlevo.app.bean.UserInfo messageInfo = new com.lorlevo.app.bean.UserInfo();
                messageInfo.setMid(radioAnnouncerInfo.getUserid());
                messageInfo.setNickname(radioAnnouncerInfo.getNickname());
                String userFile = null;
                if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
                    userFile = radioAnnouncerInfo.getFile();
                } else if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())) {
                    userFile = radioAnnouncerInfo.getFile2();
                }
                messageInfo.setFile(userFile);
                db.saveOrUpdate(messageInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the two registered actions: the SIP registration action refreshes the call button,
     * and any other action, in practice "setNewMsg", appends the message in the "message" extra
     * once the history adapter exists.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.w("--ReceiveBroadCast---");
            if (intent.getAction().equals("com.lorlevo.app.sip_register_success")) {
                setBtnCallState();
            } else if (intent != null && adapter != null) {
                io.rong.imlib.model.Message message = intent.getParcelableExtra("message");
                dataList.add(message);
                adapter.notifyDataSetChanged();
                listView.setSelection(dataList.size() - 1);
            }
        }
    }
}
