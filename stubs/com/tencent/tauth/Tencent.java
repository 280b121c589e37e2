package com.tencent.tauth;

// Stand-in for the QQ Connect SDK's Tencent entry point. It can tell whether QQ is installed,
// but it cannot talk to QQ: login and share requests are answered with onError (never with a
// success), on the main looper like the SDK's callbacks.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** The SDK's code for "QQ is not installed". */
    public static final int ERROR_NOT_INSTALLED = -6;
    public static final int ERROR_UNSUPPORTED = -1;

    private static Tencent instance;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** One instance per app id, as in the SDK. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !equal(instance.appId, appId)) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    /** Whether the QQ app is installed. */
    public boolean isSupportSSOLogin(Activity activity) {
        return isQQInstalled(activity);
    }

    /**
     * Ignores scope and never opens QQ; the SDK starts QQ's login and reports the outcome through
     * onActivityResultData.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        answer(activity, listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, listener);
    }

    /**
     * Routes a QQ activity result to the listener. False when there is nothing to route (null
     * data or a request code that is not the SDK's).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        // Any result other than a cancel ends in onError here; the SDK decodes QQ's reply and
        // calls onComplete on success.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(ERROR_UNSUPPORTED, "QQ result not readable", "the QQ SDK stand-in cannot decode QQ replies"));
        }
        return true;
    }

    private void answer(Context ctx, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final UiError error = isQQInstalled(ctx)
                ? new UiError(ERROR_UNSUPPORTED, "QQ not reachable", "the QQ SDK stand-in cannot hand requests to QQ")
                : new UiError(ERROR_NOT_INSTALLED, "QQ not installed", QQ_PACKAGE + " is not installed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static boolean isQQInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
