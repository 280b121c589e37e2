package com.sina.weibo.sdk.openapi;

// Stand-in for the Weibo SDK's statuses API. The Weibo open API can't be reached here, so nothing is
// posted: the listener always gets onWeiboException (see ApiClient), on the main looper.

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatusesAPI {

    private final String appKey;
    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    /** Posts a text status. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        ApiClient.request("POST", "statuses/update.json", baseParams(content, lat, lon), appKey, accessToken, listener);
    }

    /** Posts a status with a picture given by URL. */
    public void uploadUrlText(String content, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        Map<String, String> params = baseParams(content, lat, lon);
        putIfSet(params, "url", imageUrl);
        putIfSet(params, "pic_id", picId);
        ApiClient.request("POST", "statuses/upload_url_text.json", params, appKey, accessToken, listener);
    }

    private static Map<String, String> baseParams(String content, String lat, String lon) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("status", content);
        putIfSet(params, "lat", lat);
        putIfSet(params, "long", lon);
        return params;
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
