/*
 * Keeps one IWXAPI, created lazily, in the public static api field, along with a singleton wrapper
 * around it. init and getInstance both make sure api exists and is registered with the app id. One
 * of them must therefore run before api is used directly or before login or the install checks are
 * called. login sends an auth request that carries the operation as its state. The four install
 * checks all give the same isWXAppInstalled answer.
 */
package com.oa.eastfirst.account.thirdplatfom.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Holds the one WeChat API handle (api) that the share code sends through, answers whether
 * WeChat is installed (four spellings, as the callers use them) and starts WeChat sign-in
 * (usertype 4).
 */
public class WeChatLogin {
    /** WeChat open-platform app id; none is registered for this build. */
    public static final String APP_ID = "";

    public static IWXAPI api;
    private static WeChatLogin instance;

    private WeChatLogin() {
    }

    public static void init(Activity activity) {
        ensureApi(activity);
    }

    public static synchronized WeChatLogin getInstance(Context context) {
        ensureApi(context);
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    /**
     * Synchronized together with the null check, so the api is created and registered only once
     * per process.
     */
    private static synchronized void ensureApi(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, APP_ID, true);
            api.registerApp(APP_ID);
        }
    }

    /**
     * Asks WeChat for sign-in; operation (0 login, 8 bind) travels in the request state and comes
     * back with WeChat's answer. False when the request could not be handed to WeChat.
     */
    public boolean login(int operation) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // For example, operation 8 travels as the state "8".
        req.state = String.valueOf(operation);
        return api.sendReq(req);
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isSupported() {
        return api.isWXAppInstalled();
    }

    public boolean isWeChatSupported() {
        return api.isWXAppInstalled();
    }
}
