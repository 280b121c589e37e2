/*
 * Turns ShareParams into the Bundles that Tencent's share calls take, and sends them. A caller
 * packs with packQQParams or packQZoneParams, stores the result with the matching setter, and then
 * calls shareToQQ or shareToQZone. The share calls send whichever bundle was set last, so the
 * setter has to come first. The Tencent instance is the shared one from
 * QQLoginActivity.getTencent.
 */
package cn.sharesdk.customshare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Packs ShareParams into the QQ / QZone share bundles and hands them to Tencent. Each bundle also
 * carries an int "type" (0 QQ, 1 QZone) that QQShareActivity reads.
 */
public class ShareToTencent {
    // QQ Connect share keys
    private static final String KEY_REQ_TYPE = "req_type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_APP_NAME = "appName";
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final int QZONE_TYPE_IMAGE_TEXT = 1;

    private Activity activity;
    private Tencent tencent;
    private Bundle qqParams;
    private Bundle qzoneParams;

    public ShareToTencent(Activity activity) {
        this.activity = activity;
        // Reuses the process-wide Tencent that QQLoginActivity creates lazily, so login and share
        // go through one instance.
        this.tencent = QQLoginActivity.getTencent(activity);
    }

    public Bundle packQQParams(ShareParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putInt(KEY_REQ_TYPE, QQ_TYPE_DEFAULT);
        bundle.putString(KEY_TITLE, params.getTitle());
        bundle.putString(KEY_SUMMARY, params.getText());
        // The target URL is still null when neither titleUrl nor url is set.
        bundle.putString(KEY_TARGET_URL, targetUrl(params));
        if (!TextUtils.isEmpty(params.getImageUrl())) {
            bundle.putString(KEY_IMAGE_URL, params.getImageUrl());
        }
        // The app's label, taken from its application info through the package manager.
        bundle.putString(KEY_APP_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        return bundle;
    }

    public Bundle packQZoneParams(ShareParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt(KEY_REQ_TYPE, QZONE_TYPE_IMAGE_TEXT);
        bundle.putString(KEY_TITLE, params.getTitle());
        bundle.putString(KEY_SUMMARY, params.getText());
        bundle.putString(KEY_TARGET_URL, targetUrl(params));
        // QZone takes a list of image URLs rather than one string under the same imageUrl key. The
        // list is always put, and it is empty when there is no image.
        ArrayList<String> images = new ArrayList<String>();
        if (!TextUtils.isEmpty(params.getImageUrl())) {
            images.add(params.getImageUrl());
        }
        bundle.putStringArrayList(KEY_IMAGE_URL, images);
        return bundle;
    }

    /** The title link, or the page url when no title link is set. */
    private static String targetUrl(ShareParams params) {
        return TextUtils.isEmpty(params.getTitleUrl()) ? params.getUrl() : params.getTitleUrl();
    }

    public void setQQShareParams(Bundle params) {
        this.qqParams = params;
    }

    public void setQZoneShareParams(Bundle params) {
        this.qzoneParams = params;
    }

    public void shareToQQ(IUiListener listener) {
        // qqParams is null until setQQShareParams has been called.
        tencent.shareToQQ(activity, qqParams, listener);
    }

    public void shareToQZone(IUiListener listener) {
        tencent.shareToQzone(activity, qzoneParams, listener);
    }
}
