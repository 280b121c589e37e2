package com.sina.weibo.sdk.auth;

// Stand-in for the Weibo SDK's app registration info (app key, redirect URL, scope). The
// stand-in does not authorise, so the values are not used.

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
