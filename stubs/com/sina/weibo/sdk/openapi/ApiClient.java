package com.sina.weibo.sdk.openapi;

// Part of the Weibo SDK stand-in: the Weibo open API cannot be reached here, so every call answers the
// RequestListener on the main looper with onWeiboException, never with a success that did not happen.

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Map;

class ApiClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void request(String method, String path, Map<String, String> params,
                        String appKey, Oauth2AccessToken accessToken, final RequestListener listener) {
        final WeiboException error = accessToken == null || !accessToken.isSessionValid()
                ? new WeiboException("auth failed: no valid Weibo access token")
                : new WeiboException("the Weibo open API is not available: " + path);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(error);
            }
        });
    }
}
