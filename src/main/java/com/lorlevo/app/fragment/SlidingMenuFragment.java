/*
 * Builds the menu rows in code from two parallel arrays, tags each row with the screen class it
 * opens, and routes every click through one onClick that reads the tag. The coin balance and
 * profit come from getMyProfit, which runs once the view is ready and again whenever a
 * refresh_slidingmenu broadcast arrives. A successful reply updates the stored user's chat_point,
 * saves it, and redraws through showUserInfo, which also runs on every onResume. Logging out goes
 * through a confirm dialog that turns off auto login, leaves SIP and the IM service, clears
 * AppContext.userid and returns to LoginRegisterActivity.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.CallRecords;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.IncomeDetailActivity;
import com.lorlevo.app.activity.LoginRegisterActivity;
import com.lorlevo.app.activity.MyAttentionActivity;
import com.lorlevo.app.activity.MyCollectionActivity;
import com.lorlevo.app.activity.MyGiftsActivity;
import com.lorlevo.app.activity.MyPurchasingListActivity;
import com.lorlevo.app.activity.MyRecordActivity;
import com.lorlevo.app.activity.MySincereActivity;
import com.lorlevo.app.activity.MyVideoActivity;
import com.lorlevo.app.activity.MyVideoCollectionActivity;
import com.lorlevo.app.activity.PersonalInformationActivity;
import com.lorlevo.app.activity.SettingActivity;
import com.lorlevo.app.activity.SystemNoticeActivity;
import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.activity.WhoAttentionMeActivity;
import com.lorlevo.app.activity.WhoListenMeActivity;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.DimenUtils;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import org.json.JSONObject;

import io.rong.imkit.RongIM;

/**
 * 功能：主界面侧滑菜单。头像、昵称、聊币与收益，以及个人相关界面的入口
 */
public class SlidingMenuFragment extends BaseFragment {

    /** 菜单项：标题 与 打开的界面（null：首页，只关闭菜单；LoginRegisterActivity：退出登录） */
    private static final int[] MENU_TITLES = {R.string.text_sldingmenu_1, R.string.text_sldingmenu_7,
            R.string.text_sldingmenu_10, R.string.text_sldingmenu_15, R.string.text_sldingmenu_11,
            R.string.text_my_video_collection, R.string.text_sldingmenu_5, R.string.text_sldingmenu_4,
            R.string.text_sldingmenu_2, R.string.text_sldingmenu_3, R.string.text_sldingmenu_18,
            R.string.text_sldingmenu_12, R.string.text_sldingmenu_9, R.string.text_sldingmenu_8,
            R.string.text_sldingmenu_16, R.string.text_sldingmenu_14, R.string.text_sldingmenu_13,
            R.string.text_sldingmenu_17};
    /**
     * Must keep the same length and order as MENU_TITLES, because initView pairs the two by index;
     * both hold 18 entries, and a shorter array would throw ArrayIndexOutOfBoundsException.
     */
    private static final Class<?>[] MENU_SCREENS = {null, PersonalInformationActivity.class,
            MyRecordActivity.class, MySincereActivity.class, MyVideoActivity.class,
            MyVideoCollectionActivity.class, MyCollectionActivity.class, MyAttentionActivity.class,
            WhoListenMeActivity.class, WhoAttentionMeActivity.class, MyGiftsActivity.class,
            CallRecords.class, VoucherCenterActivity.class, IncomeDetailActivity.class,
            MyPurchasingListActivity.class, SystemNoticeActivity.class, SettingActivity.class,
            LoginRegisterActivity.class};

    private ImageView img_head;
    private TextView tv_name, tv_chat_point, tv_profit;
    /**
     * The profit shown in the menu: 0 until the first successful reply, and kept as it is when a
     * reply lacks chat_point_profit.
     */
    private int chat_point_profit = 0;

