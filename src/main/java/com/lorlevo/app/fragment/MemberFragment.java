/*
 * Loads two lists of RadioAnnouncerInfo from the server and drives the member screen from them.
 * The main-page list in dataList is shown in a grid or a list, chosen by the "isGrid" preference.
 * The favourites list in datas is never displayed here and is used only when picking someone to
 * call at random. Pull-to-refresh, load-more and retry all refetch both lists. A receiver
 * registered in onActivityCreated and unregistered in onDestroy redraws or switches the view on
 * three broadcast actions. A confirmed random dialog filters favourites, then the main list, and
 * opens PhoningActivity with the candidates.
 */
package com.lorlevo.app.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.PhoningActivity;
import com.lorlevo.app.adapter.MainGridAdapter;
import com.lorlevo.app.adapter.MainListAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Backing list handed to whichever adapter is built, so adapters and this field share one
	 * instance. getData clears it on offset 0 and appends otherwise, and its size is the next page
	 * offset in onLoadMore.
	 */
	private ArrayList<RadioAnnouncerInfo> dataList = new ArrayList<RadioAnnouncerInfo>();
	private PullToRefreshLayout refresh_view;
	private PullToRefreshLayout refresh_view2;
	private MainGridAdapter adapter;
	private MainListAdapter listAdapter;
	private GridView gridView;
	private ListView listView;
	private LoadingStateLayout loadingStateLayout;
	/**
	 * Favourites filled by getData2 and read only by randomTalk2; its size is the favourites page
	 * offset.
	 */
	List<RadioAnnouncerInfo> datas = new ArrayList<RadioAnnouncerInfo>();
	/**
	 * Re-read from preferences in initView and on the radio_display broadcast. Only the adapter
	 * matching this flag is created, so the other one stays null until a broadcast switches modes.
	 */
	Boolean isGrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_member, null);
		return mView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the fetches, because their callbacks use the adapters,
		// loadingStateLayout and both refresh layouts set up there.
		initView();
		// The two requests run independently, so their callbacks can arrive in either order; only
		// getData updates the loading state and the refresh layouts.
		getData(0, mCount);
		getData2(0, mCount);
		// The receiver exists only after this point; onDestroy checks it for null before
		// unregistering.
		receiver = new BroadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorlevo.app.radio_display");
		intentFilter.addAction("com.lorlevo.app.seen_time");
		intentFilter.addAction("com.lorlevo.app.sip_register_success");
		getActivity().registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering needs the activity; if the fragment is already detached, the call is
		// skipped.
		if (getActivity() != null) {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
			}
		}
	}


	@Override
	protected void initView() {
		super.initView();
		// Its id is the retry target handled in onClick.
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		// Starts in the loading state until the first getData callback sets NODATA, NETWORK_ERROR
		// or HIDE_LAYOUT.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);


		refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		refresh_view2 = (PullToRefreshLayout) getViewById(R.id.refresh_view2);
		refresh_view2.setOnRefreshListener(this);

		gridView = (GridView) getViewById(R.id.gridView);
		listView = (ListView) getViewById(R.id.listView);
		// Only one refresh layout is visible at a time, and each has this fragment as listener, so
		// the handlers below serve both modes.
		isGrid = PreferenceUtils.getBoolean("isGrid");
		if (isGrid) {
			adapter = new MainGridAdapter(getActivity(), dataList);
			gridView.setAdapter(adapter);
			refresh_view.setVisibility(View.VISIBLE);
			refresh_view2.setVisibility(View.GONE);
		} else {
			listAdapter = new MainListAdapter(getActivity(), dataList);
			listView.setAdapter(listAdapter);
			refresh_view.setVisibility(View.GONE);
			refresh_view2.setVisibility(View.VISIBLE);

		}


	}

	@Override
	public void onResume() {
		super.onResume();
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.loadingStateLayout:
			// 重新刷新
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getData(0, mCount);
			getData2(0, mCount);

			break;

		default:
			break;
		}
	}


	private void getData(final int start, final int count) {

		// Here the email comes from AppContext's user info, while getData2 reads both email and
		// password from preferences.
		String password = PreferenceUtils.getString("password");
		MultipartEntity mRequestBody = new MultipartEntity();
		try {
			mRequestBody.addPart("m", new StringBody(AppContext.getUserInfo().getEmail()));
			mRequestBody.addPart("p", new StringBody(password));
			// The "s" part is the first eight characters of MD5Util.encode over email, the literal
			// and password joined in that order.
			String key = AppContext.getUserInfo().getEmail() + "SIGNATURE_SALT" + password;
			key = MD5Util.encode(key);
			mRequestBody.addPart("s", new StringBody(key.substring(0, 8)));
			mRequestBody.addPart("lang", new StringBody(lang));
			mRequestBody.addPart("start",new StringBody(String.valueOf(start)));
			mRequestBody.addPart("numbers", new StringBody(String.valueOf(count)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil();
		http.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_main/getMainPageMemberStatus",
				mRequestBody,new OnHttpLoadListener() {
			@Override
			public void onSuccess(String response) {
				try {

					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");// 错误码
					// Only code 1 counts as success; any other code shows the server's "msg" and
					// leaves dataList unchanged.
					if(code==1) {						
						// Offset 0 (first load, refresh, retry) replaces the list; other offsets
						// append. Example: with 20 items loaded, load-more sends start=20 and the
						// new page is added after them.
						if (start == 0) {
							dataList.clear();
						}
						List<RadioAnnouncerInfo> data = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(jsonObject.getString("data"),  new TypeToken<List<RadioAnnouncerInfo>>(){}.getType());
						if (data != null) {
							dataList.addAll(data);
							if (data.size() < count) {
								
							}
						}
						// Only the adapter for the current mode is updated; an empty result
						// switches the loading layout to NODATA.
						if (isGrid) {
							adapter.setData(dataList);
							LogUtils.w("^^^^^^^^^^^^^^^^^^^^^^^"+dataList.size());
							if (adapter.getCount() == 0) {
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
								
							}
						}else {
							listAdapter.setData(dataList);
							LogUtils.w("^^^^^^^^^^^^^^^^^^^^^^^"+dataList.size());
							if (listAdapter.getCount() == 0) {
								loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
								
							}
						}
					}else {
						showToast(jsonObject.getString("msg"));
					}
					
				} catch (JSONException e) {
					// On unparsable JSON, NODATA is shown only when nothing is displayed yet;
					// existing items stay.
					if (isGrid) {
						if (adapter.getCount() == 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);		
						}
					}else {
						if (listAdapter.getCount() == 0) {
							loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
						}
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// Runs after success or failure; it hides the loading layout whenever any data
				// exists and ends both animations on both layouts, whichever layout started the
				// pull.
				if (dataList.size() > 0) {
					loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				refresh_view2.refreshFinish(PullToRefreshLayout.SUCCEED);
				refresh_view2.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			
			@Override
			public void onFailure(String error) {
				// The network error state appears only when there is nothing to show; otherwise
				// the old items remain and only a toast appears.
				if (dataList.size() == 0) {
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);

				}
				showToast(R.string.toast_network_fail);
			}
		});
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The layout argument is not needed because getData's onFinished releases both layouts.
		getData(0, mCount);
		getData2(0, mCount);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Each list pages from its own size. Example: dataList holding 30 and datas holding 10
		// sends start=30 and start=10.
		getData(dataList.size(), mCount);
		getData2(datas.size(), mCount);
	}
	
	public void showRandomDialog() {
		// Returns silently when the fragment is not attached. The right-button callback starts
		// randomTalk2, and the left and plain clicks do nothing.
		mContext = getActivity();
		if(mContext==null)
			return;
		final Button2Dialog dialog = new Button2Dialog(mContext, R.string.btn_cancel, R.string.btn_ok,
				R.string.dialog_randomtalk_msg);
		 dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener() {
				
			@Override
			public void onRightClick(Dialog dialog) {					
				 randomTalk2();
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
				
			}
			
			@Override
			public void onClick(Dialog dialog) {
				
			}
		});
			
	}


	/**
	 * Builds call candidates from dataList. An entry qualifies when identity is 3, online and
	 * opStat are "Y", connectStat is "N", allow_talk is "1", and the current minute of day lies
	 * inclusively inside allow_talk_period "HH:MM-HH:MM". Example: "09:30-18:00" gives 570..1080,
	 * so 12:15 (735) qualifies. A period whose end is earlier than its start matches no time.
	 */
	private void randomTalk() {
		List<RadioAnnouncerInfo> onlineList =  new ArrayList<RadioAnnouncerInfo>();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				RadioAnnouncerInfo radioAnnouncerInfo = dataList.get(i);					
					if (radioAnnouncerInfo.getIdentity() == 3
							&& radioAnnouncerInfo.getOnline() != null
							&& radioAnnouncerInfo.getOnline().equals("Y")
							&& radioAnnouncerInfo.getOpStat() != null
							&& radioAnnouncerInfo.getOpStat().equals("Y")
							&& radioAnnouncerInfo.getConnectStat() != null
							&& radioAnnouncerInfo.getConnectStat().equals("N")) {
						if (!StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk()) && radioAnnouncerInfo.getAllow_talk().equals("1")) {
							Calendar c = Calendar.getInstance();
							int currentTime = c.get(Calendar.HOUR_OF_DAY) * 60
									+ c.get(Calendar.MINUTE);	
							String[] timePeriod = radioAnnouncerInfo.getAllow_talk_period().split("-");
							if (timePeriod!= null && timePeriod.length > 1) {
								String[] stimePeriod = timePeriod[0].split(":");
								String[] etimePeriod = timePeriod[1].split(":");			
								int timeStart = Integer.parseInt(stimePeriod[0]) * 60 + Integer.parseInt(stimePeriod[1]);
								int timeEnd = Integer.parseInt(etimePeriod[0]) * 60 + Integer.parseInt(etimePeriod[1]);		
								if(currentTime >= timeStart && currentTime <= timeEnd){
									// Users whose gender is not "F" take every qualifying entry
									// when they hold at least 20 chat points. With fewer points
									// they take only entries whose talk_charge is not "Y". Users
									// with gender "F" take every qualifying entry.
									if (!AppContext.getUserInfo()
											.getGender().equals("F")) {
										if (AppContext.getUserInfo().getChat_point() >= 20) {
											onlineList.add(radioAnnouncerInfo);
										} else {
											if (!radioAnnouncerInfo.getTalk_charge().equals("Y")) {
												onlineList.add(radioAnnouncerInfo);
											} else {
												continue;
											}

										}

									} else {
										onlineList.add(radioAnnouncerInfo);
									}
								}

							}								
						}
					}					
			}
		}
		// The whole candidate list goes to PhoningActivity as the Serializable extra
		// "RadioAnnouncerList"; an empty list shows the no-one-to-talk dialog instead.
		if (onlineList.size() > 0) {
			Intent intent = new Intent(getActivity(),
					PhoningActivity.class);
			intent.putExtra("RadioAnnouncerList", (Serializable)onlineList);
			startActivity(intent);
		} else {
			DialogUtil.showNoBody2TalkDialog(getActivity());
		}
	}

	private void getData2(final int start, final int count) {
		// Same signature scheme as getData, but with email and password from preferences and the
		// body wrapped in RequestParams. The outer try covers both building and sending.
		try {
		String email = PreferenceUtils
				.getString("email");
		String password = PreferenceUtils
				.getString("password");
		
		RequestParams requestParams = new RequestParams();
		MultipartEntity mRequestBody = new MultipartEntity();

		mRequestBody.addPart("m", new StringBody(email));
		mRequestBody.addPart("p", new StringBody(password));
		String key = email + "SIGNATURE_SALT" + password;
		key = MD5Util.encode(key);
		mRequestBody.addPart("s", new StringBody(key.substring(0, 8)));
		mRequestBody.addPart("lang", new StringBody(lang));
		mRequestBody.addPart("start",
				new StringBody(String.valueOf(start)));
		mRequestBody.addPart("numbers",
				new StringBody(String.valueOf(count)));
		requestParams.setBodyEntity(mRequestBody);

		
		HttpUtil http = new HttpUtil();
		http.send(HttpRequest.HttpMethod.POST,
				"https://app.chatservice.example/index.php/api_main/getMyFavoriteMember",
				requestParams,new OnHttpLoadListener() {
					
					@Override
					public void onSuccess(String response) {
						try {
							// datas is cleared on offset 0 before the code is checked, so a failed
							// first page leaves the favourites empty.
							if (start == 0) {
								datas.clear();
							}
							List<RadioAnnouncerInfo> data = null;
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");// 错误码
							if(code==1)  {						
							data = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(jsonObject.getString("data"), new TypeToken<List<RadioAnnouncerInfo>>(){}.getType());
							}else {
								showToast(jsonObject.getString("msg"));										
							}
							// Only non-empty pages are appended.
							if (data != null && data.size() > 0) {
								datas.addAll(data);
								if (data.size() < count) {

								}
							}
							int lenth = datas.size();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFinished() {
						super.onFinished();
					}
					
					@Override
					public void onFailure(String error) {
						int lenth = datas.size();
						showToast(R.string.toast_network_fail);
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the same filter as randomTalk to the favourites. It then drops anyone whose userid
	 * is in AppContext.idlist and falls back to randomTalk over the main list when nobody remains.
	 */
	private void randomTalk2() {
		List<RadioAnnouncerInfo> onlineList =  new ArrayList<RadioAnnouncerInfo>();
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				RadioAnnouncerInfo radioAnnouncerInfo = datas.get(i);					
					if (radioAnnouncerInfo.getIdentity() == 3
							&& radioAnnouncerInfo.getOnline() != null
							&& radioAnnouncerInfo.getOnline().equals("Y")
							&& radioAnnouncerInfo.getOpStat() != null
							&& radioAnnouncerInfo.getOpStat().equals("Y")
							&& radioAnnouncerInfo.getConnectStat() != null
							&& radioAnnouncerInfo.getConnectStat().equals("N")) {
						if (!StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk()) && radioAnnouncerInfo.getAllow_talk().equals("1")) {
							Calendar c = Calendar.getInstance();
							int currentTime = c.get(Calendar.HOUR_OF_DAY) * 60
									+ c.get(Calendar.MINUTE);	
							String[] timePeriod = radioAnnouncerInfo.getAllow_talk_period().split("-");
							if (timePeriod!= null && timePeriod.length > 1) {
								String[] stimePeriod = timePeriod[0].split(":");
								String[] etimePeriod = timePeriod[1].split(":");			
								int timeStart = Integer.parseInt(stimePeriod[0]) * 60 + Integer.parseInt(stimePeriod[1]);
								int timeEnd = Integer.parseInt(etimePeriod[0]) * 60 + Integer.parseInt(etimePeriod[1]);		
								if(currentTime >= timeStart && currentTime <= timeEnd){
									if (!AppContext.getUserInfo()
											.getGender().equals("F")) {
										if (AppContext.getUserInfo().getChat_point() >= 20) {
											onlineList.add(radioAnnouncerInfo);
										} else {
											if (!radioAnnouncerInfo.getTalk_charge().equals("Y")) {
												onlineList.add(radioAnnouncerInfo);
											} else {
												continue;
											}

										}

									} else {
										onlineList.add(radioAnnouncerInfo);
									}
								}

							}								
						}
					}					
			}
		}

		// Removals go to a copy so that the index loop over onlineList is not disturbed.
		List<RadioAnnouncerInfo> list2=new ArrayList<RadioAnnouncerInfo>();
		list2.addAll(onlineList);
		// Deduplicates the shared id list in place before it is scanned.
		AppContext.idlist=removeDuplicate(AppContext.idlist);
		LogUtil.print("idlist.size()"+AppContext.idlist.size());
		LogUtil.print("onlineList.size()前"+onlineList.size());
		// Drop announcers whose ids are already in AppContext.idlist
		for(int i=0;i<AppContext.idlist.size();i++){
			for (int j = 0; j < onlineList.size(); j++) {
				LogUtil.print(AppContext.idlist.get(i)+"=="+onlineList.get(j).getUserid());
				// Matching uses equals on userid, and list2.remove drops the first element equal
				// to that entry. Example: candidates [A,B,C] with idlist holding B's userid leaves
				// [A,C].
				if(onlineList.get(j).getUserid().equals(AppContext.idlist.get(i))){
					LogUtil.print("移除上一個"+onlineList.get(j).getUserid());
					list2.remove(onlineList.get(j));
				}
			}
		}
		onlineList.clear();
		onlineList.addAll(list2);
		LogUtil.print("onlineList.size()后"+onlineList.size());
		if (onlineList.size() > 0) {
			Intent intent = new Intent(getActivity(),
					PhoningActivity.class);
			intent.putExtra("RadioAnnouncerList", (Serializable)onlineList);
			startActivity(intent);
		} else {
			// The fallback scans dataList without the idlist exclusion, so ids dropped here can
			// still be chosen there.
			randomTalk();

		}
	}
	/**
	 * 去掉重复的元素
	 */
	public List  removeDuplicate(List list) {
	    // HashSet keeps one element per equals/hashCode and does not keep the order. The given
	    // list is cleared and refilled, so it must be modifiable, and that same list is returned.
	    HashSet h  =  new  HashSet(list);
	    list.clear();
	    list.addAll(h);
	    return  list;
	}	

	private BroadReceiver receiver;

	/**
	 * Runs on the main thread for the three actions registered in onActivityCreated.
	 */
	class BroadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the current adapter; no data is reloaded.
			if (intent.getAction().equals("com.lorlevo.app.sip_register_success")) {
				if (isGrid) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();						
					}
				}else {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();						
					}
				}
			}else if (intent.getAction().equals("com.lorlevo.app.seen_time")) {
				// Sets seen_time on each dataList entry whose userid equals the "userId" extra,
				// then redraws; a missing extra does nothing.
				if (intent != null) {
					String userId = intent.getStringExtra("userId");
					if (userId != null && dataList != null) {
						for (int i = 0; i < dataList.size(); i++) {
							if (dataList.get(i).getUserid() != null && dataList.get(i).getUserid().equals(userId)) {
								dataList.get(i).setSeen_time("abc");
							}
						}
						if (isGrid) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();						
							}
						}else {
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();						
							}
						}
					}
				}
			}else if (intent.getAction().equals("com.lorlevo.app.radio_display")) {
				// Builds a fresh adapter over the same dataList for the chosen mode and swaps the
				// visible refresh layout. The other mode's adapter keeps its last instance, if
				// any.
				isGrid = PreferenceUtils.getBoolean("isGrid");
				if (isGrid) {
					adapter = new MainGridAdapter(getActivity(), dataList);
					gridView.setAdapter(adapter);
					refresh_view.setVisibility(View.VISIBLE);
					refresh_view2.setVisibility(View.GONE);
				} else {
					listAdapter = new MainListAdapter(getActivity(), dataList);
					listView.setAdapter(listAdapter);
					refresh_view.setVisibility(View.GONE);
					refresh_view2.setVisibility(View.VISIBLE);

				}
			}
		}
	}
}
