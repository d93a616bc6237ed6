/*
 * Sets up process-wide state when the application starts and exposes it through static fields and
 * methods. onCreate stores this Application, the screen size and four scratch files under path,
 * and prepares the recorder and its directories. It then initializes the AOP, PortSipSdkHelper,
 * RongIM and Mobile Ads libraries and, on API 26 or later, the "chat" and "system" notification
 * channels. The static accessors getInstance, context, getContext and getProxy read fields that
 * onCreate assigns, so they depend on it having run. User info is cached in a static field and
 * mirrored as JSON in preferences, and the nested listener reacts to the RongIM session being
 * taken over by another client.
 */
package com.lorlevo.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.com.superLei.aoparms.AopArms;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.activity.ChatConflictActivity;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.spreada.utils.chinese.ZHConverter;
import com.thevoicelover2.app.R;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppContext extends MultiDexApplication {

    public static AppContext app;
    public static Context mContext;
    public static int screenWidth;
    public static int screenHeight;
    public static List<RecordCatInfo> recordCatType = new ArrayList<>();

    public static File mCameraFile;
    public static File mCropFile;
    public static File mGalleryFile;
    public static File mMP4;
    /**
     * Built once at class load; the trailing slash lets createFile append a bare file name.
     */
    public static String path = Environment.getExternalStorageDirectory() + "/EnjoyTalk/files/";


    private static UserInfo userInfo;


    public static List<String> idlist = new ArrayList<>();
    public static int notes_nums = 0;
    public static Bitmap bmp_cover;

    public static ZHConverter converter = ZHConverter.getInstance(1);

    public static String last_time_notice = "0";
    public static String ADID = "ca-app-pub-0000000000000000/0000000000";
    public static String admob_app_id = "ca-app-pub-0000000000000000~0000000000";

    /**
     * The four request codes have distinct values, so an activity result can be matched to the
     * request that started it.
     */
    public static final int IMAGE_REQUEST_CODE = 100;
    public static final int CAMERA_REQUEST_CODE = 104;
    public static final int RESULT_REQUEST_CODE = 102;
    public static final int SELECT_PIC_NOUGAT = 101;
    public static String userid = null;

    public static HttpHandler httphandler;
    public static List<String> chatVoiceList = new ArrayList<>();

    public static boolean DEBUG = true;

    public static AppContext getInstance() {
        return app;
    }

    private HttpProxyCacheServer proxy;

    /**
     * Creates the cache server on first call and reuses it afterwards; it reads the proxy off the
     * instance stored in onCreate, so calling it earlier dereferences a null app.
     */
    public static HttpProxyCacheServer getProxy() {
        AppContext app = getInstance();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that context() already works for the setup below; it is reassigned to
        // the application context further down.
        mContext = this;
        //录音工具初始化
        RecordManager.getInstance().init(this, true);
        //设置音频录制音频格式
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        // 设置录音文件存储路径
        RecordManager.getInstance().changeRecordDir(AppConfig.RECORD + "/");
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        app = this;
        mContext = getApplicationContext();
        // Each call creates path if needed and an empty file with that fixed name, so these fields
        // point to the same four files on every launch.
        mCameraFile = createFile("IMAGE_FILE_NAME.jpg");
        mCropFile = createFile("PHOTO_FILE_NAME.jpg");
        mGalleryFile = createFile("IMAGE_GALLERY_NAME.jpg");
        mMP4 = createFile("VIDEO.mp4");
        AopArms.init(this);//初始化Aop框架
        // mkdir creates only the last path segment, so each directory appears only if its parent
        // already exists.
        final File dir = new File(AppConfig.AUDIODIR);
        if (!dir.exists())
            dir.mkdir();
        final File record = new File(AppConfig.RECORD);
        if (!record.exists())
            record.mkdir();
        /**
         * PortSIP
         */
        PortSipSdkHelper.getInstence(this);
        /**
         * 融云
         */
        RongIM.init(this);

        MobileAds.initialize(this, admob_app_id);
        /**
         * 8.0通知渠道
         */
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel("chat", context().getString(R.string.text_chat_notice), NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel("system", getString(R.string.text_system_notice), NotificationManager.IMPORTANCE_DEFAULT);
        }

    }

    @TargetApi(26)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Runs on every launch; the system keeps one channel per id, so repeated calls do not add
        // more channels.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(true);
        NotificationManager notificationManager = (NotificationManager) AppContext.this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * 获得当前进程的名字
     *
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {

        // Compares this process's pid with each running process and returns the first matching
        // name, or null when no entry matches.
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;

    }

    public static AppContext context() {
        // Locks on the class object, the same lock getContext takes; the cast holds because
        // onCreate sets mContext to this Application.
        synchronized (AppContext.class) {
            return (AppContext) mContext;
        }
    }

    /**
     * 保存个人资料
     */
    public static void saveUserInfo(final UserInfo userInfo) {
        // Updates the in-memory copy and the stored JSON together, so later getUserInfo calls
        // return this object without reading preferences.
        AppContext.userInfo = userInfo;
        Gson gson = new Gson();
        PreferenceUtils.setString("userInfo", gson.toJson(userInfo));
    }


    /**
     * 读取个人资料
     */
    public static UserInfo getUserInfo() {
        // Parses preferences only while the cache is empty; with nothing stored it returns null
        // and tries again on the next call.
        if (userInfo == null) {
            if (!StringUtils.isEmpty(PreferenceUtils.getString("userInfo"))) {
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                userInfo = gson.fromJson(PreferenceUtils.getString("userInfo"), UserInfo.class);
            }
        }
        return userInfo;
    }

    public static synchronized AppContext getContext() {
        return (AppContext) mContext;
    }

    public static File createFile(String name) {
        Boolean isCreateSuc = false;
        String paths = path + name;
        File d = new File(path);
        if (!d.exists()) {
            d.mkdirs();
        }
        File file = new File(paths);
        try {
            // An existing file is reused as it is; an exception during creation is only printed,
            // and the File is returned either way.
            if (!file.exists()) {
                isCreateSuc = file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 融云链接监听
    public static class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        @Override
        public void onChanged(ConnectionStatus status) {
            switch (status) {
                // A login from another client ends this session: the user id is cleared and the
                // conflict screen opens. Every other status is ignored.
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    AppContext.userid = null;
                    //强制用户退出，但图片还在
                    Intent intent = new Intent(AppContext.getContext().getApplicationContext(), ChatConflictActivity.class);
                    // The activity is started from an application context rather than from an
                    // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 必须要添加，不然报错
                    AppContext.getContext().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
