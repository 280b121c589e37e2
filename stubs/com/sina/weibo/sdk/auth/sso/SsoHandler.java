package com.sina.weibo.sdk.auth.sso;

// Stand-in for the Weibo SDK's SSO handler. The stand-in cannot authorise with Weibo (no Weibo
// client link, no web OAuth page), so authorize() answers onWeiboException on the main looper;
// it never reports an authorisation that did not happen.

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    /** The SDK's request code for the Weibo client's SSO activity. */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo authorisation is not available"));
            }
        });
    }

    /** Routes the Weibo client's SSO result: cancel is reported as onCancel, anything else as an error. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onWeiboException(new WeiboException("Weibo SSO result not readable"));
        }
    }
}
