/*
 * Collects a country and a phone number, asks the server to text a verification code, and then
 * opens the code-entry screen. On creation it posts to getPhoneCode and parses the same "data"
 * array twice, once into a name list and once into a code list, so entry i of each list describes
 * the same country. Tapping the country field or the code field opens SingleChooseActivity with
 * one of those lists under request 1002. The index that comes back picks from both lists, which
 * keeps the two fields paired. sendAuthSms needs that choice and a non-empty number, signs the
 * stored credentials, and on code 1 passes the dial code and number forward.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.CountryNameInfo;
import com.lorlevo.app.bean.CountryCodeInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：输入手机号码界面
 */
public class InputPhoneNumberActivity extends BaseActivity {
    //国家
    private TextView tv_country;
    //国家代码
    private TextView tv_countryCode;
    //手机号码
    private EditText tv_phoneNumber;

    //绑定手机绑定提示
    private TextView tv_bindingPhone;
    private TextView tv_bindingPhone2;

    /**
     * Both lists stay null until getPhoneCode succeeds; the click handlers test for null to tell
     * the user the country data has not arrived yet.
     */
    protected List<CountryNameInfo> countryNameList;
    protected List<CountryCodeInfo> countryCodeList;

    /**
     * Set only in onActivityResult, so a null countryCode is how sendAuthSms knows no country has
     * been picked.
     */
    private CountryNameInfo countryName;
    private CountryCodeInfo countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone_number);
        initView();
        getPhoneCode();

    }

    @Override
    protected void initView() {
        super.initView();
        tv_country = (TextView) getViewByIdToClick(R.id.tv_country);
        tv_countryCode = (TextView) getViewByIdToClick(R.id.tv_countryCode);
        tv_phoneNumber = (EditText) getViewById(R.id.tv_phoneNumber);

        tv_bindingPhone = (TextView) getViewById(R.id.tv_bindingPhone);

        // No references are kept for the two buttons; onClick tells them apart by view id.
        getViewByIdToClick(R.id.btn_getCode);
        getViewByIdToClick(R.id.btn_complete);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_country: //国家
                if (countryNameList == null) {
                    showToast(R.string.text_prompt_country);
                } else {
                    Intent regionIntent = new Intent(this, SingleChooseActivity.class);
                    // The whole list goes out as a Serializable extra, but only an index comes
                    // back, so this list's order must match the one read in onActivityResult.
                    regionIntent.putExtra("data", (Serializable) countryNameList);
                    regionIntent.putExtra("type", SingleChooseActivity.TYPE_COUNTRY_NAME);
                    // Both selectors use request code 1002, so onActivityResult cannot tell which
                    // one was opened and updates name and code together from the same index.
                    startActivityForResult(regionIntent, 1002);
                }
                break;
            case R.id.tv_countryCode: //国家代码
                if (countryNameList == null) {
                    showToast(R.string.text_prompt_country);
                } else {
                    Intent countryCodeIntent = new Intent(this, SingleChooseActivity.class);
                    // For example, picking the third code returns position 2, which also sets the
                    // third country name.
                    countryCodeIntent.putExtra("data", (Serializable) countryCodeList);
                    countryCodeIntent.putExtra("type", SingleChooseActivity.TYPE_COUNTRY_CODE);
                    startActivityForResult(countryCodeIntent, 1002);
                }
                break;
            case R.id.btn_getCode: //获取验证码按钮
                sendAuthSms();
                break;
            case R.id.btn_complete: //获取验证码完成（跳转主界面）
                openActivity(MainActivity.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求选择国家、国家代码 数据回调
        if (resultCode == RESULT_OK && requestCode == 1002) {
            // If the extra is missing, the index defaults to 0, which selects the first country.
            int position = data.getIntExtra("position", 0);
            // One index works for both lists because both were parsed from the same JSON array in
            // the same order.
            countryName = countryNameList.get(position);
            countryCode = countryCodeList.get(position);
            tv_country.setText(countryName.getCountry());
            tv_countryCode.setText(countryCode.getCode());
        }
    }


    /**
     * 获取手机国家名称和国家代码
     */
    public void getPhoneCode() {
        // The body is an empty multipart entity; no parameters are sent for this list.
        MultipartEntity entity = new MultipartEntity();
        new HttpUtil().send(HttpRequest.HttpMethod.POST,
                "https://app.example/index.php/api_member_account/getPhoneCode", entity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject parentObj = new JSONObject(result);
                    String data = parentObj.getString("data");
                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                    // The same JSON text is mapped onto two bean types; each keeps only the fields
                    // its class declares, which yields two parallel lists.
                    countryNameList = gson.fromJson(data, new TypeToken<List<CountryNameInfo>>() {
                    }.getType());
                    countryCodeList = gson.fromJson(data, new TypeToken<List<CountryCodeInfo>>() {
                    }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed, such as one with no "data" key, gets the same
                    // toast as a network failure, and the selectors keep prompting while the lists
                    // are still null.
                    showToast(R.string.toast_network_fail);
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendAuthSms() {
        try {
            // Only countryCode is tested; countryName is always assigned together with it.
            if (countryCode == null) {
                showToast(R.string.text_prompt_country);
                return;
            }
            final String phoneNumber = getEtContent(tv_phoneNumber);
            if (StringUtils.isEmpty(phoneNumber)) {
                showToast(R.string.text_input_phone);
                return;
            }
            //请求参数
            String userName = PreferenceUtils.getString("email");
            String passWord = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(userName));
            entity.addPart("p", new StringBody(passWord));
            // The "s" part is the first eight characters of MD5Util.encode applied to email +
            // "lover" + password, sent next to the plain "m" and "p" values.
            String str = userName + "lover" + passWord;
            String signature = MD5Util.encode(str);
            // substring(0, 8) throws if the encoded string is shorter than eight characters; the
            // outer catch then only logs, and no request or toast follows.
            entity.addPart("s",
                    new StringBody(signature.substring(0, 8)));

            // The dial code comes from the CountryCodeInfo chosen in the selector, not from the
            // text in tv_countryCode.
            entity.addPart("phone_code", new StringBody(countryCode.getCode()));
            entity.addPart("phone_number", new StringBody(phoneNumber));
            //发送验证码请求
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://app.example/index.php/api_member_account/sendAuthSms", entity, new OnHttpLoadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The blocking dialog opened here is closed again in onFinished.
                    showLoadingDialog(R.string.dialog_logining_submit, false);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject parentObj = new JSONObject(result);
                        int code = parentObj.getInt("code");
                        // Code 1 means the SMS was sent; any other code shows the server's "msg"
                        // text instead.
                        if (code == 1) {
                            showToast(R.string.text_bindingPhone4);
                            //跳转输入验证码界面
                            Intent intent = new Intent(InputPhoneNumberActivity.this, InputPhoneCodeActivity.class);
                            // The next screen gets exactly the dial code and number that were
                            // submitted; phoneNumber is final so this listener can still read it
                            // when the reply arrives.
                            intent.putExtra("phone_code", countryCode.getCode());
                            intent.putExtra("phone_number", phoneNumber);
                            startActivity(intent);
                        } else {
                            String msg = parentObj.getString("msg");
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged, so the user sees no message, only the
                        // dialog closing.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    closeLoadingDialog();
                }

                @Override
                public void onFailure(String error) {
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            // Failures while building the request are logged only, and no request is sent.
            e.printStackTrace();
        }
    }
}
