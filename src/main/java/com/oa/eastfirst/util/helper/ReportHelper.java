/*
 * Sends one click-statistics record by joining device, channel and app fields with the two
 * arguments into a single tab-separated line, which TrackingClient sends to the click-stat URL.
 */
package com.oa.eastfirst.util.helper;

import android.util.Log;

import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.config.AppUrls;

/**
 * description : 点击统计上报
 */

public class ReportHelper {
    public static void report(String btnname, String description) {

        String appKey = BaseApplication.imei;
        String flag = BaseApplication.channelQid;
        String channel = AppUrls.channelName;
        String prid = AppUrls.appChannelId;

        String udid = AccountUtil.getDeviceId(AppUtils.getContext());
        String model = AccountUtil.getDeviceModel();
        String net = AccountUtil.getNetworkName(AppUtils.getContext());
        Log.e("devlog", "btnname=====>"+btnname+"description====>"+description);
        StringBuilder sb = new StringBuilder();
        // The field order is fixed: imei, channel qid, channel name, channel id, device id,
        // "Android", model, network, btnname, description, app version. StringBuilder appends a
        // null value as "null", and a tab inside btnname or description adds an extra field.
        sb.append(appKey).append("\t").append(flag).append("\t").append(channel).append("\t").append(prid).append("\t")
                .append(udid).append("\t").append("Android").append("\t").append(model).append("\t")
                .append(net).append("\t").append(btnname).append("\t").append(description).append("\t")
                .append(BaseApplication.appVer);
        String encodedQuery = sb.toString();
        TrackingClient.sendEncodedQuery(AppUrls.clickStatUrl, encodedQuery);
    }
}
