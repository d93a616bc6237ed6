/*
 * Handles a click on a chat button for one announcer by running a chain of asynchronous checks
 * before opening ChatActivity. A click first turns away users whose identity is 1, then shows a
 * spinner and posts the stored credentials to fetch the block list. ifBlock reads that list to
 * show a blocked-by-me or blocks-me dialog, or moves on. Users whose gender is "F" then open the
 * chat at once; others fetch the announcer's message charge, whose result goes through the handler
 * to onClickChat. onClickChat opens the chat directly, asks to confirm a paid chat, or points to
 * recharging.
 */
package com.lorlevo.app.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.ChatActivity;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.Button2Dialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatButtonClickUtil implements View.OnClickListener {

	private Context context;
	protected ProgressDialog loadingDialog;
	/**
	 * Language code sent with the signed requests; set once in the constructor from the locale's
	 * country.
	 */
	String lang = null;
	/**
	 * Block list as returned by the server; ifBlock reads the entries before the "-1" marker and
	 * those after it in different ways.
	 */
	private List<String> blockList = new ArrayList<String>();
	private RadioAnnouncerInfo radioAnnouncerInfo;
	/**
	 * One Bundle is reused for every ChatActivity launch; each launch overwrites the same
	 * "RadioAnnouncerInfo" key before attaching it.
	 */
	final Bundle bundle = new Bundle();
	private static final int GET_MSG_CHARGE = 302;
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates this object; getData posts GET_MSG_CHARGE here so onClickChat runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_MSG_CHARGE:
				onClickChat();
				break;
			}
		}
	};
	public ChatButtonClickUtil(Context context, RadioAnnouncerInfo radioAnnouncerInfo) {
		this.context = context;
		this.radioAnnouncerInfo = radioAnnouncerInfo;
		// Only the country part of the locale decides the language: CN gives zh_cn, TW gives
		// zh_tw, and any other country gives en.
		String language = context.getResources().getConfiguration().locale.getCountry();
		if (language.endsWith("CN")) {
			lang = "zh_cn";
		} else if (language.endsWith("TW")) {
			lang = "zh_tw";
		} else {
			lang = "en";
		}
	}

	@Override
	public void onClick(View v) {
		// Users whose identity is 1 get a denial toast and no request is made.
		if (AppContext.getUserInfo().getIdentity() == 1) {
			Toast.makeText(context, context.getString(R.string.text_identity_type_3_deny), Toast.LENGTH_LONG).show();
			return;
		}
		// The spinner stays up across the block-list and charge requests, and each branch that
		// ends the flow closes it.
		showLoadingDialog("正在获取数据，请稍候...", false);
		getBlockListData();
	}

	protected ProgressDialog showLoadingDialog(String message, boolean isCancelable) {
		return showLoadingDialog(message, isCancelable, null);
	}

	/**
	 * Closes any spinner this object already shows before creating a new one, so only the latest
	 * is tracked in loadingDialog; the dismiss listener is attached only when one is given.
	 */
	protected ProgressDialog showLoadingDialog(String message, boolean isCancelable, DialogInterface.OnDismissListener listener) {
		closeLoadingDialog();

		loadingDialog = new ProgressDialog(context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(isCancelable);
		loadingDialog.show();
		if (listener != null) {
			loadingDialog.setOnDismissListener(listener);
		}
		return loadingDialog;
	}

	protected void closeLoadingDialog() {
		// The reference is cleared only when the dialog was showing; a dialog that exists but is
		// hidden stays in the field.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 获取用户黑名单数据
	 */
	private void getBlockListData() {
		try {
			String urlBlockList = "https://api.backend.example/index.php/api_member/getBlockList_v1";
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");

			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			// Signature s is the first 8 characters of the MD5 of email + "lover" + password, so
			// for m "a" and p "b" the hashed text is "aloverb"; deleteBlock builds the same
			// fields.
			String signSource = m + "lover" + p;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
			multipartEntity.addPart("lang", new StringBody(lang));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, urlBlockList, multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String info) {
					try {
						JSONObject jsonObject = new JSONObject(info);
						int code = jsonObject.getInt("code");
						// Only code 1 counts as success; any other code shows the server's msg and
						// ends the flow.
						if (code == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							Type type = new TypeToken<List<String>>() {
							}.getType();
							// data must be a JSON array of strings; a parse error lands in the
							// catch below, which just closes the spinner.
							blockList = gson.fromJson(jsonObject.getString("data"), type);
							ifBlock();
						} else {
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							closeLoadingDialog();

						}
					} catch (Exception e) {
						closeLoadingDialog();

						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String error) {
					closeLoadingDialog();
					Toast.makeText(context, context.getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();

				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building or sending the request close the spinner here.
			closeLoadingDialog();
			e.printStackTrace();
		}
	}

	public abstract class OnClickListener {
		public abstract void onClick();
	}

	/**
	 * Finds the "-1" marker and compares each entry with the announcer's user id. A match before
	 * the marker shows the blocked-by-me dialog, whose right action calls deleteBlock, and a match
	 * after it shows the blocks-me dialog; both close the spinner and stop. For ["12","-1","34"],
	 * id "12" matches at 0 < 1 and id "34" at 2 > 1. Without a marker lineIndex is -1, so every
	 * match takes the second branch.
	 */
	private void ifBlock() {
		if (blockList != null) {
			int lineIndex = blockList.indexOf("-1");
			for (int i = 0; i < blockList.size(); i++) {
				if (i < lineIndex && blockList.get(i).equals(radioAnnouncerInfo.getUserid())) {
					DialogUtil.showBlockByMeDialog(context, new OnDialogClickListener() {
						@Override
						public void onClick() {
							deleteBlock(radioAnnouncerInfo.getUserid());
						}
					});
					closeLoadingDialog();
					return;

				} else if (i > lineIndex && blockList.get(i).equals(radioAnnouncerInfo.getUserid())) {
					DialogUtil.showBlockMeDialog(context);
					closeLoadingDialog();
					return;
				}
			}
			// With no match, any gender other than "F", including null, goes on to the charge
			// lookup; "F" users open the chat at once without it.
			if (!"F".equals(AppContext.getUserInfo().getGender())) {
				getData();
			} else {
				closeLoadingDialog();
				bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		} else {
			// A null list, which Gson returns for a JSON null, only closes the spinner.
			closeLoadingDialog();
		}
	}

	/**
	 * 删除黑名单
	 * 
	 * @param userid
	 */
	private void deleteBlock(final String userid) {
		// Sends block_id along with the same signed fields as getBlockListData; on success the id
		// is also removed from the local list, and the flow ends there without opening the chat.
		try {
			String urls = "https://api.backend.example/index.php/api_me/deleteBlock";
			String m = PreferenceUtils.getString("email");
			String p = PreferenceUtils.getString("password");

			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(m));
			multipartEntity.addPart("p", new StringBody(p));
			String signSource = m + "lover" + p;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signSource).substring(0, 8)));
			multipartEntity.addPart("lang", new StringBody(lang));
			multipartEntity.addPart("block_id", new StringBody(userid));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, urls, multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String info) {

					try {
						JSONObject jsonObject = new JSONObject(info);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							// remove(Object) drops only the first entry equal to userid.
							blockList.remove(userid);
							Toast.makeText(context,
									context.getString(R.string.text_block_cancel) + context.getString(R.string.text_success),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						closeLoadingDialog();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String error) {
					Toast.makeText(context, context.getString(R.string.toast_network_fail), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			closeLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 获取特定用户的信息
	 */
	private void getData() {
		try {
			String url = "https://api.backend.example/index.php/api_member/getMsgChargeById";
			MultipartEntity multipartEntity = new MultipartEntity();
			// Sends only the announcer id, with no credentials or signature.
			multipartEntity.addPart("id", new StringBody(radioAnnouncerInfo.getUserid()));
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, url, multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String info) {
					try {
						JSONObject object = new JSONObject(info);
						int code = object.getInt("code");
						if (code == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							Type type = new TypeToken<List<Map<String, String>>>() {
							}.getType();
							// data must be a JSON array of objects and only the first is read; an
							// empty array throws from get(0), and the catch turns that into a
							// closed spinner.
							List<Map<String, String>> list = gson.fromJson(object.getString("data"), type);
							radioAnnouncerInfo.setMsg_charge(list.get(0).get("msg_charge"));
							radioAnnouncerInfo.setMsg_charge_rate(list.get(0).get("msg_charge_rate"));
							// The message carries nothing else; onClickChat reads the charge
							// fields just stored on radioAnnouncerInfo.
							Message message = new Message();
							message.what = GET_MSG_CHARGE;
							handler.sendMessage(message);
						} else {
							closeLoadingDialog();
							Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						closeLoadingDialog();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String error) {
					closeLoadingDialog();
					Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			closeLoadingDialog();
			e.printStackTrace();
		}

	}

	/**
	 * 点击“Chat”按钮时的处理
	 */
	private void onClickChat() {
		// Closes the spinner first, because every branch below either opens a dialog or leaves for
		// ChatActivity.
		closeLoadingDialog();
		// Any charge value other than exactly "Y", including null or empty, counts as free chat
		// and opens ChatActivity directly.
		if (TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) || !radioAnnouncerInfo.getMsg_charge().equals("Y")) {
			bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			// msg_charge_rate must parse as an integer: for chat_point 5 and rate "10", 5 < 10
			// shows the recharge dialog, while 10 or more reaches the confirm dialog. A null or
			// non-numeric rate makes Integer.valueOf throw NumberFormatException, which this
			// method does not catch.
			if (AppContext.getUserInfo().getChat_point() < (Integer.valueOf(radioAnnouncerInfo.getMsg_charge_rate()).intValue())) {
				DialogUtil.showNoTalkSecondDialog(context);
			} else {
				// The confirmation text is the message resource followed by the rate and the coin
				// label.
				Button2Dialog dialog = new Button2Dialog(context,
						context.getResources().getString(R.string.btn_cancel),//
						context.getResources().getString(R.string.btn_to_chat),//
						context.getResources().getString(R.string.dialog_msgcharge_msg)
								+ radioAnnouncerInfo.getMsg_charge_rate()
								+ context.getResources().getString(R.string.text_coin));
				dialog.show();
				// Only onRightClick starts ChatActivity; onClick and onLeftClick are empty.
				dialog.setOnDialogClickListener(new com.lorlevo.app.widget.OnDialogClickListener() {
					@Override
					public void onClick(Dialog dialog1) {
					}

					@Override
					public void onLeftClick(Dialog dialog1) {

					}

					@Override
					public void onRightClick(Dialog dialog1) {
						bundle.putSerializable("RadioAnnouncerInfo", radioAnnouncerInfo);
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);

					}
				});
			}
		}
	}

}