    /**
     * Any intent delivered here starts a fresh request; the filter registered in onActivityCreated
     * limits deliveries to the refresh action.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getMyProfit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // RECEIVER_NOT_EXPORTED keeps other apps from triggering refreshes; the receiver is
        // registered on mContext and removed in onDestroy.
        ContextCompat.registerReceiver(mContext, receiver,
                new IntentFilter("com.lorlevo.app.refresh_slidingmenu"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // First load, so the numbers do not wait for a broadcast.
        getMyProfit();
    }

    @Override
    protected void initView() {
        super.initView();
        img_head = getViewById(R.id.img_menu_head);
        tv_name = getViewById(R.id.tv_menu_name);
        tv_chat_point = getViewById(R.id.tv_menu_chat_point);
        tv_profit = getViewById(R.id.tv_menu_profit);
        // The head row is tagged with PersonalInformationActivity, so onClick treats it like a
        // menu entry, except that a featured member (is_fine "Y") is sent to FMFineDetailActivity
        // instead.
        getViewByIdToClick(R.id.layout_menu_head).setTag(PersonalInformationActivity.class);
        LinearLayout layout_items = getViewById(R.id.layout_menu_items);
        // Side padding of 20 dp and a row height of 48 dp, converted to pixels for this device.
        int padding = DimenUtils.dip2px(mContext, 20);
        for (int i = 0; i < MENU_TITLES.length; i++) {
            TextView item = new TextView(mContext);
            item.setText(MENU_TITLES[i]);
            // The tag holds the class to open, null for the first row; onClick reads it back.
            item.setTag(MENU_SCREENS[i]);
            item.setTextSize(16);
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, 0, padding, 0);
            // Every row shares this fragment's onClick.
            item.setOnClickListener(this);
            layout_items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimenUtils.dip2px(mContext, 48)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the user on each resume, so a user object saved elsewhere while the menu was
        // hidden shows up on return.
        showUserInfo();
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if the fragment is destroyed before onActivityCreated ran,
            // so that case is caught.
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void showUserInfo() {
        // Reloads from AppContext rather than relying on the snapshot taken in onAttach, so a
        // balance saved by getMyProfit appears.
        userInfo = AppContext.getUserInfo();
        // Stops when no user is signed in or when initView has not built the views yet.
        if (userInfo == null || tv_name == null) {
            return;
        }
        tv_name.setText(userInfo.getNickname());
        // A gender of "M" gets the male placeholder; any other value, including null, gets the
        // other one.
        int default_icon = "M".equals(userInfo.getGender()) ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w;
        GlideUtil.load_c(mContext, userInfo.getFile(), img_head, default_icon);
        // The line reads as label, colon, number and coin word; with chat_point 120 it shows the
        // label, ": 120" and the coin text.
        tv_chat_point.setText(getString(R.string.text_sldingmenu_9) + ": " + userInfo.getChat_point() + getString(R.string.text_coin));
        tv_profit.setText(getString(R.string.text_sldingmenu_8) + ": " + chat_point_profit + getString(R.string.text_coin));
    }

    /**
     * 刷新聊币与收益
     */
    public void getMyProfit() {
        try {
            // The credentials are read from preferences on every call, not from userInfo.
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The s part is the first 8 characters of MD5Util.encode applied to the email, the
            // word lover and the password joined in that order.
            entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.example/index.php/api_me/getMyProfit_v2", entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only code 1 counts as success; any other code leaves the display as it
                        // is.
                        if (object.getInt("code") == 1) {
                            JSONObject data = object.getJSONObject("data");
                            // optInt keeps the previous value when the key is missing or not a
                            // number.
                            chat_point_profit = data.optInt("chat_point_profit", chat_point_profit);
                            // chat_point is written into the stored user and saved, so the reload
                            // in showUserInfo below picks up the new balance.
                            if (data.has("chat_point") && AppContext.getUserInfo() != null) {
                                AppContext.getUserInfo().setChat_point(data.getInt("chat_point"));
                                AppContext.saveUserInfo(AppContext.getUserInfo());
                            }
                            // Redraws both numbers together; a JSON error anywhere above is caught
                            // and changes nothing on screen.
                            showUserInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network failures are ignored, so the menu keeps its last known values.
                @Override
                public void onFailure(String errorMsg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Rows and the head carry a Class or null as their tag; a clicked view with no tag also
        // gives null and only closes the drawer.
        Class<?> screen = (Class<?>) v.getTag();
        // Logout is checked before the drawer closes, so the drawer stays open behind the confirm
        // dialog.
        if (screen == LoginRegisterActivity.class) {
            showLogoutDialog();
            return;
        }
        closeDrawer();
        if (screen == null) {
            return;
        }
        // 精选主播：头像打开自己的精选页（可编辑：换图、编辑资料）
        if (v.getId() == R.id.layout_menu_head && "Y".equals(AppContext.getUserInfo().getIs_fine())) {
            Bundle bundle = new Bundle();
            // The UserFineInfo carries only the member's mid; its other fields stay null.
            bundle.putSerializable("UserFineInfo", new UserFineInfo(AppContext.getUserInfo().getMid()));
            bundle.putBoolean("isEdited", true);
            openActivity(FMFineDetailActivity.class, bundle);
            return;
        }
        // 谁听过我、谁关注我、我的礼物：需先完善资料（生日）
        if ((screen == WhoListenMeActivity.class || screen == WhoAttentionMeActivity.class || screen == MyGiftsActivity.class)
                && TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day())) {
            DialogUtil.showPerfectInfoDialog(mContext);
            return;
        }
        // Opened with request code 10000, like every screen started through openActivity.
        openActivity(screen);
    }

    private void closeDrawer() {
        // The drawer belongs to the host activity's layout; if the fragment is detached or the
        // layout has no drawer_layout, nothing happens.
        DrawerLayout drawerLayout = getActivity() == null ? null : (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * 退出登录：关闭自动登录，断开SIP与即时通讯，回到登录界面
     */
    private void showLogoutDialog() {
        // The left button says no and does nothing; only the right button logs out.
        Button2Dialog dialog = new Button2Dialog(getActivity(), getString(R.string.btn_no), getString(R.string.btn_yes),
                getString(R.string.text_sldingmenu_17) + "?");
        dialog.show();
        dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onClick(Dialog dialog) {
            }

            @Override
            public void onLeftClick(Dialog dialog) {
            }

            @Override
            public void onRightClick(Dialog dialog) {
                // Only the autoLogin flag is changed here; the saved email and password are left
                // in preferences.
                PreferenceUtils.setBoolean("autoLogin", false);
                PortSipSdkHelper.getInstence(mContext).exit();
                RongIM.getInstance().logout();
                // AppContext.userid is cleared before the login screen starts.
                AppContext.userid = null;
                startActivity(new Intent(mContext, LoginRegisterActivity.class));
                // Finishing the host activity removes it from the back stack, so Back from the
                // login screen does not return to it.
                getActivity().finish();
            }
        });
    }
}
