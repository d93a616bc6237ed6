// Small working replacement of xUtils 2 HttpHandler: runs one request or download over
// HttpURLConnection on a background thread and posts the callbacks to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class HttpHandler<T> implements Runnable {

    public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http-handler");
            t.setDaemon(true);
            return t;
        }
    });

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private Future<?> future;

    /** target: the file a download writes, or null to read the body as text. */
    public HttpHandler(HttpMethod method, String url, RequestParams params, File target, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.callBack = callBack;
    }

    public HttpHandler<T> execute() {
        future = POOL.submit(this);
        return this;
    }

    public State getState() {
        return state;
    }

    public void cancel() {
        cancel(true);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return false;
        }
        cancelled = true;
        state = State.CANCELLED;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
        return true;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection c = null;
        // This stub makes a single attempt with no retries, while xUtils 2's HttpUtils retries a
        // failed request a configurable number of times.
        try {
            boolean get = method == HttpMethod.GET;
            c = (HttpURLConnection) new URL(get && params != null ? params.appendQuery(url) : url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method.name());
            if (!get) {
                MultipartEntity body = params == null ? null : params.getEntity();
                c.setDoOutput(true);
                if (body != null) {
                    c.setRequestProperty("Content-Type", body.getContentType());
                    c.setFixedLengthStreamingMode(body.getContentLength());
                } else {
                    c.setFixedLengthStreamingMode(0);
                }
                OutputStream out = c.getOutputStream();
                if (body != null) {
                    body.writeTo(out);
                }
                out.close();
            }
            state = State.LOADING;
            int code = c.getResponseCode();
            if (code >= 300) {
                // The status code is not kept in the thrown exception here, while xUtils 2's
                // HttpException carries it as its exception code.
                throw new HttpException(c.getResponseMessage());
            }
            final Object result = read(c);
            if (cancelled) {
                return;
            }
            state = State.SUCCESS;
            final int status = code;
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) result, status));
                }
            });
        } catch (HttpException e) {
            fail(e);
        } catch (IOException e) {
            fail(new HttpException(e));
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private Object read(HttpURLConnection c) throws IOException {
        final long total = c.getContentLengthLong();
        InputStream in = c.getInputStream();
        OutputStream out;
        if (target != null) {
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new FileOutputStream(target);
        } else {
            out = new ByteArrayOutputStream();
        }
        try {
            byte[] buf = new byte[8192];
            long done = 0, lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buf, 0, n);
                done += n;
                long now = System.nanoTime();
                // Progress is throttled at a fixed 200 ms here rather than at the rate set on the
                // callback, and only for downloads, so onLoading never reports an upload
                // (isUploading is always false).
                if (target != null && now - lastReport > 200000000L) {
                    lastReport = now;
                    progress(total, done);
                }
            }
            if (target != null) {
                progress(total, done);
            }
        } finally {
            in.close();
            out.close();
        }
        if (target != null) {
            return target;
        }
        return new String(((ByteArrayOutputStream) out).toByteArray(), charset(c.getContentType()));
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private void progress(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException e) {
        if (cancelled) {
            return;
        }
        state = State.FAILURE;
        final String msg = e.getCause() != null ? String.valueOf(e.getCause().getMessage()) : e.getMessage();
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    /** Posts to the main thread; dropped once the request is cancelled or when there is no callback. */
    private void post(final Runnable r) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
