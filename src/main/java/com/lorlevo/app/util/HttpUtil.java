/*
 * Each send builds a new xUtils HttpUtils and wraps the listener in a RequestCallBack. The two
 * shorter overloads only wrap their input in RequestParams and call the third.
 */
package com.lorlevo.app.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

/**
 * Sends the app's requests through xUtils and hands the reply body to an {@link OnHttpLoadListener}.
 * The methods are static; callers also reach them through an instance.
 */
public class HttpUtil {

	public static HttpHandler<String> send(HttpMethod method, String url, OnHttpLoadListener listener) {
		return send(method, url, new RequestParams(), listener);
	}

	public static HttpHandler<String> send(HttpMethod method, String url, MultipartEntity entity,
			OnHttpLoadListener listener) {
		RequestParams params = new RequestParams();
		params.setBodyEntity(entity);
		return send(method, url, params, listener);
	}

	public static HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
			final OnHttpLoadListener listener) {
		return new HttpUtils().send(method, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					listener.onSuccess(responseInfo.result);
				} finally {
					listener.onFinished();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				try {
					// When msg is null the exception's text is sent, or "null" if error is null as
					// well.
					listener.onFailure(msg != null ? msg : String.valueOf(error));
				} finally {
					listener.onFinished();
				}
			}
		});
	}
}
