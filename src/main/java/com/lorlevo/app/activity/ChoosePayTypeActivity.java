/*
 * Lets the user choose how to pay for a top-up package that arrives in the Intent, then asks the
 * server for an order number and opens the payment web page for that order. onCreate reads the
 * TopUpInfo extra before initView, because both initView and getOrderNum read it. initView fills
 * datas with four fixed payment methods and hands that list to the adapter, which remembers the
 * selected row. The pay button posts the order for the selected method; on success the order
 * number is stored in AppConfig, WebViewActivity opens with the page URL, and this screen closes.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.ChoosePayTypeAdapter;
import com.lorlevo.app.bean.PaymentInfo;
import com.lorlevo.app.bean.TopUpInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择支付方式（登录返回PAYWAY=Y时，由储值中心进入）。下单后在网页中完成付款
 */
public class ChoosePayTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Base address of the payment page. Each method's final URL is this plus the order number and
     * the method's type as query parameters.
     */
    private static final String PAY_PAGE = "https://api.sample-host.example/index.php/api_pay/payOrder";

    /**
     * The package being bought. It is set in onCreate from the "TopUpInfo" extra and must be set
     * before initView runs, since initView reads its name, title and money.
     */
    private TopUpInfo topUpInfo;
    /**
     * Payment methods in display order. The adapter's selected index is used to look up the chosen
     * method in this list.
     */
    private List<PaymentInfo> datas = new ArrayList<>();
    private ChoosePayTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pay_type);
        // getExtras() is not null-checked, so the starting Intent must carry a serializable
        // "TopUpInfo" extra.
        topUpInfo = (TopUpInfo) getIntent().getExtras().getSerializable("TopUpInfo");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(topUpInfo.getName());
        setViewVisibile(R.id.view_titleLine);
        setText(R.id.tv_topup, topUpInfo.getTitle() + "  " + topUpInfo.getMoney());
        getViewByIdToClick(R.id.btn_pay);

        // The first argument is the type string. It is sent to the server as pay_type and put into
        // the page URL as ChoosePayment. The order of these calls is the row order.
        addPayType("Credit", "Credit card", R.drawable.withdrawal_allpay);
        addPayType("ATM", "ATM transfer", R.drawable.withdrawal_allpay);
        addPayType("CVS", "Convenience store code", R.drawable.withdrawal_allpay);
        addPayType("Alipay", "Alipay", R.drawable.withdrawal_alipy);

        ListView listView = (ListView) getViewById(R.id.listView);
        adapter = new ChoosePayTypeAdapter(this, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds one row. Every row gets PAY_PAGE as its URL, so only the type tells the methods
     * apart.
     */
    private void addPayType(String type, String name, int logo) {
        PaymentInfo item = new PaymentInfo();
        item.setType(type);
        item.setName(name);
        item.setLogo(logo);
        item.setUrl(PAY_PAGE);
        datas.add(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only marks the row as selected; no request is sent until the pay button is pressed.
        adapter.setSelectItem(position);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_pay) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            // The chosen method is read from the adapter's selection index, which must lie between
            // 0 and 3 for the four rows added in initView.
            getOrderNum(datas.get(adapter.getSelectItem()));
        }
    }

    /**
     * 下单，成功后打开付款网页
     */
    private void getOrderNum(final PaymentInfo payment) {
        // If building the form fails, the exception is printed and no request is sent.
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The signature is the first 8 characters of MD5Util.encode applied to email, a fixed
            // word, password and price, joined as text. For example, price 30 appends "30".
            entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p + topUpInfo.getMoney()).substring(0, 8)));
            // Numeric fields become form text through concatenation with an empty string.
            entity.addPart("price", new StringBody(topUpInfo.getMoney() + ""));
            entity.addPart("buy_talk_second", new StringBody(topUpInfo.getTalk_second() + ""));
            entity.addPart("buy_radio_second", new StringBody(topUpInfo.getRadio_second() + ""));
            entity.addPart("buy_chat_point", new StringBody(topUpInfo.getChat_point() + ""));
            entity.addPart("buy_vip_time", new StringBody(topUpInfo.getVip_time() + ""));
            entity.addPart("subject", new StringBody(topUpInfo.getName()));
            // Title and memo are joined with no separator.
            entity.addPart("body", new StringBody(topUpInfo.getTitle() + topUpInfo.getMemo()));
            entity.addPart("pay_type", new StringBody(payment.getType()));

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_pay/getOrderNum", entity, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog stays up while the request runs; onFinished closes it.
                    showLoadingDialog(getString(R.string.dialog_checking_pay), false);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // A code of 1 means the order was created. Any other code shows the
                        // server's msg as a toast and the screen stays open.
                        if (object.getInt("code") == 1) {
                            String orderNumber = object.getJSONObject("data").getString("MerchantTradeNo");
                            // With an empty order number the screen stays open and shows no
                            // message.
                            if (StringUtils.isEmpty(orderNumber)) {
                                return;
                            }
                            // The order number is kept in the static AppConfig.orderNumber, where
                            // it outlives this screen, which finishes a few lines below.
                            AppConfig.orderNumber = orderNumber;
                            Intent intent = new Intent(ChoosePayTypeActivity.this, WebViewActivity.class);
                            // For order number A1 and type ATM, the URL becomes PAY_PAGE +
                            // "?MerchantTradeNo=A1&ChoosePayment=ATM". The values are added
                            // without URL encoding.
                            intent.putExtra("URL", payment.getUrl() + "?MerchantTradeNo=" + orderNumber
                                    + "&ChoosePayment=" + payment.getType());
                            startActivity(intent);
                            // Finishing here means Back from the payment page does not return to
                            // this chooser.
                            finish();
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
                    // A failed request shows only the generic network toast, not any server
                    // message.
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
