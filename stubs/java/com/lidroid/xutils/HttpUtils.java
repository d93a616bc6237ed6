// Small working replacement of xUtils 2 HttpUtils: requests and downloads over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpUtils {

    public HttpUtils() {
    }

    /** Sends the request; the body arrives as text in ResponseInfo.result. */
    public HttpHandler<String> send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        return new HttpHandler<String>(method, url, params, null, callBack).execute();
    }

    /** Downloads url into target (autoResume and autoRename are not supported: the file is rewritten). */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return new HttpHandler<File>(HttpMethod.GET, url, null, new File(target), callBack).execute();
    }
}
