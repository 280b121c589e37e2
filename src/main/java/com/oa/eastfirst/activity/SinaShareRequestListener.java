/*
 * Handles the share request reply. On success it closes the progress dialog, reports SINA
 * completion to shareListener and finishes the activity. On error it toasts the exception, closes
 * the dialog and reports an error, leaving the page open.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;
import android.util.Log;

import com.oa.eastfirst.util.AppUtils;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

class SinaShareRequestListener implements RequestListener {

    final SinaShareActivity activity;

    SinaShareRequestListener(SinaShareActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(String s) {
        // An empty reply returns at once, so the progress dialog stays open and shareListener is
        // not called.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Log.e("tag", "share===>" + s);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.shareListener.onComplete("SINA", 0, null);
        activity.finish();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        e.printStackTrace();
        Log.e("tag", "失败====》" + e);
        AppUtils.showToast("失败:" + e.toString());
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        activity.shareListener.onError("SINA", 0, null);
    }
}
