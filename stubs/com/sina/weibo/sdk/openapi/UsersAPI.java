package com.sina.weibo.sdk.openapi;

// Stand-in for the Weibo SDK's users API (profile lookup). The Weibo open API can't be reached here,
// so nothing is read: the listener always gets onWeiboException (see ApiClient).

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class UsersAPI {

    private final String appKey;
    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    public void show(long uid, RequestListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("uid", String.valueOf(uid));
        ApiClient.request("GET", "users/show.json", params, appKey, accessToken, listener);
    }
}
