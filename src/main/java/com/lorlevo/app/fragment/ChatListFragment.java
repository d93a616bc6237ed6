/*
 * Shows the signed-in member's chat partners in a list. The partners are read from a per-member
 * local database and ordered by the latest private conversation time held by the RongIM client.
 * getData reads, de-duplicates and sorts the rows, then starts two kinds of request: it fetches
 * the block list and, for members whose gender is set and is not "F", the partners' charge
 * settings; it also refreshes the nickname and file of partners whose nickname contains "user" and
 * saves them back. The refreshing flag keeps refreshChatData from starting overlapping loads. A
 * row tap checks the block list, and for paying members the partner's rate, before opening
 * ChatActivity.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.adapter.ChatListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnDialogClickListener;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RefreshListView listView;
    private LoadingStateLayout loadingStateLayout;
    private ChatListAdapter adapter;
    /**
     * The adapter is built over this same list, so getData and the network callbacks change it in
     * place and then call notifyDataSetChanged to redraw.
     */
    private List<UserInfo> datas = new ArrayList<>();
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Set by setUserVisibleHint and read only by onResume, so a resume reloads data only while the
     * fragment is marked visible.
     */
    private boolean isVisibleToUser;
    private LinearLayout layout_state;
    private TextView tv_chager_state;
    /**
     * The words passed to changeTextColor; which pair is used depends on the member's msg_charge
     * setting.
     */
    private String[] keywords;
    /**
     * Server block list, where "-1" splits the entries. Each successful fetch replaces it,
     * onItemClick reads it, and deleteBlock removes an id after a successful unblock.
     */
    private List<String> blockList = new ArrayList<>();
    /**
     * Each map is read by the keys member_id, msg_charge and msg_charge_rate when merged into
     * datas.
     */
    private List<Map<String, String>> chargeList = new ArrayList<>();
    /**
     * Opened again on every getData call and reused by getMemberInfoForIm, so saved updates go to
     * the database of the load that built the id string.
     */
    DbUtils dbUtils2;
    /**
     * Set by refreshChatData and cleared when the block-list or charge-list flow ends, or at once
     * when there are no rows.
     */
    boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chat_list, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView registers a broadcast receiver here, which onDestroy unregisters; calling
        // initView twice would register a second receiver.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // A "refresh" broadcast reloads the list; the SIP action is registered too, but onReceive
        // returns early for it.
        intentFilter.addAction("refresh");
        intentFilter.addAction("com.lorlevo.app.sip_register_success");
        mContext.registerReceiver(receiveBroadCast, intentFilter);
        layout_state = (LinearLayout) getViewById(R.id.layout_state);
        tv_chager_state = (TextView) getViewById(R.id.tv_chager_state);
        tv_chager_state = (TextView) getViewById(R.id.tv_chager_state);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        listView = (RefreshListView) mView.findViewById(R.id.listView);
        // Pull-to-refresh and load-more are turned off because the whole list comes from the local
        // database in one read.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setAutoLoadMore(true);
        listView.setOnItemClickListener(this);

        adapter = new ChatListAdapter(mContext, datas);
        listView.setAdapter(adapter);

        // The charge-state bar is shown only to members with gender "F". A null msg_charge counts
        // the same as "Y" and selects the paid wording.
        if (userInfo.getGender() != null) {
            if (userInfo.getGender().equals("F")) {
                layout_state.setVisibility(View.VISIBLE);
                if (userInfo.getMsg_charge() == null || userInfo.getMsg_charge().equals("Y")) {
                    keywords = new String[]{getString(R.string.text_keyword_paid), getString(R.string.text_keyword_setting)};
                    tv_chager_state.setText(getString(R.string.dialog_charge_state2));
                } else {
                    keywords = new String[]{getString(R.string.text_keyword_free), getString(R.string.text_keyword_setting)};
                    tv_chager_state.setText(getString(R.string.dialog_charge_state));
                }
                changeTextColor(tv_chager_state, keywords);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser) {
            refreshChatData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    public void refreshChatData() {
        // Without loadingStateLayout, that is before initView, no load starts; a running load
        // blocks another until refreshing is cleared.
        if (!refreshing && loadingStateLayout != null) {
            refreshing = true;
            getData();
        }
    }

    private void getData() {
        // The database file name includes the member id, so each account reads its own stored
        // partners.
        dbUtils2 = DbUtils.create(appContext, "message_2" + userInfo.getMid() + ".db");
        try {
            datas.clear();
            // findAll runs twice: the first result is only checked for null, the second fills the
            // list.
            if (dbUtils2.findAll(Selector.from(UserInfo.class)) != null) {
                datas.addAll(dbUtils2.findAll(UserInfo.class));
            }
            System.out.println("2");
            // The HashSet drops rows that UserInfo's equals and hashCode treat as the same, and it
            // loses their order; the sort below sets the order again.
            HashSet<UserInfo> set = new HashSet<UserInfo>(datas);
            datas.clear();
            datas.addAll(set);

            // This local userInfo hides the field. Only the last row with the fixed id is kept
            // here and removed, and if there is none, remove(null) leaves the list as it is.
            UserInfo userInfo = null;
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getMid().equals("KEFU147783196148332")) {
                    userInfo = datas.get(i);
                }
            }
            datas.remove(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows are only sorted and checked against the block list when some remain after the
        // removal. With none, the loading layout is hidden and the flag is cleared right away.
        if (datas != null && datas.size() > 0) {
            //使用自定义的方法比较器
            MyComparator cmp = new MyComparator();
            try {
                // If sort throws IllegalArgumentException, it is only logged, and the list goes on
                // in whatever order it had.
                Collections.sort(datas, cmp);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            getBlockListData();

        } else {
            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
            refreshing = false;
        }

        // Collects the ids of partners whose nickname contains "user". For mids "a" and "b" the
        // loop builds ",a,b", and replaceFirst drops the leading comma to give "a,b". With no
        // match the empty string makes getMemberInfoForIm return at once.
        String member_id_str = "";
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getNickname().contains("user")) {
                member_id_str = member_id_str + "," + datas.get(i).getMid();
            }
        }
        getMemberInfoForIm(member_id_str.replaceFirst(",", ""));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the loading layout retries only when online. It calls getData directly,
            // which skips the refreshing check in refreshChatData.
            case R.id.loadingStateLayout:
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                    return;
                }
                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                getData();
                break;
        }
    }

    private void getBlockListData() {
        try {
            // The same m, p, s parts are built in getMemberInfoForIm and deleteBlock: s is the
            // first eight characters of the MD5 of email + "lover" + password.
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            String s = m + "lover" + p;

            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://api.voiceapp.example/index.php/api_member/getBlockList_v1", entity,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Code 1 means success; any other code shows the server's msg and
                                // the error state.
                                if (jsonObject.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                            .create();
                                    blockList = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<String>>() {
                                            }.getType());
                                    // Only members whose gender is set and is not "F" go on to
                                    // fetch charge settings; for the rest the load ends here.
                                    if (userInfo.getGender() != null && !userInfo.getGender().equals("F")) {
                                        getChargeListData();
                                    } else {
                                        loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                                        refreshing = false;
                                    }
                                } else {
                                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                                    refreshing = false;
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse error counts the same as a failed request: error state,
                                // and the flag is cleared.
                                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                                refreshing = false;
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                        }

                        @Override
                        public void onFailure(String message) {
                            // A network failure shows the error state and clears the flag so a
                            // later refresh can run.
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            showToast(R.string.toast_network_fail);
                            refreshing = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            refreshing = false;
        }
    }

    private void getChargeListData() {
        // Sends one id per row, in the order of datas; the fixed id is sent as "1" in place of its
        // mid.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getMid().equals("KEFU147783196148332")) {
                list.add("1");
            } else {
                list.add(datas.get(i).getMid());
            }
        }
        try {
            MultipartEntity entity = new MultipartEntity();
            JSONObject jsonObject = new JSONObject();
            // The id list is placed under the key "id", and the JSON text is sent as one string
            // part.
            jsonObject.put("id", list);
            entity.addPart("id", new StringBody(jsonObject.toString()));
            entity.addPart("lang", new StringBody(lang));
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://api.voiceapp.example/index.php/api_member/getChargeList", entity,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            // The flag is cleared as soon as a response arrives, before parsing,
                            // so a bad body still allows the next refresh.
                            refreshing = false;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                            .create();
                                    chargeList = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<Map<String, String>>>() {
                                            }.getType());
                                    // Copies msg_charge and msg_charge_rate onto the first row
                                    // whose mid matches member_id. Rows with no entry keep their
                                    // old values, and entries with no matching row are ignored.
                                    if (chargeList != null) {
                                        for (int i = 0; i < chargeList.size(); i++) {
                                            for (int j = 0; j < datas.size(); j++) {
                                                if (datas.get(j).getMid().equals(chargeList.get(i).get("member_id"))) {
                                                    datas.get(j).setMsg_charge(chargeList.get(i).get("msg_charge"));
                                                    datas.get(j).setMsg_charge_rate(chargeList.get(i).get("msg_charge_rate"));
                                                    break;
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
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
                            // onFinished hides the loading layout after the charge request, not
                            // only on success.
                            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                        }

                        @Override
                        public void onFailure(String message) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            refreshing = false;
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            refreshing = false;
        }
    }

    private void getMemberInfoForIm(final String member_id_str) {
        // An empty id string means no partner needs its profile refreshed, so no request is sent.
        if (StringUtils.isEmpty(member_id_str)) {
            return;
        }
        MultipartEntity entity = new MultipartEntity();
        String m = PreferenceUtils.getString("email");
        String p = PreferenceUtils.getString("password");
        String s = m + "lover" + p;
        // If building a part fails, the error is only logged and the request is still sent with
        // the parts added so far.
        try {
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("member_id_str", new StringBody(member_id_str));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST,
                "https://api.voiceapp.example/index.php/api_member/getMemberInfoForIm", entity,
                new OnHttpLoadListener() {

                    @Override
                    public void onSuccess(String result) {
                        System.out.println(member_id_str + "   " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 1) {
                                Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                        .create();
                                List<UserInfo> infos = gson.fromJson(jsonObject.getString("data"),
                                        new TypeToken<List<UserInfo>>() {
                                        }.getType());
                                // For each returned profile, the first row with the same mid takes
                                // its nickname and file and is saved through dbUtils2. The saved
                                // names then no longer contain "user" and are not requested on the
                                // next load.
                                for (int i = 0; i < infos.size(); i++) {
                                    for (int j = 0; j < datas.size(); j++) {
                                        if (infos.get(i).getMid().equals(datas.get(j).getMid())) {
                                            datas.get(j).setNickname(infos.get(i).getNickname());
                                            datas.get(j).setFile(infos.get(i).getFile());
                                            dbUtils2.saveOrUpdate(datas.get(j));
                                            break;
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(jsonObject.getString("msg"));
                                // Unlike the other callbacks, a non-1 code here sets the error
                                // state but leaves refreshing as it is.
                                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Members with identity 1 may not open any chat from this list.
        if (AppContext.getUserInfo().getIdentity()==1){
            showLongToast(R.string.text_identity_type_3_deny);
            return;
        }

        // The datas index is the list position minus one.
        final UserInfo userInfo = datas.get(position - 1);

        final RadioAnnouncerInfo radioAnnouncerInfo = new RadioAnnouncerInfo();
        final Bundle bundle = new Bundle();
        radioAnnouncerInfo.setUserid(userInfo.getMid());
        radioAnnouncerInfo.setNickname(userInfo.getNickname());
        radioAnnouncerInfo.setFile(userInfo.getFile());
        radioAnnouncerInfo.setMsg_charge(userInfo.getMsg_charge());
        radioAnnouncerInfo.setMsg_charge_rate(userInfo.getMsg_charge_rate());

        if (blockList != null) {
            // entries before "-1" are blocked by me, entries after it have blocked me
            int index = blockList.indexOf("-1");
            // For blockList ["a","-1","b"], index is 1. Tapping "a" matches at i=0 < 1 and offers
            // to unblock; tapping "b" matches at i=2 > 1 and shows the blocked-me dialog. With no
            // "-1", index is -1, so any match counts as blocked-me.
            for (int i = 0; i < blockList.size(); i++) {
                if (i < index && blockList.get(i).equals(radioAnnouncerInfo.getUserid())) {
                    DialogUtil.showBlockByMeDialog(mContext, new OnDialogClickListener() {
                        @Override
                        public void onClick() {
                            deleteBlock(radioAnnouncerInfo.getUserid());
                        }
                    });
                    return;
                } else if (i > index && blockList.get(i).equals(radioAnnouncerInfo.getUserid())) {
                    DialogUtil.showBlockMeDialog(mContext);
                    return;
                }
            }
        }

        //判断是否为女士发起的对话,不是女士一方向对方发起的对话收费
        if (AppContext.getUserInfo().getGender() == null || AppContext.getUserInfo().getGender().equals("F") || radioAnnouncerInfo.getUserid().equals("KEFU147783196148332")) {
            // Female or unknown-gender members, or a tap on the fixed id, open the chat without a
            // charge check.
            bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
            openActivity(ChatActivity.class, bundle);
        } else {
            // A charge applies only when the partner's msg_charge is "Y". The rate string is
            // parsed and compared with the member's chat points: 5 points against rate "10" shows
            // the not-enough dialog, while 10 points against "10" passes to the confirm dialog.
            if (!TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) && radioAnnouncerInfo.getMsg_charge().equals("Y")) {
                if (AppContext.getUserInfo().getChat_point() < Integer.valueOf(radioAnnouncerInfo.getMsg_charge_rate())) {
                    DialogUtil.showNoTalkSecondDialog(mContext);
                } else {
                    // The dialog text is the charge message, then the rate, then the coin word.
                    final Button2Dialog dialog = new Button2Dialog(mContext, mContext.getResources().getString(R.string.btn_cancel), mContext.getResources().getString(R.string.btn_to_chat), mContext.getResources().getString(R.string.dialog_msgcharge_msg) + radioAnnouncerInfo.getMsg_charge_rate() + mContext.getResources().getString(R.string.text_coin));
                    dialog.show();
                    dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {

                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
                            openActivity(ChatActivity.class, bundle);
                        }

                        @Override
                        public void onClick(Dialog myDialog) {
                        }
                    });
                }
            } else {
                // Partners with no charge setting, or one other than "Y", open the chat directly.
                bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
                openActivity(ChatActivity.class, bundle);
            }
        }
    }

    /**
     * Asks the server to remove userid from the member's block list. On code 1 the local blockList
     * drops its first matching entry, so the next tap on that partner is no longer treated as
     * blocked.
     */
    private void deleteBlock(final String userid) {
        try {
            String m = PreferenceUtils.getString("email");
            String p = PreferenceUtils.getString("password");
            String s = m + "lover" + p;

            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("block_id", new StringBody(userid));
            new HttpUtil().send(HttpRequest.HttpMethod.POST,
                    "https://api.voiceapp.example/index.php/api_me/deleteBlock", entity,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    // List.remove(Object) removes only the first equal string,
                                    // even if the id also appears after "-1".
                                    blockList.remove(userid);
                                    showToast(getString(R.string.text_block_cancel) + getString(R.string.text_success));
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
                        public void onFailure(String message) {
                            // Failures only show a toast, and blockList is left unchanged.
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initView.
        if (receiveBroadCast != null) {
            mContext.unregisterReceiver(receiveBroadCast);
        }
    }

    /**
     * Reloads the list on each broadcast it receives, other than the SIP one. It calls getData
     * directly, without the refreshing check.
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.w("--ReceiveBroadCast---");
            if (intent.getAction().equals("com.lorlevo.app.sip_register_success") || intent == null) {
                return;
            }
            getData();
        }
    }

    /**
     * Puts newer conversations first, and partners with a latest message before partners without
     * one. A null mid shows a toast and returns 0. For sent times 200 and 100, compare returns -1,
     * so the 200 row comes first; equal times or two rows without messages return 0.
     */
    class MyComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            if (arg0 == null || arg1 == null)
                return 0;
            UserInfo user0 = (UserInfo) arg0;
            UserInfo user1 = (UserInfo) arg1;
            if (user0.getMid() == null || user1.getMid() == null) {
                showToast("没有找到该用户");
            } else {
                // Each comparison queries the RongIM client for both partners' private
                // conversations.
                Conversation conversation1 = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, user0.getMid());
                Conversation conversation2 = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, user1.getMid());
                boolean has1 = conversation1 != null && conversation1.getLatestMessage() != null;
                boolean has2 = conversation2 != null && conversation2.getLatestMessage() != null;
                if (has1 && has2) {
                    if (conversation1.getSentTime() < conversation2.getSentTime()) {
                        return 1;
                    } else if (conversation1.getSentTime() > conversation2.getSentTime()) {
                        return -1;
                    }
                } else if (has1 != has2) {
                    return has1 ? -1 : 1;
                }
            }
            return 0;
        }
    }

}
