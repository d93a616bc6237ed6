/*
 * Lets the user shift whole units between two balances, surplus_chatpoint and ketixian, then
 * submits the split to the server. getMyExchangeDetail fills both counters when the screen opens,
 * and a broadcast receiver refreshes them later. A tap on an exchange button moves one unit.
 * Holding a button past LONG_PRESS_TIME starts a scheduled executor that posts a message every
 * LONG_PRESS_TIME ms to handler, which moves one unit at a time on the main thread until the
 * finger lifts. isTouch1 and isTouch2 keep the two buttons from running at once, and btn_complete
 * sends the current counters through do_exchange.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity implements View.OnTouchListener {
    private TextView tv_surplus_chatpoint, tv_ketixian;
    /**
     * The two counters only ever move by one unit at a time in opposite directions, so their sum
     * stays what was last loaded. addSurplus and addKetixian never take either counter below zero.
     */
    private int surplus_chatpoint, ketixian;
    /**
     * Serves both as the hold time before a press counts as long and as the delay between repeated
     * steps while held.
     */
    private static final long LONG_PRESS_TIME = 300;
    /**
     * Time of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a hold.
     */
    private long mCurrentClickTime;
    private LongPressedThread mLongPressedThread;
    /**
     * Runs the delayed long-press check on the main thread; onTouch and onDestroy remove
     * mLongPressedThread from it.
     */
    private Handler mBaseHandler = new Handler();
    /**
     * Posted LONG_PRESS_TIME ms after ACTION_DOWN, it starts repeating steps for whichever
     * button's flag is still set. A release before then removes it, which leaves only the single
     * tap step.
     */
    public class LongPressedThread implements Runnable {
        @Override
        public void run() {
            // Here is the logic for long pressed
            if (isTouch1) {
                updateAddOrSubtract(R.id.btn_exchangeLiaotianka);
            } else if (isTouch2){
                isTouch2 = true;
                updateAddOrSubtract(R.id.btn_exchangeDiantaijuan);
            }
        }
    }

    /**
     * Set on ACTION_DOWN of the matching exchange button and cleared on its ACTION_UP or
     * ACTION_CANCEL. While one is set, ACTION_DOWN on the other button returns false and starts
     * nothing.
     */
    Boolean isTouch1 = false, isTouch2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initView();
        getMyExchangeDetail();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlevo.app.refresh_chatpoint");
        // Registered here and unregistered in onDestroy, so the counters refresh only while this
        // activity exists.
        registerReceiver(receiveBroadCast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending long-press check and stops any running repeat, so no further messages
        // reach handler after the activity is gone.
        mBaseHandler.removeCallbacks(mLongPressedThread);
        stopAddOrSubtract();
        unregisterReceiver(receiveBroadCast);
    }

    @Override
    protected void initView() {
        super.initView();
        // Only btn_complete goes through onClick; the two exchange buttons are driven by onTouch
        // instead.
        getViewByIdToClick(R.id.btn_complete);
        getViewById(R.id.tv_total);
        tv_surplus_chatpoint = (TextView) getViewById(R.id.tv_surplus_chatpoint);
        tv_ketixian = (TextView) getViewById(R.id.tv_ketixian);
        View btn_exchangeLiaotianka = getViewById(R.id.btn_exchangeLiaotianka);
        View btn_exchangeDiantaijuan = getViewById(R.id.btn_exchangeDiantaijuan);
        btn_exchangeLiaotianka.setOnTouchListener(this);
        btn_exchangeDiantaijuan.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                // With both counters at zero nothing is posted and the tap is ignored.
                if (surplus_chatpoint > 0 || ketixian > 0){
                    do_exchange();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.btn_exchangeLiaotianka) {
                if (!isTouch2) {
                    isTouch1 = true;
                } else {
                    return false;
                }
            }
            if (view.getId() == R.id.btn_exchangeDiantaijuan) {
                if (!isTouch1) {
                    isTouch2 = true;
                } else {
                    return false;
                }
            }

            // Example: a press at 0 ms posts the check for 300 ms. Released at 200 ms, it counts
            // as one tap. Released at 950 ms, the repeat has already moved about three units (near
            // 300, 600 and 900 ms) and no tap step is added.
            mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
            mLongPressedThread = new LongPressedThread();
            mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only a release, not a cancel, within LONG_PRESS_TIME ms of the down counts as a tap
            // step.
            if (event.getAction() == MotionEvent.ACTION_UP && Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= LONG_PRESS_TIME) {
                // Here is the logic for normal pressed
                mBaseHandler.removeCallbacks(mLongPressedThread);
                switch (view.getId()) {
                    case R.id.btn_exchangeLiaotianka:
                        addSurplus();
                        break;
                    case R.id.btn_exchangeDiantaijuan:
                        addKetixian();
                        break;
                }
            }
            if (view.getId() == R.id.btn_exchangeLiaotianka){
                isTouch1 = false;
            } else if(view.getId() == R.id.btn_exchangeDiantaijuan){
                isTouch2 = false;
            }
            // Runs for every up or cancel, so a hold or an interrupted gesture ends with no
            // pending check and no running executor.
            mBaseHandler.removeCallbacks(mLongPressedThread);
            stopAddOrSubtract();
        }
        // Consuming the events keeps this view receiving the rest of the gesture, including the
        // ACTION_UP that stops the repeat.
        return true;
    }

    private ScheduledExecutorService scheduledExecutor;

    /**
     * Builds a fresh single-thread executor and stores it in scheduledExecutor so
     * stopAddOrSubtract can shut it down. The task runs first with no delay, then LONG_PRESS_TIME
     * ms after each run ends.
     */
    private void updateAddOrSubtract(final int vid) {
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The task runs off the main thread, so it only sends vid as the message code and
                // lets handler change the counters and TextViews on the main thread.
                Message message = new Message();
                message.what = vid;
                handler.sendMessage(message);
            }
        }, 0, LONG_PRESS_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow cancels the repeating task, and clearing the field makes later calls do nothing,
     * so this can be called from both onTouch and onDestroy.
     */
    private void stopAddOrSubtract() {
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    /**
     * Created with the activity on the main thread, so messages from the executor are handled
     * there; msg.what carries the pressed button's id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.btn_exchangeLiaotianka: {
                    addSurplus();
                    break;
                }
                case R.id.btn_exchangeDiantaijuan: {
                    addKetixian();
                    break;
                }
            }
        }
    };

    /**
     * Moves one unit from ketixian to surplus_chatpoint, for example 5 and 3 become 6 and 2. At
     * ketixian 0 it does nothing, so a held button stops changing values once that side is empty.
     */
    private void addSurplus(){
        if (ketixian > 0){
            surplus_chatpoint += 1;
            ketixian -= 1;
            tv_ketixian.setText(ketixian + "");
            tv_surplus_chatpoint.setText(surplus_chatpoint + "");
        }
    }

    /**
     * Mirror of addSurplus: moves one unit from surplus_chatpoint to ketixian and does nothing
     * once surplus_chatpoint is 0.
     */
    private void addKetixian(){
        if (surplus_chatpoint > 0){
            surplus_chatpoint -= 1;
            ketixian += 1;
            tv_ketixian.setText(ketixian + "");
            tv_surplus_chatpoint.setText(surplus_chatpoint + "");
        }
    }

    /**
     * Posts the stored credentials, a signature and the current split. The loading dialog opens in
     * onStart and closes in onFinished.
     */
    private void do_exchange() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The signature s is the first 8 characters of MD5Util.encode applied to m, the fixed
            // string and p, joined in that order; getMyExchangeDetail builds it the same way.
            String s = m + "YOUR_SIGN_SALT" + p;
            s = MD5Util.encode(s);
            s = s.substring(0,8);
            entity.addPart("s", new StringBody(s));

            // The values sent are those the user set with the buttons, not the ones last loaded.
            entity.addPart("surplus_chatpoint", new StringBody(surplus_chatpoint + ""));
            entity.addPart("ketixian", new StringBody(ketixian + ""));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.app.example/index.php/api_me/do_exchange", entity, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog(R.string.dialog_logining_submit, false);
                }

                @Override
                public void onSuccess(String t) {
                    try {
                        JSONObject j = new JSONObject(t);
                        // On code 1 it broadcasts refresh_slidingmenu for any receiver of that
                        // action, returns RESULT_OK to the caller and closes. Any other code shows
                        // the server's msg and keeps the screen open.
                        if (j.getInt("code") == 1) {
                            Intent i = new Intent();
                            i.setAction("com.lorlevo.app.refresh_slidingmenu");
                            sendBroadcast(i);
                            showToast(getString(R.string.btn_exchange) + getString(R.string.text_success));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(j.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON or lacks code or msg is only logged, and the
                        // screen stays as it is.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    closeLoadingDialog();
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

    /**
     * Loads the starting values; unlike do_exchange it shows no loading dialog.
     */
    private void getMyExchangeDetail() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = m + "YOUR_SIGN_SALT" + p;
            s = MD5Util.encode(s);
            s = s.substring(0,8);
            entity.addPart("s", new StringBody(s));

            final HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.app.example/index.php/api_me/getMyExchangeDetail", entity, new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String t) {
                            try {
                                JSONObject j = new JSONObject(t);
                                if (j.getInt("code") == 1) {
                                    JSONObject jsonObject = j.getJSONObject("data");
                                    // The server value is read as text and truncated toward zero,
                                    // so "12.9" gives 12 and "-0.5" gives 0.
                                    ketixian = (int) Float.parseFloat(jsonObject.getString("profit_available_exchange"));
                                    // surplus_chatpoint comes from the cached user info, not from
                                    // this reply.
                                    surplus_chatpoint = AppContext.getUserInfo().getChat_point();
                                    tv_surplus_chatpoint.setText(surplus_chatpoint + "");
                                    tv_ketixian.setText(ketixian + "");
                                } else {
                                    showToast(j.getString("msg"));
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


    /**
     * Refreshes both counters when the refresh_chatpoint action arrives, replacing any split the
     * user has not submitted yet.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lorlevo.app.refresh_chatpoint")) {
                surplus_chatpoint = AppContext.getUserInfo().getChat_point();
                // ketixian is reset from chat_point_profit here rather than from the server field
                // used in getMyExchangeDetail.
                ketixian = chat_point_profit;
                tv_surplus_chatpoint.setText(surplus_chatpoint + "");
                tv_ketixian.setText(ketixian + "");

            }
        }
    }

    /**
     * Created with the activity so onCreate can register it and onDestroy can unregister the same
     * instance.
     */
    private ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
}
