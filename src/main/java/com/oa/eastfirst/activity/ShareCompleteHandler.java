/*
 * After a share finishes, it copies accountId into BaseApplication.shareAccountId. It then builds
 * a tab-separated record of device, app, account, channel, news-type and page fields, passes it to
 * the activity's recordShare and increments the share count.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;

import cn.sharesdk.customshare.ShareCompleteImpl;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.AppInfoUtil;

class ShareCompleteHandler implements ShareCompleteImpl {
    final NewsDetailActivity activity;

    ShareCompleteHandler(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(String channel) {
        BaseApplication.shareAccountId = activity.accountId;
        String typeTmp = activity.newsType;
        // A non-empty notifyValue takes the place of newsType. A value containing a dot then
        // becomes null, which StringBuilder writes as the text null; for example, notifyValue a.b
        // gives the type field null.
        if (!TextUtils.isEmpty(activity.notifyValue)) {
            typeTmp = activity.notifyValue;
        }

        if (!TextUtils.isEmpty(typeTmp) && typeTmp.contains(".")) {
            typeTmp = null;
        }
        String shareChannel;
        // A null channel is recorded as clipboard; any other name is mapped through the activity's
        // toShareChannel.
        if (channel != null) {
            shareChannel = activity.toShareChannel(channel);
        } else {
            shareChannel = "clipboard";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(BaseApplication.imei).append("\t")
                .append(activity.appQid).append("\t")
                .append(AppUrls.softType).append("\t")
                .append(AppUrls.softName).append("\t")
                .append(AppInfoUtil.getVersionName(activity)).append("\t")
                .append("Android").append("\t")
                .append(BaseApplication.deviceId).append("\t")
                .append(activity.accountId).append("\t")
                .append(activity.account).append("\t")
                .append(shareChannel).append("\t")
                .append(typeTmp).append("\t")
                .append(activity.pageUrl).append("\t")
                .append(activity.androidId).append("\t")
                .append(BaseApplication.appVer);
        String msg = sb.toString();
        activity.recordShare(msg);

        activity.incrementShareCount();
    }
}
