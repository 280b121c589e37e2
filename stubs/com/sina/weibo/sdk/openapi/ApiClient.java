package com.sina.weibo.sdk.openapi;

// Part of the Weibo SDK stand-in: performs an open-API call with HttpURLConnection on a worker
// thread and answers the RequestListener on the main looper. Without a valid token nothing is
// sent and the listener gets onWeiboException.

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

class ApiClient {

    static final String API_BASE = "https://api.weibo.com/2/";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void request(final String method, final String path, final Map<String, String> params,
                        String appKey, Oauth2AccessToken accessToken, final RequestListener listener) {
        if (accessToken == null || !accessToken.isSessionValid()) {
            deliverError(listener, new WeiboException("auth failed: no valid Weibo access token"));
            return;
        }
        params.put("access_token", accessToken.getToken());
        if (!TextUtils.isEmpty(appKey)) {
            params.put("source", appKey);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String form = encode(params);
                    boolean post = "POST".equals(method);
                    URL url = new URL(API_BASE + path + (post ? "" : "?" + form));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (post) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    final String body = in == null ? "" : readAll(in);
                    if (code == HttpURLConnection.HTTP_OK) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(body);
                            }
                        });
                    } else {
                        deliverError(listener, new WeiboException("HTTP " + code + ": " + body));
                    }
                } catch (Exception e) {
                    deliverError(listener, new WeiboException(e.toString(), e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void deliverError(final RequestListener listener, final WeiboException e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(e);
            }
        });
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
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
