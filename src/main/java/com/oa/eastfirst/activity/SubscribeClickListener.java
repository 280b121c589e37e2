/*
 * Toggles a channel subscription from the title button of SubScribtActivity. When the page is
 * already subscribed, it hands off to the activity's unsubscribe. Otherwise, below the 50-channel
 * cap, it records the key in the subscribe_channel preference, notifies the activity and
 * SubscribeManager, swaps the button to its cancel icon and sends one statistics report.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;
import android.view.View;

import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.ReportHelper;
import com.oa.eastfirst.util.helper.SubscribeManager;

// 订阅按钮点击监听
class SubscribeClickListener implements View.OnClickListener {
    final SubScribtActivity activity;

    SubscribeClickListener(SubScribtActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 代表已经订阅
        if (activity.subscribed == 1) {
            activity.unsubscribe(activity.key, activity.titleRightButton);
        } else {
            // subscribe_channel holds keys that are each wrapped in pipes, so keys a and b read as
            // |a||b|. The contains test below looks for the wrapped form, so a key a is not
            // matched inside ab.
            String subscribeList = PrefUtils.get(AppUtils.getContext(), "subscribe_channel", "");
            // The report is sent on every attempt, before the cap check, so refused attempts are
            // counted too.
            ReportHelper.report("subscribeBtn", null);
            int count = PrefUtils.get(AppUtils.getContext(), "subscribe_channel_count", 1);
            // 检测是否已经订阅了50条频道
            if (activity.userChannels.size() >= 50) {
                AppUtils.showToast("亲，订阅条数过多！");
            } else {
                // The flag is set before the duplicate test, so a key already in the list still
                // marks the page subscribed, without redoing the icon, preference or report.
                activity.subscribed = 1;
                if (TextUtils.isEmpty(activity.key) || !subscribeList.contains("|" + activity.key + "|")) {
                    StringBuilder subscribeBuilder = new StringBuilder(subscribeList).append("|" + activity.key + "|");
                    // 调用指示该订阅了哪些标签
                    activity.subscribe(activity.key);
                    // 设置Button的Text为空
                    activity.titleRightButton.setText("");
                    // Text is cleared first so that only the icon shows. The night icon is used
                    // while isNightMode is set.
                    if (BaseApplication.isNightMode) {
                        activity.titleRightButton.setCompoundDrawablesWithIntrinsicBounds(activity.cancelDrawableNight, null, null, null);
                    } else {
                        activity.titleRightButton.setCompoundDrawablesWithIntrinsicBounds(activity.cancelDrawable, null, null, null);
                    }
                    count = count + 1;
                    // SubscribeManager receives the tag form from StringUtil.toTag, while the
                    // preference list keeps the raw key.
                    SubscribeManager.getInstance().markSubscribed(activity, StringUtil.toTag(activity.key));
                    PrefUtils.put(AppUtils.getContext(), "subscribe_channel", subscribeBuilder.toString());

                    AppUtils.showToast("已订阅到首页");
                    // fromType picks the statistics type: 1 gives TYPE_ONE, 0 gives TYPE_TWO, and
                    // any other value gives TYPE_THREE.
                    if (activity.fromType == 1) {
                        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl, TrackingClient.TYPE_ONE,
                                activity.key, 1, activity.mainType);
                    } else if (activity.fromType == 0) {
                        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl,
                                TrackingClient.TYPE_TWO, activity.key, 1, activity.mainType);
                    } else {
                        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl, TrackingClient.TYPE_THREE,
                                activity.key, 1, activity.mainType);
                    }
                }
            }
        }
    }
}
