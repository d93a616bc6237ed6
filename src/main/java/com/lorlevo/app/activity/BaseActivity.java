/*
 * Base activity that gives every screen shared view helpers, toasts, a single loading dialog,
 * navigation and a large set of server calls. Most calls build a multipart POST that carries the
 * stored email, password and an 8-character signature, parse the JSON reply and store the result
 * in a protected field for subclasses to read. Login parses an XML reply into a UserInfo, saves
 * it, and then connects to RongIM and checks SIP registration, in that order. While the user is
 * connected, refreshhandler polls timely notices every 8 seconds and draws them into the overlay
 * container that onStart adds with id 12345. onPause and onDestroy stop that polling, and onResume
 * restarts it.
 */
package com.lorlevo.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.bean.AudioInfo;
import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.NoticeTimeLyInfo;
import com.lorlevo.app.bean.SettingInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.DataManager;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HDialogBuilder;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.niftynotification.Effects;
import com.lorlevo.app.widget.niftynotification.NiftyNotificationView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so getViewByIdToClick can register the activity itself as the
 * listener. Subclasses receive those clicks by overriding the empty onClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set in onCreate by casting getApplication(), so the manifest's application class must be
     * AppContext or onCreate throws ClassCastException.
     */
    protected AppContext appContext;

    /**
     * 账户信息
     */
    protected UserInfo userInfo;
    /**
     * Replaced by getSettingData when the reply has code 1. It stays null until the first
     * successful reply.
     */
    protected SettingInfo settingInfo;
    /**
     * IdentityList, HeightList, WeightList and AppointmentList are filled by getNameList with type
     * 1, 2, 3 and 4 respectively. Each success assigns a new list object, so a subclass that kept
     * the old reference will not see the new data.
     */
    protected List<NameInfo> IdentityList;
    protected List<NameInfo> AppointmentList;
    protected List<NameInfo> WeightList;
    protected List<NameInfo> HeightList;
    /**
     * Filled by getOccupationList. Its gender filter depends on the isSameG argument and the
     * logged-in user's gender.
     */
    protected List<NameInfo> occupationList;
    /**
     * Filled by getSpkLang from the "data" array of a code-1 reply.
     */
    protected List<SpkLangInfo> spkLangInfoList;
    /**
     * 国家或城市信息
     */
    protected List<CountryCityInfo> cityList;
    /**
     * getAreaData fills countryList when called with a null country_id and cityList when an id is
     * given. Both lists are parsed from the whole reply body.
     */
    protected List<CountryCityInfo> countryList;
    protected List<String> chargeList;
    /**
     * 加载提示框
     */
    protected ProgressDialog loadingDialog;
    protected int mCount = 5 * 10;
    /**
     * Chosen in onCreate from the locale's country code: "zh_cn", "zh_tw" or "en". Many requests
     * send it as the "lang" part. It stays null until onCreate has run.
     */
    public String lang = null;
    protected int singleChooseType = 0;
    protected int mYear = 1990;
    protected int mMonth = 0;
    protected int mDay = 1;
    /**
     * Set from data.chat_point_profit each time getCreditNow gets a code-1 reply.
     */
    int chat_point_profit;
    /**
     * Counts getCreditNow calls since the last finished request. onFinished resets it to 0, and
     * the failure path only retries while it is at most 5.
     */
    int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the AppManager stack. onDestroy calls finishActivity(this) on the same
        // manager, and AppManager.currentActivity() is later used to pick where notices are drawn.
        AppManager.getAppManager().addActivity(this);

        appContext = (AppContext) getApplication();

        //获取登录账户信息
        userInfo = AppContext.getUserInfo();

        //获取系统语言信息
        String topic_str = getResources().getConfiguration().locale.getCountry();
        // Only the country part of the locale is checked, not the language. For example, country
        // "CN" gives zh_cn and "TW" gives zh_tw, while "HK", "US" or an empty country all fall to
        // "en".
        if (topic_str.endsWith("CN")) {
            lang = "zh_cn";
        } else if (topic_str.endsWith("TW")) {
            lang = "zh_tw";
        } else {
            lang = "en";
        }


        //获取version
        try {
            // 获取packagemanager的实例
            String packageName = getPackageName();
            // Flag 0 asks PackageManager for the basic PackageInfo, which is enough to read
            // versionName.
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);

            // checkVersionUpdate sends this value as the "version" part. If the lookup throws, the
            // exception is swallowed and versionName stays null.
            versionName = packInfo.versionName;
        } catch (Exception e) {
        }


    }

    @SuppressLint("ResourceType")
    @Override
    protected void onStart() {
        super.onStart();
        // Adds a full-screen RelativeLayout on top of the content view each time the activity
        // starts. Without an id the notification view could not find its container, so
        // getMyTimelyNotice passes the same 12345 to NiftyNotificationView.build.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        //必须赋值一个ID出来，不然找不到
        relativeLayout.setId(12345);
        // addContentView stacks the layout over the existing content instead of replacing it.
        // MATCH_PARENT in both directions lets a notification appear anywhere on screen.
        this.addContentView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Result code 999 unwinds a chain of screens. When a child finishes with 999, this
        // activity also sets 999 and finishes, so its own parent gets 999 in turn. This works
        // because openActivity always starts children with startActivityForResult.
        if (resultCode == 999) {
            setResult(999);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置Activity标题
     *
     * @param resId
     */
    protected void setActivityTitle(int resId) {
        // Looks up the shared title view tv_activityTitle. If the current layout has no such view
        // the call does nothing.
        TextView title = getViewById(R.id.tv_activityTitle);
        if (title != null) {
            title.setText(resId);
        }
    }

    /**
     * 设置Activity标题
     *
     * @param title
     */
    protected void setActivityTitle(String title) {
        TextView textTitle = getViewById(R.id.tv_activityTitle);
        if (textTitle != null) {
            textTitle.setText(title);
        }
    }

    /**
     * Appends "" before setting the text, so a null argument is displayed as the word null. A
     * missing view id is ignored.
     */
    protected void setText(int viewId, String text) {
        TextView view = getViewById(viewId);
        if (view != null) {
            view.setText(text + "");
        }
    }

    /**
     * 根据ID获取控件
     *
     * @param resId
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int resId) {
        // The unchecked cast only fails at the caller's assignment. Asking for a TextView on an id
        // that is really an ImageView throws ClassCastException there, not here.
        return (T) findViewById(resId);
    }

    /**
     * 根据ID获取控件并加入点击监听
     *
     * @param resId
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewByIdToClick(int resId) {
        // The id must exist in the current layout. Unlike getViewById there is no null check
        // before setOnClickListener.
        T view = (T) findViewById(resId);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Returns null when no view has that id, and the trimmed text otherwise. Any TextView
     * subclass, including EditText, works here.
     */
    public String getEtContent(int id) {
        TextView et = getViewById(id);
        String str = null;
        if (et != null)
            str = et.getText().toString();
        return str != null ? str.trim() : str;
    }

    /**
     * et must not be null. For a present view the returned text is trimmed.
     */
    public String getEtContent(EditText et) {
        String str = et.getText().toString();
        return str != null ? str.trim() : str;
    }

    public String getEtContent(TextView et) {
        String str = et.getText().toString();
        return str != null ? str.trim() : str;
    }

    public void setViewVisibile(int id) {
        View view = getViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setViewGone(int id) {
        View view = getViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setViewEnabled(int id, boolean enabled) {
        View view = getViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public int getResColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * Closes the screen through AppManager instead of calling finish() directly, so the manager
     * handles the finish and its own bookkeeping.
     */
    public void onBack(View v) {
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Left empty so subclasses can override it to handle clicks wired through getViewByIdToClick.
     */
    @Override
    public void onClick(View v) {
    }

    //打开界面
    protected void openActivity(Class<?> cls) {
        // Uses request code 10000 with no extras.
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Always starts the child with startActivityForResult, even for plain navigation. This
        // keeps the 999 result chain in onActivityResult working for every screen opened this way.
        this.startActivityForResult(intent, 10000);
    }


    //打开界面2
    protected void openActivity(Class<?> cls, int requestCode) {
        // Lets the caller choose the request code so it can recognise the result in its own
        // onActivityResult. No extras are attached.
        Intent intent = new Intent(this, cls);
        this.startActivityForResult(intent, requestCode);
    }

    //判断网络
    protected boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when there is no default network, which gives false. A
        // network that is still connecting already counts as connected.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     *  ============================  Toast  ============================
     **/
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void showLongToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }


    /**
     *  ============================  加载进度条的封装  ============================
     **/
    protected ProgressDialog showLoadingDialog(int msgResId, boolean cancelable) {
        // Resolves the string resource and delegates to the three-argument overload without a
        // dismiss listener.
        return showLoadingDialog(getString(msgResId), cancelable, null);
    }

    protected ProgressDialog showLoadingDialog(String msg, boolean cancelable) {
        return showLoadingDialog(msg, cancelable, null);
    }

    protected ProgressDialog showLoadingDialog(String msg, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        // Closes any previous dialog first, because loadingDialog holds only one reference and a
        // dialog still showing would otherwise stay on screen with no way to close it.
        closeLoadingDialog();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        // The dismiss listener is attached after show(), so it fires only on a later dismissal,
        // whether by closeLoadingDialog, a back press when cancelable, or the caller.
        if (dismissListener != null) {
            loadingDialog.setOnDismissListener(dismissListener);
        }
        return loadingDialog;
    }

    /**
     * The field is only cleared when the dialog is still showing. A dialog already dismissed by
     * the user stays referenced until the next showLoadingDialog replaces it.
     */
    protected void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 刷新充值畅聊币或分享收益.
     *
     * @param mHandler the m handler
     */
    public void getCreditNow(final Handler mHandler) {
        // Refreshes the user's chat point balance and profit. mHandler may be null; then failures
        // and non-success codes stay silent and no handler messages are sent.
        try {
            time++;
            String m = PreferenceUtils.getString("email");
            String u = PreferenceUtils.getString("password");
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            // The signature is the first 8 characters of MD5Util.encode over the email, a fixed
            // literal and the password joined together. Every authenticated call in this class
            // builds the "s" part the same way.
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            // Sends the phoning counter as text. It is 0 unless a PhoningActivity raises it, since
            // onResume resets it for every other class.
            reqEntity.addPart("phoning", new StringBody(phoning + ""));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/getCreditNow", reqEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        // Code 1 writes the new chat_point into both the activity's userInfo and
                        // AppContext's user info, so screens reading either one stay in step.
                        if (code == 1) {

                            userInfo.setChat_point(jsonObject.getJSONObject("data").getInt("chat_point"));
                            AppContext.getUserInfo().setChat_point(jsonObject.getJSONObject("data").getInt("chat_point"));
                            chat_point_profit = jsonObject.getJSONObject("data").getInt("chat_point_profit");
                            Intent intent = new Intent();
                            // Receivers registered elsewhere for this action can redraw the
                            // balance after the refresh.
                            intent.setAction("com.lorlevo.app.refresh_chatpoint");
                            sendBroadcast(intent);
                            System.out.println("-------刷新聊币：" + userInfo.getChat_point() + "-------");


                            // Persists AppContext's user info rather than the local field, so the
                            // saved copy matches what other screens read from AppContext.
                            AppContext.saveUserInfo(AppContext.getUserInfo());


                        } else {
                            // A non-1 code is reported only when a handler was given: the server's
                            // msg is toasted and what=520 is sent.
                            if (mHandler != null) {
                                showToast(jsonObject.getString("msg"));
                                Message msg = new Message();
                                msg.what = 520;
                                mHandler.sendMessage(msg);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs at the end of each request. It tells the caller to hide its layout with
                // HIDE_LAYOUT and resets the call counter to 0.
                @Override
                public void onFinished() {
                    super.onFinished();
                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = HIDE_LAYOUT;
                        mHandler.sendMessage(msg);
                    }
                    time = 0;
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (mHandler != null) {
                        showToast(R.string.toast_network_fail);
                        Message msg = new Message();
                        msg.what = NETWORK_ERROR;
                        mHandler.sendMessage(msg);
                        // Retries only while phoning is above 1 and no more than 5 calls were
                        // made. The retry passes a null handler, so if it fails it neither toasts
                        // nor retries again. Each handler-backed failure therefore causes at most
                        // one extra request.
                        if (phoning > 1) {
                            if (time <= 5) {
                                getCreditNow(null);
                            }

                        }

                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------接口调用方法------------------------------

    /**
     * 获取使用语言列表.
     */
    public void getSpkLang() {
        // Fetches the list of spoken languages using only the "lang" part, with no credentials. A
        // StringBody failure is logged and the request is still sent.
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            reqEntity.addPart("lang", new StringBody(lang));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_member_account/getSpkLang_forand", reqEntity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.getInt("code");

                    if (code == 1) {

                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        // Replaces the list reference with the parsed "data" array.
                        spkLangInfoList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<SpkLangInfo>>() {
                        }.getType());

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
                // Closes a loading dialog the caller may have opened before this call, whether the
                // request succeeded or failed.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(R.string.toast_network_fail);
            }

        });
    }

    /**
     * 获取区域［国家／城市／首都／地区］.
     */
    public void getAreaData(final String country_id) {
        // country_id selects the level: null asks for countries, any id asks for the cities of
        // that country. The same argument later picks which field receives the reply.
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            reqEntity.addPart("lang", new StringBody(lang));
            if (country_id != null) {
                reqEntity.addPart("country_id", new StringBody(country_id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();

        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_member_account/getAreaData_forand", reqEntity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                try {

                    if (country_id != null) {

                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

                        // Unlike most calls here, the whole reply body is parsed as the JSON
                        // array; there is no code/data wrapper.
                        cityList = gson.fromJson(result, new TypeToken<List<CountryCityInfo>>() {
                        }.getType());

                    } else {

                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

                        countryList = gson.fromJson(result, new TypeToken<List<CountryCityInfo>>() {
                        }.getType());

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
            public void onFailure(String errorMsg) {
                showToast(R.string.toast_network_fail);
            }

        });
    }

    /**
     * 获取职业信息.
     */
    public void getOccupationList(boolean isSameG) {
        // Loads the occupation list filtered by gender. userInfo and its gender must be set. A
        // null gender throws inside the outer try, so nothing is sent.
        try {
            String m = PreferenceUtils.getString("email");
            String u = PreferenceUtils.getString("password");

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            reqEntity.addPart("lang", new StringBody(lang));
            // isSameG true sends the user's own gender; false sends the opposite one. Any value
            // other than "M" counts as female. For example, gender "F" with isSameG false sends
            // "M".
            if (isSameG) {
                if (userInfo.getGender().equals("M")) {
                    reqEntity.addPart("gender", new StringBody("M"));
                } else {
                    reqEntity.addPart("gender", new StringBody("F"));
                }
            } else {
                if (userInfo.getGender().equals("M")) {
                    reqEntity.addPart("gender", new StringBody("F"));
                } else {
                    reqEntity.addPart("gender", new StringBody("M"));
                }
            }

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_main/getOccupationList", reqEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        if (code == 1) {

                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            occupationList = gson.fromJson(jsonObject.getString("data"),
                                    new TypeToken<List<NameInfo>>() {
                                    }.getType());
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
                public void onFailure(String errorMsg) {
                    showToast(R.string.toast_network_fail);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的隐私设置信息.
     *
     * @param mHandler the m handler
     */
    public void getSettingData(final Handler mHandler, final Message msg) {
        // Loads the privacy settings into settingInfo, then enqueues msg on mHandler only on code
        // 1. mHandler must be non-null, and msg must be a fresh Message, because the same Message
        // object cannot be queued twice.
        try {
            String m = PreferenceUtils.getString("email");
            String u = PreferenceUtils.getString("password");

            // This overload of HttpUtil.send takes RequestParams, so the multipart entity is
            // wrapped as the body instead of being passed directly.
            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            reqEntity.addPart("lang", new StringBody(lang));

            params.setBodyEntity(reqEntity);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/getMemberSetting", params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        if (code == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            settingInfo = gson.fromJson(jsonObject.getString("data"),
                                    SettingInfo.class);
                            mHandler.sendMessage(msg);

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
                public void onFailure(String errorMsg) {
                    showToast(R.string.toast_network_fail);


                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取身份/身高/体重/约会列表.
     *
     * @param type the type
     */
    public void getNameList(final int type) {
        // Fetches one of four name lists. type 1 is identity, 2 height, 3 weight and 4
        // appointment. The same value picks the endpoint here and the target field in onSuccess.
        try {
            String m = PreferenceUtils.getString("email");
            String u = PreferenceUtils.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            reqEntity.addPart("lang", new StringBody(lang));
            params.setBodyEntity(reqEntity);

            HttpUtil httpUtil = new HttpUtil();
            String url = null;

            // Only types 1 to 4 set a url. The final type is captured by the callback so the reply
            // goes into the matching list.
            switch (type) {
                case 1:
                    url = "https://app.chatservice.example/index.php/api_member_account/getIdentityList";
                    break;
                case 2:
                    url = "https://app.chatservice.example/index.php/api_member_account/getHeightList";
                    break;
                case 3:
                    url = "https://app.chatservice.example/index.php/api_member_account/getWeightList";
                    break;
                case 4:
                    url = "https://app.chatservice.example/index.php/api_member_account/getAppointMentList";
                    break;
            }
            httpUtil.send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.getInt("code");

                        if (code == 1) {

                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            switch (type) {
                                case 1:
                                    IdentityList = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<NameInfo>>() {
                                            }.getType());
                                    break;
                                case 2:
                                    HeightList = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<NameInfo>>() {
                                            }.getType());
                                    break;
                                case 3:
                                    WeightList = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<NameInfo>>() {
                                            }.getType());
                                    break;
                                case 4:
                                    AppointmentList = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<NameInfo>>() {
                                            }.getType());
                                    break;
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
                public void onFailure(String errorMsg) {
                    showToast(R.string.toast_network_fail);


                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取语音列表（个人中心）.
     */
    public void getChatVoiceData() {
        // Requests every voice record of the signed-in user for the personal centre, sending
        // credentials, signature and language.
        try {
            String m = PreferenceUtils.getString("email");
            String u = PreferenceUtils.getString("password");

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            reqEntity.addPart("lang", new StringBody(lang));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/getAllMyVoice", reqEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        if (code == 1) {

                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

                            List<AudioInfo> temList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<AudioInfo>>() {
                            }.getType());

                            if (temList != null && temList.size() > 0) {

                                for (int i = 0; i < temList.size(); i++) {
                                    AudioInfo record = temList.get(i);

                                }
                            }


                        } else {
                            showToast(jsonObject.getString("msg"));

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    showToast(R.string.toast_network_fail);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录.
     */
    public void login() {
        //得到账号和密码
        String m = PreferenceUtils.getString("email");
        // Credentials come from preferences, not from userInfo, so re-login works after a restart
        // even before any UserInfo has been loaded.
        String u = PreferenceUtils.getString("password");
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            // Sends a fixed client version tag with the login request.
            reqEntity.addPart("version", new StringBody("20200415"));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_member_account/login_v2", reqEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        // The login endpoint replies in XML, unlike the JSON endpoints. XmlUtils
                        // flattens it into a key-to-string map that the cases below read.
                        Map<String, String> temMap = XmlUtils.parse(result);

                        // A missing or non-numeric code throws, and the empty catch ends the login
                        // without any message.
                        int code = Integer.parseInt(temMap.get("code"));

                        // -3 signs the user out, 1 loads the account, and 0 or any other code does
                        // nothing.
                        switch (code) {
                            case -3:

                                // The forced sign-out only runs when the current instance is
                                // MainActivity. It turns off auto-login, exits the SIP helper,
                                // logs out of RongIM, clears AppContext.userid, finishes
                                // MainActivity and opens the login screen.
                                if (BaseActivity.this instanceof MainActivity) {
                                    PreferenceUtils.setBoolean("autoLogin", false);
                                    PortSipSdkHelper.getInstence(BaseActivity.this).exit();
                                    RongIM.getInstance().logout();
                                    AppContext.userid = null;
                                    AppManager.getAppManager().finishActivity(MainActivity.class);
                                    openActivity(LoginRegisterActivity.class);
                                }

                                break;
                            case 1:

                                UserInfo info = new UserInfo();
                                info.setId(temMap.get("id"));
                                info.setEmail(temMap.get("email"));
                                info.setPass(temMap.get("pass"));
                                info.setPrepass(temMap.get("prepass"));
                                info.setPrepass_time(temMap.get("prepass_time"));
                                info.setUsername(temMap.get("username"));
                                // chat_point is required. If it is missing, Integer.parseInt
                                // throws and the login stops before anything is saved.
                                info.setChat_point(Integer.parseInt(temMap.get("chat_point")));
                                // Optional numeric fields are parsed only when present, so an
                                // empty voice_status keeps the UserInfo default.
                                if (!StringUtils.isEmpty(temMap.get("voice_status"))) {
                                    info.setVoice_status(Integer.parseInt(temMap.get("voice_status")));
                                }
                                info.setLocation(temMap.get("location"));
                                info.setStatus(temMap.get("status"));
                                info.setMid(temMap.get("mid"));
                                info.setMember_id(temMap.get("member_id"));
                                info.setNickname(temMap.get("nickname"));
                                info.setBirth_year(temMap.get("birth_year"));
                                info.setBirth_month(temMap.get("birth_month"));
                                info.setBirth_day(temMap.get("birth_day"));
                                info.setGender(temMap.get("gender"));
                                info.setSpk_lang(temMap.get("spk_lang"));
                                info.setCountry(temMap.get("country"));
                                info.setCountry_id(temMap.get("country_id"));
                                info.setCity(temMap.get("city"));
                                info.setUpdatetime(temMap.get("updatetime"));
                                info.setMsg_charge(temMap.get("msg_charge"));
                                info.setTalk_charge(temMap.get("talk_charge"));
                                info.setIs_fine(temMap.get("is_fine"));


                                // The file value is read only when status is exactly "2". A
                                // missing status throws here and aborts the login.
                                if (temMap.get("status").equals("2")) {

                                    info.setFile(temMap.get("file"));

                                }
                                info.setProperty(temMap.get("property"));
                                info.setSeq(temMap.get("seq"));
                                if (!StringUtils.isEmpty(temMap.get("last_online_time"))) {
                                    info.setLast_online_time(Long
                                            .parseLong(temMap.get("last_online_time")));
                                }
                                if (!StringUtils.isEmpty(temMap.get("unread"))) {
                                    info.setUnread(Integer.parseInt(temMap.get("unread")));
                                }

                                // The SIP fields come from the host, port, account and pass keys.
                                // The SIP password reuses the same pass key already stored through
                                // setPass.
                                info.setSip_host(temMap.get("host"));
                                info.setSip_port(temMap.get("port"));
                                info.setSip_account(temMap.get("account"));
                                info.setSip_pass(temMap.get("pass"));
                                info.setVoice(temMap.get("voice"));
                                info.setImtoken(temMap.get("imtoken"));

                                info.setSlogan(temMap.get("slogan"));

                                info.setHeight(temMap.get("height"));
                                info.setWeight(temMap.get("weight"));
                                info.setOccupation(temMap.get("occupation"));
                                if (!StringUtils.isEmpty(temMap.get("identity"))) {
                                    info.setIdentity(Integer.parseInt(temMap.get("identity")));
                                }

                                info.setIdentity_name(temMap.get("identity_name"));


                                info.setNotification_voiceMe(temMap.get("notification_voiceMe"));

                                //语音上传奖励
                                showUploadRecordRewards(Integer.parseInt(temMap.get("upload_record_rewards")));
                                //优质视频奖励
                                showGoodVideoRewards(Integer.parseInt(temMap.get("upload_video_rewards")));

                                info.setShow_topic(temMap.get("show_topic"));

                                info.setpreferential_v2(temMap.get("preferential_v2"));
                                info.setShow_withdraw(temMap.get("show_withdraw"));
                                info.setShow_recharge(temMap.get("show_recharge"));

                                info.setPAYWAY(temMap.get("PAYWAY"));


                                info.setNotice(temMap.get("notice"));


                                //判断是否要提示notice
                                if (!StringUtils.isEmpty(temMap.get("notice"))) {
                                    // The notice is shown only while the show_notice preference is
                                    // true. Clicking the dialog clears it, so the same notice does
                                    // not return on later logins until something sets the flag
                                    // back to true.
                                    if (PreferenceUtils.getBoolean("show_notice", false)) {
                                        Button1Dialog mbdialog = new Button1Dialog(BaseActivity.this, getString(R.string.btn_i_know), temMap.get("notice"), Button1Dialog.TYPE_ANNOUNCEMENT);
                                        mbdialog.show();
                                        mbdialog.setOnDialogClickListener(new OnDialogClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                PreferenceUtils.setBoolean("show_notice", false);
                                            }

                                            @Override
                                            public void onLeftClick(Dialog dialog) {

                                            }

                                            @Override
                                            public void onRightClick(Dialog dialog) {

                                            }
                                        });
                                    }
                                }

                                // The new info is saved and assigned to userInfo before
                                // loginRongYun and getSipAlive run, because both read userInfo for
                                // the IM token and SIP credentials.
                                AppContext.saveUserInfo(info);
                                userInfo = info;

                                // Caches mid as userid together with userpass and the remaining
                                // talk seconds. talk_second must be an integer or the login stops
                                // here.
                                PreferenceUtils.setString("userid", temMap.get("mid"));
                                PreferenceUtils.setString("userpass", temMap.get("userpass"));
                                PreferenceUtils.setInt("usablesecond", Integer.parseInt(temMap.get("talk_second")));
                                LogUtils.w("=============login");
                                //登录融云
                                loginRongYun();

                                //检查并注册sip服务
                                getSipAlive();

                                break;
                            case 0:


                                break;
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFailure(String errorMsg) {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A reward of 0 shows nothing. Otherwise the claim dialog asks freeCollectCoins for reason
     * "3".
     */
    private void showUploadRecordRewards(int upload_record_rewards) {
        if (upload_record_rewards == 0) {
            return;
        }
        // Because the field is never reset, at most one upload-reward dialog is created per
        // activity instance, even if login runs again.
        if (uploadRecordRewardsdialog == null) {
            uploadRecordRewardsdialog = new Button1Dialog(BaseActivity.this, getString(R.string.btn_receive), getString(R.string.dialog_upload_record_rewards, upload_record_rewards));
            uploadRecordRewardsdialog.show();
            uploadRecordRewardsdialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {

                }

                @Override
                public void onClick(Dialog dialog) {
                    //去领取金币
                    freeCollectCoins("3");
                }
            });
        }
    }

    /**
     * Holds the upload-reward dialog. While it is non-null, showUploadRecordRewards will not
     * create another.
     */
    Button1Dialog uploadRecordRewardsdialog = null;


    /**
     * Same pattern as showUploadRecordRewards, but claims reason "4" for the video reward.
     */
    private void showGoodVideoRewards(int upload_video_rewards) {
        if (upload_video_rewards == 0) {
            return;
        }
        if (goodVideoRewardsdialog == null) {
            goodVideoRewardsdialog = new Button1Dialog(BaseActivity.this, getString(R.string.btn_receive), getString(R.string.dialog_upload_video_rewards, upload_video_rewards));
            goodVideoRewardsdialog.show();
            goodVideoRewardsdialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {

                }

                @Override
                public void onClick(Dialog dialog) {
                    //去领取金币
                    freeCollectCoins("4");
                }
            });
        }
    }

    /**
     * Holds the video-reward dialog so that dialog is created at most once per activity instance.
     */
    Button1Dialog goodVideoRewardsdialog = null;


    /**
     * Shows the first-login dialog, which claims reason "1". The field guard keeps it to one
     * dialog per instance.
     */
    private void showTodayFirstLogin() {
        if (firstlogindialog == null) {
            firstlogindialog = new Button1Dialog(BaseActivity.this, R.string.btn_receive, R.string.dialog_first_login);
            firstlogindialog.show();
            firstlogindialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {

                }

                @Override
                public void onClick(Dialog dialog) {
                    //去领取金币
                    freeCollectCoins("1");
                }
            });
        }
    }

    Button1Dialog firstlogindialog = null;


    /**
     * 领取免费金币.
     *
     * @param reason
     */
    private void freeCollectCoins(final String reason) {
        // Claims free coins for a reason code. "1" opens the voucher centre, "3" and "4" open the
        // income detail screen with the amount, and any other code adds the amount to the cached
        // balance.
        try {

            String m = PreferenceUtils.getString("email");
            String u = PreferenceUtils.getString("password");

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("m", new StringBody(m));
            reqEntity.addPart("p", new StringBody(u));
            String key = m + "SIGN_SALT" + u;
            String sign = MD5Util.encode(key).substring(0, 8);
            reqEntity.addPart("s", new StringBody(sign));
            reqEntity.addPart("reason", new StringBody(reason));

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/freeCollectCoins", reqEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.getInt("code");

                        if (code == 1) {

                            // Reason "1" opens VoucherCenterActivity through openActivity, so it
                            // takes part in the 999 result chain.
                            if ("1".equals(reason)) {
                                openActivity(VoucherCenterActivity.class);
                                showToast(getString(R.string.text_collect_coin_success, jsonObject.getInt("chat_point")));
                            } else if ("3".equals(reason) || "4".equals(reason)) {


                                Bundle bundle = new Bundle();
                                // The reply's chat_point is passed on as chat_point_profit, so the
                                // income screen receives the profit just granted.
                                bundle.putInt("chat_point_profit", jsonObject.getInt("chat_point"));
                                openActivity(IncomeDetailActivity.class, bundle);
                                showToast(getString(R.string.text_collect_profit_success, jsonObject.getInt("chat_point")));
                            } else {
                                // Any other reason adds the returned amount to AppContext's cached
                                // balance without saving it. For example, a balance of 100 and a
                                // reply of 20 give 120.
                                AppContext.getUserInfo().setChat_point(AppContext.getUserInfo().getChat_point() + jsonObject.getInt("chat_point"));
                                showToast(getString(R.string.text_collect_coin_success, jsonObject.getInt("chat_point")));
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
                public void onFailure(String errorMsg) {
                    showToast(R.string.toast_network_fail);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SIP server whether this account is still registered. Nothing is sent when the
     * account is empty. userInfo must be non-null.
     */
    public void getSipAlive() {
        if (StringUtils.isEmpty(userInfo.getSip_account())) {
            return;
        }
        try {
            System.out.println("注册sipid" + userInfo.getSip_account());

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("sipid", new StringBody(userInfo.getSip_account()));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://sip.chatservice.example/api/api_get_sipalive.php", reqEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    // Registers again when the server answers "0", when MainActivity.startapp is
                    // set, or when the local SDK reports no successful registration. startapp is
                    // cleared first so that only the first check after launch is forced.
                    if ("0".equals(result) || MainActivity.startapp || !PortSipSdkHelper.isRegisterSuccess()) {
                        MainActivity.startapp = false;
                        registerSip();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Epoch seconds of the last registration attempt. Starting at 0 means the first registerSip
     * call always passes the throttle.
     */
    long lastRegisterTime = 0;

    public void registerSip() {
        long currenttime = (System.currentTimeMillis() / 1000);
        LogUtils.e(currenttime - lastRegisterTime + "^^^^^^^^^^^^^^^^^^^");

        // Throttles registration: at least 300 seconds since the last attempt, or 10 seconds when
        // the SDK is not registered. For example, with the last attempt at 1000 and registration
        // failing, 1008 is skipped and 1010 proceeds. If registration succeeded, the next attempt
        // waits until 1300.
        if (currenttime - lastRegisterTime >= 5 * 60 || (
                !PortSipSdkHelper.isRegisterSuccess() && currenttime - lastRegisterTime >= 10)) {
            // All three SIP credentials must be present; the host and port are passed as given.
            if (userInfo != null
                    && !StringUtils.isEmpty(userInfo.getSip_account())
                    && !StringUtils.isEmpty(userInfo.getSip_pass())) {
                LogUtils.w("准备注册sip服务-----------------------------" + userInfo.getSip_account());
                PortSipSdkHelper.registerToServer(this, userInfo.getSip_host(),
                        userInfo.getSip_port(), userInfo.getSip_account(),
                        userInfo.getSip_pass());

            }
            // The timestamp moves forward even when credentials were missing and nothing was sent,
            // so that case is throttled too.
            lastRegisterTime = currenttime;
        }
    }


    /**
     * 关键字高亮变色
     *
     * @param tv:    要变色的TextView
     * @param target: 要变色的关键字
     */
    public void changeTextColor(TextView tv, String[] target) {
        // Colours only the first occurrence of each keyword. A keyword that does not appear is
        // skipped, and later repeats keep their original colour.
        String tvt = tv.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(tvt);

        for (int i = 0; i < target.length; i++) {
            int j = tvt.indexOf(target[i]);
            if (j == -1)
                continue;
            style.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#FD7DFF")),
                    j, j + target[i].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        tv.setText(style);
    }

    private void loginRongYun() {
        // Connects to the RongIM SDK with the token saved at login. userInfo must hold a valid
        // imtoken.
        RongIM.connect(userInfo.getImtoken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtils.w("--融云Token 错误onTokenIncorrect---");
            }


            @Override
            public void onSuccess(String userId) {
                LogUtils.w("--融云连接成功onSuccess---" + userId);
                // userid is checked before it is set, so only the first successful connection
                // starts notice polling. Polling also waits for userid to be non-null.
                if (AppContext.userid == null && refreshhandler != null) {
                    refreshhandler.sendEmptyMessage(2689);
                }
                AppContext.userid = userId;
                // Installs AppContext's status listener after each successful connection.
                RongIM.setConnectionStatusListener(new AppContext.MyConnectionStatusListener());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.w("--融云连接失败onError---" + errorCode);
            }
        });
    }


    /**
     * What codes that getCreditNow sends to the caller's handler for a failed request and for the
     * end of a request.
     */
    protected static final int NETWORK_ERROR = 0x0000c9;
    protected static final int HIDE_LAYOUT = 0x0000ca;
    protected static final int ACTIVITY_SETTING = 101;
    protected static final int ACTIVITY_SETTING_ELSE = 102;

    /**
     * Starts the camera and writes the photo to AppContext.mCameraFile. The result arrives under
     * CAMERA_REQUEST_CODE.
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri imageUri = FileProvider.getUriForFile(
                    BaseActivity.this,
                    "com.thevoicelover2.app.fileprovider",
                    AppContext.mCameraFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            //添加Uri读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //添加Uri写入权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppContext.mCameraFile));

        }
        startActivityForResult(intent, AppContext.CAMERA_REQUEST_CODE);

    }

    /**
     * Same as takePhoto() but lets the caller choose the request code.
     */
    public void takePhoto(int code) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri imageUri = FileProvider.getUriForFile(
                    BaseActivity.this,
                    "com.thevoicelover2.app.fileprovider",
                    AppContext.mCameraFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            //添加Uri读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //添加Uri写入权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppContext.mCameraFile));
        }
        startActivityForResult(intent, code);

    }

    /**
     * Opens the image picker. The request code tells callers which path ran: SELECT_PIC_NOUGAT on
     * API 24 and later, IMAGE_REQUEST_CODE below.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        if (Build.VERSION.SDK_INT >= 24) {
            Uri imageUri = FileProvider.getUriForFile(
                    BaseActivity.this,
                    "com.thevoicelover2.app.fileprovider",
                    AppContext.mGalleryFile);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            //添加Uri写入权限
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            //添加Uri读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, AppContext.SELECT_PIC_NOUGAT);

        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppContext.mGalleryFile));
            startActivityForResult(intent, AppContext.IMAGE_REQUEST_CODE);

        }
    }

    /**
     * Default crop size of 750 by 440, used for both the aspect ratio and the output size when
     * squareCrop is false.
     */
    private static final int IMG_WIDTH = 750;
    private static final int IMG_HEIGHT = 440;

    /**
     * Filled in onCreate from PackageInfo and sent by checkVersionUpdate.
     */
    String versionName;

    /**
     * Opens the system crop activity for an image URI and writes the result to
     * AppContext.mCropFile. squareCrop picks a 1:1 crop at 250 by 250 instead of 750 by 440. The
     * result arrives under RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri, boolean squareCrop) {
        if (uri == null) {
            Log.e("error", "The uri is not exist.");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");


        // From API 24 the source URI is passed through unchanged, with read and write grants on
        // the intent.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri imageUri = Uri.fromFile(AppContext.mCropFile);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            try {
                Uri imageUri = Uri.fromFile(AppContext.mCropFile);
                // Between API 19 and 23, a picker URI is first resolved to an absolute file path
                // by GetImagePath, then turned into a file URI.
                if (Build.VERSION.SDK_INT >= 19) {

                    String path = GetImagePath.getImageAbsolutePath(BaseActivity.this, uri);
                    // If the path cannot be resolved, new File(null) throws NullPointerException,
                    // which the catch below turns into a log line and an early return.
                    intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
                } else {
                    intent.setDataAndType(uri, "image/*");
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } catch (NullPointerException e) {
                Log.e("error", "The image path is not exist.");
                return;
            }
        }
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        if (!squareCrop) {

            // aspectX,aspectY 是宽高的比例
            intent.putExtra("aspectX", IMG_WIDTH);
            intent.putExtra("aspectY", IMG_HEIGHT);
            // outputX, outputY 是剪裁图片的宽高
            intent.putExtra("outputX", IMG_WIDTH);
            intent.putExtra("outputY", IMG_HEIGHT);
        } else {
            // aspectX,aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX, outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
        }
        // return-data false makes the cropper write to EXTRA_OUTPUT instead of returning a bitmap
        // in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, AppContext.RESULT_REQUEST_CODE);
    }

    //版本升级
    WelcomeActivity.UpdateListener updateListener;

    /**
     * Checks the server for a newer build. The listener is kept in updateListener so the update
     * dialog and the download can signal the caller later. Pass null when no caller waits; the
     * success path then also closes a loading dialog the caller opened.
     */
    protected void checkVersionUpdate(final WelcomeActivity.UpdateListener listener) {
        this.updateListener = listener;

        try {
            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            System.out.println("version:" + versionName);
            reqEntity.addPart("version", new StringBody(versionName));
            reqEntity.addPart("lang", new StringBody(lang));
            reqEntity.addPart("is_continental", new StringBody("N"));
            params.setBodyEntity(reqEntity);

            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_main/checkVersionUpdate", params, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    if (listener == null) {
                        closeLoadingDialog();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String code = jsonObject.getString("code");
                        // Code "3" means an update exists. The listener is not finished here; it
                        // is finished later by the "wait" button, by cancelling the download, or
                        // by a download failure.
                        if (code.equals("3")) {
                            bug = jsonObject.getString("bug");
                            PreferenceUtils.setBoolean("update", true);
                            downloadDialog();

                            // setText does nothing when the layout has no tv_version_status view,
                            // so this is safe to call from screens without a version label.
                            setText(R.id.tv_version_status, getString(R.string.tv_version_new));
                        } else if (code.equals("2")) {

                            if (listener != null) {
                                listener.finish();
                            }
                            PreferenceUtils.setBoolean("update", false);
                            setText(R.id.tv_version_status, "");
                        } else if (listener != null) {
                            listener.finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.finish();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (listener != null) {
                        listener.finish();
                    }
                    showToast(R.string.toast_network_fail);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bug flag from the update reply. "Y" shows a single-button dialog; anything else,
     * including the initial empty string, shows the two-button dialog. showLoadingDialog adds a
     * cancel button only when the flag is exactly "N".
     */
    String bug = "";

    /**
     * The forced variant offers only the store button. The optional variant's left button releases
     * updateListener, and its right button opens the store page.
     */
    public void downloadDialog() {
        if (bug.equals("Y")) {
            Button1Dialog mbdialog = new Button1Dialog(BaseActivity.this, R.string.btn_go_quick, R.string.dialog_update_bug, Button1Dialog.TYPE_ANNOUNCEMENT);
            mbdialog.show();
            mbdialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    launchAppDetail(BaseActivity.this, "com.thevoicelover2.app");
                }

                @Override
                public void onLeftClick(Dialog dialog) {

                }

                @Override
                public void onRightClick(Dialog dialog) {

                }
            });
        } else {
            Button2Dialog mbdialog = new Button2Dialog(BaseActivity.this, R.string.text_wait, R.string.btn_go_quick, R.string.dialog_update, Button2Dialog.TYPE_ANNOUNCEMENT);
            mbdialog.show();
            mbdialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onLeftClick(Dialog dialog) {
                    if (updateListener != null) {
                        updateListener.finish();
                    }
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    launchAppDetail(BaseActivity.this, "com.thevoicelover2.app");
                }

                @Override
                public void onClick(Dialog dialog) {
                }
            });
        }

    }

    /**
     * Tries the Play Store app first and falls back to the store web page. If neither intent
     * resolves to an activity, nothing happens.
     */
    public static void launchAppDetail(Context context, String appPkg) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("market://details?id=" + appPkg)).setPackage("com.android.vending");
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Downloads the APK to AppContext.path under the app name plus ".apk" and shows a progress
     * dialog. The handle is stored in AppContext.httphandler so the dialog's cancel button can
     * stop the download.
     */
    public void downloadApk() {

        final String apkName = getString(com.joe.joevideolib.R.string.app_name) + ".apk";

        final String target = AppContext.path + apkName;
        showLoadingDialog();

        AppContext.httphandler = new HttpUtils().download("https://chatservice.example/file/apk/app.apk", target, false, false, new RequestCallBack<File>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Redraws the progress text on each callback. This relies on showLoadingDialog()
                // having created txtProgress just before.
                updateProgress(current, total);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // 下载成功
                //跳转安装界面
                File file = new File(target);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK starts the installer as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                //判断系统版本是否是7.0及其以上的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uriForFile = FileProvider.getUriForFile(BaseActivity.this, "com.thevoicelover2.app.fileprovider", file);
                    //授权一个临时访问文件的权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");

                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                // The progress dialog is dismissed before the installer opens.
                hDialogBuilder.dismiss();
                startActivity(intent);

            }


            @Override
            public void onFailure(HttpException error, String msg) {
                showToast(getString(R.string.toast_network_fail));
                hDialogBuilder.dismiss();
                if (updateListener != null) {
                    updateListener.finish();
                }
            }

            @Override
            public void onCancelled() {
            }

        });
    }

    /**
     * Both are created by showLoadingDialog() and reused by updateProgress and the download
     * callbacks, so the dialog must be built before the download starts.
     */
    TextView txtProgress;
    HDialogBuilder hDialogBuilder;

    protected void updateProgress(long current, long total) {

        // Formats the text as the downloading label followed by "(current/total)", with both sizes
        // passed through DataManager.getFormatSize.
        txtProgress.setText(
                String.format(
                        getString(R.string.text_downloading) + "(%s/%s)",
                        DataManager.getFormatSize(current),
                        DataManager.getFormatSize(total)));
    }

    /**
     * Unlike the ProgressDialog overloads, this builds the download dialog with HDialogBuilder and
     * does not touch loadingDialog, so closeLoadingDialog will not close it. The dialog cannot be
     * dismissed by back press or an outside tap.
     */
    protected void showLoadingDialog() {

        txtProgress = (TextView) View.inflate(BaseActivity.this, R.layout.layout_hd_dialog_custom_tv, null);

        hDialogBuilder = new HDialogBuilder(BaseActivity.this);
        hDialogBuilder.cancelable(false);
        hDialogBuilder.outsideCancelable(false);
        hDialogBuilder.setCustomView(txtProgress).title(
                getString(R.string.dialog_download));
        // Only an optional update ("N") gets a cancel button. It releases updateListener, cancels
        // the running download through AppContext.httphandler and closes the dialog.
        if (bug.equals("N")) {
            hDialogBuilder.nBtnText(getString(R.string.btn_cancel))
                    .nBtnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (updateListener != null) {
                                updateListener.finish();
                            }
                            AppContext.httphandler.cancel();
                            hDialogBuilder.dismiss();

                        }
                    });
        }

        hDialogBuilder.show();

    }


    /**
     * True while paused or destroyed. A 2689 message already in the queue is then ignored instead
     * of starting another notice request.
     */
    boolean stop_refresh_notice = false;

    public void openNotice(final View v) {


    }

    /**
     * Sent by getCreditNow and used to allow one retry after a failure when above 1. onResume
     * resets it to 0 for every class except PhoningActivity.
     */
    int phoning = 0;
    /**
     * Epoch seconds of the last notice and credit refresh started from onResume.
     */
    long lastRefreshTime = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared PlayUtil player whenever this screen leaves the foreground.
        PlayUtil.getInstence().pause();
        stop_refresh_notice = true;
        if (refreshhandler != null) {
            // Clearing every queued message stops the 8-second notice loop while the screen is
            // hidden.
            refreshhandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        stop_refresh_notice = false;

        long currenttime = (System.currentTimeMillis() / 1000);

        // Polling restarts only when the user is connected and more than 8 seconds have passed
        // since the last refresh. For example, after a refresh at t=100, resuming at t=105 skips
        // both steps, while t=109 sends 2689 and reloads credits with a null handler, so no toasts
        // are shown.
        if (AppContext.userid != null && currenttime - lastRefreshTime > 8) {
            //1.检测通知,计时数字消息//
            if (refreshhandler != null) {
                refreshhandler.sendEmptyMessage(2689);
                lastRefreshTime = currenttime;
                getCreditNow(null);
            }
        }


        // Compares class names, so only PhoningActivity keeps its phoning counter across a resume.
        if (!this.getClass().getName().equals(PhoningActivity.class.getName())) {
            phoning = 0;
        }

    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        PlayUtil.getInstence().stop();
        closeLoadingDialog();

        stop_refresh_notice = true;
        // After removing pending messages the handler is set to null. Callbacks that arrive later,
        // such as a notice reply or a RongIM connection, check for null before using it.
        refreshhandler.removeCallbacksAndMessages(null);
        refreshhandler = null;


        super.onDestroy();
    }


    /**
     * Drives notice polling on the thread that created the activity. Message 2689 fetches notices
     * once AppContext.userid is known and otherwise checks again after 8 seconds. A notice reply
     * with code 1 schedules the next 2689, which keeps the loop going.
     */
    Handler refreshhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2689) {
                if (!stop_refresh_notice) {
                    if (AppContext.userid != null) {
                        getMyTimelyNotice();
                    } else {
                        sendEmptyMessageDelayed(2689, 8000);
                    }
                }
            }
        }
    };

    /**
     * Asks for notices newer than AppContext.last_time_notice and shows each one as an overlay in
     * the top activity from AppManager. That activity must contain the 12345 container added in
     * onStart.
     */
    private void getMyTimelyNotice() {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("time", AppContext.last_time_notice);

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/getMyTimelyNotice", reqEntity, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        if (refreshhandler != null) {
                            // The next poll is scheduled before the list is parsed, so a problem
                            // while showing notices does not stop the loop.
                            refreshhandler.sendEmptyMessageDelayed(2689, 8000);
                        }
                        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                        final List<NoticeTimeLyInfo> tempList = gson.fromJson(jsonObject.getString("data"),
                                new TypeToken<List<NoticeTimeLyInfo>>() {
                                }.getType());
                        for (int i = 0; i < tempList.size(); i++) {
                            // The marker moves to each notice's addtime in turn. After the loop it
                            // holds the last item's addtime, which the next request sends as
                            // "time".
                            AppContext.last_time_notice = tempList.get(i).getAddtime();

                            // A copy of i is taken because the click listener is an inner class
                            // and can only capture an effectively final local.
                            final int finalI = i;
                            // 12345 是 onStart 中添加的通知容器的ID
                            NiftyNotificationView.build(AppManager.getAppManager().currentActivity(),
                                            tempList.get(i).getContent(),
                                            Effects.standard,
                                            12345)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            noticeClike(tempList.get(finalI));

                                        }
                                    })
                                    .show();
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onFailure(String errorMsg) {

            }

        });
    }

    /**
     * Routes a tapped notice by type. Types 1 and 3 open a user profile using userid1 or userid2.
     * Types 2 and 7 open a record by passing userid2 as record_id. Type 6 opens system notices.
     * Any other type does nothing. The profile cases use startActivity, so they are outside the
     * 999 result chain.
     */
    private void noticeClike(NoticeTimeLyInfo noticeInfo) {
        Intent intent;
        switch (noticeInfo.getType()) {


            case 1:
                intent = new Intent(BaseActivity.this, OtherCentreActivity.class);
                intent.putExtra("userId", noticeInfo.getUserid1());
                startActivity(intent);
                break;
            case 2:
                Bundle bundle = new Bundle();
                bundle.putString("record_id", noticeInfo.getUserid2());
                openActivity(RadioListPagerActivity.class, bundle);
                break;
            case 3:
                intent = new Intent(BaseActivity.this, OtherCentreActivity.class);
                intent.putExtra("userId", noticeInfo.getUserid2());
                startActivity(intent);
                break;
            case 6:
                openActivity(SystemNoticeActivity.class);
                break;
            case 7:
                bundle = new Bundle();
                bundle.putString("record_id", noticeInfo.getUserid2());
                openActivity(RadioListPagerActivity.class, bundle);
                break;

        }
    }

    /**
     * Sends a greeting of the given type to userid2. When showDiaog is false, nothing is shown
     * except a toast on network failure.
     */
    public void sayHello(String userid2, String type, boolean showDiaog) {
        MyMultipartEntity reqEntity = new MyMultipartEntity();
        reqEntity.addPart("type", type);
        reqEntity.addPart("userid2", userid2);

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_me/sayHello", reqEntity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                if (showDiaog) {
                    showLoadingDialog("", false);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (showDiaog) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            showToast(getString(R.string.text_sayhello_ok));
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs whether or not a dialog was opened, so it also closes any loading dialog
                // another call left showing.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(R.string.toast_network_fail);
            }

        });
    }


    /**
     * Hides the soft keyboard unless the window's soft input mode is exactly STATE_HIDDEN. A
     * focused view is needed because its window token identifies the keyboard's target.
     */
    public void hideKeyboard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Empty hook that subclasses override to set up their views.
     */
    protected void initView() {

    }


}
