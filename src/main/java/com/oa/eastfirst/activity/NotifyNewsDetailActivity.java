/*
 * Rebuilds the launch intent before NewsDetailActivity reads it. Either push form ends up as a
 * "topnewsinfo" bundle, whose url is taken from the bundle, then the intent data, then the saved
 * push preference. An empty url still opens the page and posts the expired-news message to
 * NotifyMessageHandler.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.PrefUtils;

/**
 * The article opened from a push. MyReceiver sends the "topnewsinfo" bundle; the in-app push
 * dialog (BaseActivity.showPushDialog) sends plain extras type / notify with the url as data.
 * Both forms are turned into the bundle NewsDetailActivity reads.
 */
public class NotifyNewsDetailActivity extends NewsDetailActivity {

    NotifyMessageHandler notifyHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        notifyHandler = new NotifyMessageHandler(this);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("topnewsinfo");
        if (bundle == null) {
            bundle = new Bundle();
            // Missing type or notify extras default to "notify".
            bundle.putString("type", valueOr(intent.getStringExtra("type"), "notify"));
            bundle.putString("notify", valueOr(intent.getStringExtra("notify"), "notify"));
        }
        // Both launchers also keep the url in the preference.
        String url = valueOr(bundle.getString("url"), intent.getDataString());
        url = valueOr(url, PrefUtils.getString(this, AppUrls.notifyUrlKey, null));
        bundle.putString("url", url);
        // Must be written back before super.onCreate, where NewsDetailActivity reads the bundle.
        intent.putExtra("topnewsinfo", bundle);
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(url)) {
            notifyHandler.obtainMessage(1, "推送的新闻已失效").sendToTarget();
        }
    }

    /**
     * Null and "" both fall back, so valueOr("", "notify") gives "notify".
     */
    private static String valueOr(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
