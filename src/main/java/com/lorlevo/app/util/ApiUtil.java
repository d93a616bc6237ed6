package com.lorlevo.app.util;

import android.content.Intent;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppConfig;

import java.util.Locale;

/** Small calls to the backend that no screen waits for. */
public class ApiUtil {

	/**
	 * Tells the server that the signed-in member has now heard or called member {@code userid}
	 * (api_main/insertEverSeen: m, p, s, lang, userid2), which sets that member's seen_time; then the
	 * seen_time broadcast (extra userId) marks it in the member lists.
	 */
	public static void insertEverSeen(final String userid) {
		String email = PreferenceUtils.getString("email");
		String password = PreferenceUtils.getString("password");
		MyMultipartEntity entity = new MyMultipartEntity();
		entity.addPart("m", email);
		entity.addPart("p", password);
		entity.addPart("s", MD5Util.encode(email + "lover" + password).substring(0, 8));
		entity.addPart("lang", lang());
		entity.addPart("userid2", userid);
		HttpUtil.send(HttpRequest.HttpMethod.POST, AppConfig.URL_INSERTEVERSEEN, entity, new OnHttpLoadListener() {
			@Override
			public void onSuccess(String result) {
				LogUtil.print("insertEverSeen " + result);
				// The member lists mark this member as seen.
				AppContext.context().sendBroadcast(new Intent(AppConfig.ACTION_SEEN_TIME).putExtra("userId", userid));
			}

			@Override
			public void onFailure(String msg) {
				LogUtil.print("insertEverSeen failed: " + msg);
			}
		});
	}

	/** The request language as the screens choose it: zh_cn, zh_tw or en by the locale's country. */
	private static String lang() {
		String country = Locale.getDefault().getCountry();
		return country.endsWith("CN") ? "zh_cn" : country.endsWith("TW") ? "zh_tw" : "en";
	}
}
