/*
 * Shows the purchasable top-up items fetched from the pay API, the user's chat point balance, and
 * entry points to a purchase list, an exchange screen, a rewarded-ad dialog and an offer link. On
 * creation it registers a receiver for the refresh_chatpoint broadcast and loads the item list. It
 * also binds the Play Store in-app billing service, which consumes any still-owned items once
 * connected, and starts loading a rewarded ad. Tapping an item either hands it to
 * ChoosePayTypeActivity or runs the in-app chain getOrderNum, googlePay, onActivityResult,
 * getTradeStatus. That chain shares the order number through AppConfig.orderNumber and the chosen
 * item through topUpInfo, while the locking flag spans it so that leaving mid-purchase asks for
 * confirmation.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.TopUpAdapter;
import com.lorlevo.app.bean.TopUpInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.ADDialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代币中心
 */
public class VoucherCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TopUpAdapter adapter;
    /**
     * Holds the items the adapter shows; onItemClick indexes it by list position, so it must stay
     * the list the adapter was given, which getData keeps by passing each new list to
     * adapter.setData.
     */
    private List<TopUpInfo> data = new ArrayList<>();
    /**
     * Null until onServiceConnected runs and again after a disconnect; every billing call in this
     * class goes through it.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    View btn_exchange;
    View btn_play_video;
    /**
     * Raw GiftQualified value from the last getData response; only "Y" lets ad dialog result 3
     * open the phone top-up screen. It is null until that response arrives.
     */
    String GiftQualified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_center);
        // Registered before loading so the activity hears refresh broadcasts, including the ones
        // it sends itself after a payment or an ad dialog; onDestroy unregisters it.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlevo.app.refresh_chatpoint");
        registerReceiver(receiveBroadCast, filter);
        initView();
        getData();

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // Wraps the binder in the billing interface; API version 3 and the "inapp" type
                // are used for every billing call in this class.
                mService = IInAppBillingService.Stub.asInterface(service);

                try {
                    mService.isBillingSupported(3, getPackageName(), "inapp");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Owned-item lookup and consumption run on a separate thread, so these remote
                // calls stay off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        getPurchases();
                    }
                }.start();


            }
        };
        // The bind uses the billing action limited to the Play Store package; connection results
        // arrive in mServiceConn above.
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        loadRewardedVideoAd();

        // This check comes after the receiver registration, service bind and ad load, so a
        // finishing activity still passes through onDestroy, which releases the receiver and, if
        // connected, the service.
        if (!"Y".equals(userInfo.getShow_recharge())) {
            finish();//没有权限查看
        }


    }

    /**
     * Consumes every in-app item the billing service reports as owned, so a top-up bought earlier
     * can be bought again. Nothing happens unless the response code is 0.
     */
    private void getPurchases() {


        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The item, data and signature lists are parallel by index. Each purchase data
                // entry is JSON whose purchaseToken names what to consume. A bad entry is logged
                // and the loop moves on to the next one.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);

                    try {
                        //为了可以继续购买，这里需要去消费掉商品, 先查询purchaseToken
                        String purchaseToken;
                        JSONObject object = new JSONObject(purchaseData);
                        purchaseToken = object.getString("purchaseToken");
                        mService.consumePurchase(3, getPackageName(), purchaseToken);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    RewardedAd rewardedAd;

    /**
     * Creates a rewarded ad for the AppContext.ADID unit and starts loading it; the callbacks only
     * log the outcome, with the error code on failure.
     */
    private void loadRewardedVideoAd() {
        rewardedAd = new RewardedAd(this,
                AppContext.ADID);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.

                LogUtil.print("onRewardedAdLoaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                LogUtil.print("Ad failed to load." + errorCode);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }


    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast); //解除注册广播
        }

        // Unbinds only while mService is set, which is after a connection and before any
        // disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }

    }


    /**
     * Asks the pay API to create an order for the item in topUpInfo, which onItemClick sets just
     * before calling. The loading dialog shown here is closed in onFinished, and googlePay shows
     * its own.
     */
    private void getOrderNum() {
        try {

            showLoadingDialog(getString(R.string.dialog_checking_pay), false);

            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("p", new StringBody(p));

            // The signature is the encoded digest of email, the fixed word, password and price,
            // cut to its first eight characters. getData and getTradeStatus use the same scheme
            // without the price.
            String sign = m + "lover" + p + topUpInfo.getMoney();
            sign = MD5Util.encode(sign);
            sign = sign.substring(0, 8);
            multipartEntity.addPart("s", new StringBody(sign));

            multipartEntity.addPart("price", new StringBody(topUpInfo.getMoney() + ""));
            multipartEntity.addPart("buy_talk_second", new StringBody(topUpInfo.getTalk_second() + ""));
            multipartEntity.addPart("buy_radio_second", new StringBody(topUpInfo.getRadio_second() + ""));
            multipartEntity.addPart("buy_chat_point", new StringBody(topUpInfo.getChat_point() + ""));
            multipartEntity.addPart("buy_vip_time", new StringBody(topUpInfo.getVip_time() + ""));
            multipartEntity.addPart("subject", new StringBody(topUpInfo.getName()));

            // Title and memo are joined with no separator, so "Gold" and "x10" give "Goldx10".
            multipartEntity.addPart("body", new StringBody(topUpInfo.getTitle() + topUpInfo.getMemo()));

            multipartEntity.addPart("pay_type", new StringBody("INAPP"));

            // On code 1 the MerchantTradeNo goes into the shared AppConfig.orderNumber, which
            // getTradeStatus and the exit dialog read later; other codes show the server's msg.
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_pay/getOrderNum", multipartEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");

                        if (code == 1) {
                            JSONObject dataObj = object.getJSONObject("data");
                            String OrderNumber = dataObj.getString("MerchantTradeNo");
                            AppConfig.orderNumber = OrderNumber;

                            // Billing starts only for an order number longer than ten characters.
                            // An 11-character number continues, while a 10-character one stops
                            // with no message.
                            if (!StringUtils.isEmpty(AppConfig.orderNumber) && AppConfig.orderNumber.length() > 10) {
                                googlePay();
                            }
                        } else {
                            showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    closeLoadingDialog();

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

    String developerPayload;

    /**
     * Opens the Play Store purchase screen for the item whose ID is topUpInfo.getID(); the result
     * comes back in onActivityResult under request code 1001. locking is set before the request so
     * the back button asks before leaving. On an exception only the loading dialog is closed.
     */
    private void googlePay() {

        showLoadingDialog(getString(R.string.dialog_checking_pay), false);
        locking = true;

        try {

            // A new random payload from StringUtils.createRandom is made for each purchase request
            // and kept in developerPayload.
            developerPayload = StringUtils.createRandom(false, 50);
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    topUpInfo.getID(), "inapp", developerPayload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            int requestCode = 1001;
            Intent intent = new Intent();

            startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, intent, Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
            closeLoadingDialog();
        }
    }

    /**
     * Handles only the purchase screen started by googlePay. On a successful result the purchase
     * is consumed, then the raw purchase data and signature are sent to the server for
     * confirmation. Any other result code is treated as a cancel, which closes the dialog and
     * clears locking.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData;
            String dataSignature;

            try {

                String purchaseToken = data.getStringExtra("purchaseToken");
                mService.consumePurchase(3, getPackageName(), purchaseToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // These two extras are forwarded unchanged to getTradeStatus.
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == RESULT_OK) {


                try {
                    JSONObject object = new JSONObject(purchaseData);
                    String productID = object.getString("productId");

                    String purchaseToken;
                    purchaseToken = object.getString("purchaseToken");
                    // The purchase is consumed before the server confirms it, so the item can be
                    // bought again at once. A JSON or remote error here skips getTradeStatus.
                    mService.consumePurchase(3, getPackageName(), purchaseToken);
                    closeLoadingDialog();

                    getTradeStatus(purchaseData, dataSignature);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else {
                // 取消付款
                closeLoadingDialog();
                locking = false;
            }
        }
    }


    /**
     * Reports the finished purchase to the pay API under AppConfig.orderNumber, adding the
     * purchase data and signature when present. Code 1 clears locking, shows success and
     * broadcasts refresh_chatpoint so the receiver animates the balance; other codes show the
     * server message.
     */
    private void getTradeStatus(String inapp_purchase_data, String inapp_data_signature) {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("p", new StringBody(p));

            String sign = m + "lover" + p;
            sign = MD5Util.encode(sign);
            sign = sign.substring(0, 8);
            multipartEntity.addPart("s", new StringBody(sign));
            // Unlike the order request, this one also sends lang.
            multipartEntity.addPart("lang", new StringBody(lang));

            multipartEntity.addPart("ordid", new StringBody(AppConfig.orderNumber));

            // Both purchase fields are added together, keyed on the purchase data alone being
            // non-null.
            if (inapp_purchase_data != null) {
                multipartEntity.addPart("inapp_purchase_data", new StringBody(inapp_purchase_data));
                multipartEntity.addPart("inapp_data_signature", new StringBody(inapp_data_signature));
            }

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_pay/getTradeStatus", multipartEntity, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog(R.string.dialog_payresult_msg, false);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 1) {

                            locking = false;
                            Toast.makeText(VoucherCenterActivity.this,R.string.text_pay_success,Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            intent.setAction("com.lorlevo.app.refresh_chatpoint");
                            sendBroadcast(intent);

                        } else {
                            showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    closeLoadingDialog();
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextView tv_chat_point;
    TextView tv_preferential_v2;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The offer link is hidden when the user has none; nothing in this class makes it visible
        // again.
        if (StringUtils.isEmpty(AppContext.getUserInfo().getpreferential_v2())) {
            tv_preferential_v2.setVisibility(View.GONE);
        }
    }

    TopUpInfo topUpInfo;

    /**
     * Looks up the views and wires the clickable ones to onClick through getViewByIdToClick. It
     * seeds the balance text with the current chat point count, which the receiver later parses as
     * its integer start value.
     */
    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_voucher_center);
        tv_preferential_v2 = (TextView) getViewByIdToClick(R.id.tv_preferential_v2);
        btn_play_video = getViewByIdToClick(R.id.btn_play_video);
        getViewByIdToClick(R.id.btn_purchasing_list);
        btn_exchange = getViewByIdToClick(R.id.btn_exchange);
        ListView listView = (ListView) getViewById(R.id.listView);
        adapter = new TopUpAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        tv_chat_point = (TextView) getViewById(R.id.tv_chat_point);
        tv_chat_point.setText(userInfo.getChat_point() + "");

        // Exchange starts hidden and disabled; setExchangeStatus may later enable it but never
        // changes its visibility.
        btn_exchange.setEnabled(false);
        btn_exchange.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            // Tapping the loading state only checks connectivity and shows a toast when offline;
            // it does not reload the items.
            case R.id.loadingStateLayout:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }

                break;
            case R.id.btn_purchasing_list:
                openActivity(MyPurchasingListActivity.class);
                break;
            case R.id.btn_exchange:
                openActivity(ExchangeActivity.class);
                break;
            case R.id.btn_play_video:
                showADDialog();
                break;
            case R.id.tv_preferential_v2:
                // Opens the user's offer URL with a view intent and does nothing when it is empty.
                if (StringUtils.isEmpty(AppContext.getUserInfo().getpreferential_v2())) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppContext.getUserInfo().getpreferential_v2()));
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    ADDialog adDialog = null;

    /**
     * One dialog instance is reused, and its dismiss listener is set again on every call,
     * replacing the previous one. On dismiss the balance refreshes, then result 2 opens recording
     * once audio permission is held and result 3 opens phone top-up when qualified. Result 1 does
     * nothing more.
     */
    private void showADDialog() {
        if (adDialog == null) {
            adDialog = new ADDialog(this);
            adDialog.setCancelable(false);
            adDialog.setCanceledOnTouchOutside(false);
        }

        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.setAction("com.lorlevo.app.refresh_chatpoint");
                sendBroadcast(intent);

                if (adDialog.getResult() != 1) {
                    if (adDialog.getResult() == 2) {
                        // Without the permission, a request is made under code 1 and the recording
                        // screen opens later from onRequestPermissionsResult instead.
                        if (ActivityCompat.checkSelfPermission(VoucherCenterActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VoucherCenterActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    1);
                            return;
                        }
                        openActivity(RecordActivity.class);
                    } else if (adDialog.getResult() == 3) {
                        if ("Y".equals(GiftQualified)) {
                            openActivity(InputPhoneNumberActivity.class);
                            // finish follows so this screen is closed behind the top-up screen.
                            finish();//手机充值
                        }
                    }
                }

            }
        });

        if (!adDialog.isShowing()) {
            adDialog.show();
            // Qualification is pushed after show; getData also pushes it if its response arrives
            // later.
            adDialog.setGiftQualified(GiftQualified);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the audio request in showADDialog; a denial simply does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openActivity(RecordActivity.class);
            }

        }
    }

    /**
     * Builds a separate rewarded ad for the same unit and returns it at once, while it may still
     * be loading; its callbacks do nothing.
     */
    public RewardedAd createAndLoadRewardedAd() { //返回值为 RewardedAd
        RewardedAd rewardedAd = new RewardedAd(this, AppContext.ADID);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Fetches the purchasable items and the GiftQualified flag, replacing data and the adapter
     * contents on code 1. Users whose PAYWAY is "N", who take the in-app path in onItemClick, also
     * send v=v2.
     */
    private void getData() {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("p", new StringBody(p));

            String sign = m + "lover" + p;
            sign = MD5Util.encode(sign);
            sign = sign.substring(0, 8);
            multipartEntity.addPart("s", new StringBody(sign));

            if ("N".equals(AppContext.getUserInfo().getPAYWAY())) {
                multipartEntity.addPart("v", new StringBody("v2"));
            }

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_pay/getPaidProgram", multipartEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 1) {
                            // Gson maps the data array straight into TopUpInfo objects; a parse
                            // error is logged and the old list stays.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            data = gson.fromJson(object.getString("data"), new TypeToken<List<TopUpInfo>>() {
                            }.getType());
                            adapter.setData(data);


                            // Read after the list is replaced, so a missing GiftQualified key
                            // still leaves the new items shown.
                            GiftQualified = object.getString("GiftQualified");
                            if (adDialog != null) {
                                adDialog.setGiftQualified(GiftQualified);
                            }
                        } else {
                            showToast(object.getString("msg"));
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
     * True from googlePay until the purchase is cancelled or the server confirms it; while it is
     * true, leaving the screen asks for confirmation.
     */
    boolean locking = false;

    /**
     * Disables the exchange button when last_phone_time holds a millisecond time less than 300
     * seconds old or the balance is negative. Because && binds tighter than ||, a time 120 seconds
     * old gives 120 < 300 and disables it, and so does any negative balance even with no stored
     * time. Otherwise the button is enabled with a transparent background.
     */
    private void setExchangeStatus() {

        String lastPhoneTime = PreferenceUtils.getString("last_phone_time");
        if (!StringUtils.isEmpty(lastPhoneTime) && (System.currentTimeMillis() - Long.valueOf(lastPhoneTime)) / 1000 < 300
                || userInfo.getChat_point() < 0) {

            btn_exchange.setBackgroundColor(Color.parseColor("#66ffffff"));
            btn_exchange.setEnabled(false);
        } else {
            btn_exchange.setBackgroundColor(Color.parseColor("#00ffffff"));
            btn_exchange.setEnabled(true);
        }
    }

    /**
     * Users with PAYWAY "Y" pick a payment method in ChoosePayTypeActivity, with the item passed
     * as a serializable extra; everyone else buys it in-app here, starting from getOrderNum.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if ("Y".equals(AppContext.getUserInfo().getPAYWAY())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("TopUpInfo", data.get(position));
            openActivity(ChoosePayTypeActivity.class, bundle);
        } else {
            topUpInfo = data.get(position);
            getOrderNum();
        }
    }

    @Override
    public void onBack(View view) {
        showExitDialog();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * While locking is set, a two-button dialog that names the current order number asks first,
     * and only the right button finishes. Otherwise the screen closes at once.
     */
    private void showExitDialog() {
        if (locking) {
            Button2Dialog exitDialog = new Button2Dialog(this, getString(R.string.btn_no), getString(R.string.btn_yes),
                    getString(R.string.dialog_exit_voucher, AppConfig.orderNumber));
            exitDialog.show();
            exitDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onClick(Dialog dialog) {

                }

                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Animates the balance text from its current number to the user's chat point count over 1500
     * ms, so 40 to 55 shows the values in between, then updates the exchange button. The text must
     * hold a plain integer because it is parsed as the start value.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {// 重写onReceive方法

            if (intent.getAction().equals("com.lorlevo.app.refresh_chatpoint")) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(Integer.valueOf(tv_chat_point.getText().toString()), userInfo.getChat_point());
                valueAnimator.setDuration(1500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        tv_chat_point.setText(animation.getAnimatedValue().toString());
                    }
                });

                valueAnimator.start();
                setExchangeStatus();
            }
        }
    }

}
