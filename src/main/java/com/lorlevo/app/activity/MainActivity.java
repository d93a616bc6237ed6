/*
 * Runs the app's main screen: a four-page pager that cannot be swiped and is driven by bottom
 * buttons, a side drawer, a channel-tab strip shown only on page 2, a search mode and a "more"
 * popup. onCreate builds the views, connects to RongIM and registers a receiver for app-wide
 * actions. onResume re-reads the user, refreshes the unread badge, may call login(), and starts a
 * 3-second timer that polls for a finished call. Channel tabs come from a POST reply that is
 * parsed into AppContext.recordCatType, sorted, and copied into channelList for the grid. Incoming
 * IM messages get a sound, a broadcast or a throttled notification, depending on which activity is
 * in front.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.adapter.MainPagerAdapter;
import com.lorlevo.app.adapter.TabGridAdapter;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.fragment.ChatListFragment;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.fragment.SlidingMenuFragment;
import com.lorlevo.app.util.DimenUtils;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.NotificationUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.ShortcutBadgerUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.SayHelloDialog;
import com.lorlevo.app.widget.ViewPagerSlide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b> 主页面
 */
public class MainActivity extends BaseActivity implements RongIMClient.OnReceiveMessageListener, DrawerLayout.DrawerListener, ViewPager.OnPageChangeListener {


    /**
     * Message code that onReceived posts to the handler when a notification should be shown for a
     * received IM message.
     */
    private static final int WHAT_RECEIVED_VOICE = 3;

    private DrawerLayout mDrawerLayout;
    private ImageView img_head;
    private TextView tv_msgCount;
    private SlidingMenuFragment navigation_drawer;
    /**
     * Its current page is not tracked here; onPageScrolled stores the index in position, which the
     * record button and the title bar depend on.
     */
    ViewPagerSlide viewPager;
    MainPagerAdapter mainPagerAdapter;
    ImageButton btn_main_record;
    private PopupWindow morePopupWindow;
    /**
     * Static and public, so the value is shared by every instance; onCreate sets it to true each
     * time.
     */
    public static boolean startapp = true;
    ImageView img_main_redpoint;

    /**
     * The title bar and the search bar take turns: exactly one is shown on page 2, depending on
     * visible_search.
     */
    private RelativeLayout layout_titile, layout_search;
    ImageView img_main_buttom1, img_main_buttom2, img_main_buttom3, img_main_buttom4;
    private EditText et_keyword;

    /**
     * Created in onCreate and released in onDestroy; onReceived plays soundID from it for new
     * messages.
     */
    private SoundPool soundPool;
    int soundID;

    /**
     * Time in seconds of the last sound or notification from onReceived. It throttles sounds to
     * one per more than 5 s on the conversation list, and notifications to one per more than 10 s
     * elsewhere.
     */
    private long currentTime = 0l;
    Handler handler2 = new Handler();
    private GridView gridView_tab;
    TabGridAdapter adapter;
    private List<RecordCatInfo> channelList = new ArrayList<>();
    /**
     * Index into channelList of the selected channel tab. In search mode it is set to 0, and
     * selectNumCopy holds the previous value until search mode ends.
     */
    public static int selectNum = 0;//选择哪个选框
    public static int selectNum_Sort = 0;

    /**
     * Pixel width of one channel tab, computed as screen width / NUM; a 1080 px screen gives
     * (int)(1080 / 3.3) = 327.
     */
    private int LIEWIDTH;
    DisplayMetrics dm;
    /**
     * Holds selectNum while search mode swaps in its two fixed tabs; leaving search mode restores
     * it.
     */
    private int selectNumCopy = 0;
    /**
     * Number of tab widths that fit across the screen; because it has a fractional part, a tab is
     * cut off at the right edge.
     */
    private float NUM = 3.3f;
    /**
     * True while the search bar replaces the title bar; changeTabSize and onPageScrolled both read
     * it.
     */
    boolean visible_search = false;
    HorizontalScrollView h_scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These statics outlive any earlier instance, so they are reset before the tab grid is
        // built.
        selectNum = 1;
        selectNum_Sort = 0;
        initView();
        connectRongIM();
        startapp = true;
        if (PreferenceUtils.getBoolean("img_main_redpoint_visible")) {
            img_main_redpoint.setVisibility(View.VISIBLE);
        }
        // Up to 10 streams at once on the system stream. load is asynchronous, so a play call made
        // before loading finishes makes no sound.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundID = soundPool.load(this, R.raw.new_msg, 1);

