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

    /**
     * A tap unsubscribes when subscribed. Otherwise it subscribes, capped at 50 channels.
     */
    @Override
    public void onClick(View v) {
        // 代表已经订阅
        if (activity.subscribeState == 1) {
            activity.unsubscribe(activity.subscribeName, activity.subscribeButton);
        } else {
            // All subscribed names live in one preference string, each entry written as |name|.
            String subscribeList = PrefUtils.get(AppUtils.getContext(), "subscribe_channel", "");
            ReportHelper.report("subscribeBtn", null);
            int count = PrefUtils.get(AppUtils.getContext(), "subscribe_channel_count", 1);
            // 检测是否已经订阅了50条频道
            if (activity.subscribedList.size() >= 50) {
                AppUtils.showToast("亲，订阅条数过多！");
            } else {
                activity.subscribeState = 1;
                if (TextUtils.isEmpty(activity.subscribeName) || !subscribeList.contains(activity.subscribeName)) {
                    // Appends the stored string plus the new |name| entry. The builder's text is
                    // saved back to the preference below.
                    activity.subscribeBuilder.append(subscribeList).append("|" + activity.subscribeName + "|");
                    // 调用指示该订阅了哪些标签
                    SubScribtActivity.getSubscribeTagsArrayList(activity, activity.subscribeName);
                    // 设置Button的Text为空
                    activity.subscribeButton.setText("");
                    // Text is cleared first so that only the icon shows. The night icon is used
                    // while isBackgroundLaunch is set.
                    if (BaseApplication.isBackgroundLaunch) {
                        activity.subscribeButton.setCompoundDrawablesWithIntrinsicBounds(activity.subscribedNightDrawable, null, null, null);
                    } else {
                        activity.subscribeButton.setCompoundDrawablesWithIntrinsicBounds(activity.subscribedDrawable, null, null, null);
                    }
                    count = count + 1;
                    SubscribeManager.getInstance().markSubscribed(activity, StringUtil.toTag(activity.subscribeName));
                    PrefUtils.put(AppUtils.getContext(), "subscribe_channel", activity.subscribeBuilder.toString());

                    AppUtils.showToast("已订阅到首页");
                    // entryType picks the statistics type: 1 gives TYPE_ONE, 0 gives TYPE_TWO, and
                    // any other value gives TYPE_THREE.
                    if (activity.entryType == 1) {
                        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl, TrackingClient.TYPE_ONE,
                                activity.subscribeName, 1, activity.subscribeFrom);
                    } else if (activity.entryType == 0) {
                        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl,
                                TrackingClient.TYPE_TWO, activity.subscribeName, 1, activity.subscribeFrom);
                    } else {
                        TrackingClient.reportTitleStatistics(AppUrls.subscribeStatisticsUrl, TrackingClient.TYPE_THREE,
                                activity.subscribeName, 1, activity.subscribeFrom);
                    }
                }
            }
        }
    }
}
