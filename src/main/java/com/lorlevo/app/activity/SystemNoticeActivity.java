/*
 * Shows the signed-in user's system notices in a swipe-to-delete list, and lets the user delete
 * one notice, delete all of them, or mark all as read from a popup menu. Each of the four server
 * calls is a POST multipart form built from the stored email and password plus a short signature
 * derived with MD5Util. Each response handler checks that the JSON "code" field equals 1 before it
 * changes any state. noticeInfoList is the one in-memory list that the loader fills and that the
 * three actions change. The unread count is kept in preferences under "unread", and each
 * successful action sends it to the rest of the app through refreshNoteNum.
 */
package com.lorlevo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.SystemNoticeAdapter;
import com.lorlevo.app.bean.NoticeInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenu;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuCreator;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuItem;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统通知
 **/
public class SystemNoticeActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Overlay that shows loading, empty and network-error states above the list.
     */
    private LoadingStateLayout loadingStateLayout;
    /**
     * Holds the notices from every page loaded so far; a load that starts at offset 0 clears it
     * first.
     */
    private List<NoticeInfo> noticeInfoList = new ArrayList<>();
    private SystemNoticeAdapter adapter;
    /**
     * Replaced by a new PopupWindow on each showMoreBtn call, so closeMorePopupWindow only
     * dismisses the most recent one.
     */
    private PopupWindow morePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);

        initView();
        // The first request starts at offset 0, so its success handler clears the list before it
        // adds the page.
        getData(0, mCount);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle("系统通知");
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // The overlay stays in the loading state until the first response decides between the
        // list, NODATA and NETWORK_ERROR.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        getViewByIdToClick(R.id.btn_mainMore);
        SwipeMenuListView listView = (SwipeMenuListView) getViewById(R.id.listView);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        // The adapter starts with no data and gets the list only after the first successful load
        // with at least one notice.
        adapter = new SystemNoticeAdapter(this, null);
        listView.setAdapter(adapter);
        // Seeds the "unread" preference from the user object, so later decrements in deleteNotice
        // start from the current count.
        PreferenceUtils.setInt("unread", userInfo.getUnread());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_mainMore://更多
                showMoreBtn();
                break;
            case R.id.btn_more1://删除全部
                deleteAllNotice();
                // The popup is closed as soon as the request is sent, without waiting for the
                // server's answer.
                closeMorePopupWindow();
                break;
            case R.id.btn_more2://一键已读
                readAllNotice();
                closeMorePopupWindow();
                break;
        }
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The swipe menu built by creator has a single item, so index is not checked, and position
        // indexes noticeInfoList.
        deleteNotice(position);
    }

    /**
     * 显示更多菜单
     */
    private void showMoreBtn() {
        View view = View.inflate(this, R.layout.layout_system_notice_more, null);
        view.findViewById(R.id.btn_more1).setOnClickListener(this);
        view.findViewById(R.id.btn_more2).setOnClickListener(this);
        morePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//加载视图。width、height设为自适应
        ColorDrawable dw = new ColorDrawable(0x00000000);//加载菜单的背景，这里加载的是一个空背景
        morePopupWindow.setBackgroundDrawable(dw);//将菜单的背景设置为透明
        // A focusable popup that has a background set closes on a touch outside it or on the back
        // key.
        morePopupWindow.setFocusable(true);//设置菜单获取焦点
        morePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);//加载菜单的动画
        //1.view：相对上述view进行定位的位置，只需保证和程序在同一个页面即可
        //2.gravity：是指将popupWindow放于view的某个方位（左、上、右、下、左上、左下、右上、右下、中心）
        //3.x、y：菜单相对于gravity方位的偏移
        morePopupWindow.showAtLocation(((View) getViewById(R.id.btn_mainMore).getParent()), Gravity.RIGHT | Gravity.TOP, 25, ((View) getViewById(R.id.btn_mainMore).getParent()).getBottom() + 20);
    }

    /**
     * 关闭更多菜单
     */
    private void closeMorePopupWindow() {
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * 获取数据
     *
     * @param start 开始位置
     * @param count 每次加载的数量
     */
    private void getData(final int start, final int count) {
        try {
            final String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("p", new StringBody(password));
            // Signature input is the email, the literal "lover" and the password joined in that
            // order; only the first 8 characters of its encoded digest are sent as "s".
            String a = email + "lover" + password;
            reqEntity.addPart("m", new StringBody(email));
            reqEntity.addPart("s", new StringBody(MD5Util.encode(a).substring(0, 8)));
            reqEntity.addPart("lang", new StringBody(lang));
            // Paging is by offset and page size, so a later page would pass the number of items
            // already held as start.
            reqEntity.addPart("start", new StringBody(String.valueOf(start)));
            reqEntity.addPart("numbers", new StringBody(String.valueOf(count)));
            params.setBodyEntity(reqEntity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-service.example/index.php/api_me/getMyNotice", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The clear happens inside onSuccess, so a failed refresh leaves the old
                        // notices on screen.
                        if (start == 0) {
                            noticeInfoList.clear();
                        }

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            GsonBuilder builder = new GsonBuilder();
                            builder.enableComplexMapKeySerialization();
                            Gson gson = builder.create();
                            List<NoticeInfo> list = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<NoticeInfo>>() {
                            }.getType());
                            // A null or empty page adds nothing, so on a later page the list stays
                            // as it was.
                            if (list != null && list.size() > 0) {
                                noticeInfoList.addAll(list);
                            }

                            // NODATA appears only when nothing has been loaded at all; otherwise
                            // the adapter is given the whole accumulated list, not just this page.
                            if (noticeInfoList.size() == 0) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                            } else {
                                adapter.setData(noticeInfoList);
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        // A malformed response is only logged; onFinished still decides whether
                        // the overlay is hidden.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Hides the overlay whenever any notices are held, whether or not this request
                    // succeeded.
                    if (noticeInfoList.size() > 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // The error overlay is used only when there is nothing to show, so a failed
                    // later page keeps the current list visible and only shows the toast.
                    if (noticeInfoList.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e) {
            // Catches failures while the request is being built, for example in StringBody or
            // MD5Util.encode, before anything is sent.
            e.printStackTrace();
        }
    }

    /**
     * 一键设置已读
     */
    private void readAllNotice() {
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("p", new StringBody(password));
            String a = email + "lover" + password;
            reqEntity.addPart("m", new StringBody(email));
            reqEntity.addPart("s", new StringBody(MD5Util.encode(a).substring(0, 8)));
            params.setBodyEntity(reqEntity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-service.example/index.php/api_me/readAllNotice", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // After the server confirms, the local count is set to zero before
                            // refreshNoteNum reads and broadcasts it.
                            PreferenceUtils.setInt("unread", 0);
                            refreshNoteNum(SystemNoticeActivity.this);
                            // Marks each loaded notice as read in memory instead of reloading it
                            // from the server.
                            for (int i = 0; i < noticeInfoList.size(); i++) {
                                noticeInfoList.get(i).setIs_read(1);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A network failure here shows no toast and changes no state.
                @Override
                public void onFailure(String strMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除当前通知
     *
     * @param position 当前通知位置
     */
    private void deleteNotice(final int position) {
        // The notice is captured before the request, so the callback removes this item by object
        // and not by a position that may have shifted meanwhile.
        final NoticeInfo noticeInfo = noticeInfoList.get(position);
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("p", new StringBody(password));
            String a = email + "lover" + password;
            reqEntity.addPart("m", new StringBody(email));
            reqEntity.addPart("s", new StringBody(MD5Util.encode(a).substring(0, 8)));
            reqEntity.addPart("nid", new StringBody(noticeInfo.getNid()));
            params.setBodyEntity(reqEntity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-service.example/index.php/api_me/deleteANotice", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // Only deleting an unread notice lowers the count, and the check
                            // against zero keeps it from going negative: 3 becomes 2, while 0
                            // stays 0.
                            if (noticeInfo.getIs_read() == 0) {
                                int unreadCount = PreferenceUtils.getInt("unread");
                                if (unreadCount > 0) {
                                    unreadCount--;
                                    PreferenceUtils.setInt("unread", unreadCount);
                                    userInfo.setUnread(userInfo.getUnread() - 1);
                                }
                            }
                            // Broadcasts even when the count did not change, for example when a
                            // read notice was deleted.
                            refreshNoteNum(SystemNoticeActivity.this);
                            noticeInfoList.remove(noticeInfo);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有通知
     */
    private void deleteAllNotice() {
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("p", new StringBody(password));
            String a = email + "lover" + password;
            reqEntity.addPart("m", new StringBody(email));
            reqEntity.addPart("s", new StringBody(MD5Util.encode(a).substring(0, 8)));
            params.setBodyEntity(reqEntity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-service.example/index.php/api_me/deleteAllNotice", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // The unread count is reset first, because every unread notice is gone
                            // once the server has deleted all of them.
                            PreferenceUtils.setInt("unread", 0);
                            refreshNoteNum(SystemNoticeActivity.this);
                            noticeInfoList.clear();
                            adapter.notifyDataSetChanged();
                            // The list is now empty, so the overlay switches to the no-data state.
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未读数量变化：通知主界面刷新角标
     */
    public static void refreshNoteNum(Context context) {
        // The preference is treated as the source of the count; it is copied into the app-wide
        // user info and then broadcast under the extra "notes_nums".
        int unread = PreferenceUtils.getInt("unread");
        AppContext.getUserInfo().setUnread(unread);
        context.sendBroadcast(new Intent("com.lorlevo.app.refresh_note_num").putExtra("notes_nums", unread));
    }

    /**
     * Builds one delete action for every row: a light gray item 100 dp wide, converted to pixels
     * for the device, with a red title.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(SystemNoticeActivity.this.getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
            openItem.setWidth(TDevice.dpToPixel(100));
            openItem.setTitle(getString(R.string.btn_delete));
            openItem.setTitleSize(14);
            openItem.setTitleColor(Color.RED);
            menu.addMenuItem(openItem);
        }
    };
}