        // Finishes the login/register screen through AppManager once the main screen is up.
        AppManager.getAppManager().finishActivity(LoginRegisterActivity.class);
        // The receiver stays registered from here until onDestroy, so it also gets these actions
        // while the activity is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlevo.app.channel_tab");
        filter.addAction("com.lorlevo.app.refresh_note_num");
        filter.addAction("com.lorlevo.app.sip_register_failed");
        filter.addAction("com.lorlevo.app.msg_notice");
        registerReceiver(receiver, filter);

        // Shows a dialog only when the launching intent carries flag 1.
        showRegisterRewards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; an activity that is destroyed with its
        // receiver still registered leaks it.
        unregisterReceiver(receiver);
        // Clears the listener set in connectRongIM and onResume, so the static RongIM entry point
        // stops calling into this finished activity.
        RongIM.setOnReceiveMessageListener(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mDrawerLayout = (DrawerLayout) getViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(this);

        navigation_drawer = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        img_head = (ImageView) getViewByIdToClick(R.id.img_head);
        // userInfo comes from BaseActivity and must be non-null here; an is_fine value of "N"
        // hides the user-state badge.
        if (userInfo.getIs_fine().equals("N"))
            setViewGone(R.id.iv_user_state);
        tv_msgCount = (TextView) getViewByIdToClick(R.id.tv_msgCount);
        img_main_redpoint = (ImageView) getViewById(R.id.img_main_redpoint);

        getViewByIdToClick(R.id.btn_main_search);
        getViewByIdToClick(R.id.tv_search);
        getViewByIdToClick(R.id.btn_back);
        getViewByIdToClick(R.id.btn_cancel);
        et_keyword = (EditText) getViewByIdToClick(R.id.et_keyword);
        layout_titile = (RelativeLayout) getViewById(R.id.layout_title);
        layout_search = (RelativeLayout) getViewById(R.id.layout_search);

        getViewByIdToClick(R.id.btn_mainMore);
        viewPager = (ViewPagerSlide) getViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one alive, which covers all four
        // pages, so their fragments are not torn down on switching.
        viewPager.setOffscreenPageLimit(4);

        viewPager.setAdapter(mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // Swiping is turned off: pages change only through the bottom buttons, setCurrentItem, or
        // the page extra in onResume.
        viewPager.setNoScroll(true);

        getViewByIdToClick(R.id.btn_main_meattention);
        getViewByIdToClick(R.id.btn_main_blindchat);
        getViewByIdToClick(R.id.btn_main_radio);
        getViewByIdToClick(R.id.btn_main_chattable);
        btn_main_record = (ImageButton) getViewByIdToClick(R.id.btn_main_record);

        img_main_buttom1 = (ImageView) getViewById(R.id.img_main_buttom1);
        img_main_buttom2 = (ImageView) getViewById(R.id.img_main_buttom2);
        img_main_buttom3 = (ImageView) getViewById(R.id.img_main_buttom3);
        img_main_buttom4 = (ImageView) getViewById(R.id.img_main_buttom4);

        h_scrollView = (HorizontalScrollView) getViewById(R.id.h_scrollView);
        gridView_tab = (GridView) getViewById(R.id.gridView_tab);
        adapter = new TabGridAdapter(MainActivity.this, channelList);
        gridView_tab.setAdapter(adapter);
        //去点击后背景
        gridView_tab.setSelector(new ColorDrawable(0));
        gridView_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "021" and "022" are the two search-mode tabs that changeTabSize creates. "021"
                // only selects its tab. "022" opens people search and puts the selection back on
                // 0, the recording tab, so tv_search, which acts only when selectNum is 0, still
                // searches recordings.
                if (channelList.get(position).getId().equals("021") || channelList.get(position).getId().equals("022")) {
                    selectNum = position;
                    if (channelList.get(position).getId().equals("022")) {
                        selectNum =0;
                        adapter.notifyDataSetChanged();
                        openActivity(SearchPeopleActivity.class);
                    }
                } else if (channelList.get(position).getId().equals("031")) {//精選
                    adapter.notifyDataSetChanged();
                    openActivity(FMFineListActivity.class);
                } else {//其他调转列表或页面
                    // Broadcasts that the channel changed; receivers find the new index in the
                    // static selectNum, which is set right after.
                    Intent intent = new Intent();
                    intent.setAction("com.lorlevo.app.channel_tab_select");
                    MainActivity.this.sendBroadcast(intent);
                    selectNum = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // dm must be filled before getChannelTab's reply reaches setData, which divides
        // dm.widthPixels by NUM.
        getScreenDen();
        getChannelTab();
        // Highlights the first bottom icon to match page 0 before any page callback has run.
        changeButtomImg(0);
    }

    /**
     * 注册成功奖励金币
     */
    private void showRegisterRewards() {
        // Does nothing unless the intent's flag extra is 1. The null check limits it to one dialog
        // per activity instance. The single button opens VoucherCenterActivity.
        if (getIntent().getIntExtra("flag", 0) != 1)
            return;
        if (registerRewardsDialog == null) {
            registerRewardsDialog = new Button1Dialog(this, getString(R.string.btn_ok), getString(R.string.dialog_register_rewards));
            registerRewardsDialog.show();
            registerRewardsDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    openActivity(VoucherCenterActivity.class);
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

    /**
     * Fills dm with the current display's metrics; only widthPixels is read afterwards, to size
     * the tabs.
     */
    private void getScreenDen() {
        dm = new DisplayMetrics();
        /**
         * Display getMetrics()方法：得到屏幕的像素。
         * 1. densityDpi值越大, 单位 dp 换算的像素数越多
         * 2. px = dp*(dpi/160)
         * 3. dp*scale+0.5f
         */
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Lays the tabs out in a single row inside the HorizontalScrollView. The grid width is
     * LIEWIDTH times the tab count and the column count equals the tab count, so 8 tabs at 327 px
     * give a 2616 px strip that is 41 dp high. In search mode LIEWIDTH keeps its last value, so 2
     * tabs give 654 px.
     */
    private void setValue() {
        int columnWidth = LIEWIDTH; // 设置列表项宽
        int gridviewWidth = columnWidth * channelList.size(); // 计算GridView宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, DimenUtils.dip2px(MainActivity.this, 41));
        gridView_tab.setLayoutParams(params); // 重设GridView布局参数
        gridView_tab.setColumnWidth(LIEWIDTH);// 设置列表项宽
        gridView_tab.setStretchMode(GridView.STRETCH_SPACING_UNIFORM); // 设置列表项水平间距均匀
        int number = channelList.size();
        gridView_tab.setNumColumns(number); // 设置列数量=列表集合数
    }

    /**
     * Created in onResume, then cancelled and nulled in onPause. A cancelled Timer or TimerTask
     * cannot be scheduled again, so each resume needs new ones.
     */
    Timer timer = null;
    TimerTask timerTask = null;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the 3-second call check while the activity is not in front.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
    }

    /**
     * Seconds since the epoch of the last login() call made from onResume. Its starting value of 0
     * makes the first resume always call login().
     */
    long lastLoginTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, so this instance receives messages even if the listener was
        // replaced while it was paused.
        RongIM.setOnReceiveMessageListener(this);
        userInfo = AppContext.getUserInfo();
        // Picks the placeholder avatar by gender: "M" gets the male image, and any other value
        // gets the female one.
        int default_icon = AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w;
        GlideUtil.load_c(this, userInfo.getFile(), img_head, default_icon);

        // A positive unread count shows the label and sets the launcher badge; zero or less only
        // hides the label.
        if (userInfo.getUnread() > 0) {
            tv_msgCount.setVisibility(View.VISIBLE);
            tv_msgCount.setText(userInfo.getUnread() + "");
            ShortcutBadgerUtil.setBadgeCount(this, userInfo.getUnread());
        } else {
            tv_msgCount.setVisibility(View.GONE);
        }

        // Example: with lastLoginTime = 1000, a resume at 1299 skips login() unless SIP
        // registration failed, while a resume at 1300 calls it and stores 1300.
        long nowtime = System.currentTimeMillis() / 1000;

        LogUtils.e(nowtime - lastLoginTime + "^^^^^^^^^^^^^^^^^^^");
        if ((nowtime - lastLoginTime >= 5 * 60) || !PortSipSdkHelper.isRegisterSuccess()) {
            login();
            lastLoginTime = nowtime;
        }
        FileUtil.delFilesByPath(AppContext.path, "PortSIP");//清除录音缓存文件夹文件


        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            // The task runs on the Timer's background thread, so the dialog work in
            // finishCallCheck is moved to the UI thread. The check runs only for male users whose
            // stored new_call flag is "Y".
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    System.out.println("TimerTask");
                    if (!StringUtils.isEmpty(PreferenceUtils.getString("new_call")) && "Y".equals(PreferenceUtils.getString("new_call")) && "M".equals(userInfo.getGender())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishCallCheck();
                            }
                        });
                    }
                }
            };
        }

        if (timer != null && timerTask != null) {
            // The first run is immediate, and later runs follow every 3000 ms until onPause
            // cancels them.
            timer.schedule(timerTask, 0l, 3000);
        }

        // Opens on page 1 when the launching intent carries page 1; this runs on every resume, not
        // just the first.
        if (getIntent().getIntExtra("page", 0) == 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * 切换搜索模式与普通模式下的频道标签
     */
    public void changeTabSize() {
        // Entering search mode replaces the tabs with two fixed ones, saves the selection and
        // selects tab 0. Leaving search mode rebuilds the list from AppContext.recordCatType and
        // restores the saved selection.
        if (visible_search) {
            channelList.clear();
            channelList.add(new RecordCatInfo("021", "录音"));
            channelList.add(new RecordCatInfo("022", "主播"));
            selectNumCopy = selectNum;
            selectNum = 0;
        } else {
            // The width is recomputed only when leaving search mode; search mode reuses the last
            // LIEWIDTH.
            LIEWIDTH = (int) (dm.widthPixels / NUM);
            channelList.clear();
            for (int i = 0; i < AppContext.recordCatType.size(); i++) {
                channelList.add(AppContext.recordCatType.get(i));
            }
            adapter.notifyDataSetChanged();
            selectNum = selectNumCopy;
        }
        setValue();
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the current language as a multipart field. On success the raw reply is stored and
     * parsed by getRecordCat; on failure the tabs stay as they were. The channel_tab broadcast
     * also calls this.
     */
    public void getChannelTab() {
        HttpUtil httpUtils = new HttpUtil();
        MultipartEntity mMultipartEntity = new MultipartEntity();
        RequestParams requestParams = new RequestParams();

        try {
            mMultipartEntity.addPart("lang", new StringBody(lang));
            requestParams.setBodyEntity(mMultipartEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_recorder/getRecordCats_new", requestParams, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String t) {
                recordCatsString = t;
                getRecordCat();
            }

            @Override
            public void onFailure(String strMsg) {

            }
        });
    }

    /**
     * Last raw reply from getChannelTab, kept as a field for getRecordCat to parse.
     */
    String recordCatsString;

    /**
     * Expects a JSON array of objects whose keys are numeric ids and whose values are names. A
     * "031" featured entry is added before each object's pairs, the list is sorted by id, and the
     * last element is moved to the front before setData copies it into the grid.
     */
    private void getRecordCat() {
        try {
            JSONArray jsonArray = new JSONArray(recordCatsString);
            // The shared list is cleared first. If parsing throws partway through, the list is
            // left partly filled and setData is not called.
            AppContext.recordCatType.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                Object objectAt = jsonArray.get(i);
                JSONObject jsonObject = (JSONObject) objectAt;
                Iterator<String> iterator = jsonObject.keys();
                AppContext.recordCatType.add(new RecordCatInfo("031", getString(R.string.text_radio_fine)));
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    AppContext.recordCatType.add(new RecordCatInfo(key, value));
                }
            }
            MyComparator myComparator = new MyComparator();
            Collections.sort(AppContext.recordCatType, myComparator);
            // Example: one object {"012":"A","005":"B"} gives [031, 012, 005], which sorts to
            // [005, 012, 031]. Moving the last element to the front gives [031, 005, 012], so the
            // featured tab comes first.
            AppContext.recordCatType.add(0, AppContext.recordCatType.get(AppContext.recordCatType.size() - 1));
            AppContext.recordCatType.remove(AppContext.recordCatType.size() - 1);

            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders entries by their ids parsed as ints, in ascending order. Ids must be numeric strings,
     * or parseInt throws and getRecordCat's catch drops the whole update. A null argument returns
     * 0.
     */
    static class MyComparator implements Comparator {
        public int compare(Object object1, Object object2)// 实现接口中的方法
        {
            if (object1 == null || object2 == null)
                return 0;

            RecordCatInfo p1 = (RecordCatInfo) object1;
            RecordCatInfo p2 = (RecordCatInfo) object2;

            if (Integer.parseInt(p1.getId()) > Integer.parseInt(p2.getId())) {
                return 1;
            } else
                return -1;
        }
    }

    /**
     * Refills channelList from AppContext.recordCatType, resizes the grid for the new count,
     * refreshes the adapter, then broadcasts loading.ok so listeners know the tabs are ready.
     */
    private void setData() {
        LIEWIDTH = (int) (dm.widthPixels / NUM);
        channelList.clear();
        for (int i = 0; i < AppContext.recordCatType.size(); i++) {
            channelList.add(AppContext.recordCatType.get(i));
        }
        setValue();
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.setAction("com.lorlevo.app.loading.ok");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; the switch then handles the views this
        // screen registered.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_main_search:
                visible_search = true;
                layout_search.setVisibility(View.VISIBLE);
                layout_titile.setVisibility(View.GONE);
                changeTabSize();
                break;
            case R.id.btn_back:
                visible_search = false;
                layout_search.setVisibility(View.GONE);
                layout_titile.setVisibility(View.VISIBLE);
                changeTabSize();
                break;
            case R.id.tv_search:
                // Searches only when the recording tab, index 0, is selected; the "022" tab opens
                // people search from the grid click handler instead.
                if (selectNum == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", et_keyword.getText().toString());
                    openActivity(SearchFMResultActivity.class, bundle);
                }
                break;
            case R.id.btn_cancel:
                et_keyword.setText("");
                break;
            case R.id.img_head:
                // Opening the drawer triggers onDrawerOpened, which refreshes the profit shown in
                // the drawer fragment.
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.btn_mainMore:
                showMoreBtn();
                break;
            case R.id.btn_more1:
                openActivity(SearchPeopleActivity.class);
                closeMorePopupWindow();
                break;
            case R.id.btn_more3:
                openActivity(TopicActivity.class);
                closeMorePopupWindow();
                break;
            case R.id.btn_more4: {
                // Stores grid mode and tells listeners through the application context; btn_more5
                // below does the same for list mode.
                PreferenceUtils.setBoolean("isGrid", true);
                Intent intent = new Intent();
                intent.setAction("com.lorlevo.app.radio_display");
                AppContext.context().sendBroadcast(intent);
                closeMorePopupWindow();
            }
            break;
            case R.id.btn_more5: {
                PreferenceUtils.setBoolean("isGrid", false);
                Intent intent = new Intent();
                intent.setAction("com.lorlevo.app.radio_display");
                AppContext.context().sendBroadcast(intent);
                closeMorePopupWindow();
            }
            break;
            case R.id.btn_main_meattention:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.btn_main_blindchat:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.btn_main_radio:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.btn_main_chattable:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.btn_main_record:
                // What the record button does depends on position, which onPageScrolled stores: 0
                // shows the random-call dialog, 1 records a voice message, 2 records a recording,
                // and 3 offers a greeting.
                if (position == 0) {
                    ((MemberFragment) mainPagerAdapter.getItem(0)).showRandomDialog();//全体会员 随机通话对话框
                } else if (position == 1) {//盲聊
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 3 maps to RecordSincereActivity in
                        // onRequestPermissionsResult, and code 1 below maps to RecordActivity. The
                        // return waits for that result.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                        return;
                    }
                    openActivity(RecordSincereActivity.class);
                } else if (position == 2) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        return;
                    }
                    openActivity(RecordActivity.class);
                } else if (position == 3) {
                    final SayHelloDialog dialog = new SayHelloDialog(this);
                    dialog.show();
                    dialog.setOnDialogClickListener(new OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog d) {
                            sayHello(null, "1", true);
                        }

                        @Override
                        public void onLeftClick(Dialog dialog) {

                        }

                        @Override
                        public void onRightClick(Dialog dialog) {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the screen that the blocked click wanted only if permission was granted; a denial
        // or an empty result does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openActivity(RecordActivity.class);
        } else if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openActivity(RecordSincereActivity.class);
        }
    }

    private void closeMorePopupWindow() {
        // Does nothing if the popup was never created or is already dismissed.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * Inflates a new popup on each call. Only one of the grid/list switches is shown: in grid mode
     * it offers list (btn_more5), otherwise grid (btn_more4). It is placed 25 px from the right
     * and 20 px below the bottom of the head image's parent; the background plus focus lets
     * outside touches dismiss it.
     */
    private void showMoreBtn() {
        View view = View.inflate(this, R.layout.layout_main_more, null);
        view.findViewById(R.id.btn_more1).setOnClickListener(this);
        view.findViewById(R.id.btn_more3).setOnClickListener(this);
        View btn_more4 = view.findViewById(R.id.btn_more4);
        View btn_more5 = view.findViewById(R.id.btn_more5);
        View btn_more5_line = view.findViewById(R.id.btn_more5_line);
        View btn_more4_line = view.findViewById(R.id.btn_more4_line);
        btn_more4.setOnClickListener(this);
        btn_more5.setOnClickListener(this);
        if (PreferenceUtils.getBoolean("isGrid")) {
            btn_more4.setVisibility(View.GONE);
            btn_more4_line.setVisibility(View.GONE);
            btn_more5.setVisibility(View.VISIBLE);
            btn_more5_line.setVisibility(View.VISIBLE);
        } else {
            btn_more5.setVisibility(View.GONE);
            btn_more5_line.setVisibility(View.GONE);
            btn_more4.setVisibility(View.VISIBLE);
            btn_more4_line.setVisibility(View.VISIBLE);
        }
        // When topics are turned off, the topic entry is hidden along with the divider of
        // whichever display switch is showing.
        if ("N".equals(AppContext.getUserInfo().getShow_topic())) {
            view.findViewById(R.id.btn_more3).setVisibility(View.GONE);
            if (PreferenceUtils.getBoolean("isGrid")) {
                btn_more5_line.setVisibility(View.GONE);
            } else {
                btn_more4_line.setVisibility(View.GONE);
            }
        }
        morePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        morePopupWindow.setBackgroundDrawable(dw);
        morePopupWindow.setFocusable(true);
        morePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        morePopupWindow.showAtLocation((View) img_head.getParent(), Gravity.RIGHT | Gravity.TOP, 25, ((View) img_head.getParent()).getBottom() + 20);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        Button2Dialog dialog = new Button2Dialog(this, R.string.btn_no, R.string.btn_yes, R.string.dialog_exit_app);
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
                // Only the right-hand "yes" button finishes the activity; the other buttons just
                // leave the dialog's own handling in place.
                finish();
            }
        });
    }

    private void connectRongIM() {
        // Connects only in the app's main process, where the package name equals the current
        // process name, and only when the user has an IM token. The listener is set before
        // connecting so no early message is missed.
        if (getApplicationInfo().packageName.equals(AppContext.getCurProcessName(getApplicationContext())) && userInfo != null && userInfo.getImtoken() != null) {
            RongIM.setOnReceiveMessageListener(this);
            RongIM.connect(userInfo.getImtoken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LogUtils.w("--融云Token 错误onTokenIncorrect---");
                }

                @Override
                public void onSuccess(String userId) {
                    LogUtils.w("--融云连接成功onSuccess---" + userId);
                    RongIM.setConnectionStatusListener(new AppContext.MyConnectionStatusListener());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtils.w("--融云连接失败onError---" + errorCode);
                }
            });
        }
    }

    /**
     * Created as a field on the UI thread, so messages are handled on the main looper. The
     * sender's target id is parsed as an int; a non-numeric id throws, and the catch skips the
     * notification.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_RECEIVED_VOICE) {
                try {
                    io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                    LogUtils.w("收到新消息=========" + (message.getContent().getUserInfo() != null));
                    if (message.getContent().getUserInfo() != null) {
                        NotificationUtil.showNotification(MainActivity.this, 1, Integer.parseInt(message.getTargetId()),
                                message.getContent().getUserInfo().getName(), message, lang);
                    } else {
                        NotificationUtil.showNotification(MainActivity.this, message, lang);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onReceived(final io.rong.imlib.model.Message mMessage, int i) {
        if (mMessage.getContent().getUserInfo() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    img_main_redpoint.setVisibility(View.VISIBLE);
                    PreferenceUtils.setBoolean("img_main_redpoint_visible", true);
                    // The database file name includes the logged-in member id, so each account
                    // keeps its own sender cache.
                    DbUtils dbUtils = DbUtils.create(appContext, "message_2" + userInfo.getMid() + ".db");
                    try {
                        dbUtils.createTableIfNotExist(UserInfo.class);
                        UserInfo user = new UserInfo();
                        user.setMid(mMessage.getContent().getUserInfo().getUserId());
                        // For zh_cn the name is converted through AppContext.converter; the result
                        // is written back into the message as well as saved.
                        mMessage.getContent().getUserInfo().setName(lang.equals("zh_cn") ? AppContext.converter.convert(mMessage.getContent().getUserInfo().getName()) : mMessage.getContent().getUserInfo().getName());
                        user.setNickname(mMessage.getContent().getUserInfo().getName());
                        if (mMessage.getContent().getUserInfo().getPortraitUri() != null)
                            user.setFile(mMessage.getContent().getUserInfo().getPortraitUri().toString());
                        dbUtils.saveOrUpdate(user);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The chat with this same target is open: it always plays the sound and passes the message
        // on through the setNewMsg broadcast.
        if (TDevice.isAppOnForeground() && ChatActivity.class.equals(AppManager.getAppManager().currentActivity().getClass()) &&
                ChatActivity.getTargetId().equals(mMessage.getTargetId())) {
            soundPool.play(soundID, 1, 1, 0, 0, 1);
            Intent intent = new Intent("setNewMsg");
            intent.putExtra("message", mMessage);
            sendBroadcast(intent);
            return true;
        } else if (TDevice.isAppOnForeground() && ConversationActivity.class.equals(AppManager.getAppManager().currentActivity().getClass())) {
            // Sound only if more than 5 s have passed since the last one: a sound at 100 followed
            // by a message at 105 stays silent, while one at 106 plays.
            long currentTime1 = System.currentTimeMillis() / 1000;
            if (currentTime1 - currentTime > 5) {
                soundPool.play(soundID, 1, 1, 0, 0, 1);
                currentTime = currentTime1;
            }
            return false;
        } else {
            // Elsewhere the window is more than 10 s. The notification needs the user's
            // voice-notification setting to be "Y", but currentTime advances either way. If this
            // screen is in front, a refresh broadcast carries the message too.
            long currentTime1 = System.currentTimeMillis() / 1000;
            if (currentTime1 - currentTime > 10) {
                // The IM message travels as the Message's obj and is handled by the handler above.
                Message message = handler.obtainMessage(WHAT_RECEIVED_VOICE, mMessage);
                userInfo = AppContext.getUserInfo();
                LogUtils.w("--------------" + userInfo.getNotification_voiceMe());
                if (userInfo.getNotification_voiceMe() != null && userInfo.getNotification_voiceMe().equals("Y"))
                    handler.sendMessage(message);
                currentTime = currentTime1;
                if (TDevice.isAppOnForeground() && MainActivity.class.equals(AppManager.getAppManager().currentActivity().getClass())) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("message", mMessage);
                    sendBroadcast(intent);
                }
            }
            return true;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Refreshes the drawer fragment's profit figure each time the drawer finishes opening.
        navigation_drawer.getMyProfit();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the page index for the record button and updates the top bar here, because
        // onPageSelected is left empty.
        this.position = position;
        // The tab strip and the search bar appear only on page 2. Leaving page 2 hides the search
        // bar but keeps visible_search, so coming back restores search mode.
        if (position != 2) {
            h_scrollView.setVisibility(View.GONE);
            layout_search.setVisibility(View.GONE);
            layout_titile.setVisibility(View.VISIBLE);
        } else {
            h_scrollView.setVisibility(View.VISIBLE);
            if (visible_search) {
                layout_search.setVisibility(View.VISIBLE);
                layout_titile.setVisibility(View.GONE);
            } else {
                layout_titile.setVisibility(View.VISIBLE);
            }
        }
        if (position == 0) {
            setViewVisibile(R.id.btn_mainMore);
            setViewGone(R.id.btn_main_search);
            btn_main_record.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_random_call));
            setText(io.rong.imkit.R.id.tv_title, getString(R.string.all_user));
        } else if (position == 1) {
            setText(io.rong.imkit.R.id.tv_title, getString(R.string.text_live));
            setViewGone(R.id.btn_mainMore);
            setViewGone(R.id.btn_main_search);
            btn_main_record.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_voice));
        } else if (position == 2) {
            setText(io.rong.imkit.R.id.tv_title, getString(R.string.text_allRadio));
            btn_main_record.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_mic));
            setViewVisibile(R.id.btn_main_search);
            setViewGone(R.id.btn_mainMore);
        } else if (position == 3) {
            btn_main_record.setImageDrawable(getResources().getDrawable(R.drawable.btn_main_hi));
            setViewGone(R.id.btn_mainMore);
            setViewGone(R.id.btn_main_search);
            setText(io.rong.imkit.R.id.tv_title, getString(R.string.text_mainchattable));
            // Opening the chat page clears the red dot and its stored flag, then asks the chat
            // list fragment to reload.
            img_main_redpoint.setVisibility(View.GONE);
            PreferenceUtils.setBoolean("img_main_redpoint_visible", false);
            ((ChatListFragment) mainPagerAdapter.getItem(position)).refreshChatData();
        }
        changeButtomImg(position);
    }

    /**
     * Clears all four icons, then selects the one matching the page; a position outside 0..3
     * leaves them all cleared.
     */
    private void changeButtomImg(int position) {
        img_main_buttom1.setSelected(false);
        img_main_buttom2.setSelected(false);
        img_main_buttom3.setSelected(false);
        img_main_buttom4.setSelected(false);
        if (position == 0) img_main_buttom1.setSelected(true);
        else if (position == 1) img_main_buttom2.setSelected(true);
        else if (position == 2) img_main_buttom3.setSelected(true);
        else if (position == 3) img_main_buttom4.setSelected(true);
    }

    /**
     * Last page index seen in onPageScrolled; it is 0 until the first callback.
     */
    int position = 0;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // channel_tab refetches the tabs. refresh_note_num shows the given count, even 0, and
            // stores it in AppContext.notes_nums and the launcher badge. msg_notice syncs the red
            // dot with its stored flag.
            if (intent.getAction().equals("com.lorlevo.app.channel_tab")) {
                getChannelTab();
            } else if (intent.getAction().equals("com.lorlevo.app.refresh_note_num")) {
                tv_msgCount.setVisibility(View.VISIBLE);
                tv_msgCount.setText(intent.getIntExtra("notes_nums", 0) + "");
                AppContext.notes_nums = intent.getIntExtra("notes_nums", 0);
                ShortcutBadgerUtil.setBadgeCount(MainActivity.this, intent.getIntExtra("notes_nums", 0));
            } else if (intent.getAction().equals("com.lorlevo.app.msg_notice")) {
                if (PreferenceUtils.getBoolean("img_main_redpoint_visible")) {
                    img_main_redpoint.setVisibility(View.VISIBLE);
                } else {
                    img_main_redpoint.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * True while a finishCallCheck request is in flight, so the 3-second timer does not start
     * overlapping requests; onFinished clears it.
     */
    boolean checking = false;

    /**
     * 上一次的通话匹配分配账号
     */
    private void finishCallCheck() {
        // Both SIP ids, this user's and the other party's, must be stored before the server can be
        // asked about the last call.
        if (StringUtils.isEmpty(PreferenceUtils.getString("sipid1")) || StringUtils.isEmpty(PreferenceUtils.getString("sipid2"))) {//我 對方
            return;
        }
        if (checking)
            return;
        checking = true;
        try {
            String password = PreferenceUtils.getString("password");
            MultipartEntity mMultipartEntity = new MultipartEntity();
            mMultipartEntity.addPart("sipid1", new StringBody(PreferenceUtils.getString("sipid1")));
            mMultipartEntity.addPart("pass", new StringBody(password));
            mMultipartEntity.addPart("sipid2", new StringBody(PreferenceUtils.getString("sipid2")));
            System.out.println(PreferenceUtils.getString("sipid1") + " ! " + PreferenceUtils.getString("sipid2"));

            // The request goes to the user's own SIP host with both ids and the stored password.
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://" + userInfo.getSip_host() + "/api/api_get_talkinfo.php", mMultipartEntity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String t) {
                    String responseInfo = t;
                    // Keeps the text from the first "{" through the first "}"; for example, a
                    // reply of "ok{...}" followed by a newline is reduced to just the object.
                    if (!StringUtils.isEmpty(responseInfo)) {
                        if (responseInfo.contains("{") && responseInfo.contains("}")) {
                            responseInfo = responseInfo.substring(responseInfo.indexOf("{"), responseInfo.indexOf("}") + 1);
                            System.out.println("responseInfo:" + responseInfo);
                        }
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        // calldate has the pattern yyyy-MM-dd HH:mm:ss, and billsec is the call
                        // length in seconds. The end time is start + billsec × 1000 ms, so a start
                        // of 10:00:00 with billsec 90 gives 10:01:30.
                        String calldate = jsonObject.getString("calldate");
                        String billsec = jsonObject.getString("billsec");
                        // The value is unused, but a reply without hangup throws here and takes
                        // the catch path.
                        jsonObject.getString("hangup");
                        SimpleDateFormat sdfZh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;//通话开始时间
                        try {
                            date = sdfZh.parse(calldate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        date.setTime(date.getTime() + Long.valueOf(billsec) * 1000);
                        // Setting new_call to "N" stops the timer from calling this method again;
                        // the catch does the same on a bad reply. onFailure leaves the flag as it
                        // is, so the next tick asks again.
                        PreferenceUtils.setString("new_call", "N");
                        closeLoadingDialog();

                        Button1Dialog dialog = new Button1Dialog(MainActivity.this, getString(R.string.text_back),
                                getString(R.string.text_call_finishtime) + "\n" + getString(R.string.text_call_finishtime) + ":" + sdfZh.format(date) + "\n" + getString(R.string.text_call_time) + ":" + StringUtils.postionToTime(Integer.valueOf(billsec)));
                        dialog.setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {

                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {

                            }

                            @Override
                            public void onRightClick(Dialog dialog) {

                            }
                        });
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        PreferenceUtils.setString("new_call", "N");
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Clears the in-flight guard so the next timer tick can query again.
                    checking = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once by showRegisterRewards; the null check there keeps the reward dialog to one per
     * instance.
     */
    Button1Dialog registerRewardsDialog = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

}
