package com.lidroid.xutils;

// Stand-in for xUtils 2's HttpUtils: send() really performs the request with HttpURLConnection
// on a worker thread (POST sends the body pairs as a UTF-8 form, GET appends them to the query)
// and calls the callback on the main thread. The body is delivered as a String.

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String form = params == null ? "" : encode(params.getBodyParams());
                    String target = url;
                    if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
                        target = url + (url.contains("?") ? "&" : "?") + form;
                    }
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    final String body = in == null ? "" : readAll(in);
                    if (code >= 200 && code < 300) {
                        @SuppressWarnings("unchecked")
                        final ResponseInfo<T> info = new ResponseInfo<T>(code, (T) body);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    } else {
                        fail(callBack, new HttpException(code, body), body);
                    }
                } catch (Exception e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private <T> void fail(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static String encode(List<NameValuePair> pairs) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
            if (p.getValue() != null) {
                sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
